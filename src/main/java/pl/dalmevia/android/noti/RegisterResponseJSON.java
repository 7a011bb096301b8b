/*
 * Reads the client id from a registration reply and stores it through Noti.setClientID. A missing
 * key is caught and printed.
 */
package pl.dalmevia.android.noti;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseJSON
{
	String client_id_key="clientId";
	
	
	public RegisterResponseJSON(JSONObject json,Noti noti)
	{
		try 
		{
			Noti.setClientID(Long.parseLong(json.getString(client_id_key)));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
