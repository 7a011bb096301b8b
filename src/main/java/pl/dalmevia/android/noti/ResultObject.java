package pl.dalmevia.android.noti;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a JSON response
 *
 */
public class ResultObject 
{
	/**
	 * Parsed JSON object
	 */
	JSONObject result_object;
	
	/**
	 * Raw JSON string
	 */
	String result_string;
	
	/**
	 * Object result type
	 */
	public JsonObjectReturnType TYPE;
	
	/**
	 * get the status code of JSONResult 
	 */
	public int JSON_STATUS;

	/**
	 * Untyped extra data. Callers must cast it back themselves.
	 */
	private Object addData;
	
	public ResultObject(JsonObjectReturnType mytype)
	{
		TYPE=mytype;
	}
	/**
	 * generate JSONObject from JSON String
	 */
	public boolean setJSONString(String jsonstring)
	{
		// Returns false and keeps the previous result_object when the string is not valid JSON.
		boolean result=false;
		try
		{
			result_object = new JSONObject(jsonstring);
			result=true;
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	public JSONObject getJSONObject()
	{
		return result_object;
	}
	
	public void setJSonStatus(int st)
	{
		JSON_STATUS=st;
	}
	public int getJSonStatus()
	{
		return JSON_STATUS;
	}
	public Object getAddData() {
		return addData;
	}
	public void setAddData(Object addData)
	{
		this.addData = addData;
	}
}
