/*
 * Runs the notification library through Phone against a NotificationServer, which records each
 * request it receives under its endpoint name. The tests cover registration, files on external
 * storage, the five-minute alarm loop, showing and clicking notifications, statistics, tags and
 * removal of notifications. Before each test, startTheApp queues one due notification, id 7 titled
 * "Hello", with a one-hour silent time. It then resets the library's static state, and the app's
 * onCreate starts NotiService. Tests create the service, move simulated time with tick or
 * passTime, then check what the server received through reports() and the files under client().
 */
package pl.dalmevia.android.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.activities.SplashActivity;

/** The notification library against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotiTest {
  /**
   * One hour in milliseconds (3,600,000), used both for validity spans and for silent times.
   */
  private static final long HOUR = 60L * 60 * 1000;
  private Phone phone;

  @Before
  public void startTheApp() throws Exception {
    phone = new Phone();
    // Phone.notification dates the show time a minute back, so notification 7 is due at once,
    // valid for 24 hours, with a one-hour silent time.
    phone.server.addNotification(Phone.notification(7, "Hello", 24 * HOUR, HOUR));
    // Resets the static library state that the shared class loader keeps between tests, then runs
    // the app's onCreate, which asks for NotiService to be started.
    phone.newProcess();
  }

  @After
  public void stopTheServer() {
    phone.server.stop();
  }

  /**
   * The library's data directory; eraseDatabase removes all of it, as publicCalls checks.
   */
  private File data() {
    return new File(Noti.root, Noti.adata);
  }

  private File client() {
    // The directory of this device and client; it only exists once registration has set CLIENT_ID
    // to 1000, because before that CLIENT_ID is -1.
    return new File(data(), Noti.uuid + "/" + Noti.CLIENT_ID);
  }

  private int reports(String endpoint, String actionType) {
    int count = 0;
    // optString yields "" when a report has no actionType, so such a report is never counted.
    for (JSONObject report : phone.server.received(endpoint)) {
      count += report.optString("actionType").equals(actionType) ? 1 : 0;
    }
    return count;
  }

  /** Service created, then ticks until the notification shows. */
  private Notification showFirst() {
    // Creating the service registers and fetches the configuration, because createService settles
    // all background work before returning.
    phone.createService();
    return tickUntilShown();
  }

  private Notification tickUntilShown() {
    // At most five ticks (25 simulated minutes), stopping as soon as anything shows; the assert
    // then requires exactly one shown notification.
    for (int i = 0; i < 5 && phone.shown().isEmpty(); i++) {
      phone.tick();
    }
    assertEquals(1, phone.shown().size());
    return phone.shown().get(0);
  }

  @Test
  public void initializeStartsTheServiceWhoseAlarmRunsTheMainLoop() throws Exception {
    // Notifications give "2" in barIcons, and this entry becomes their small icon (see the display
    // test).
    assertEquals(R.drawable.i_2, Noti.iconId[2]);
    Intent started = shadowOf(phone.app).peekNextStartedService();
    assertEquals(NotiService.class.getName(), started.getComponent().getClassName());
    // The service-info file is named after the package: first line the library version
    // (publicCalls changes it to 2), second line the application id 15 that register also sends.
    List<String> info = Files.readAllLines(new File(data(), phone.app.getPackageName()).toPath());
    assertEquals(List.of("1", "15"), info);

    phone.createService();
    ShadowAlarmManager alarms = shadowOf(phone.app.getSystemService(AlarmManager.class));
    assertEquals(1, alarms.getScheduledAlarms().size());
    // 300000 ms is five minutes, the same step Phone.tick moves before firing the alarm.
    assertEquals(300000L, alarms.peekNextScheduledAlarm().interval);
    assertEquals(1, phone.server.received("register").size());
    // An alarm delivered with no time passed since creation fetches no content.
    phone.deliverAlarm();
    assertTrue(phone.server.received("getContent").isEmpty());

    // Destroying the service leaves the alarm armed: five minutes later the alarm still leads to
    // exactly one getContent.
    phone.service.destroy();
    phone.tick();
    assertEquals(1, phone.server.received("getContent").size());
  }

  @Test
  public void anyOtherBroadcastReArmsTheAlarm() {
    phone.createService();
    ShadowAlarmManager alarms = shadowOf(phone.app.getSystemService(AlarmManager.class));
    // Example: armed for T+5 min; the broadcast comes at T+2 min, so the re-armed alarm is at T+7
    // min, i.e. armed + 120000.
    long armed = alarms.peekNextScheduledAlarm().triggerAtTime;
    phone.passTime(Duration.ofMinutes(2));

    phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    phone.settle();
    assertEquals(1, alarms.getScheduledAlarms().size());
    // A tolerance of one second, because passTime moves the clock one second at a time.
    assertEquals(armed + 2 * 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
  }

  @Test
  public void registrationAndConfigurationAreKeptOnExternalStorage() throws Exception {
    phone.createService();

    // 1000 is the client id the server hands out; other tests see -1 while registration has not
    // succeeded.
    assertEquals(1000, Noti.CLIENT_ID);
    JSONObject register = phone.server.received("register").get(0);
    assertEquals(Noti.uuid.toString(), register.getString("avDeviceId"));
    assertEquals(15, register.getLong("serviceApplicationId"));
    // "no" holds one file per notification id (no/7 below), "rs" one file per stored statistic.
    assertTrue(new File(client(), "no").isDirectory());
    assertTrue(new File(client(), "rs").isDirectory());
    assertEquals(1000, phone.server.received("getConfiguration").get(0).getLong("clientId"));
    assertTrue(new File(client(), "no/7").isFile());
    assertTrue(new File(client(), "config").isFile());
  }

  @Test
  public void aDeviceWithTheSharedAndroidIdAndNoPhoneIdStillRegisters() {
    // Registration has to succeed with exactly this ANDROID_ID value as well.
    Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    phone.createService();
    assertEquals(1000, Noti.CLIENT_ID);
  }

  @Test
  public void anAnswerThatIsNotJsonIsAFailureAndRegistrationIsTriedAgain() throws Exception {
    // Port 0 lets the system pick a free loopback port, read back below through getAddress.
    HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // The answer is encrypted with the shared key, so it decrypts, but the text is not JSON.
    byte[] page = new DESEncryption(Phone.KEY).encrypt("Service busy").getBytes(StandardCharsets.US_ASCII);
    busy.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    busy.start();
    Noti.main_url = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
    phone.createService();
    // Stopping it here is enough, because createService settled all the work that contacts it.
    busy.stop(0);
    assertEquals(-1, Noti.CLIENT_ID);

    Noti.main_url = phone.server.url();
    // One alarm tick against the working server is enough to retry registration.
    phone.tick();
    assertEquals(1000, Noti.CLIENT_ID);
  }

  @Test
  public void dueNotificationShowsWithItsContentAndStartsTheSilentTime() {
    Notification shown = showFirst();

    assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Text of Hello", shown.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("Ticker of Hello", shown.tickerText.toString());
    // The small icon comes from barIcons "2", and the large icon from the base64 iconData.
    assertEquals(R.drawable.i_2, shown.icon);
    assertNotNull(shown.getLargeIcon());
    // SILNENT_DATE is the show time plus the one-hour silentTime; subtracting HOUR gives the show
    // time, which must fall within the last tick's five minutes.
    long shownAt = Noti.SILNENT_DATE.getTime() - HOUR;
    assertTrue(shownAt <= Phone.now() && shownAt > Phone.now() - 5 * 60000);
  }

  @Test
  public void aStoredFileOfAnotherClassIsNotReadAndTheNotificationStillShows() throws Exception {
    phone.createService();
    File foreign = new File(client(), "no/99");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
      // A serialized list, not a notification, stored where notification files go.
      out.writeObject(new ArrayList<String>(List.of("not a notification")));
    }
    // deserializeObject gives null for an object of another class instead of throwing, so the tick
    // loop can go past the file.
    assertNull(SerializerClass.deserializeObject(foreign));
    tickUntilShown();
  }

  @Test
  public void clickOpensTheWebPageAndTheClickReachesTheServer() throws Exception {
    Intent opened = phone.click(showFirst());

    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("http://tips.example/news/7", opened.getDataString());
    // The click is only queued; it reaches the server with the next alarm tick.
    assertEquals(0, reports("reportNotificationStats", "STATS_CLICKED"));
    phone.tick();
    assertEquals(1, reports("reportNotificationStats", "STATS_CLICKED"));
  }

  @Test
  public void clickSendsTheSmsDialsOrOpensTheMarket() throws Exception {
    // With notification 7 gone, only the three action notifications below remain; silent time 0
    // lets them show on consecutive ticks.
    phone.server.removeNotification(7);
    String[][] actions = {{"CLICK2SMS", Noti.sms_number, "7100", Noti.sms_message, "HELLO"},
        {"CLICK2CALL", Noti.call_number, "600100200"}, {"CLICK2MARKET", Noti.market_url, "market://details?id=x"}};
    for (int i = 0; i < actions.length; i++) {
      JSONObject values = new JSONObject();
      // Key/value pairs start at index 1, e.g. the CLICK2SMS row gives {sms_number: "7100",
      // sms_message: "HELLO"}.
      for (int k = 1; k < actions[i].length; k += 2) {
        values.put(actions[i][k], actions[i][k + 1]);
      }
      // Ids 20, 21 and 22; putting "actions" replaces the default CLICK2WEB action.
      phone.server.addNotification(Phone.notification(20 + i, actions[i][0], 24 * HOUR, 0).put("actions",
          new JSONArray().put(new JSONObject().put("actionType", actions[i][0]).put("values", values))));
    }
    phone.createService();
    // Four ticks for three notifications, one more than they need at one per tick.
    for (int i = 0; i < 4; i++) {
      phone.tick();
    }
    assertEquals(3, phone.shown().size());

    for (Notification shown : phone.shown()) {
      Intent opened = phone.click(shown);
      String title = shown.extras.getString(Notification.EXTRA_TITLE);
      if (title.equals("CLICK2SMS")) {
        assertEquals(Intent.ACTION_SENDTO, opened.getAction());
        assertEquals("smsto:7100", opened.getDataString());
        assertEquals("HELLO", opened.getStringExtra("sms_body"));
      } else if (title.equals("CLICK2CALL")) {
        assertEquals(Intent.ACTION_DIAL, opened.getAction());
        assertEquals("tel:600100200", opened.getDataString());
      } else {
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=x", opened.getDataString());
      }
    }
  }

  @Test
  public void statisticsAndTagsReachTheServer() throws Exception {
    phone.createService();
    Noti.getInstance().registerTag("level", "gold");
    // Launching SplashActivity produces the STATS_LAUNCHED report checked below.
    Robolectric.buildActivity(SplashActivity.class).create();
    for (int i = 0; i < 3; i++) {
      phone.tick();
    }

    assertEquals(1, reports("reportNotificationStats", "STATS_NOTIFIED"));
    JSONObject launch = phone.server.received("reportAdditionalStats").get(0);
    assertEquals("STATS_LAUNCHED", launch.getString("actionType"));
    assertEquals(15, launch.getLong("statsApplicationId"));
    String tags = phone.server.received("addTags").get(0).getJSONArray("tags").toString();
    assertTrue(tags.contains("{\"level\":\"gold\"}"));
    assertTrue(tags.contains("{\"tagApplicationId\":\"15\"}"));
    assertTrue(tags.contains("{\"OsVersion\":\"35\"}"));

    Noti.sendStatistics(AvNotyficationActionType.STATS_LAUNCHED);
    Noti.sendStatistics(AvNotyficationActionType.STATS_LAUNCHED);
    // Exactly two files, so the launch statistic already sent during the ticks is not among them;
    // each file is named by its statistic's UUID.
    File[] stored = new File(client(), "rs").listFiles();
    assertEquals(2, stored.length);
    for (File statistic : stored) {
      long id = Long.parseLong(statistic.getName());
      assertEquals(id, Noti.getAdditionalStats(id).getStatsUUID());
    }
  }

  @Test
  public void publicCalls() throws Exception {
    // Set before the service is created, so content is fetched hourly: none after 30 minutes, one
    // after 60.
    Noti.setServiceUpdateTime(HOUR);
    phone.createService();
    assertEquals(phone.app.getPackageName(), Noti.getMostImportantServicePackageName());
    phone.passTime(Duration.ofMinutes(30));
    assertTrue(phone.server.received("getContent").isEmpty());
    phone.passTime(Duration.ofMinutes(30));
    assertEquals(1, phone.server.received("getContent").size());

    int configurations = phone.server.received("getConfiguration").size();
    // getTempConfig asks again in the background, and settle runs that request.
    Noti.getTempConfig();
    phone.settle();
    assertEquals(configurations + 1, phone.server.received("getConfiguration").size());

    Noti.setDebugable(false);
    // With debugging off, setLibVersion must throw; with it on, the new version is written as the
    // first line of the service-info file.
    try {
      Noti.setLibVersion(2);
      fail();
    } catch (Exception expected) {
    }
    Noti.setDebugable(true);
    Noti.setLibVersion(2);
    assertEquals("2", Files.readAllLines(new File(data(), phone.app.getPackageName()).toPath()).get(0));

    Noti.eraseDatabase();
    assertFalse(data().exists());
  }

  @Test
  public void silentTimeHoldsBackTheNextNotification() throws Exception {
    // A second due notification, so the silent time of whichever one shows first is what holds
    // back the other.
    phone.server.addNotification(Phone.notification(8, "Second", 24 * HOUR, HOUR));
    showFirst();
    // 30 more minutes, still inside the one-hour silent time.
    for (int i = 0; i < 6; i++) {
      phone.tick();
    }
    assertEquals(1, phone.shown().size());

    // Since the first one showed: 30 + 30 + the tick's 5 = 65 minutes, past the hour, so the
    // second notification shows.
    phone.passTime(Duration.ofMinutes(30));
    phone.tick();
    assertEquals(2, phone.shown().size());
  }

  @Test
  public void notificationsPastValidityOrDroppedFromTheConfigurationAreRemoved() throws Exception {
    // Valid for 20 minutes only, while 7 and 9 stay valid for a day.
    phone.server.addNotification(Phone.notification(8, "Short", 20 * 60000, HOUR));
    phone.server.addNotification(Phone.notification(9, "Dropped", 24 * HOUR, HOUR));
    phone.createService();
    assertTrue(new File(client(), "no/9").isFile());

    // Notification 9 leaves the server's configuration, and the next configuration request deletes
    // its stored file.
    phone.server.removeNotification(9);
    Noti.getTempConfig();
    phone.settle();
    assertFalse(new File(client(), "no/9").exists());

    // 25 minutes plus the tick's 5 makes 30, past the 20-minute validity of notification 8.
    phone.passTime(Duration.ofMinutes(25));
    phone.tick();
    assertFalse(new File(client(), "no/8").exists());
    assertTrue(new File(client(), "no/7").isFile());
  }

  @Test
  public void tagsAreSentAgainOnlyWhenTheyChange() throws Exception {
    phone.createService();
    for (int i = 0; i < 4; i++) {
      phone.tick();
    }
    assertEquals(1, phone.server.received("addTags").size());

    // Registering the tagApplicationId value already sent changes nothing, so no new addTags is
    // sent.
    Noti.getInstance().registerTag(JsonKeys.tagsApplicationId, "15");
    phone.tick();
    assertEquals(1, phone.server.received("addTags").size());
    // A new value does change the tags, so they are sent again on the next tick.
    Noti.getInstance().registerTag("level", "silver");
    phone.tick();
    assertEquals(2, phone.server.received("addTags").size());
  }

  @Test
  public void aStatisticIsSentUntilTheServerTakesItThenNeverAgain() throws Exception {
    // The server answers every request with the status NOTOK, so each STATS_NOTIFIED report is
    // refused.
    phone.server.status = "NOTOK";
    showFirst();
    int refused = reports("reportNotificationStats", "STATS_NOTIFIED");
    assertTrue(refused > 0);
    phone.tick();
    assertTrue(reports("reportNotificationStats", "STATS_NOTIFIED") > refused);

    // Once a report is taken, later ticks add no reports, so the statistic is no longer kept for
    // sending.
    phone.server.status = "OK";
    phone.tick();
    int taken = reports("reportNotificationStats", "STATS_NOTIFIED");
    phone.tick();
    phone.tick();
    assertEquals(taken, reports("reportNotificationStats", "STATS_NOTIFIED"));
  }

  @Test
  public void aRequestUnderAWrongKeyChangesNothing() {
    // A 24-character key that differs from the server's Phone.KEY, so the server records none of
    // the library's requests.
    Noti.KEY = "another-key-of-24-bytes!";
    phone.createService();
    phone.tick();

    assertTrue(phone.server.received("register").isEmpty());
    assertEquals(-1, Noti.CLIENT_ID);
    // Nothing is stored under the device's uuid directory.
    assertFalse(new File(data(), Noti.uuid.toString()).list().length > 0);
  }
}
