/*
 * Turns the server's content reply for one notification into title, texts, icons and a tap action,
 * and writes them into the notification already saved under that id. The constructor first checks
 * whether the device can send SMS and place calls. It then parses the fields, keeps one action
 * from the actions array, and updates and saves the stored notification through Noti. A parse
 * failure before the stored notification is looked up is caught at the end and leaves that
 * notification unchanged.
 */
package pl.dalmevia.android.noti;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Serialize Server Response of the notification content request
 */
public class ContentResponseJSON {
	static String TAG = "ContentResponseJSON";
	int effect;
	public long notificationId;
	String title;
	String description;
	String barText;
	String typeString;
	int[] barIcons;
	AvNotyficationType type;
	Hashtable<String, String> params;
	AvNotyficationAction action;
	byte[] iconData;
	AvNotyfication avn;

	/**
	 * @param json
	 *            - Server Reponse
	 * @param noti
	 */
	public ContentResponseJSON(JSONObject json, Noti noti){
		
		
		
		TelephonyManager tel = (TelephonyManager) Noti.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		boolean isPhone = false;
		// isPhone is true only when the device has a radio and its SIM is ready; without it, SMS
		// and call actions are rejected below.
		if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {

			try {
				int simState = tel.getSimState();
				if(simState == TelephonyManager.SIM_STATE_READY) {
					isPhone = true;
					
					}
			}

			catch (Exception e) {
				Noti.log(e);
				// A failure reading the SIM state ends the constructor with nothing parsed or
				// saved.
				return;
			}
		}
		JSONArray a = null;
		JSONArray iconsArray = null;
		try {
			notificationId = Long.parseLong(json.getString(JsonKeys.notificationId));
			Noti.log(TAG, "notificationId: " + notificationId);
			title = json.getString(JsonKeys.notificationTitle);
			description = json.getString(JsonKeys.notificationDescription);
			barText = json.getString(JsonKeys.barText);
			typeString = json.getString(JsonKeys.notificationType);
			// Any type string other than BANER or BASIC leaves type null, and that null is then
			// stored on the notification.
			if (typeString.equals("BANER")) {
				type = AvNotyficationType.BANER;
			} else if (typeString.equals("BASIC")) {
				type = AvNotyficationType.BASIC;
			}
			
			// iconData holds the image bytes decoded from the Base64 text in the reply.
			byte[] icon = json.getString(JsonKeys.iconData).getBytes("UTF-8");
			
			iconData = Base64.decode(icon,Base64.DEFAULT);
			
			iconsArray = json.getJSONArray(JsonKeys.barIcons);
			barIcons = new int [iconsArray.length()];
			
			for (int i = 0; i < iconsArray.length(); i++) {
				// Bar icon ids arrive as strings; a non-numeric one aborts the whole parse.
				barIcons[i] = Integer.parseInt(iconsArray.getString(i));
			}

		
			a = json.getJSONArray("actions");
			for (int i = 0; i < a.length(); i++) {
				// Each action gets its own params table, and the action object keeps it, so
				// reassigning the field does not alter earlier actions.
				params = new Hashtable<String, String>();
				JSONObject a2 = new JSONObject(a.getString(i));
				String type = a2.getString("actionType").trim();
				Noti.log(TAG, "Actions Lengh: " + a.length() + " a Type: " + type);

				AvNotyficationActionType actType = null;
				if (type.equals(AvNotyficationActionType.CLICK2WEB.toString())) {
					actType = AvNotyficationActionType.CLICK2WEB;
				} else if (type.equals(AvNotyficationActionType.CLICK2APP.toString())) {
					actType = AvNotyficationActionType.CLICK2APP;
				} else if (type.equals(AvNotyficationActionType.CLICK2MARKET.toString())) {
					actType = AvNotyficationActionType.CLICK2MARKET;
				} else if (type.equals(AvNotyficationActionType.CLICK2SMS.toString())) {
					actType = AvNotyficationActionType.CLICK2SMS;
				} else if (type.equals(AvNotyficationActionType.CLICK2CALL.toString())) {
					actType = AvNotyficationActionType.CLICK2CALL;
				}
				else { 
				Exception e1 = new Exception("No Know Action 1: " + type
					+ " MY:"+AvNotyficationActionType.CLICK2APP);
				Noti.log(e1);
				}


				JSONObject s2;
				try {
					 s2 = a2.getJSONObject("values");
				} catch (Exception e2) {
					 s2 = null;
					 new Exception("No Values in Action");
				}
				if(s2 == null )
				Noti.log( new Exception("a2 No Values in Action"));
				 
				// action is only reassigned when a branch succeeds, so the last accepted entry
				// wins and rejected entries keep the previous choice. For example, CLICK2WEB
				// followed by CLICK2CALL on a device without a ready SIM keeps the web action.
				if (actType == AvNotyficationActionType.CLICK2WEB  && s2 != null) {
					String s = s2.getString(Noti.www_url);
					params.put(Noti.www_url, s);
					action = new AvNotyficationAction(actType, params);
					addStats(s2, action);
				} else if (actType == AvNotyficationActionType.CLICK2APP  && s2 != null) {
					String s = s2.getString(Noti.application_intent);
					Noti.log(TAG,"s: "+s);
					Noti.log(TAG,"a2: "+s2.toString());
					params.put(Noti.application_intent, s);
					// copy every value of the action into the params
					Iterator<String> enumKey = s2.keys();
					// The keys read here include application_intent again and any stats keys, so
					// params ends up as a full copy of values.
					while (enumKey.hasNext()) {
					String key = enumKey.next();
					String val = s2.getString(key);
					params.put(key, val);
			    		}
					
					action = new AvNotyficationAction(actType, params);
					addStats(s2, action);
				} else if (actType == AvNotyficationActionType.CLICK2MARKET  && s2 != null) {
					params.put(Noti.market_url, s2.getString(Noti.market_url));
					action = new AvNotyficationAction(actType, params);
					addStats(s2, action);

				} else if (actType == AvNotyficationActionType.CLICK2SMS && isPhone  && s2 != null) {
					params.put(Noti.sms_number, s2.getString(Noti.sms_number));
					params.put(Noti.sms_message, s2.getString(Noti.sms_message));
					action = new AvNotyficationAction(actType, params);
					addStats(s2, action);
				} else if (actType == AvNotyficationActionType.CLICK2CALL && isPhone  && s2 != null) {
					
					params.put(Noti.call_number, s2.getString(Noti.call_number));
					action = new AvNotyficationAction(actType, params);
					addStats(s2, action);
				}
				else { 
					Exception e1 = new Exception("No Know Action 2: " + actType + " isPhone: " + isPhone
							+ " MY:"+AvNotyficationActionType.CLICK2APP);
					Noti.log(e1);
					}
				 
			}

			// Content is applied only to a notification already saved from the configuration
			// reply; an unknown id is just logged.
			avn = Noti.getNotificationByID(notificationId);
			 
			if (avn != null) {

				avn.setTitle(title);
				avn.setDescription(description);
				avn.setBarText(barText);
				avn.setType(type);
				avn.setIconData(iconData);
				avn.setBarIcons(barIcons);

				// A notification with no accepted action is saved as not downloaded.
				if (action != null) {
					avn.setAction(action);
					avn.setDownloaded(true);
					Noti.serializeToSdNotification(avn);
				} else {
					avn.setDownloaded(false);
					Noti.serializeToSdNotification(avn);

					Noti.log(TAG, "avn: " + notificationId + " ACTION  NULL");
				}
				Noti.log(TAG, "avn: " + notificationId + " isDownloaded: " + avn.isDownloaded());
			} else {

				Noti.log(TAG, "avn == null");
			}

			if (avn != null) {
				// The download counter is updated on every reply for a known id, even a successful
				// one. Once getDownloadTray reports more than 20, that is 21 or more, the
				// notification is removed.
				avn.addDownloadTray();
				if (avn.getDownloadTray() > 20) {
					Noti.removeAvNotyfication(notificationId);
				}
			}

		} catch (Exception e) {
			Noti.log(e);
		}

	}

	/**
	 * STATS_NOTIFIED and STATS_CLICKED each turn on the matching need flag for any value other
	 * than "0", for example "1" or "2". A missing key throws JSONException and counts as off. The
	 * null check covers the action, not s2.
	 */
	private void addStats(JSONObject s2, AvNotyficationAction action) {
		if (action != null) {
			try {
				if (s2.getString(JsonKeys.STATS_NOTIFIED).equals("0")) {
					action.setNeedStatsNotifed(false);
					Noti.log(TAG, "action.setNeedStatsNotifed(false)");
				} else {
					action.setNeedStatsNotifed(true);
					Noti.log(TAG, "action.setNeedStatsNotifed(true)");
				}

			} catch (JSONException jsone) {
				action.setNeedStatsNotifed(false);
				Noti.log(TAG, "action.setNeedStatsNotifed(false Ex)");
			}

			try {
				if (s2.getString(JsonKeys.STATS_CLICKED).equals("0")) {
					action.setNeedStatsClicked(false);
					Noti.log(TAG, "action.setNeedStatsClicked(false);");
				} else {
					action.setNeedStatsClicked(true);
					Noti.log(TAG, "action.setNeedStatsClicked(true);");
				}

			} catch (JSONException jsone) {
				action.setNeedStatsClicked(false);
				Noti.log(TAG, "action.setNeedStatsClicked(false Ex);");

			}
		}

	}

}
