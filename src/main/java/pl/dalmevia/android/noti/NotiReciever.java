/*
 * Receives broadcasts that keep the notification service alive and drive the periodic work. Each
 * broadcast first starts NotiService if Noti reports it is not running. An intent with an action
 * re-arms the repeating alarm by cancelling and then setting it. The alarm's own intent carries no
 * action, so it runs one pass of Noti.NotiMainLooper under a partial wake lock.
 */
package pl.dalmevia.android.noti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class NotiReciever extends BroadcastReceiver
{
	public String TAG="NotiReciever";
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Noti.log(TAG, "Action: "+ intent.getAction());
    	try
    	{
    		if(!Noti.isServiceRunning(context.getPackageName()))
    		{
    			Noti.log(TAG, "NotRunning >> Run");
    			Intent service = new Intent(context,NotiService.class);
    			context.startService(service);	
    		}
    	}
    	catch (Exception e) {e.printStackTrace();}
    	
    		
    	// Intents built by SetAlarm have no action, so each alarm tick takes the else branch.
    	if (intent.getAction() != null)
    	{
	        CancelAlarmBrodcastReciever(context);
	        SetAlarm(context);
    	}
    	else
    	{
    		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Noti");
    		wl.acquire();
	        Noti.NotiMainLooper ml=new Noti.NotiMainLooper();
	        ml.execute(1);
    		wl.release();
    	}
    }

    public void SetAlarm(Context context)
    {
    	Noti.log("Alarm","Set Alarm");
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NotiReciever.class);
        // Request code 0 and an action-less intent for this receiver identify the pending intent,
        // so CancelAlarmBrodcastReciever can rebuild a matching one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device, and the first trigger is the current time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000L, pi); // every 5 minutes
    }

    public void CancelAlarmBrodcastReciever(Context context)
    {
    	Noti.log("Alarm", "Stop Alarm");
        Intent intent = new Intent(context, NotiReciever.class);
        // Matching compares the component and request code 0, not the flags, so this finds the
        // alarm SetAlarm set.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
