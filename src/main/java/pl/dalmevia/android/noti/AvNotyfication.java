/*
 * Holds one server-sent notification (texts, icon bytes and icon indexes, show and validity dates,
 * silent time and a click action) and posts it to the status bar. showNotification picks a path by
 * API level: NotificationCompat on API 12 and above, a custom RemoteViews layout from Noti's
 * layout IDs below. Both paths build an intent to AvNotyficationProxyActivity with the IDs and the
 * action's parameters, then set wasVievAction and stamp the action's notified date. They post only
 * if Noti.serializeToSdNotification succeeds. Once wasVievAction is true, later show calls return
 * at once.
 */
package pl.dalmevia.android.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

public class AvNotyfication implements Serializable
{
	private static final long serialVersionUID = -384996046401860227L;
	String TAG = "Notyfication";
	AvNotyficationAction action;
	String               barText;
	String               title;
	String               description;
	/**
	 * Defaults to sound, vibration and lights together; passed unchanged to setDefaults or
	 * notif.defaults.
	 */
	int                  effect = Notification.DEFAULT_ALL;

	/**
	 * Indexes into Noti.iconId, resolved by iconIdToResId; index 0 is only ever used as the
	 * fallback.
	 */
	int[]                barIcons;
	byte[]               iconData;

	long                 notificationId;
	Date                 validityDate;
	Date                 showDate;
	long                 silentTime;
	AvNotyficationType   type;
	boolean              isDownloaded;
	
	        /**
	         * Checked first by both show methods. It is set before posting, so an object is built
	         * for showing once unless setWasVievAction(false) resets it.
	         */
	        boolean      wasVievAction = false;
	        boolean      neverToShow = false;
	int     downloadTray=0;

	public AvNotyfication()
	{
		// EMPTY
	}

	/**
	 * Dates are parsed with Noti.DATE_FORMATER only when all four layout IDs are set. Otherwise,
	 * or after a parse error, the fields not yet assigned stay null or 0 (for example, a bad show
	 * string leaves showDate null and silentTime 0).
	 */
	public AvNotyfication(long id, String validity, String show, long silentTime)
	{
		notificationId = id;
		Noti.log(TAG, "notificationId: " + notificationId);

		if ((Noti.NOTYFICATION_LAYOUT_ID != -1) && (Noti.NOTYFICATION_ICON_ID != -1) && (Noti.NOTYFICATION_TITLE_TEXT_ID != -1) && (Noti.NOTYFICATION_DESCRIPTION_TEXT_ID != -1))
		{

			try
			{
				this.validityDate = Noti.DATE_FORMATER.parse(validity);
				Noti.log(TAG, "validityDate: " + validityDate);
				this.showDate = Noti.DATE_FORMATER.parse(show);
				Noti.log(TAG, "showDate: " + showDate);
				this.silentTime = silentTime;
				Noti.log(TAG, "silentTime: " + this.silentTime);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		} else
		{
			Noti.log(TAG, "Some Layout IDs are not initilized !!!!!!");
		}
	}

	public void showNotification(Noti noti)
	{
		// HONEYCOMB_MR1 is API 12, so API 11 and lower take the RemoteViews path.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			showNotificationEqual9(noti);
		}else
		{
			showNotificationBigerThen10(noti);
		}
		
				
	}
	public void showNotificationBigerThen10(Noti noti)
	{
		if (wasVievAction)
		{
			Noti.log(TAG, "wasVievAction return");
			return;
		}

		
		Intent resultIntent = new Intent(Noti.context, AvNotyficationProxyActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// SMS and call actions need a ready SIM
		boolean isPhone = false;
		TelephonyManager tel = (TelephonyManager) Noti.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			if (tel.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				isPhone = true;
			}
		}
		// The action must be set before showing; its type picks which extras go into the intent.
		AvNotyficationAction ta = getAction();
		AvNotyficationActionType te = ta.getType();

		resultIntent.putExtra(Noti.notification_id, notificationId);
		resultIntent.putExtra(Noti.client_id, Noti.APPLICATION_ID);
		resultIntent.putExtra(Noti.device_id, Noti.CLIENT_ID);

		// A fixed prefix plus the notification ID gives each notification its own PendingIntent,
		// since extras alone do not make intents distinct.
		resultIntent.setAction("pl.dalmevia.noti_te.name()_" + notificationId);

		// CLICK2SMS and CLICK2CALL need isPhone. Without a ready SIM they reach the last branch,
		// which adds no notification_type but still posts the notification.
		if (te.name().equals("CLICK2WEB"))
		{
			resultIntent.putExtra(Noti.notification_type, te.name());
			resultIntent.putExtra(Noti.www_url, ta.params.get(Noti.www_url));
			Noti.log(TAG, "www_url: " + ta.params.get(Noti.www_url));
			resultIntent.putExtra(Noti.notification_type, te.name());

			setWasVievAction(true);

		} else if (te.name().equals("CLICK2SMS") && isPhone)
		{
			resultIntent.putExtra(Noti.notification_type, te.name());
			resultIntent.putExtra(Noti.sms_number, ta.params.get(Noti.sms_number));
			resultIntent.putExtra(Noti.sms_message, ta.params.get(Noti.sms_message));
			setWasVievAction(true);

		} else if (te.name().equals("CLICK2MARKET"))
		{
			resultIntent.putExtra(Noti.notification_type, te.name());
			resultIntent.putExtra(Noti.market_url, ta.params.get(Noti.market_url));
			setWasVievAction(true);
		} else if (te.name().equals("CLICK2APP"))
		{
			resultIntent.putExtra(Noti.notification_type, "CLICK2APP");
			// CLICK2APP copies every action parameter as an extra. It returns without posting when
			// Noti.isApplicationInstaled reports the target missing, and wasVievAction is already
			// true by then, so later calls also return early.
			String si = ta.params.get(Noti.application_intent);

			setWasVievAction(true);

			if (Noti.isApplicationInstaled(si))
			{
				resultIntent.putExtra(Noti.application_intent, si);
				Enumeration<String> enumKey = ta.params.keys();
				while (enumKey.hasMoreElements())
				{
					String key = enumKey.nextElement();
					String val = ta.params.get(key);

					resultIntent.putExtra(key, val);
				}

			} else
			{
				Noti.log(TAG, "Application NOT Installed: " + si);
				return;
			}
		} else if (te.name().equals("CLICK2CALL") && isPhone)
		{
			resultIntent.putExtra(Noti.notification_type, te.name());
			resultIntent.putExtra(Noti.call_number, ta.params.get(Noti.call_number));
			setWasVievAction(true);
		} else
		{
			Noti.log(TAG, "OTHER: " + te.name() + " wasVievAction: "+wasVievAction);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Noti.context);
		// iconData must be non-null, because getBitmap reads its length.
		mBuilder.setLargeIcon(getBitmap(iconData));
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(description);
		mBuilder.setTicker(barText);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(effect);
		int ic = iconIdToResId(barIcons);
		Noti.log(TAG, "Icon ID: " + ic);
		if (ic != -1)
		{
			mBuilder.setSmallIcon(ic);
		} else
		{
			Noti.log(TAG, "Notyfication Show Without Small Icon");
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(Noti.context);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 is shared, so only the intent action keeps PendingIntents apart;
		// FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) Noti.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The long ID is narrowed to int, so IDs equal in their low 32 bits share a slot, and
		// notify on a used slot replaces what is shown.
		int nid = (int)notificationId;
		
		// Only the notified flag is gated; the notified date is stamped on every show.
		if(action.isNeedStatsNotifed())
		{
			action.setStatsNotifed(true);
		}
		wasVievAction = true;
		action.setDateStatsNotifed(new Date(System.currentTimeMillis()));
		
		// The updated object is serialized before posting. If that fails nothing is shown, yet
		// wasVievAction stays true in memory.
		if(Noti.serializeToSdNotification(this))
		{
			mNotificationManager.notify(nid, mBuilder.build());
			Noti.log(TAG, "Show Notyfication: " + notificationId + " showDate: " + showDate + " validityDate:" + validityDate);
		}
	}

	public void showNotificationEqual9(Noti noti)
	{

		if (wasVievAction)
		{
			Noti.log(TAG, "wasVievAction return");
			return;
		}

		// This path needs the custom layout, so all four Noti layout IDs must be set or nothing is
		// shown.
		if ((Noti.NOTYFICATION_LAYOUT_ID != -1) && (Noti.NOTYFICATION_ICON_ID != -1) && (Noti.NOTYFICATION_TITLE_TEXT_ID != -1) && (Noti.NOTYFICATION_DESCRIPTION_TEXT_ID != -1))
		{

			Intent resultIntent = new Intent(Noti.context, AvNotyficationProxyActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// SMS and call actions need a ready SIM
			boolean isPhone = false;
			TelephonyManager tel = (TelephonyManager) Noti.context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			{
				if (tel.getSimState() == TelephonyManager.SIM_STATE_READY)
				{
					isPhone = true;
				}
			}
			AvNotyficationAction ta = getAction();
			AvNotyficationActionType te = ta.getType();

			resultIntent.putExtra(Noti.notification_id, notificationId);
			resultIntent.putExtra(Noti.client_id, Noti.APPLICATION_ID);
			resultIntent.putExtra(Noti.device_id, Noti.CLIENT_ID);
			Noti.log(TAG, "ACTION: " + te.name());

			resultIntent.setAction("pl.dalmevia.noti_te.name()_" + notificationId);

			if (te.name().equals("CLICK2WEB"))
			{
				resultIntent.putExtra(Noti.notification_type, te.name());
				resultIntent.putExtra(Noti.www_url, ta.params.get(Noti.www_url));
				resultIntent.putExtra(Noti.notification_type, te.name());

				setWasVievAction(true);

			} else if (te.name().equals("CLICK2SMS") && isPhone)
			{
				resultIntent.putExtra(Noti.notification_type, te.name());
				resultIntent.putExtra(Noti.sms_number, ta.params.get(Noti.sms_number));
				resultIntent.putExtra(Noti.sms_message, ta.params.get(Noti.sms_message));
				setWasVievAction(true);
				Noti.log(TAG, "ACTION CLICK2SMS");

			} else if (te.name().equals("CLICK2MARKET"))
			{
				resultIntent.putExtra(Noti.notification_type, te.name());
				resultIntent.putExtra(Noti.market_url, ta.params.get(Noti.market_url));
				setWasVievAction(true);
			} else if (te.name().equals("CLICK2APP"))
			{
				resultIntent.putExtra(Noti.notification_type, te.name());
				String si = ta.params.get(Noti.application_intent);

				setWasVievAction(true);

				if (Noti.isApplicationInstaled(si))
				{
					resultIntent.putExtra(Noti.application_intent, si);
					Enumeration<String> enumKey = ta.params.keys();
					while (enumKey.hasMoreElements())
					{
						String key = enumKey.nextElement();
						String val = ta.params.get(key);

						resultIntent.putExtra(key, val);
					}

				} else
				{
					Noti.log(TAG, "Application NOT Installed: " + si);
					return;
				}
			} else if (te.name().equals("CLICK2CALL") && isPhone)
			{
				resultIntent.putExtra(Noti.notification_type, te.name());
				resultIntent.putExtra(Noti.call_number, ta.params.get(Noti.call_number));
				setWasVievAction(true);
			} else
			{
				Noti.log(TAG, "OTHER: " + te.name() + " wasVievAction: "+wasVievAction);
			}

			NotificationManager nm = (NotificationManager) Noti.context.getSystemService(Context.NOTIFICATION_SERVICE);
			int ic = iconIdToResId(barIcons);

			if (ic == -1)
			{
				Noti.log(TAG, "Notyfication Show Without Small Icon");
			}
			Noti.log(TAG, "Icon ID: " + ic);
			// With no resolved icon, -1 is passed as the small icon.
			Notification notif = new Notification(ic, barText, System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(Noti.context.getPackageName(), Noti.NOTYFICATION_LAYOUT_ID);

			contentView.setImageViewBitmap(Noti.NOTYFICATION_ICON_ID, getBitmap(iconData));
			contentView.setTextViewText(Noti.NOTYFICATION_TITLE_TEXT_ID, title);
			contentView.setTextViewText(Noti.NOTYFICATION_DESCRIPTION_TEXT_ID, description);

			notif.contentView = contentView;

			// Flags 0 reuse an existing matching PendingIntent with its old extras; the per-ID
			// action limits matches to the same notification.
			PendingIntent contentIntent = PendingIntent.getActivity(Noti.context, 0, resultIntent, 0);

			notif.contentIntent = contentIntent;
			notif.defaults = effect;
			notif.flags |= Notification.FLAG_AUTO_CANCEL;

			int nid = (int)notificationId;
			
			if(action.isNeedStatsNotifed())
			{
				action.setStatsNotifed(true);
			}
			wasVievAction = true;
			action.setDateStatsNotifed(new Date(System.currentTimeMillis()));
			if(Noti.serializeToSdNotification(this))
			{
				nm.notify(nid, notif);
				Noti.log(TAG, "Show Notyfication: " + notificationId + " showDate: " + showDate + " validityDate:" + validityDate + " silnentTime: " + silentTime);
			}else
			{
				Noti.log(TAG, "Error Serialize to Sd in Show Notyfication");
			}
		} else
		{
			Noti.log(TAG, "Some Layout IDs are not initilized !!!!!!");
		}
	}
	public long getNotyficationID()
	{
		return notificationId;
	}

	public Date getValidityDate()
	{
		return validityDate;
	}
	
	
	public Date getShowDate()
	{
		return showDate;
	}

	public AvNotyficationAction getAction()
	{
		return action;
	}

	public void setAction(AvNotyficationAction action)
	{
		this.action = action;
	}

	public String getBarText()
	{
		return barText;
	}

	public void setBarText(String barText)
	{
		this.barText = barText;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getEffect()
	{
		return effect;
	}

	public void setEffect(int effect)
	{
		this.effect = effect;
	}

	public int[] getBarIcons()
	{
		return barIcons;
	}

	public void setBarIcons(int[] barIcons)
	{
		this.barIcons = barIcons;
	}

	public byte[] getIconData()
	{
		return iconData;
	}

	public void setIconData(byte[] iconData)
	{
		this.iconData = iconData;
	}
	
	public AvNotyficationType getType()
	{
		return type;
	}

	public void setType(AvNotyficationType type)
	{
		this.type = type;
	}
	
	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	
	public boolean wasVievAction() {
		return wasVievAction;
	}

	public void setWasVievAction(boolean wasVievAction) {
		this.wasVievAction = wasVievAction;
	}
	
	public long getSilentTime() {
		return silentTime;
	}

	public void setSilentTime(long silentTime) {
		this.silentTime = silentTime;
	}
	
	/**
	 * Decodes the whole array; returns null for bytes that are no decodable image and throws on a
	 * null array.
	 */
	public Bitmap getBitmap(byte[] bytes)
	{

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
 	
	public void addDownloadTray()
	{
		// Only incremented and read back; nothing in this class acts on the count.
		downloadTray++;
	}
	public int getDownloadTray() {
		return downloadTray;
	}	

	/**
	 * Returns Noti.iconId at the first index in icID within 1..length-1, else Noti.iconId[0], else
	 * -1 when the table is null or empty. Example with a table of 5: icID {0, 3} skips 0 and
	 * returns Noti.iconId[3], while icID {7} falls back to Noti.iconId[0].
	 */
	private int iconIdToResId(int ... icID)
	{
		int i = -1;

		if (icID != null)
		{
			if (Noti.iconId != null)
			{
				for (int k = 0; k < icID.length; k++)
				{
					if ((icID[k] > 0) && (icID[k] < Noti.iconId.length))
					{
						i = Noti.iconId[icID[k]];
						Noti.log(TAG, "iconIdToResId: " + i + " icID[o]: " + icID[0] + " Noti.iconId.length: " + Noti.iconId.length);
						return i;
					}
				}
			}
		}
		if (Noti.iconId != null && Noti.iconId.length > 0)
		{
			Noti.log(TAG, "iconIdToResId icID != null");
			i = Noti.iconId[0];
		}
		return i;
	}

	public boolean isNeverToShow() {
		return neverToShow;
	}

	public void setNeverToShow(boolean neverToShow) {
		this.neverToShow = neverToShow;
	}
}
