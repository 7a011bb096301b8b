/*
 * Runs the whole app once in Robolectric and prints each step, so a developer can watch it run. It
 * launches the launcher activity and waits for the splash screen to open the first menu. It taps
 * the first menu entry and prints each screen's links and panel contents. Then, through Phone and
 * the NotificationServer, it creates the notification service and ticks the alarm until one
 * notification shows. It clicks that notification, starts the app again, and prints every request
 * the server received.
 */
package pl.dalmevia.jakpoderwacch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.dalmevia.android.noti.Phone;

/**
 * The start command (see README): the app started in Robolectric as a phone starts it. Robolectric
 * creates the Application that the manifest names; this class does the host's part only: it
 * launches the launcher activity, lets the time pass and opens the screens the app asks for, and
 * with Phone runs the notification side against the stand-in server until a notification shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  private static final long HOUR = 60L * 60 * 1000;
  private static final long DAY = 24 * HOUR;

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Phone mounts storage, sets the clock and points the library at its own NotificationServer,
    // so it must exist before any screen or service starts.
    Phone phone = new Phone();
    phone.server.addNotification(Phone.notification(1, "Tip of the day", DAY, HOUR));
    System.out.println("Application: " + app.getClass().getName());
    System.out.println("Stand-in notification server: " + phone.server.url());

    // The launcher intent comes from the manifest, so its component decides which activity opens
    // first.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity splash = Robolectric.buildActivity(screen(launcher), launcher).setup().get();
    System.out.println("Screen: " + splash.getClass().getSimpleName());

    Intent next = null;
    // Polls every 100 ms for up to 10 seconds until the splash screen starts its next activity;
    // AppTest finds that delay between 1.4 and 1.6 seconds.
    for (int waited = 0; next == null && waited < 10000; waited += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      next = shadowOf(splash).getNextStartedActivity();
    }
    Activity first = open(next);
    ListView links = first.findViewById(R.id.menu_links);
    System.out.println("The user taps \"" + links.getAdapter().getItem(0) + "\":");
    // performItemClick goes through the list's click listener, and the screen it asks for is
    // opened next.
    shadowOf(links).performItemClick(0);
    open(shadowOf(first).getNextStartedActivity());

    System.out.println("The system creates the service that the app started; alarm ticks follow.");
    phone.createService();
    // At most ten five-minute ticks, stopping at the first shown notification; shown().get(0)
    // below needs at least one.
    for (int tick = 1; tick <= 10 && phone.shown().isEmpty(); tick++) {
      phone.tick();
      System.out.println("Alarm tick " + tick + ": " + phone.shown().size() + " notification(s) shown");
    }
    Notification shown = phone.shown().get(0);
    System.out.println("Notification: title \"" + shown.extras.getString(Notification.EXTRA_TITLE)
        + "\", text \"" + shown.extras.getString(Notification.EXTRA_TEXT) + "\", ticker \"" + shown.tickerText
        + "\", icon " + app.getResources().getResourceEntryName(shown.icon)
        + ", large icon " + (shown.getLargeIcon() != null ? "set" : "none"));
    // click returns what the notification's proxy activity starts, such as the web page of the
    // CLICK2WEB action.
    Intent opened = phone.click(shown);
    System.out.println("The user clicks it: " + opened.getAction() + " " + opened.getDataString());

    System.out.println("The user starts the app again; an alarm tick follows.");
    // Starting again sends a launch statistic, and the following tick delivers it to the server.
    Robolectric.buildActivity(screen(launcher), launcher).setup();
    phone.tick();
    for (String endpoint : new String[] {"register", "getConfiguration", "getContent", "addTags",
        "reportNotificationStats", "reportAdditionalStats"}) {
      System.out.println("The stand-in received " + endpoint + ": " + phone.server.received(endpoint));
    }
    phone.server.stop();
  }

  /** Opens the screen that an intent names, as the system does, and prints what it shows. */
  private static Activity open(Intent intent) throws ClassNotFoundException {
    // The looper is idled after setup so that work the screen posts is finished before its views
    // are printed.
    Activity screen = Robolectric.buildActivity(screen(intent), intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Screen: " + screen.getClass().getSimpleName() + ", page " + intent.getStringExtra("paragraphToView"));
    show(screen);
    return screen;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
    // Resolves the activity class from the class name the intent's component holds; the unchecked
    // cast assumes it names an Activity.
    return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
  }

  private static void show(Activity screen) {
    ListView links = screen.findViewById(R.id.menu_links);
    // A screen may have a link list, a content panel, both or neither, so each is printed only if
    // found.
    if (links != null) {
      for (int i = 0; i < links.getAdapter().getCount(); i++) {
        System.out.println("  - " + links.getAdapter().getItem(i));
      }
    }
    ViewGroup panel = screen.findViewById(R.id.content_panel);
    for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
      View view = panel.getChildAt(i);
      // TextViews print their text; other views print their class name in brackets.
      System.out.println("  " + (view instanceof TextView ? ((TextView) view).getText() : "[" + view.getClass().getSimpleName() + "]"));
    }
  }
}
