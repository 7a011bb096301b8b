/*
 * Handles the server reply to a stats upload. A "status" of "OK" marks the notification's notified
 * stats as sent and saves it back through Noti.serializeToSdNotification. Any other status only
 * logs, and a missing key is caught and printed.
 */
package pl.dalmevia.android.noti;

import org.json.JSONException;
import org.json.JSONObject;

public class NotyficationStatsResponsJSON
{

	public NotyficationStatsResponsJSON(JSONObject json,Noti noti,AvNotyfication av)
	{
		Noti.log("NotyficationStatsResponsJSON", json.toString());
		try 
		{
			String status=json.getString("status");
			
			if(status.equals("OK"))
			{
				Noti.log("STATS", "OK");
				av.getAction().setStatsNotifedSended(true);
				if(!Noti.serializeToSdNotification(av))
					Noti.log("NotyficationStatsResponsJSON", "Serialize Error");
			}
			else
			{
				Noti.log("STATS", "ERROR");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

}
