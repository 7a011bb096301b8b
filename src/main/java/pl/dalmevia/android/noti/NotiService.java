/*
 * Keeps the library's periodic work running. On creation it arms the repeating alarm through
 * NotiReciever and starts a Handler loop that calls Noti.initialize every Noti.serviceMilis
 * milliseconds. START_STICKY lets the system recreate the service after it is killed, and
 * onDestroy removes the pending loop callback.
 */
package pl.dalmevia.android.noti;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class NotiService extends Service
{
	private Handler m_handler;
	public String TAG="NotiService";

	/**
	 * Arms the repeating alarm and starts the repeating task once per service creation, not on each
	 * start command.
	 */
	@Override
    public void onCreate()
    {
		Noti.log(TAG, "onCreate");
		NotiReciever alarm = new NotiReciever();
		alarm.SetAlarm(getApplicationContext());
		m_handler = new Handler();
		startRepeatingTask();
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		Noti.log(TAG, "onStartCommand");
		return START_STICKY;
    }

	@Override
    public void onDestroy()
    {
		Noti.log(TAG, "onDestroy");
		stopRepeatingTask();
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		Noti.log(TAG, "onBind");
		// Returning null means the service can only be started, not bound.
		return null;
	}

	Runnable m_statusChecker = new Runnable()
	{
	    @Override
		public void run() 
		{
	        // The next run is posted before the work, so an exception from initialize, caught
	        // below, does not end the loop. The first run is synchronous, from startRepeatingTask.
	        m_handler.postDelayed(m_statusChecker, Noti.serviceMilis);
            try
            {
            	Noti.log("ServiceTask", "TimerTask");
            	Noti.initialize(getApplicationContext());
			}
            catch (Exception e)
			{
				Noti.log(e);
			}
	    }
	};

	void startRepeatingTask()
	{
		m_statusChecker.run();
	}

	void stopRepeatingTask()
	{
		m_handler.removeCallbacks(m_statusChecker);
	}
}
