/*
 * Receives the intent fired when a notification is tapped, reports the click and hands off to the
 * browser, store, SMS composer, dialler or another app. onCreate reads the type and id extras and
 * drops the type when any id is missing. It then reports the click through sendStats and picks one
 * launch helper by the type's name. Each helper checks its own extras for null and starts its
 * target with startActivityForResult. The activity then finishes straight away and shows nothing
 * itself.
 */
package pl.dalmevia.android.noti;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Activity which handles a notification click and launches the matching action.
 */
public class AvNotyficationProxyActivity extends Activity {
	public static String TAG = "AvNotyficationProxyActivity";
	String action;
	long notificationId;
	long applicationId;
	long clientId;
    /**
     * Called when the activity is first created.
     *@param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        action = this.getIntent().getAction();
        Noti.log(TAG,"Action "+action);
               
        String type = getIntent().getStringExtra(Noti.notification_type);
        notificationId = getIntent().getLongExtra(Noti.notification_id, -1);
        // applicationId comes from the Noti.client_id extra and clientId from Noti.device_id; -1
        // marks an absent extra.
        applicationId = getIntent().getLongExtra(Noti.client_id,-1);
        clientId = getIntent().getLongExtra(Noti.device_id, -1 );
        Noti.log(TAG,"onCreate notificationId: "+notificationId+" applicationId: "+applicationId+" clientId: "+clientId);       
        
        // If any of the three ids is missing, for example notificationId is still -1, the type is
        // cleared, so no stats are sent and nothing is launched.
        if(notificationId == -1 ||applicationId == -1 ||  clientId == -1 ) {
        	Noti.log(TAG,"onCreate  notificationId == -1L ||applicationId == -1L ||  clientId == -1L");
        type = null;	
        }
        
        if(type == null ) {
        Noti.log(TAG,"Type NULL");	
        }
        
        if(type != null ) {
        Noti.log(TAG,"onCreate type:"+type);
        AvNotyficationActionType nt = Noti.stringToAvNotyficationActionType(type);
        Noti.log(TAG,"onCreate nt.name()"+nt.name());
        // The click is reported before the launch, so it is counted even when the helper below
        // finds its extra null.
        sendStats(notificationId);
        // Types are compared by name; STATS_LAUNCHED and any other type fall through to the OTHER
        // ACTION log.
        if(nt.name().equals(AvNotyficationActionType.CLICK2WEB.toString()) ) {
        	launchBrowser(getIntent().getStringExtra(Noti.www_url));
        }
        else if(nt.name().equals(AvNotyficationActionType.CLICK2SMS.toString()) ) {
        	launchSms(getIntent().getStringExtra(Noti.sms_number),getIntent().getStringExtra(Noti.sms_message) );	
        }
        else if(nt.name().equals(AvNotyficationActionType.CLICK2MARKET.toString()) ) {
        	launchMarket(getIntent().getStringExtra(Noti.market_url));
        }
        else if(nt.name().equals(AvNotyficationActionType.CLICK2CALL.toString()) ) {
        	launchCall(getIntent().getStringExtra(Noti.call_number));
        }
        else if(nt.name().equals(AvNotyficationActionType.CLICK2APP.toString()) ) {
        	try {
        		Noti.log(TAG,"Noti.application_intent: "+getIntent().getStringExtra(Noti.application_intent));
				// The whole extras bundle of this intent is passed on, so the launched app gets
				// every value the notification carried.
				launchApp(getIntent().getStringExtra(Noti.application_intent),getIntent().getExtras());
			} catch (Exception e) {
				Noti.log(e);
			}
        }
        else
        Noti.log(TAG,"OTHER ACTION");
        }
        // finish runs even when nothing was launched, so an incomplete intent closes the activity
        // silently.
        super.onCreate(savedInstanceState);
        finish();
    }

   
    
    
    protected void onPause() {
    	Noti.log(TAG,"OnPause");
    	super.onPause();
    }
    
    
    protected void onResume() {
    	Noti.log(TAG,"onResume");
    	super.onResume();
    }

    

	void launchMarket(String uri) {
		
		if(uri != null ) { 
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)); 
			startActivityForResult(marketIntent, 0); 
		}
		else
		{
		Noti.log(TAG,"uri == NULL");
		}
	}
	
	
	 void launchApp(String act,Bundle bundle ) {
			
			if(act != null && bundle != null) {
				 PackageManager pm = this.getPackageManager();
				 Noti.log(TAG,"launchApp act: "+act);
				 // act is used as a package name; getLaunchIntentForPackage returns null when that
				 // package has no launcher entry or is not installed, which ends in the log below.
				 Intent intent = pm.getLaunchIntentForPackage(act);
				 if(intent != null) {
					 Noti.log(TAG,"launchApp act 22222222");
		             
	                 this.setResult(RESULT_OK);
	                 
	                 intent.putExtras(bundle);        
	                 startActivityForResult(intent, 0);
					 }
				 else
				 {
				 Noti.log(TAG,"launchApp act || bundle == null");
				 }
				}
		}
	 
	 
	 void launchSms(String msisdn,String content)
	    {
	    
		 if(msisdn  != null && content != null ) {
			 Noti.log(TAG,"Launch Sms");
	    	 this.setResult(RESULT_OK);
	    	 // The smsto: URI fills in the recipient and the sms_body extra fills in the message
	    	 // text; the user still has to send it.
	    	 Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ msisdn));      
	    	 i.putExtra("sms_body", content);
	    	 startActivityForResult(i, 0);
		 }
		 else {
		 Noti.log(TAG,"launchSms msisdn == null || content == null");	 
		 
		 }
	    }
	
	void sendStats(long notificationId) {
		// Only the notification id is passed on; the reporting itself is done by
		// Noti.notificationClicked.
		Noti.notificationClicked(notificationId);
	}

	void launchBrowser(String url ) {
		
		if(url != null ) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			i.setData(uri);
			startActivityForResult(i, 0);
			}
		else
		{
		Noti.log(TAG,"launchBrowser URL == null");	
		}
		}
	
	
	
	void launchCall(String nr) {
	
		if(nr != null ) {
		Intent callIntent = new Intent();
		Noti.log(TAG,"Launch Call number:"+nr);
		
		// ACTION_DIAL only opens the dialler with the number filled in; it does not place the
		// call.
		callIntent.setAction(Intent.ACTION_DIAL);
		
		callIntent.setData(Uri.parse("tel:"+nr));
		startActivityForResult(callIntent, 0);
		}
		else
		{	
		Noti.log(TAG,"launchCall nr == null");	
		}
	}
	
}
