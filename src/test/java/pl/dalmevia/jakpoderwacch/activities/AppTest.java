/*
 * Tests the screens of the app on their own, without the notification side. The start goes from
 * the splash screen to the first menu. Menus list links and open further menus or content pages,
 * and the options menu holds the second-level links. "End" closes every open screen. The static
 * helpers build page intents, open screens and check which screen a screen asked for;
 * ContentPageTest reuses pageIntent and open.
 */
package pl.dalmevia.jakpoderwacch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.data.DataContainer;

/** The start, the menu screens, the options menu and "end". */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  /**
   * Screens take the page to show from the "paragraphToView" extra.
   */
  static Intent pageIntent(Class<?> screen, String pageId) {
    return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("paragraphToView", pageId);
  }

  static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    // Idling runs what the screen posted while it was set up, so its views are complete on return.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** Checks that the screen asked to open pageId on the given screen class, and returns that intent. */
  static Intent opened(Activity from, Class<?> screen, String pageId) {
    // getNextStartedActivity removes the intent from the queue, so consecutive calls check
    // consecutive starts.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    assertEquals(pageId, next.getStringExtra("paragraphToView"));
    return next;
  }

  static void tapMenuEntry(Activity menu, int position) {
    ListView links = menu.findViewById(R.id.menu_links);
    shadowOf(links).performItemClick(position);
  }

  @Test
  public void startShowsTheSplashThenTheFirstPageAfterItsDelay() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof DataContainer);
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    // At 1400 ms nothing has started yet; by 1600 ms the splash has opened menu m1.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    assertNull(shadowOf(splash).getNextStartedActivity());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    opened(splash, MenuActivity.class, "m1");
  }

  @Test
  public void menuListsItsLinksAndOpensEachKindOfPage() {
    // Clearing the log means that only this test's messages are searched below.
    ShadowLog.clear();
    MenuActivity menu = open(MenuActivity.class, pageIntent(MenuActivity.class, "m1")).get();

    ListView links = menu.findViewById(R.id.menu_links);
    assertEquals(4, links.getAdapter().getCount());
    assertEquals("More tips", links.getAdapter().getItem(1));
    assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_logo).getVisibility());
    // The menu requests an interstitial ad, and under Robolectric that request fails and is
    // logged.
    assertTrue(ShadowLog.getLogsForTag(menu.TAG).stream()
        .anyMatch(log -> log.msg.equals("INTERSTITIAL 'Default' REQUEST FAILED")));

    tapMenuEntry(menu, 1);
    opened(menu, MenuActivity.class, "m2");
    tapMenuEntry(menu, 0);
    opened(menu, PopupActivity.class, "a1");
  }

  @Test
  public void optionsMenuOpensTheL2Links() {
    MenuActivity menu = open(MenuActivity.class, pageIntent(MenuActivity.class, "m2")).get();

    // On m2, options item 1 opens the content page "r1#", and item 0 goes back to menu m1.
    shadowOf(menu).clickMenuItem(1);
    opened(menu, PopupActivity.class, "r1#");
    shadowOf(menu).clickMenuItem(0);
    opened(menu, MenuActivity.class, "m1");
  }

  @Test
  public void endClosesEveryScreen() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Intent toMenu = opened(splash, MenuActivity.class, "m1");
    ActivityController<MenuActivity> first = open(MenuActivity.class, toMenu);
    tapMenuEntry(first.get(), 1);
    ActivityController<MenuActivity> second = open(MenuActivity.class, opened(first.get(), MenuActivity.class, "m2"));
    // The first menu is paused and stopped, as when the second one covers it.
    first.pause().stop();

    // Options item 2 is "end"; it finishes the visible menu at once.
    shadowOf(second.get()).clickMenuItem(2);
    assertTrue(second.get().isFinishing());

    // The stopped menu does not finish until it comes back through restart, start and resume.
    assertFalse(first.get().isFinishing());
    first.restart().start().resume();
    assertTrue(first.get().isFinishing());

    // The splash finishes when the menu it started returns RESULT_CANCELED.
    shadowOf(splash).receiveResult(toMenu, Activity.RESULT_CANCELED, null);
    assertTrue(splash.isFinishing());
  }
}
