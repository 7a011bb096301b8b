package pl.dalmevia.jakpoderwacch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

/**
 * The start command (see README): the app started in Robolectric as a phone starts it. Robolectric
 * creates the Application that the manifest names; this class does the host's part only: it
 * launches the launcher activity, lets the time pass and opens the screens the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());

    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity splash = Robolectric.buildActivity(screen(launcher), launcher).setup().get();
    System.out.println("Screen: " + splash.getClass().getSimpleName());

    Intent next = null;
    for (int waited = 0; next == null && waited < 10000; waited += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      next = shadowOf(splash).getNextStartedActivity();
    }
    Activity first = open(next);
    ListView links = first.findViewById(R.id.menu_links);
    System.out.println("The user taps \"" + links.getAdapter().getItem(0) + "\":");
    shadowOf(links).performItemClick(0);
    open(shadowOf(first).getNextStartedActivity());
  }

  /** Opens the screen that an intent names, as the system does, and prints what it shows. */
  private static Activity open(Intent intent) throws ClassNotFoundException {
    Activity screen = Robolectric.buildActivity(screen(intent), intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Screen: " + screen.getClass().getSimpleName() + ", page " + intent.getStringExtra("paragraphToView"));
    show(screen);
    return screen;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
    return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
  }

  private static void show(Activity screen) {
    ListView links = screen.findViewById(R.id.menu_links);
    if (links != null) {
      for (int i = 0; i < links.getAdapter().getCount(); i++) {
        System.out.println("  - " + links.getAdapter().getItem(i));
      }
    }
    ViewGroup panel = screen.findViewById(R.id.content_panel);
    for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
      View view = panel.getChildAt(i);
      System.out.println("  " + (view instanceof TextView ? ((TextView) view).getText() : "[" + view.getClass().getSimpleName() + "]"));
    }
  }
}
