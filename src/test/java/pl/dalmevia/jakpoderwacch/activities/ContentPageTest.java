/*
 * Tests the content pages opened in PopupActivity. It checks that their contents are laid out in
 * the content panel, and that next, previous and swipes move through the chain of a page id such
 * as a1 → a2 → a3. It also checks that the last page of each category is remembered across
 * restarts, and tests sharing, the page button and its number dialog. The number dialog sends an
 * SMS and can fill its number from a contact list. The contact list reads the Contacts provider
 * defined here, which the test registers under the contacts authority. Results are read from
 * Robolectric shadows: started intents, the last SMS sent, the latest dialog and the latest toast.
 */
package pl.dalmevia.jakpoderwacch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.dalmevia.jakpoderwacch.activities.AppTest.open;
import static pl.dalmevia.jakpoderwacch.activities.AppTest.pageIntent;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.activities.lists.ContactList;
import pl.dalmevia.jakpoderwacch.data.DataContainer;

/** Content pages, share, the page button with its number dialog, and contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContentPageTest {

  /** The phone's contacts, as the test registers them. */
  public static class Contacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the selection and returns the same two rows for any query; the values go to the
     * projection's columns by position, so the projection must have exactly four columns.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {1, Phone.TYPE_MOBILE, "Ann", "501-502-503"});
      cursor.addRow(new Object[] {2, Phone.TYPE_HOME, "Bob", "601602603"});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  private static PopupActivity popup(String pageId) {
    return open(PopupActivity.class, pageIntent(PopupActivity.class, pageId)).get();
  }

  private static ViewGroup panel(Activity popup) {
    return popup.findViewById(R.id.content_panel);
  }

  private static String firstText(Activity popup) {
    return ((TextView) panel(popup).getChildAt(0)).getText().toString();
  }

  /**
   * Clicks every Button in the panel; the pages used here have one, the page button.
   */
  private static void pressPageButton(Activity popup) {
    ViewGroup panel = panel(popup);
    for (int i = 0; i < panel.getChildCount(); i++) {
      if (panel.getChildAt(i) instanceof Button) {
        panel.getChildAt(i).performClick();
      }
    }
  }

  /**
   * Opens the page, presses its button, types into the number dialog and confirms it. It returns
   * the last SMS sent, or null if none has been sent.
   */
  private static ShadowSmsManager.TextSmsParams pressAndAnswer(String pageId, String typed) {
    PopupActivity popup = popup(pageId);
    pressPageButton(popup);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.number)).setText(typed);
    dialog.findViewById(R.id.ok).performClick();
    // OK must close the dialog, also when the typed number is dropped.
    assertTrue(!dialog.isShowing());
    return shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
  }

  /**
   * A horizontal drag at y = 100: a move to the start point, then to the end point. 300 → 240 is a
   * 60-pixel swipe left and goes to the next page; 240 → 300 goes back.
   */
  private static void swipe(View panel, float fromX, float toX) {
    panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
    panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, fromX, 100, 0));
    panel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
    panel.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 100, 0));
  }

  @Test
  public void contentPageShowsItsContentsAndMovesThroughTheChain() {
    PopupActivity popup = popup("a1");
    ViewGroup panel = panel(popup);
    // Page a1 holds four views: title, image, text and the "next" line.
    assertEquals(4, panel.getChildCount());
    assertEquals("Getting started", firstText(popup));
    assertNotNull(((ImageView) panel.getChildAt(1)).getDrawable());
    assertEquals("Placeholder tip one.\nSay hello first.", ((TextView) panel.getChildAt(2)).getText().toString());
    assertEquals("Next: tip two", ((TextView) panel.getChildAt(3)).getText().toString());
    // The first page of a chain hides "prev", and the last page (Tip three) hides "next".
    assertEquals(View.GONE, popup.findViewById(R.id.prev).getVisibility());

    popup.findViewById(R.id.next).performClick();
    assertEquals("Tip two", firstText(popup));
    assertEquals(View.VISIBLE, popup.findViewById(R.id.prev).getVisibility());
    swipe(panel, 300, 240);
    assertEquals("Tip three", firstText(popup));
    assertEquals(View.GONE, popup.findViewById(R.id.next).getVisibility());
    swipe(panel, 240, 300);
    assertEquals("Tip two", firstText(popup));
    popup.findViewById(R.id.prev).performClick();
    assertEquals("Getting started", firstText(popup));
  }

  @Test
  public void nextWorksAfterMovingBackFromTheLastPage() {
    // Starts on the last page a3, where "next" is hidden, and checks that it works again after
    // "prev".
    PopupActivity popup = popup("a3");
    popup.findViewById(R.id.prev).performClick();
    popup.findViewById(R.id.next).performClick();
    assertEquals("Tip three", firstText(popup));
  }

  @Test
  public void lastPageOfACategoryReopensAlsoAfterTheAppRestarts() {
    PopupActivity popup = popup("a1");
    popup.findViewById(R.id.next).performClick();
    // onPause stores the page being shown, so opening a1 again shows a2, "Tip two".
    popup.onPause();
    assertEquals("Tip two", firstText(popup("a1")));

    Application app = RuntimeEnvironment.getApplication();
    // A new DataContainer on the same base context stands for a restarted app; its onCreate must
    // read back the page stored for category "a".
    DataContainer restarted = new DataContainer();
    ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, restarted, "attachBaseContext",
        ClassParameter.from(Context.class, app.getBaseContext()));
    restarted.onCreate();
    assertEquals("a2", restarted.getForCategory("a"));
  }

  @Test
  public void pageWithHashOpensWithoutShareOrMemory() {
    // A page id ending in "#" hides share and stores no page for its category "r".
    PopupActivity popup = popup("r1#");
    assertEquals("About", firstText(popup));
    assertEquals(View.GONE, popup.findViewById(R.id.share).getVisibility());
    assertNull(((DataContainer) popup.getApplication()).getForCategory("r"));
  }

  @Test
  public void shareOffersThePageTextInAChooser() {
    PopupActivity popup = popup("a1");
    popup.findViewById(R.id.share).performClick();

    Intent chooser = shadowOf(popup).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share the tip", chooser.getStringExtra(Intent.EXTRA_TITLE));
    // The chooser wraps an ACTION_SEND intent whose text is the page body.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Placeholder tip one.\nSay hello first.", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void pageButtonOpensTheWebAddressOrSendsTheOrderSms() {
    PopupActivity web = popup("b1");
    pressPageButton(web);
    Intent view = shadowOf(web).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://tips.example/", view.getDataString());

    // Page c1 sends its fixed order SMS at once, with no dialog, and shows a toast.
    pressPageButton(popup("c1"));
    ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
    assertEquals("7101", sms.getDestinationAddress());
    assertEquals("TIP DAILY", sms.getText());
    assertEquals("Sending the SMS", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void numberDialogSendsToTheTypedNumberOrPutsItInTheOrderCode() {
    // The dashes are removed from the typed number, which becomes the destination for page d1.
    ShadowSmsManager.TextSmsParams toFriend = pressAndAnswer("d1", "600-700-800");
    assertEquals("600700800", toFriend.getDestinationAddress());
    assertEquals("TIP FRIEND", toFriend.getText());

    // For page e1 the typed number goes into the message text instead, sent to the page's own
    // number 7102.
    ShadowSmsManager.TextSmsParams forNumber = pressAndAnswer("e1", "600700800");
    assertEquals("7102", forNumber.getDestinationAddress());
    assertEquals("TIP FOR 600700800", forNumber.getText());
  }

  @Test
  public void numberOfEightCharactersOrFewerIsDropped() {
    // "12-45-78" has eight characters (six digits), and no SMS is sent, so the last message params
    // are null.
    assertNull(pressAndAnswer("d1", "12-45-78"));
  }

  @Test
  public void chooseListsTheContactsAndFillsThePickedNumber() {
    // Registers Contacts under the contacts authority, so the ContactList query reads its two
    // rows.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    PopupActivity popup = popup("d1");
    pressPageButton(popup);
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.choose).performClick();
    // "choose" starts ContactList for a result, not as a plain activity.
    Intent pick = shadowOf(popup).getNextStartedActivityForResult().intent;
    assertEquals(ContactList.class.getName(), pick.getComponent().getClassName());

    ContactList contacts = open(ContactList.class, pick).get();
    assertEquals(2, contacts.getListView().getCount());
    // Row 1 is the second row of Contacts.query.
    View bob = contacts.getListView().getAdapter().getView(1, null, contacts.getListView());
    assertEquals("Bob", ((TextView) bob.findViewById(android.R.id.text1)).getText().toString());
    shadowOf(contacts.getListView()).performItemClick(1);
    assertTrue(contacts.isFinishing());

    // Hands ContactList's result back to the page; the dialog, still open, gets the picked number
    // 601602603.
    shadowOf(popup).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    assertEquals("601602603", ((EditText) dialog.findViewById(R.id.number)).getText().toString());
  }
}
