/*
 * Runs a notification library on Android as one static controller, keeping registration,
 * configuration, pending notifications and stats as files in a folder on external storage that
 * several packages share, under the device UUID and client id. initialize(long, Context,
 * TypedArray) stores the app id and icons, starts NotiService and writes a service-info file for
 * this package. The periodic initialize(Context), run by NotiMainLooper, throttles itself and then
 * decides whether this package ranks as the most important service. Only that package registers,
 * fetches configuration and content, shows notifications and sends stats, each through an
 * AsyncJsonHttpObjectAction request. actionProgress moves through the steps after UUID creation,
 * and tags are sent only when they differ from the copy saved in SharedPreferences.
 */
package pl.dalmevia.android.noti;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers DATE_FORMATER, which is built from a pattern alone and so uses the
 * default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Noti {

	static String TAG = "Noti";
	static String NOTI_SERVICE_NAME = "pl.dalmevia.android.noti.NotiService";
	/**
	 * LIB_VERSION is the first line of the service-info file and the first key used to rank
	 * services in getMostImportantServicePackageName; setLibVersion can change it only in debug
	 * mode.
	 */
	protected static long LIB_VERSION = 1;

	protected static String test_main_url = "http://notifications-test.example/mobileAppsNotificationsServer/noti/";
	protected static String production_main_url = "http://notifications.example/noti/";
	/**
	 * Every endpoint address is main_url followed by one of the endpoint names below, for example
	 * main_url + register_url.
	 */
	protected static String main_url = production_main_url;

	protected static String register_url = "register";
	protected static String getConfiguration_url = "getConfiguration";
	protected static String getContent_url = "getContent";

	protected static String addTags_url = "addTags";
	protected static String reportAdditionalStats_url = "reportAdditionalStats";
	protected static String reportNotificationStats_url = "reportNotificationStats";

	/**
	 * -1 means no client is known yet; isRegistred fills it from the name of the numeric folder
	 * under the UUID folder.
	 */
	protected static long CLIENT_ID = -1;
	/**
	 * It stays -1 until initialize(long, Context, TypedArray) runs, and the periodic initialize
	 * returns early while it is -1.
	 */
	static long APPLICATION_ID = -1;

	protected static String notification_id = "notification_id";
	protected static String notification_type = "notification_type";
	protected static String client_id = "client_id";
	protected static String device_id = "device_id";
	protected static String www_url = "webUrl";
	protected static String market_url = "webUrl";
	protected static String application_intent = "application_intenet";
	protected static String sms_number = "sms_number";
	protected static String sms_message = "sms_message";
	protected static String call_number = "call_number";
	protected static String stats = "stats";

	/**
	 * Holds one serialized notification per file, named by the notification id.
	 */
	protected static String notification_directory = "no";
	/**
	 * Holds one serialized AdditonalStats per file, named by its stats UUID.
	 */
	protected static String additional_stats_directory = "rs";
	protected static String notfication_raport_clicked = "notfication_raport_clicked";

	/**
	 * 1000 * 60 * 60 * 48 = 172,800,000 ms, that is 48 hours; only the default of
	 * NEXT_WEEK_CONFIGURATION_REQUEST_DATE is computed from it, once, at class load.
	 */
	protected static long weekMilis = 1000l * 60 * 60 * 48;

	protected static long serviceMilis = 1000l * 60;// 1 minuta wykonywanie

	/**
	 * Null until the first line of the config file is read or actionProgress or initialize gives a
	 * default; once this time passes, a configuration request is made.
	 */
	protected static Date NEXT_CONFIGURATION_REQUEST_DATE;
	/**
	 * Starts at class load time plus weekMilis; the fourth line of the config file replaces it,
	 * and passing it forces a configuration request.
	 */
	protected static Date NEXT_WEEK_CONFIGURATION_REQUEST_DATE = new Date(System.currentTimeMillis() + weekMilis);
	/**
	 * Notifications are shown only after this time; showing one pushes it forward by that
	 * notification's silent time.
	 */
	protected static Date SILNENT_DATE = new Date(System.currentTimeMillis());
	/**
	 * A value of 1 lets sendStatistics record stats; it is the second line of the config file.
	 */
	protected static int ADDITONAL_STATS = 1;
	/**
	 * Relative path under the external storage root that holds every file this class reads or
	 * writes; getMostImportantServicePackageName reads the service-info files of other packages
	 * from it too.
	 */
	protected static String adata = "/Android/data/com.dataiton.app/";
	protected static boolean isWeekly = false;
	protected static boolean isMostImportantService = false;
	/**
	 * Refreshed once per cycle in initialize(Context); each network method reads this cached value
	 * and returns at once when it is false.
	 */
	protected static boolean isInternetActive = true;
	/**
	 * Resolved once when the class loads; each path below is built from it.
	 */
	static File root = Environment.getExternalStorageDirectory();
	/**
	 * Config file dates and JSON createDate values must be written and parsed with this one
	 * pattern, or setNextDate and its siblings fail to parse.
	 */
	protected static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");
	protected static Context context;
	static DeviceUuidFactory deviceUuidFactory;
	static boolean debug = false;
	/**
	 * commitTags() sets it to true; while it is true, each cycle with known application and client
	 * ids calls commitTagsLocaly.
	 */
	static boolean commitTags = false;
	static boolean colectedTags = false;
	private static Noti instance = null;
	static UUID uuid;

	/**
	 * Filled from the TypedArray given to initialize; entries that are not resources become -1.
	 */
	protected static int[] iconId;
	protected static int NOTYFICATION_LAYOUT_ID = -1;
	protected static int NOTYFICATION_TITLE_TEXT_ID = -1;
	protected static int NOTYFICATION_DESCRIPTION_TEXT_ID = -1;
	protected static int NOTYFICATION_ICON_ID = -1;

	protected static boolean ENCRYPTED = true;
	protected static String KEY = "REPLACE_WITH_KEY";

	/**
	 * Works only on the first call: later calls return the existing instance without changing the
	 * app id or icons. The constructor must run before isServiceRunning, because that method reads
	 * the static context the constructor sets. The service-info file is rewritten when its version
	 * or app id differ from the current ones; for example, a file holding version 1 and app 5, met
	 * by a call with appid 7, is replaced.
	 */
	public static Noti initialize(long appid, Context ctx, TypedArray tarray) throws Exception {

		if (instance == null) {
			APPLICATION_ID = appid;

			iconId = new int[tarray.length()];
			for (int n = 0; n < tarray.length(); n++) {
				iconId[n] = tarray.getResourceId(n, -1);
			}

			instance = new Noti(appid, ctx);
			// isServiceRunning matches on package name, so any running service of this package
			// counts and no second start is issued.
			if (!isServiceRunning(ctx.getPackageName())) {
				log(TAG, "NotRunning >> Run initialize");
				ctx.startService(new Intent(ctx, NotiService.class));
			}

			ServiceInformation localInfo = getLocalServiceInformation();

			if (localInfo != null) {

				if (LIB_VERSION != localInfo.getLibVersion() || APPLICATION_ID != localInfo.getAppId()) {
					updateServiceInfoVersion();
				}
			} else {
				createServiceInfoFile();
			}
		}
		return instance;
	}

	public static Noti getInstance() {
		return instance;
	}

	public static void setServiceUpdateTime(long milis) {
		serviceMilis = milis;
	}

	public static void setMaximumCongigurationTime(long milis) {
		weekMilis = milis;
	}

	/**
	 * Replaces the static instance and context, so the last object built decides what instance and
	 * getContext return.
	 */
	protected Noti(long appid, Context ctx) {
		instance = this;
		Noti.context = ctx;
	}

	protected static Context getContext() {
		return context;
	}

	protected static void setClientID(long id) {
		CLIENT_ID = id;
	}

	/**
	 * Starts at 0, so the first call always passes canExecute; timeExecute is 60,000 ms.
	 */
	static long lastTimeCalledInitialize = 0;
	static long timeExecute = 1000l * 60 * 1;

	/**
	 * One work cycle. Order matters: the UUID and service-info file come first, because
	 * isMostImportantService ranks packages by their service-info files. Registration follows,
	 * then configuration; content, display and stats run only once both ids are known.
	 */
	protected static void initialize(Context cont) throws Exception {

		if (canExecute(lastTimeCalledInitialize, timeExecute) == false) {
			log(TAG, "canExecute  == FALSE");
			return;
		}
		// Stored before the storage and app id checks, so a cycle that returns early still blocks
		// the next one for a minute.
		lastTimeCalledInitialize = System.currentTimeMillis();

		// Every piece of state lives on external storage, so nothing can run without a writable
		// mount.
		if (isSdPresent() == false) {
			log(TAG, "isSdPresent == FALSE");
			return;
		}

		if (APPLICATION_ID == -1) {
			log(TAG, "APPLICATION_ID == -1");
			return;
		}

		isInternetActive = isInternetActive();

		if (deviceUuidFactory == null) {
			deviceUuidFactory = new DeviceUuidFactory(cont);
		}

		if (uuid == null) {
			uuid = deviceUuidFactory.getDeviceUuid();
		}

		if (isServiceInfoFile() == false) {
			createServiceInfoFile();
		}

		// Only the package that wins the ranking does network or notification work; the others
		// only keep their service-info file current.
		isMostImportantService = isMostImportantService();

		// Because of the short-circuit, isRegistred runs only while CLIENT_ID is -1, and as a side
		// effect it sets CLIENT_ID from the folder name when it finds one.
		if (CLIENT_ID == -1 && isRegistred() == false) {
				log(TAG, "There Is Other More Importatnt Service And No Registred");
		}

		log(TAG, "APPLICATION_ID: " + APPLICATION_ID + " CLIENT_ID: " + CLIENT_ID + " commitTags: " + commitTags);

			if (APPLICATION_ID != -1 && CLIENT_ID != -1 && commitTags == true) {
				commitTagsLocaly();
			}

		// Touching the file's modified time matters because getMostImportantServicePackageName
		// uses that time as its last tie-breaker.
		if (isServiceInfoFile() == true) {
			updateServiceInfoTime();
		}

		if (isMostImportantService == true) {
			// loadAllAdditionalStats calls clear() without a null check, so additionalStatsList
			// must be allocated here before sendAdditionalStats runs.
			if (notyficationsList == null) {
				notyficationsList = new ArrayList<AvNotyfication>();
			} else {
				notyficationsList.clear();
			}

			if (additionalStatsList == null) {
				additionalStatsList = new ArrayList<AdditonalStats>();
			} else {
				additionalStatsList.clear();
			}
		}

		// If the silence reaches past the periodic configuration date, it is reset to ten seconds
		// ago and saved, so notifications can show again right away.
		if (SILNENT_DATE.after(NEXT_WEEK_CONFIGURATION_REQUEST_DATE)) {
			SILNENT_DATE.setTime(System.currentTimeMillis() - 10000);
			updateConfiguration(DATE_FORMATER.format(NEXT_CONFIGURATION_REQUEST_DATE), ADDITONAL_STATS,
										DATE_FORMATER.format(SILNENT_DATE),
													DATE_FORMATER.format(NEXT_WEEK_CONFIGURATION_REQUEST_DATE));
		}

		if (isMostImportantService == true) {
			loadAllAvNotyfications();
		}

		
			// Both branches send RESPONSE_UUID_CREATED to actionProgress when this package is the
			// most important, which starts registration or goes on to configuration for a device
			// already registered.
			if (deviceUuidFactory.isPublicUuidExits(uuid) == false) {
				boolean is = deviceUuidFactory.createPublicUuid(uuid);
				if (!is) {
					log(TAG, "Cannot Create Public Device ID");
				} else {
					if (isMostImportantService == true)
						actionProgress(JsonObjectReturnType.RESPONSE_UUID_CREATED);
				}
			} else {
				if (isMostImportantService == true)
					actionProgress(JsonObjectReturnType.RESPONSE_UUID_CREATED);
			}
		
		if (isMostImportantService == true) {
			// readConfigFile loads the four config lines into the static dates and
			// ADDITONAL_STATS; it returns false when no config file exists yet, for example before
			// the first configuration response.
			if (readConfigFile() == true) {

				// Once the periodic date has passed, configuration is requested even while
				// CLIENT_ID is still -1.
				if ((new Date(System.currentTimeMillis()).after(NEXT_WEEK_CONFIGURATION_REQUEST_DATE))) {

					getConfiguration();
					isWeekly = true;
				}

				if (NEXT_CONFIGURATION_REQUEST_DATE != null && (new Date(System.currentTimeMillis()).after(NEXT_CONFIGURATION_REQUEST_DATE))) {

					if (APPLICATION_ID != -1 && CLIENT_ID != -1) {
						getConfiguration();
					}

				} else {
					// A missing date is set 120,000 ms (two minutes) ahead, so the check just
					// below passes only when a stored date existed and time has moved past it.
					if (NEXT_CONFIGURATION_REQUEST_DATE == null) {
						NEXT_CONFIGURATION_REQUEST_DATE = new Date(System.currentTimeMillis() + 120000l);
					}
					if ((new Date(System.currentTimeMillis()).after(NEXT_CONFIGURATION_REQUEST_DATE))) {

						getConfiguration();
					}
				}
			} else {
				if (APPLICATION_ID != -1 && CLIENT_ID != -1) {
					getConfiguration();
				}
			}

			// Every step below reloads notyficationsList from disk, so each one sees the files the
			// previous step wrote.
			if (APPLICATION_ID != -1 && CLIENT_ID != -1) {

				getContentForAllNotification();

				showNotyfications();

				sendStats();

				sendAdditionalStats();

				removeNotificationAfterValidityDate();
			}
		}

	}

	/**
	 * The test is strict: with lastTime 30,000 ms ago and minTime 60,000 it returns false; with
	 * lastTime 0 it returns true.
	 */
	protected static boolean canExecute(long lastTime, long minTime) {

		long currentTime = System.currentTimeMillis();
		long diffTime = currentTime - lastTime;

		if (diffTime > minTime) {
			return true;
		} else
			return false;
	}

	/**
	 * Reloads from disk and scans all notifications, keeping the last one in list order that is
	 * downloaded, not yet viewed, past its show date, before its validity date and past
	 * SILNENT_DATE. At most one is shown per call. For example, a silent time of 3,600,000 ms
	 * blocks the next one for an hour after this one is shown.
	 */
	protected static void showNotyfications() {

		loadAllAvNotyfications();
		AvNotyfication toShow = null;
		log(TAG,"ShowNotyfications List size: "+notyficationsList.size());
		for (int i = 0; i < notyficationsList.size(); i++) {

			AvNotyfication notification = notyficationsList.get(i);
			
			log(TAG,"ShowNotyfications List size: "+notyficationsList.size());
			
			if (notification.isDownloaded() && notification.wasVievAction() == false) {

				Date now = new Date(System.currentTimeMillis());
				
				log(TAG, "Before showNotyfications: "+notification.getNotyficationID()+ "  Not Date: "+notification.showDate+" Validiti Date: "+notification.validityDate+"" +
						" Si Date: "+SILNENT_DATE);
				
				if (now.after(notification.showDate) && now.before(notification.validityDate) && now.after(SILNENT_DATE)) {
					
					toShow = notification;

				}
			}
		}
		
		
		if (toShow != null) {
			
			log(TAG, "Real showNotyfications: "+toShow.getNotyficationID()+ "  Not Date: "+toShow.showDate+" Validiti Date: "+toShow.validityDate+"" +
					" Si Date: "+SILNENT_DATE);
			
			toShow.showNotification(instance);
			// Silence is measured from the moment of showing, not from the notification's show
			// date.
			SILNENT_DATE.setTime(System.currentTimeMillis() + toShow.getSilentTime());
			log(TAG, "Real showNotyfications2: "+toShow.getNotyficationID()+ "  Not Date2: "+toShow.showDate+" Validiti Date2: "+toShow.validityDate+"" +
					" Si Date2: "+SILNENT_DATE);
			
			// Saving the new silence to the config file means the next cycle, which rereads that
			// file, keeps the quiet period.
			updateConfiguration(DATE_FORMATER.format(NEXT_CONFIGURATION_REQUEST_DATE), ADDITONAL_STATS,
					DATE_FORMATER.format(SILNENT_DATE),
							DATE_FORMATER.format(NEXT_WEEK_CONFIGURATION_REQUEST_DATE));
			
		}

	}

	/**
	 * Each viewed notification can yield two independent reports, viewed and clicked; each is sent
	 * only when it is needed, recorded and not yet marked sent. The sent flags are not changed
	 * here.
	 */
	protected static void sendStats() {

		if (isInternetActive == false)
			return;

		loadAllAvNotyfications();

		for (int i = 0; i < notyficationsList.size(); i++) {

			AvNotyfication notification = notyficationsList.get(i);

			if (notification.wasVievAction() && notification.action.isNeedStatsNotifed()
					&& notification.action.isStatsNotifed() && notification.action.isStatsNotifedSended() == false) {

				log(TAG, "sendStats StatsNotifed: " + notification.notificationId);
				AsyncJsonObject request = new AsyncJsonObject(
																getStatsJson(CLIENT_ID, APPLICATION_ID, notification.notificationId, 
																						AvNotyficationAction.statsNotifedActionName, 
																									notification.getAction().getDateStatsNotifed()),
																		JsonObjectReturnType.RESPONSE_NOTIFED_DTO,
																					(main_url + reportNotificationStats_url));

				// The notification travels with the request as extra data.
				request.setAddData(notification);
				new AsyncJsonHttpObjectAction(request, instance);
			}

			if (notification.wasVievAction() && notification.action.isNeedStatsClicked()
					&& notification.action.isStatsClicked() && notification.action.isStatsClickedSended() == false) {

				log(TAG, "Send Stats StatsCliced: " + notification.notificationId);
				AsyncJsonObject request = new AsyncJsonObject(
						getStatsJson(CLIENT_ID, APPLICATION_ID, notification.notificationId,
								AvNotyficationAction.statsClickedActionName, notification.getAction().getDateStatsCliced()),
						JsonObjectReturnType.RESPONSE_CLICKED_DTO, (main_url + reportNotificationStats_url));

				request.setAddData(notification);
				new AsyncJsonHttpObjectAction(request, instance);

			}
		}
	}

	/**
	 * Loops over the list loaded earlier in the cycle; deleting files does not change the list, so
	 * indexes stay valid during the loop.
	 */
	protected static void removeNotificationAfterValidityDate() {

		for (int i = 0; i < notyficationsList.size(); i++) {
			AvNotyfication notification = notyficationsList.get(i);

			if (new Date(System.currentTimeMillis()).after(notification.validityDate)) {

				removeAvNotyfication(notification.getNotyficationID());

			}
		}

	}

	/**
	 * Advances the setup steps in order: UUID_CREATED registers, or goes straight to
	 * CLIENT_CREATED when isRegistred finds a client folder. CLIENT_DTO creates the client folder,
	 * and CLIENT_CREATED creates the subfolders and then requests configuration. File.mkdirs
	 * returns false for folders that already exist, so configuration is requested from here only
	 * when the subfolders are new.
	 */
	protected static void actionProgress(JsonObjectReturnType actionType) {

		if (actionType == JsonObjectReturnType.RESPONSE_UUID_CREATED) {
			if (isRegistred() == false) {
				log(TAG, "NOT Registred");
				if (APPLICATION_ID != -1) {
					log(TAG, "Register");
					register();
				}
			} else {
				actionProgress(JsonObjectReturnType.RESPONSE_CLIENT_CREATED);
			}
		} else if (actionType == JsonObjectReturnType.RESPONSE_CLIENT_DTO) {
			boolean is = createClient();
			if (is) {
				actionProgress(JsonObjectReturnType.RESPONSE_CLIENT_CREATED);
			}
		} else if (actionType == JsonObjectReturnType.RESPONSE_CLIENT_CREATED) {
			boolean is = makeAdditonalDirs();
			if (is) {
				getConfiguration();
			}
		} else if (actionType == JsonObjectReturnType.RESPONSE_CONFIGURATION_DTO) {

			// Sets a first next-request time one minute ahead (60,000 ms), but only if none is set
			// yet.
			if (NEXT_CONFIGURATION_REQUEST_DATE == null) {
				NEXT_CONFIGURATION_REQUEST_DATE = new Date(System.currentTimeMillis() + 1 * 60000l);
			}
		} else if (actionType == JsonObjectReturnType.RESPONSE_CONTENT_DTO) {
			// nothing to do for content responses
		}
	}

	/**
	 * Builds the client folder from the current uuid and CLIENT_ID; it returns true whether the
	 * folder already existed or was just created.
	 */
	protected static boolean createClient() {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID);
		if ((file.isDirectory() && file.exists()) || file.mkdirs()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Sends one asynchronous content request for each notification that is not downloaded and
	 * still valid; expired ones are left for removeNotificationAfterValidityDate.
	 */
	protected static void getContentForAllNotification() {
		
		log(TAG, "getContentForAllNotification: " + isInternetActive);

		if (isInternetActive == false)
			return;

		loadAllAvNotyfications();
		for (int i = 0; i < notyficationsList.size(); i++) {

			AvNotyfication a = notyficationsList.get(i);
			if (a.isDownloaded() == false) {
				if(new Date(System.currentTimeMillis()).before(a.validityDate)){
					log(TAG,"getNotyficationID: "+a.getNotyficationID()+" isDownloaded: "+a.isDownloaded());
				getContent(a.getNotyficationID());
				}
			}
		}

	}

	protected static void register() {

		log(TAG, "Register: " + isInternetActive);
		if (isInternetActive == false)
			return;

		AsyncJsonObject request = new AsyncJsonObject(getRegisterJson(APPLICATION_ID, uuid.toString()),
				JsonObjectReturnType.RESPONSE_CLIENT_DTO, main_url + register_url);
		new AsyncJsonHttpObjectAction(request, instance);
	}

	/**
	 * Sends the current CLIENT_ID as it stands, including -1 when called from the periodic path
	 * before registration.
	 */
	protected static void getConfiguration() {

		log(TAG, "getConfiguration: " + isInternetActive);
		if (isInternetActive == false)
			return;

		AsyncJsonObject request = new AsyncJsonObject(getConfigurationJson(CLIENT_ID, APPLICATION_ID),
				JsonObjectReturnType.RESPONSE_CONFIGURATION_DTO, main_url + getConfiguration_url);
		new AsyncJsonHttpObjectAction(request, instance);
	}

	protected static void getContent(long notyficationID) {

		log(TAG, "getContentID " + notyficationID+" isNet: "+isInternetActive);
		if (isInternetActive == false)
			return;

		AsyncJsonObject request = new AsyncJsonObject(getContentJson(notyficationID), JsonObjectReturnType.RESPONSE_CONTENT_DTO,
				main_url + getContent_url);

		new AsyncJsonHttpObjectAction(request, instance);
	}

	/**
	 * Any default network counts, whatever its connection state; null from getActiveNetworkInfo
	 * means there is none.
	 */
	protected static boolean isInternetActive() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null;

	}

	/**
	 * Side effect: sets CLIENT_ID. It lists the UUID folder and takes the first entry not starting
	 * with "pl." that parses as a long. Entries that fail to parse are logged and skipped, and it
	 * returns false when uuid is null or the folder is empty or missing.
	 */
	static boolean isRegistred() {
		if (uuid != null) {

			File file = new File(root.getAbsolutePath() + adata + uuid.toString());
			String[] d = file.list();
			if (d != null && d.length > 0) {
				for (int i = 0; i < d.length; i++) {
					try {
						if (d[i].startsWith("pl.") == false) {
							CLIENT_ID = Long.parseLong(d[i]);
							log(TAG, "Registred:  " + CLIENT_ID);
							return true;
						}
					} catch (Exception e) {
						log(e);
					}
				}
				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Compares the package of every running service reported by ActivityManager with the given
	 * name.
	 */
	protected static boolean isServiceRunning(String packageName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	protected static boolean isApplicationInstaled(String packageName) {

		final PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i).packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the FLAG_SYSTEM bit is set in the application flags.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
	}

	/**
	 * A JSONException is only logged, so the caller still receives the object with whatever keys
	 * were put before the failure.
	 */
	protected static JSONObject getRegisterJson(long appID, String deviceID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JsonKeys.avDeviceId, deviceID);
			obj.put(JsonKeys.serviceApplicationId, appID);
		} catch (JSONException e) {
			log(e);
		}
		return obj;
	}

	protected static JSONObject getConfigurationJson(long clientId, long appId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JsonKeys.clientId, clientId);
			obj.put(JsonKeys.serviceApplicationId, appId);
		} catch (JSONException e) {
			log(e);
		}
		return obj;
	}

	/**
	 * time is in epoch milliseconds and is sent as text in the DATE_FORMATER pattern.
	 */
	protected static JSONObject getAddStatsJson(long clientId, long appId, long realAppID, String actionType, long time) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(JsonKeys.clientId, clientId);
			obj.put(JsonKeys.serviceApplicationId, appId);
			obj.put(JsonKeys.statsApplicationId, realAppID);

			Date date = new Date(time);
			obj.put(JsonKeys.createDate, DATE_FORMATER.format(date));

			obj.put(JsonKeys.actionType, actionType);

		} catch (JSONException e) {
			log(e);
		}
		return obj;
	}

	protected static JSONObject getStatsJson(long clientId, long appId, long notyficationId, String actionType, Date createDate) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JsonKeys.clientId, clientId);
			obj.put(JsonKeys.serviceApplicationId, appId);
			obj.put(JsonKeys.notificationId, notyficationId);

			obj.put(JsonKeys.createDate, DATE_FORMATER.format(createDate));
			obj.put(JsonKeys.actionType, actionType);

		} catch (JSONException e) {
			log(e);
		}
		return obj;
	}

	/**
	 * Builds and starts the request on the main thread through a Handler on the main Looper, even
	 * when called from the NotiMainLooper background task. The JSON is built when the Runnable
	 * runs, from the table as it is then.
	 */
	protected static void sendTags(final Hashtable<String, String> tags) {

		log(TAG, "sendTags : " + isInternetActive);
		if (isInternetActive == false)
			return;
		
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() { 
				public void run() {		

					AsyncJsonObject request = new AsyncJsonObject(getTagsJson(APPLICATION_ID, CLIENT_ID, tags),
							JsonObjectReturnType.RESPONSE_TAGS_DTO, main_url + addTags_url);
		
					new AsyncJsonHttpObjectAction(request, instance);

		}
	});

	}
	/**
	 * Each entry becomes its own one-key object in the "tags" array, for example
	 * {"OsVersion":"19"}; the array follows Hashtable enumeration order, which is not defined.
	 */
	protected static JSONObject getTagsJson(long appId, long clientId, Hashtable<String, String> tags) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JsonKeys.clientId, clientId);
			obj.put(JsonKeys.serviceApplicationId, appId);

			JSONArray tagsArray = new JSONArray();

			for (Enumeration<String> enumValue = tags.keys(); enumValue.hasMoreElements();) {

				JSONObject tagObj = new JSONObject();

				String key = enumValue.nextElement();

				tagObj.put(key, tags.get(key));

				tagsArray.put(tagObj);

			}
			obj.put("tags", tagsArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		log(TAG, "Test Send Json : " + obj.toString());

		return obj;
	}

	static JSONObject getContentJson(long contenID) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(JsonKeys.contentId, contenID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns true only when both subfolders are newly created; if the notifications folder
	 * already exists it returns false and does not try the stats folder.
	 */
	static boolean makeAdditonalDirs() {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + notification_directory);
		if (file.mkdirs()) {
			File file2 = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + additional_stats_directory);
			if (file2.mkdirs()) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Writes this package's service-info file under adata, named by package name, with two lines:
	 * LIB_VERSION and APPLICATION_ID. The modified time is set so the ranking sees this package as
	 * fresh.
	 */
	static boolean createServiceInfoFile() {

		File file = new File(root.getAbsolutePath() + adata, context.getPackageName());
		file.getParentFile().mkdirs();
		try {
			FileWriter filewriter = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(filewriter);
			try {
				out.write(LIB_VERSION + "\n");
				out.write(APPLICATION_ID + "\n");
			} finally {
				out.close();
				filewriter.close();
			}

			file.setLastModified(System.currentTimeMillis());

			return true;
		} catch (IOException e) {
			log(e);
			return false;
		}
	}

	static void updateServiceInfoTime() {

		File file = new File(root.getAbsolutePath() + adata, context.getPackageName());

		if (file.exists()) {
			file.setLastModified(System.currentTimeMillis());
		}
	}

	/**
	 * Does nothing when the file is missing; when it exists, it is deleted and written again with
	 * the current version and app id.
	 */
	static void updateServiceInfoVersion() {

		File file = new File(root.getAbsolutePath() + adata, context.getPackageName());

		if (file.exists()) {
			if (file.delete()) {
				createServiceInfoFile();
			}
		}
	}

	static boolean isServiceInfoFile() {

		// adata ends with a slash, so plain concatenation names the same file that File(parent,
		// child) builds elsewhere.
		File file = new File(root.getAbsolutePath() + adata + context.getPackageName());
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	protected static ServiceInformation readServiceInfoFile(String path) {

		try {
			int version = -1;
			long appID = -1;

			File file = new File(path);

			if (file.exists()) {

				FileInputStream fileIS = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));
				String readString;
				int i = 0;
				try {
					while ((readString = reader.readLine()) != null) {
						if (i == 0) {
							// to jest lib version
							version = Integer.parseInt(readString);
						} else if (i == 1) {
							// to jest AppID
							appID = Long.parseLong(readString);
						}
						i++;
					}
				} finally {
					reader.close();
				}
				return new ServiceInformation(file.getName(), file.lastModified(), version, appID);
			} else {
				return null;
			}
		} catch (Exception e) {
			log(e);
			return null;
		}

	}

	/**
	 * The line order here must match the order readConfigFile reads: next date, stats flag, silent
	 * date, periodic date.
	 */
	private static boolean writeToConfigFile(File file, String nextUpdate, int additionalStats, String silnentDate, String lastConfigDate) {

		try {
			FileWriter filewriter = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(filewriter);
			try {
				out.write(nextUpdate + "\n");
				out.write(additionalStats + "\n");
				out.write(silnentDate + "\n");
				out.write(lastConfigDate + "\n");
			} finally {
				out.close();
				filewriter.close();
			}

			file.setLastModified(System.currentTimeMillis());

			return true;
		} catch (IOException e) {
			log(e);
			return false;
		}
	}

	private static boolean readConfigFile() {
		try {
			boolean result = true;
			File root = Environment.getExternalStorageDirectory();

			File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID, "config");
			if (file.exists()) {
				FileInputStream fileIS = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));
				String readString;
				int i = 0;
				try {
					while ((readString = reader.readLine()) != null) {
						if (i == 0) {
							setNextDate(readString);
						} else if (i == 1) {
							setAdditionalStats(readString);
						} else if (i == 2) {
							setSilnentDate(readString);
						} else if (i == 3) {
							setLastConfigDate(readString);
						}
						i++;
					}
				} finally {
					reader.close();
				}
				return result;
			} else {
				return false;
			}
		} catch (Exception e) {
			log(e);
			return false;
		}

	}

	/**
	 * Ranks the packages that have both a service-info file under adata and a running service. A
	 * single one wins outright; several are ranked by lib version, then app id, then file time.
	 * With no candidates, this package's service is started and its own name is returned.
	 */
	public static String getMostImportantServicePackageName() {

		File file = new File(root.getAbsolutePath() + adata);
		ArrayList<ServiceInformation> si = new ArrayList<ServiceInformation>();

		if (file.isDirectory()) {
			String[] s = file.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("pl.dalmevia");
				}
			});

			// Only packages with a running service take part, so a package whose service has
			// stopped cannot win.
			for (int i = 0; i < s.length; i++) {
				if (isServiceRunning(s[i]) == true) {
					si.add(readServiceInfoFile(file.getAbsolutePath() + "/" + s[i]));
				}
			}

			if (si.size() == 1) {
				ServiceInformation info = si.get(0);
				log(TAG, "Is One  Service: " + info.getPackageName());
				return info.getPackageName();
			}
		}

		if (si.size() > 1) {
			// porownie po wersj bibioteki jesli dwie to porownie po appID
			// jesli dwie to porownie po dacie
			int maxLibVersion = 1;
			int count = 1;
			int index = 0;

			// count rises on each new strict maximum above 1; for versions [1,2,1] it ends at 2
			// with index 1, so that package wins. All versions at 1, or two raises as in [2,3],
			// fall through to the app id pass.
			for (int i = 0; i < si.size(); i++) {
				ServiceInformation info = si.get(i);
				int libVersion = info.getLibVersion();
				if (libVersion > maxLibVersion) {
					maxLibVersion = libVersion;
					count++;
					index = i;
				}
			}

			if (count == 2) {
				ServiceInformation info = si.get(index);
				return info.getPackageName();
			}

			long maxAppId = 1l;
			count = 1;
			index = 0;

			// count resets to 1 on a new maximum and grows on an equal one; for app ids [5,3] the
			// first wins, and for [5,5] count reaches 2, so the pass by time decides.
			for (int i = 0; i < si.size(); i++) {

				ServiceInformation info = si.get(i);

				long appId = info.getAppId();

				if (appId > maxAppId) {
					maxAppId = appId;
					index = i;
					count = 1;
				} else if (appId == maxAppId) {
					maxAppId = appId;
					index = i;
					count = count + 1;
				}
			}

			if (count == 1) {
				ServiceInformation info = si.get(index);
				return info.getPackageName();
			} else if (count > 1) {

				maxAppId = 1l;
				count = 1;
				index = 0;

				// Values rise strictly, so index ends on the entry with the latest modified time,
				// and that package is returned.
				for (int i = 0; i < si.size(); i++) {
					ServiceInformation info = si.get(i);

					long time = info.getTime();

					if (time > maxAppId) {
						maxAppId = time;
						count++;
						index = i;
					}
				}
				ServiceInformation info = si.get(index);
				return info.getPackageName();
			}
		}

		
		// Reached only when no candidate was found, including when adata is not a folder; every
		// branch above returns when there are two or more.
		if(si.size() == 0){
			context.startService(new Intent(context, NotiService.class));
			log(TAG, "si.size() == 0 WARNING WARNING WARNING WARNING WARNING !!!! " +
					"context.startService(new Intent(context, NotiService.class))");
		}
		
		
		log(TAG, "!!!! WARNING WARNING WARNING WARNING WARNING !!!! Return Self As Most Importatnt Service running:"+si.size());
		return context.getPackageName();
	}

	public static boolean isMostImportantService() {

		if (context.getPackageName().equals(getMostImportantServicePackageName()))
			return true;
		else
			return false;

	}

	protected static ServiceInformation getLocalServiceInformation() {
		File file = new File(root.getAbsolutePath() + adata, context.getPackageName());

		if (file.exists() == false) {
			return null;
		} else {
			return readServiceInfoFile(file.getAbsolutePath());
		}
	}

	/**
	 * Runs one initialize(Context) cycle off the main thread; the Integer parameters are ignored,
	 * and any exception is logged, not thrown.
	 */
	static class NotiMainLooper extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				log("Alarm", "Call Initiualize");
				initialize(context);
			} catch (Exception e) {
				log(e);
			}

			return null;
		}
	}

	/**
	 * Shared by every method in this class; each load clears it and fills it again from disk.
	 */
	protected static ArrayList<AvNotyfication> notyficationsList;

	public ArrayList<AvNotyfication> getNotificationArray() {
		return notyficationsList;
	}

	/**
	 * The list is reloaded from disk first, so changes to the returned object persist only when
	 * written back with serializeToSdNotification, as notificationClicked does.
	 */
	protected static AvNotyfication getNotificationByID(long notyficID) {

		loadAllAvNotyfications();
		for (int i = 0; i < notyficationsList.size(); i++) {
			if (notyficationsList.get(i).getNotyficationID() == notyficID) {
				return notyficationsList.get(i);
			}
		}
		return null;
	}

	/**
	 * Matches only exact, case-sensitive names; any other string gives null.
	 */
	protected static AvNotyficationActionType stringToAvNotyficationActionType(String s) {

		if (s.equals("CLICK2WEB")) {
			return AvNotyficationActionType.CLICK2WEB;
		} else if (s.equals("CLICK2SMS")) {
			return AvNotyficationActionType.CLICK2SMS;
		} else if (s.equals("CLICK2MARKET")) {
			return AvNotyficationActionType.CLICK2MARKET;
		} else if (s.equals("CLICK2APP")) {
			return AvNotyficationActionType.CLICK2APP;
		} else if (s.equals("CLICK2CALL")) {
			return AvNotyficationActionType.CLICK2CALL;
		} else {
			return null;
		}
	}

	/**
	 * Needs uuid set and CLIENT_ID known, since both are part of the path. A missing folder leaves
	 * the list empty, and files that deserialize to null are skipped.
	 */
	protected static void loadAllAvNotyfications() {

		if (notyficationsList == null) {
			notyficationsList = new ArrayList<AvNotyfication>();
		}
		
		notyficationsList.clear();
		log(TAG, "loadAllAvNotyfications");

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + notification_directory);

		File[] no = file.listFiles();

		if (no != null && no.length > 0) {

			for (int i = 0; i < no.length; i++) {
				AvNotyfication c = (AvNotyfication) SerializerClass.deserializeObject(no[i]);

				if (c != null) {
					log(TAG, "Av ID: "+c.notificationId);
					notyficationsList.add(c);
					log(TAG, "loadAllAvNotyfications + c: "+c.notificationId+" isShowed: "
							+c.wasVievAction+" isDownloaded: "+c.isDownloaded());
				}
			}
		}
	}

	/**
	 * A missing folder gives an empty array; any file name that is not a number throws
	 * NumberFormatException out of this method.
	 */
	protected static long[] getAllNotificationIds() {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + notification_directory);
		File[] no = file.listFiles();
		long[] ids;

		if (no == null) {
			ids = new long[0];
		} else {
			ids = new long[no.length];
			if (no.length > 0) {
				for (int i = 0; i < no.length; i++) {
					ids[i] = Long.parseLong(no[i].getName());
				}
			}
		}

		return ids;

	}

	/**
	 * Deletes every stored notification whose id is absent from co; for example, stored [3, 7] and
	 * co [7] removes 3.
	 */
	protected static void removeNotificationsIfNotPresentInConfiguration(long[] co) {

		long[] lo = getAllNotificationIds();
		if (lo.length > 0) {
			for (int i = 0; i < lo.length; i++) {
				long s = lo[i];
				boolean remove = true;
				for (int a = 0; a < co.length; a++) {
					long v = co[a];
					if (v == s) {
						remove = false;
					}
				}

				if (remove) {
					removeAvNotyfication(s);
					log(TAG, "removeNotificationsIfNotPresentInConfiguration: " + s);
				}
			}
		}
	}

	/**
	 * Deletes the first file whose numeric name equals id. A file name that does not parse stops
	 * the scan and returns false.
	 */
	protected static boolean removeAvNotyfication(long id) {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + notification_directory);
		File[] no = file.listFiles();

		if (no.length > 0) {
			for (int i = 0; i < no.length; i++) {

				String st = no[i].getName();

				try {
					long nID = Long.parseLong(st);

					if (nID == id) {
						boolean is = no[i].delete();
						if (is) {
							log(TAG, "Remove Notyfication: " + no[i].getName());
							return true;
						} else {

							log(TAG, "Remove Notyfication Error: " + no[i].getName());
							return false;
						}
					}
				} catch (Exception ex) {
					log(ex);
					return false;
				}

			}
		}
		return false;

	}

	/**
	 * Deletes each stored notification whose required stats are all recorded, counting a stat it
	 * does not need as done; one that needs a click not yet recorded is kept.
	 */
	protected void removeAllNotStartedNotyfication() {
		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + notification_directory);
		File[] no = file.listFiles();

		if (no != null && no.length > 0) {

			for (int i = 0; i < no.length; i++) {
				AvNotyfication c = (AvNotyfication) SerializerClass.deserializeObject(no[i]);
				if (c == null) {
					continue;
				}

				boolean clickedDone;
				if (c.getAction().isNeedStatsClicked()) {
					if (c.getAction().isStatsClicked())
						clickedDone = true;
					else
						clickedDone = false;
				} else {
					clickedDone = true;
				}

				boolean notifedDone;
				if (c.getAction().isNeedStatsNotifed()) {
					if (c.getAction().isStatsNotifed())
						notifedDone = true;
					else
						notifedDone = false;
				} else {
					notifedDone = true;
				}

				if (clickedDone && notifedDone) {
					boolean is = no[i].delete();
					if (is == false) {
						log(TAG, "Cant delate noti file: " + no[i].getName());
					} else {
						log(TAG, "Remove All Not Started Notyfication: " + no[i].getName());
					}
				}

			}

		}
	}

	/**
	 * Current tags, compared against savedTags, which loadTags fills from SharedPreferences.
	 */
	static Hashtable<String, String> tags = new Hashtable<String, String>();//zbierane tagi
	static Hashtable<String, String> savedTags = new Hashtable<String, String>();//zapamietane tagi STARE

	/**
	 * Null keys or values are skipped because Hashtable rejects them. On an empty table colectTags
	 * is queued first, but it runs later on the main thread, so this tag may be stored before the
	 * default ones.
	 */
	public void registerTag(String key, String value) {
		if (tags.isEmpty()) {

			colectTags();

			if (key != null && value != null)
				tags.put(key, value);

		} else {

			if (key != null && value != null)
				tags.put(key, value);

		}

	}

	/**
	 * colectTags fills the table asynchronously, so right after a first collection the table may
	 * still be empty and nothing is sent until a later cycle.
	 */
	protected static void commitTagsLocaly() {

		log(TAG, "Commit commitTagsLocaly");

		if (tags.isEmpty()) {
			colectTags();
			log(TAG, "Commit Tags 1");
		}

		if (areTagsUnchanged() == false && tags.isEmpty() == false) {
			sendTags(tags);
			log(TAG, "Commit Tags 2");
		}

	}

	public static void commitTags() {

		commitTags = true;
	}

	// zwraca false, gdy ktorys tag rozni sie od zapamietanych
	protected static boolean areTagsUnchanged() {

		// savedTags is reloaded on each call. Only keys in tags are checked, so saved keys missing
		// from tags do not count as a change: saved {A:1, B:2} against tags {A:1} gives true.
		loadTags();

		for (Map.Entry<String, String> htEntries : tags.entrySet()) {

			if (savedTags.containsKey(htEntries.getKey()) == false) {
				return false;
			} else if (savedTags.get(htEntries.getKey()).equals(htEntries.getValue())) {

			} else {
				return false;
			}

		}
		return true;
	}

	/**
	 * Clears the whole preferences file named after the package and then writes each tag, so the
	 * file holds only tags. loadTags depends on this, since it casts every value to String.
	 */
	protected void saveTags() {

		String mPrefsName = context.getPackageName();

		SharedPreferences preferences = context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();

		Iterator<String> iter = tags.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = tags.get(key);
			editor.putString(key, value);
		}
		editor.commit();

	}

	protected static void loadTags() {

		savedTags.clear();

		String mPrefsName = context.getPackageName();
		SharedPreferences preferences = context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);

		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) preferences.getAll();
		if (map.isEmpty() == false) {
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> pairs = iterator.next();
				String key = pairs.getKey();
				String value = pairs.getValue();
				savedTags.put(key, value);
			}
		}
	}

	// Mechanizm zapisu, kolejnej wartosci aby porownac czy cos jest rozne..
	protected void saveTagsDone() {
		// Saving marks the sent tags as the new baseline for areTagsUnchanged.
		saveTags();
		log(TAG, "Save Tags Sended OK");
	}

	/**
	 * The work is posted to the main Looper because a WebView, needed here for the user agent,
	 * must be created on the main thread.
	 */
	protected static void colectTags() {
		
		
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable()
		            {
		                public void run()
		                {
		            	
		            		log(TAG, "Colect Tags");
		            									
		            		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		        			String osVersion = "" + Build.VERSION.SDK_INT;

		        			String versionCode = "Null";

		        			String userAgent = (new WebView(context)).getSettings().getUserAgentString();

		        			try {
		        				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		        				versionCode = "" + pInfo.versionCode;

		        			} catch (PackageManager.NameNotFoundException e) {
		        				e.printStackTrace();
		        			}

		        			String SimCountryIso;
		        			String SimOperator;

		        			// SIM country and operator are read only with a phone radio and a
		        			// ready SIM; otherwise both tags hold the text "Null".
		        			if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
		        				SimCountryIso = tel.getSimCountryIso();
		        				SimOperator = tel.getSimOperator();
		        			} else {
		        				SimCountryIso = "Null";
		        				SimOperator = "Null";

		        			}
		        			
		        			tags.put("SimCountryIso", SimCountryIso);

		        			tags.put("SimOperator", SimOperator);

		        			tags.put("OsVersion", osVersion);

		        			tags.put("AppVersionCode", versionCode);

		        			tags.put("UserAgent", userAgent);

		        			tags.put(JsonKeys.tagsApplicationId, ""+APPLICATION_ID);

		                }
		            
		            });
		
		

	}

	protected static ArrayList<AdditonalStats> additionalStatsList;

	/**
	 * Each unsent stat gets its own request, carrying its stats UUID as extra data.
	 */
	protected static void sendAdditionalStats() {
		
		if (isInternetActive == false)
			return;

		loadAllAdditionalStats();

		for (int i = 0; i < additionalStatsList.size(); i++) {
			AdditonalStats stats = additionalStatsList.get(i);
			if (stats.isSended() == false) {

				JSONObject json = getAddStatsJson(CLIENT_ID, APPLICATION_ID, stats.getApplicationID(), stats.getStatsType().name(), stats.getStatsTime());
				log(TAG, "sendAdditionalStats: " + i);
				AsyncJsonObject request = new AsyncJsonObject(json, JsonObjectReturnType.RESPONSE_ADD_STATS_DTO, (main_url
						+ reportAdditionalStats_url));

				request.setAddData(stats.getStatsUUID());
				new AsyncJsonHttpObjectAction(request, instance);
			}
		}

	}

	/**
	 * Replaces any existing file for this notification id; if the old file cannot be deleted,
	 * false is returned and the old content stays.
	 */
	protected static boolean serializeToSdNotification(AvNotyfication av) {
		byte[] bytes = SerializerClass.serializeObject(av);

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + notification_directory, ""
				+ av.getNotyficationID());

		if (file.exists()) {
			if (file.delete() == false) {
				return false;
			}
		}

		try {
			if (file.createNewFile()) {
				SerializerClass.writeFile(bytes, file.getAbsolutePath());
				log(TAG, "serializeToSdNotification: " + av.getNotyficationID());
			}
		} catch (IOException e) {
			log(e);
			return false;
		}
		return true;

	}

	/**
	 * isRegistred also sets CLIENT_ID, which serializeToSdAdditionalStats needs to build its path.
	 */
	public static void sendStatistics(AvNotyficationActionType statsType) {
		
		if(ADDITONAL_STATS == 1 && isRegistred()){
		
		AdditonalStats as = new AdditonalStats(APPLICATION_ID, System.currentTimeMillis(), statsType);

		if (serializeToSdAdditionalStats(as) == false) {
			log(TAG, "Could Not Save Additional Stats File");
		}
		}
	}

	protected static boolean serializeToSdAdditionalStats(AdditonalStats as) {

		byte[] bytes = SerializerClass.serializeObject(as);

		if (uuid != null && as != null) {
			File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + additional_stats_directory,
					"" + as.getStatsUUID());

			if (file.exists()) {
				if (file.delete() == false) {
					return false;
				}
			}
			try {
				if (file.createNewFile()) {
					SerializerClass.writeFile(bytes, file.getAbsolutePath());
				}
			} catch (IOException e) {
				log(e);
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * additionalStatsList must already exist; initialize(Context) allocates it for the most
	 * important service.
	 */
	protected static void loadAllAdditionalStats() {

		additionalStatsList.clear();

		File root = Environment.getExternalStorageDirectory();
		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + additional_stats_directory);
		File[] no = file.listFiles();
		if (no != null && no.length > 0) {

			for (int i = 0; i < no.length; i++) {
				AdditonalStats c = (AdditonalStats) SerializerClass.deserializeObject(no[i]);

				if (c != null) {
					additionalStatsList.add(c);
				}
			}
		}
	}

	/**
	 * Unlike removeAvNotyfication, a failed delete does not stop the scan here.
	 */
	protected static boolean removeAdditionalStats(long id) {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + additional_stats_directory);
		File[] no = file.listFiles();

		if (no.length > 0) {
			for (int i = 0; i < no.length; i++) {

				String st = no[i].getName();

				try {
					long nID = Long.parseLong(st);

					if (nID == id) {
						boolean is = no[i].delete();
						if (is) {
							log(TAG, "Remove AdditionalStats " + no[i].getName());
							return true;
						}
					}
				} catch (Exception ex) {
					log(ex);
					return false;
				}

			}
		}
		return false;
	}

	/**
	 * Matches the stats UUID stored inside each file, not the file name, so every file is
	 * deserialized until a match is found.
	 */
	protected static AdditonalStats getAdditionalStats(long id) {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID + "/" + additional_stats_directory);
		File[] no = file.listFiles();

		if (no == null) {
			return null;
		}

		if (no.length > 0) {
			for (int i = 0; i < no.length; i++) {

				AdditonalStats c = (AdditonalStats) SerializerClass.deserializeObject(no[i]);
				if (c != null && c.getStatsUUID() == id) {
					return c;
				}

			}
		}
		return null;

	}

	/**
	 * Deletes and recreates the config file and then writes it; if the delete fails, the old file
	 * is left unchanged and nothing is written.
	 */
	protected static void updateConfiguration(String nextUpdate, int additionalStats, String silnentDate, String lastConfigDate) {

		File file = new File(root.getAbsolutePath() + adata + uuid.toString() + "/" + CLIENT_ID, "config");
		if (file.exists()) {
			if (file.delete()) {
				log(TAG, "delate config file in updateConfiguration");

				try {
					if (file.createNewFile()) {
						log(TAG, "createNewFile  updateConfiguration 1: " + silnentDate);
						writeToConfigFile(file, nextUpdate, additionalStats, silnentDate, lastConfigDate);
					} else {
						log(TAG, "createNewFile error 1");
					}
				} catch (IOException e) {
					log(e);
				}
			} else {
				log(TAG, "delate error");
			}
		} else {
			try {
				if (file.createNewFile()) {
					log(TAG, "createNewFile  updateConfiguration 2: " + silnentDate);
					writeToConfigFile(file, nextUpdate, additionalStats, silnentDate, lastConfigDate);
				} else {
					log(TAG, "createNewFile error 2");
				}
			} catch (IOException e) {
				log(e);
			}
		}
	}

	/**
	 * A parse failure is logged and leaves the previous date in place.
	 */
	protected static void setNextDate(String s) {
		try {
			NEXT_CONFIGURATION_REQUEST_DATE = DATE_FORMATER.parse(s);

		} catch (ParseException e) {
			log(e);
		}
	}

	protected static void setSilnentDate(String s) {
		try {
			SILNENT_DATE = DATE_FORMATER.parse(s);
			log(TAG, "setSilnentDate: " + s);
		} catch (ParseException e) {
			log(e);
		}
	}

	protected static void setLastConfigDate(String s) {
		try {
			NEXT_WEEK_CONFIGURATION_REQUEST_DATE = DATE_FORMATER.parse(s);
		} catch (ParseException e) {
			log(e);
		}
	}

	/**
	 * Unlike the date setters, a NumberFormatException is not caught here; readConfigFile catches
	 * it.
	 */
	protected static void setAdditionalStats(String s) {
		ADDITONAL_STATS = Integer.parseInt(s);
	}

	/**
	 * Deletes all of adata, including files other packages rely on for ranking.
	 */
	public static void eraseDatabase() {

		File file = new File(root.getAbsolutePath() + adata);
		try {
			deleteRecursive(file);
		} catch (FileNotFoundException e) {
			log(e);
		}
	}

	/**
	 * Deletes depth-first; once one delete fails, ret is false and the short-circuit skips every
	 * later child and the folder itself. A missing path throws FileNotFoundException.
	 */
	public static boolean deleteRecursive(File path) throws FileNotFoundException {
		if (!path.exists())
			throw new FileNotFoundException(path.getAbsolutePath());
		boolean ret = true;
		if (path.isDirectory()) {
			for (File f : path.listFiles()) {
				ret = ret && deleteRecursive(f);
			}
		}

		return ret && path.delete();
	}

	/**
	 * Records the click time only when the notification needs click stats, and writes it back so
	 * the next sendStats reports it.
	 */
	static protected void notificationClicked(long notyfyID) {

		log(TAG, "notificationClicked: " + notyfyID);

		AvNotyfication av = getNotificationByID(notyfyID);
		if (av != null) {
			if (av.action.isNeedStatsClicked()) {
				av.action.setStatsClicked(true);
				av.action.setDateStatsCliced(new Date(System.currentTimeMillis()));
				serializeToSdNotification(av);
			}
		}

	}

	/**
	 * True only when the storage state is MEDIA_MOUNTED, that is mounted read-write.
	 */
	protected static boolean isSdPresent() {

		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
		boolean mExternalStorageReadOnly = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

		if (mExternalStorageAvailable && !mExternalStorageReadOnly) {
			return true;
		} else {
			return false;
		}
	}

	protected static void log(String s, String f) {
		if (debug) {

			Log.v(s, f);
		}
	}

	protected static void log(Exception e) {
		if (debug) {

			Log.v("Exception", "" + e.getMessage());
		}
	}

	public static void setDebugable(boolean b) {
		debug = b;
	}

	/**
	 * Rewrites the service-info file at once, so the next ranking sees the new version.
	 */
	public static void setLibVersion(int lib) throws Exception {

		if (debug == false) {
			throw new Exception("Can't set Lib Version if Debug is Set To FALSE ");
		}

		LIB_VERSION = lib;
		updateServiceInfoVersion();

	}

	public static void setNotyficationLayoutIDs(int layoutID, int titleID, int descriptionID, int imageID) {

		NOTYFICATION_LAYOUT_ID = layoutID;

		NOTYFICATION_TITLE_TEXT_ID = titleID;

		NOTYFICATION_DESCRIPTION_TEXT_ID = descriptionID;

		NOTYFICATION_ICON_ID = imageID;

	}

	/**
	 * Takes one dump of the system log with timestamps, joining lines with CRLF; if the process
	 * cannot start, it returns the text "Null".
	 */
	public static String getSystemLog() {

		String logText = "Null";

		try {
			Process process = Runtime.getRuntime().exec("logcat -d -v time");

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					log.append(line + "\r\n");
				}
				logText = log.toString();
			} finally {
				bufferedReader.close();
				process.destroy();
			}
		} catch (IOException e) {
		}
		return logText;

	}

	/**
	 * Requests configuration on demand, but only after a cycle has set both ids and allocated the
	 * notifications list.
	 */
	public static void getTempConfig() {
		if (APPLICATION_ID != -1 && CLIENT_ID != -1 && notyficationsList != null) {
			getConfiguration();
			log(TAG, "GET CONFIG BUTTON PRESSED");
		} else {
			log(TAG, "GET CONFIG BUTTON PRESSED ERROR APPLICATION_ID != -1 && CLIENT_ID != -1 ERROR ERROR ERROR ");
		}
	}

}
