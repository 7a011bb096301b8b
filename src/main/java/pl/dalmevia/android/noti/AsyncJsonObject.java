/*
 * Bundles the JSON body, target URL and expected reply type of one request, plus optional extra
 * data. AsyncJsonHttpObjectAction copies that extra data into the result and passes it to the
 * reply handler.
 */
package pl.dalmevia.android.noti;

import org.json.JSONObject;

public class AsyncJsonObject {
	
	private JSONObject obj ;
	private JsonObjectReturnType returnType;
	private String     url;
	/**
	 * Not set by the constructor; stays null unless setAddData is called, and the stats and click
	 * reply handlers cast it.
	 */
	private Object     addData;
	
	public AsyncJsonObject(JSONObject obj,JsonObjectReturnType returnType, String url)
	{
		setJSON(obj);
		setType(returnType);
		setUrl(url);
	}
	
	JSONObject getJSON()
	{
		return obj;
	}
	void setJSON(JSONObject obj)
	{
		this.obj = obj;
	}
	JsonObjectReturnType getType()
	{
		return returnType;
	}
	void setType(JsonObjectReturnType returnType)
	{
		this.returnType = returnType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object getAddData() {
		return addData;
	}

	public void setAddData(Object addData) {
		this.addData = addData;
	}
	

}
