/*
 * Applies the server's configuration reply: it stores the next request date and the stats setting,
 * then syncs the local notification list with the one in the reply. New notification ids are saved
 * as bare entries to be filled in later by the content reply. The full id list is then passed to
 * Noti, which handles stored entries not in that list.
 */
package pl.dalmevia.android.noti;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Class It is responsible for serialize configuration response. 
 */
public class ConfigurationResponseJSON {

	long configurationId;
	String TAG = "ConfigurationResponseJSON";
	String nextRequestDate;
	int additionalStats;

	/**
	 * @param json - configuration response from the server
	 * @param noti
	 */
	public ConfigurationResponseJSON(JSONObject json, Noti noti) {
		try {
			nextRequestDate = json.getString(JsonKeys.nextRequestDate);
			additionalStats = json.getInt(JsonKeys.additionalStats);
			// The weekly date is moved one week ahead once per isWeekly flag. This happens before
			// that date is formatted for updateConfiguration below.
			if (Noti.isWeekly) {
			 Noti.NEXT_WEEK_CONFIGURATION_REQUEST_DATE = new Date(System.currentTimeMillis() + Noti.weekMilis);
			 Noti.isWeekly = false;
			}
			Noti.NEXT_CONFIGURATION_REQUEST_DATE = Noti.DATE_FORMATER.parse(nextRequestDate);
			Noti.log(TAG,"Config SILNENT_DATE: "+Noti.SILNENT_DATE.toString());
			
			Noti.updateConfiguration(nextRequestDate,additionalStats, Noti.DATE_FORMATER.format(Noti.SILNENT_DATE),Noti.DATE_FORMATER.format(Noti.NEXT_WEEK_CONFIGURATION_REQUEST_DATE));
			try {
				JSONArray notifications = json.getJSONArray("notifications");
				long[] notificationIds =new long[notifications.length()];
				for (int i = 0; i < notifications.length(); i++) {
					JSONObject notificationJson = notifications.getJSONObject(i);
					// silentTime arrives as a string. A non-numeric value throws
					// NumberFormatException, which goes to the outer catch and so skips both the
					// removal call and the cleanup below.
					long silentTime = Long.parseLong(notificationJson.getString(JsonKeys.silentTime));
					Noti.log(TAG, "n "+i+" "+notificationJson+" silentTime: "+silentTime);
					long notificationId = notificationJson.getLong(JsonKeys.notificationId);  
						
					notificationIds[i] = notificationId; 
		                AvNotyfication notyfication = 
		                new AvNotyfication(
		                		notificationId,
		                		notificationJson.getString(JsonKeys.validityDate),
		                		notificationJson.getString(JsonKeys.showDate),
		                		silentTime);
		                
		                // Only unknown ids are written, so a stored notification keeps its
		                // downloaded content and stats.
		                if(Noti.getNotificationByID(notificationJson.getLong(JsonKeys.notificationId)) == null ) {
		                Noti.log(TAG, "noti.getNotificationByID NULL: "+notificationJson.getLong(JsonKeys.notificationId));	
		                if (Noti.serializeToSdNotification(notyfication)) {
			                
		            		}
		                else {
		                Noti.log(TAG, "noti.serializeToSd Error: "+notificationJson.getLong(JsonKeys.notificationId));
		                }
		                }
		               
					} 
				// Every id in the reply, including ones already stored, is passed on.
				Noti.removeNotificationsIfNotPresentInConfiguration(notificationIds);	
				} 
				catch (JSONException e) {
				Noti.log(e);
				noti.removeAllNotStartedNotyfication();
				}

 
			} catch (Exception e) {
			Noti.log(e);
			} 

		} 
	}
