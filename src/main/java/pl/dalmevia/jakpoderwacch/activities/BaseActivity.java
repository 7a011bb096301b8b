/*
 * Base for the app's screens, holding the shared DataContainer (the application object) and the
 * current page and its contents. onCreateOptionsMenu builds the options menu from page "l2", and a
 * selected item leads to goTo. goTo either ends the app or opens MenuActivity or PopupActivity for
 * the target page, passing its id as "paragraphToView". Subclasses supply loadPage to display a
 * page.
 */
package pl.dalmevia.jakpoderwacch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.data.DataContainer;
import pl.dalmevia.jakpoderwacch.data.Page;

public abstract class BaseActivity extends Activity {
  protected DataContainer dataContainer;
  protected Page currentPage;

  protected List<Page.Content> contentElements;
  /**
   * Entry i holds the target of the link added as menu item id i, which onOptionsItemSelected
   * relies on.
   */
  protected String[] menuTargets;

  /**
   * Compared case-insensitively in goTo, so "END" or "End" also ends the app.
   */
  private String END = "end";
  /**
   * When false, onCreateOptionsMenu adds no items but still returns true.
   */
  protected boolean hasMenu = true;

  /**
   * Request code for every screen opened by goTo; PopupActivity reuses it for the contact picker.
   */
  protected final int SUB_ACTIVITY_REQUEST_CODE = 1337;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Cast fails with ClassCastException unless the application class is a DataContainer.
    dataContainer = (DataContainer) getApplication();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (hasMenu) {
      // The main menu is re-read before each lookup of page "l2"; if that page is missing, the
      // menu stays empty.
      dataContainer.readMainMenu();

      final Page mainMenu = dataContainer.getPage("l2");
      if (mainMenu != null) {
        final List<Page.Content> links = mainMenu.getContentList();

        menuTargets = new String[links.size()];
        for (int i = 0; i < links.size(); i++) {
          menu.add(0, i, 0, links.get(i).getResource());
          // Assumes every entry of the menu page is a LinkContent; any other type throws
          // ClassCastException.
          menuTargets[i] = (((Page.LinkContent) links.get(i)).getTarget());
        }
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Item ids are the indexes assigned in onCreateOptionsMenu, so this maps straight back to the
    // link target.
    final String selected = menuTargets[item.getItemId()];
    goTo(selected);

    return true;
  }

  // ---------------------------------------------------------------------------
  // PROTECTED
  // ---------------------------------------------------------------------------
  protected static void sendSMS(View view, String la, String command) {
    SmsManager.getDefault().sendTextMessage(la, null, command, null, null);
    Toast.makeText(view.getContext(), R.string.sms_sending, Toast.LENGTH_SHORT).show();
  }

  protected abstract void loadPage(String pageId);

  protected void goTo(String paragraphToView) {
    if (paragraphToView.equalsIgnoreCase(END)) {
      // The kill flag lets each MenuActivity and PopupActivity below this one see it in onResume
      // and finish as well.
      dataContainer.setKillApplication(true);
      finish();
    } else {
      // Only menu and popup pages open a screen. Any other type does nothing.
      switch (dataContainer.getPage(paragraphToView).getPageType()) {
      case Page.MENU:
        final Intent startMenu = new Intent(this, MenuActivity.class);
        startMenu.putExtra("paragraphToView", paragraphToView);
        startActivityForResult(startMenu, SUB_ACTIVITY_REQUEST_CODE);
        break;
      case Page.POPUP:
        final Intent startPopup = new Intent(this, PopupActivity.class);
        startPopup.putExtra("paragraphToView", paragraphToView);
        startActivityForResult(startPopup, SUB_ACTIVITY_REQUEST_CODE);
        break;
      }
    }
  }
}
