/*
 * Handles the reply to a tag upload. It calls noti.saveTagsDone only when "status" equals "OK",
 * and logs any other status.
 */
package pl.dalmevia.android.noti;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsResponseJSON
{

	public TagsResponseJSON(JSONObject json,Noti noti)
	{
		try 
		{
			String status=json.getString("status");
			if(status.equals("OK"))
				noti.saveTagsDone();
			else
				Noti.log("RESPONSE ", "ERROR");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
