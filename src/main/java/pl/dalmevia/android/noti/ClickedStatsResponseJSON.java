package pl.dalmevia.android.noti;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for handling the answer from statistic request. Set that statistic is sent correctly. 
 */
public class ClickedStatsResponseJSON {

		public ClickedStatsResponseJSON(JSONObject json, Noti noti, AvNotyfication av)
		{
	 try {
			if(json.getString("status").equals("OK")) {
		 Noti.log("STATS","OK");
		  AvNotyficationAction action = av.getAction();
		  action.setStatsClickedSended(true);
			if (Noti.serializeToSdNotification(av)) {
			} else {
				Noti.log("ClickedStatsResponseJSON ", "Serialize Error");
			}

		}
	  else {
	  Noti.log("STATS","ERROR");  
	  }
	 } catch (JSONException e) {
	e.printStackTrace();
	}

		}
}
