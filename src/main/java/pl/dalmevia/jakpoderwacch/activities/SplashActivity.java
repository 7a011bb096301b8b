/*
 * Shows a splash screen and sends a launch statistic. After the max time of page FIRST_TO_VIEW, it
 * opens that page's rsb target in PopupActivity if it is a popup page, and in MenuActivity
 * otherwise. When that screen returns, the splash finishes as well.
 */
package pl.dalmevia.jakpoderwacch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import pl.dalmevia.android.noti.AvNotyficationActionType;
import pl.dalmevia.android.noti.Noti;
import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.data.DataContainer;
import pl.dalmevia.jakpoderwacch.data.Page;

public class SplashActivity extends BaseActivity {

  /**
   * Same value as BaseActivity's constant, which this one hides.
   */
  public static final int SUB_ACTIVITY_REQUEST_CODE = 1337;
  private Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    dataContainer = (DataContainer) getApplication();
    Noti.sendStatistics(AvNotyficationActionType.STATS_LAUNCHED);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Clears a kill flag left by an earlier "end", which would otherwise make the new screens
    // finish at once.
    dataContainer.setKillApplication(false);
    // postDelayed takes milliseconds, so getMaxTime is the splash duration in ms.
    handler.postDelayed(runner, dataContainer.getPage(DataContainer.FIRST_TO_VIEW).getMaxTime());
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the pending start if the splash leaves the screen early; onResume posts it again.
    handler.removeCallbacks(runner);
  }
  
  /**
   * The splash displays no page, so there is nothing to load.
   */
  @Override
  protected void loadPage(String pageId) {
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SUB_ACTIVITY_REQUEST_CODE) {
      // Finishing here means leaving the first screen exits the app instead of returning to the
      // splash.
      finish();
    }
  }
  
  final Runnable runner = new Runnable () {
		public void run () {
      final String firstParagraph = dataContainer.getPage(DataContainer.FIRST_TO_VIEW).getRsbTarget();
      Intent startApp;
      if (dataContainer.getPage(firstParagraph).getPageType() == Page.POPUP){
        startApp = new Intent(SplashActivity.this, PopupActivity.class);
      }else {
        startApp = new Intent(SplashActivity.this, MenuActivity.class);
      }
      
      startApp.putExtra("paragraphToView", firstParagraph);
      startActivityForResult(startApp, SUB_ACTIVITY_REQUEST_CODE);
    }
  };
}
