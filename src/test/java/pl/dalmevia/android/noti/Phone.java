package pl.dalmevia.android.noti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pl.dalmevia.noti.server.NotificationServer;

/**
 * The host's part for the library, used by its tests and the start command: mounted storage, an
 * Android id, a clock that reads the real time and moves as the host lets time pass, background
 * work run to its end, the service that the app asks for created, and alarms delivered. It also
 * starts the stand-in notification server and points the library at it.
 */
public class Phone {
  public static final String KEY = "stand-in-server-24-bytes";

  public final Application app = RuntimeEnvironment.getApplication();
  public final NotificationServer server;
  public ServiceController<NotiService> service;
  private final PausedExecutorService background = new PausedExecutorService();

  public Phone() throws Exception {
    // This package is instrumented, so System.currentTimeMillis() here reads the device's clock,
    // and the real time comes from Instant.
    SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2a9b7d3e5a60");
    ShadowPausedAsyncTask.overrideExecutor(background);
    server = new NotificationServer(KEY);
    useTheServer();
  }

  private void useTheServer() {
    Noti.main_url = server.url();
    Noti.KEY = KEY;
  }

  /**
   * Robolectric keeps one class loader for all tests, so the library's static state outlives a
   * test. This sets it as a new process has it, then starts the app again.
   */
  public void newProcess() {
    ReflectionHelpers.callStaticMethod(Noti.class, "__staticInitializer__");
    Noti.NEXT_CONFIGURATION_REQUEST_DATE = null;
    Noti.deviceUuidFactory = null;
    Noti.uuid = null;
    Noti.notyficationsList = null;
    Noti.additionalStatsList = null;
    DeviceUuidFactory.uuid = null;
    useTheServer();
    app.onCreate();
  }

  /** Creates the service that the app asked the system to start. */
  public void createService() {
    Intent started = shadowOf(app).getNextStartedService();
    service = Robolectric.buildService(NotiService.class, started).create().startCommand(0, 1);
    settle();
  }

  /** Five minutes pass, then the repeating alarm is delivered. */
  public void tick() {
    passTime(Duration.ofMinutes(5));
    deliverAlarm();
  }

  public void deliverAlarm() {
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    settle();
  }

  /** Time passes a second at a time, and background work ends within the second it starts in. */
  public void passTime(Duration time) {
    for (long second = 0; second < time.getSeconds(); second++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      settle();
    }
  }

  /** Runs the background work and what it posts back to the main thread until both are quiet. */
  public void settle() {
    do {
      background.runAll();
      shadowOf(Looper.getMainLooper()).idle();
    } while (background.hasQueuedTasks());
  }

  /** The device's clock, as the library reads it. */
  public static long now() {
    return System.currentTimeMillis();
  }

  public List<Notification> shown() {
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  /** The user clicks a shown notification: its activity handles the click and opens what it asks for. */
  public Intent click(Notification notification) throws Exception {
    notification.contentIntent.send();
    Intent started = shadowOf(app).getNextStartedActivity();
    Activity proxy = Robolectric.buildActivity(AvNotyficationProxyActivity.class, started).create().get();
    return shadowOf(proxy).getNextStartedActivity();
  }

  /** A notification for the stand-in server, due now, that opens a web page when clicked. */
  public static JSONObject notification(long id, String title, long validForMillis, long silentTime) throws Exception {
    long now = now();
    JSONObject values = new JSONObject().put(Noti.www_url, "http://tips.example/news/" + id)
        .put(JsonKeys.STATS_NOTIFIED, "1").put(JsonKeys.STATS_CLICKED, "1");
    byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
    return new JSONObject()
        .put("notificationId", id)
        .put("showDate", NotificationServer.formatDate(now - 60000))
        .put("validityDate", NotificationServer.formatDate(now + validForMillis))
        .put("silentTime", String.valueOf(silentTime))
        .put("title", title)
        .put("description", "Text of " + title)
        .put("barText", "Ticker of " + title)
        .put("notificationType", "BASIC")
        .put("iconData", Base64.getEncoder().encodeToString(icon))
        .put("barIcons", new JSONArray().put("2"))
        .put("actions", new JSONArray().put(new JSONObject().put("actionType", "CLICK2WEB").put("values", values)));
  }
}
