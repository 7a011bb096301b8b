/*
 * Shows a popup page as inflated content views, navigated by prev/next buttons or horizontal
 * swipes. onResume picks the first page: an id ending in "#" loads directly with the options menu
 * off, while any other id loads the last page visited in its category if that page still exists.
 * loadPage redraws the panel, updates the arrow buttons and records the last visited page for ids
 * without "#", and onPause saves that record. A content button calls onClick, which opens a web
 * address or sends an SMS. It may first ask for a number in a dialog, whose field can be filled
 * from ContactList through onActivityResult.
 */
package pl.dalmevia.jakpoderwacch.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.activities.lists.ContactList;
import pl.dalmevia.jakpoderwacch.data.Page;

public class PopupActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
  /**
   * Dialog mode where the typed number becomes the SMS recipient.
   */
  private static final int LA = 0;
  /**
   * Dialog mode where the typed number replaces "$in" in the order code.
   */
  private static final int OC = 1;

  /**
   * -1 means no swipe start is recorded; onTouch sets it from the next event.
   */
  private float prevX = -1;
  /**
   * Kept so onActivityResult can put the number chosen from the contact list into the open dialog.
   */
  private Dialog dialog = null;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popup);
  }

  @Override
  protected void onResume() {
    super.onResume();

    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if(extras.getString("paragraphToView").endsWith("#")){
        // With hasMenu false, onCreateOptionsMenu adds no items for this page.
        hasMenu = false;
        loadPage(extras.getString("paragraphToView"));
      }
      else {
        String parName = extras.getString("paragraphToView");
        // The category key is the id's first character, e.g. "k17" gives "k".
        String lastVisited = dataContainer.getForCategory( "" + parName.charAt(0) );
        if ( lastVisited != null && dataContainer.containsPage(lastVisited) ){
          loadPage( lastVisited );
        } else {
          loadPage(extras.getString("paragraphToView"));
        }
      }

      final LinearLayout panel = (LinearLayout) findViewById(R.id.content_panel);
      panel.setOnTouchListener(PopupActivity.this);

      final String nextPage = currentPage.getNextPage();
      final ImageButton nextImgB = (ImageButton) findViewById(R.id.next);
      // Ids of length 0 or 1 count as no neighbour; loadPage hides or shows the button again on
      // each move.
      if (nextPage.length() > 1) {
        nextImgB.setVisibility(View.VISIBLE);
      }
      // Set whatever the first page is: loadPage shows the button again when a move reaches a page
      // with a neighbour.
      nextImgB.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            String nextPage = currentPage.getNextPage();
            loadPage(nextPage);
          }
        });

      final ImageButton share = (ImageButton) findViewById(R.id.share);
      // Share visibility is decided once, from the page chosen here, not on later moves.
      if( !(currentPage.getPageId().endsWith("#") )){
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentPage.getShareText());
            startActivity(Intent.createChooser(sharingIntent,getString(R.string.sent_porada)));            
          }
        });
        
      } else {
        share.setVisibility(View.GONE);
      }
      
      final String prevPage = currentPage.getPrevPage();
      final ImageButton prevImgB = (ImageButton) findViewById(R.id.prev);
      if (prevPage.length() > 1) {
        prevImgB.setVisibility(View.VISIBLE);
      }
      prevImgB.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            String prevPage = currentPage.getPrevPage();
            loadPage(prevPage);
          }
        });

      // Set when goTo reached "end" in a screen above this one, so the chain closes.
      if (dataContainer.getKillApplication()) {
        finish();
      }
    }

  }
  @Override
  protected void onPause() {
    super.onPause();
    // Persists what setLastVisitedForCategory recorded, so the next visit to the category resumes
    // there.
    this.dataContainer.saveLastVisited();
  }

  @Override
  protected void loadPage(String pageId) {
    if (dataContainer.getPage(pageId) != null && pageId.length() > 0) {
      currentPage = dataContainer.getPage(pageId);
      contentElements = currentPage.getContentList();

      // Remove all views from the layout
      final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_panel);
      // Clearing first keeps child index i matching contentElements index i for the getChildAt
      // call below.
      contentLayout.removeAllViews();

      // Then add all new views
      final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      for (int i = 0; i < contentElements.size(); i++) {
        final Page.Content content = contentElements.get(i);

        // Inflating with a root attaches the new view to contentLayout, so it is fetched back by
        // index; this holds only if each resource adds exactly one child.
        inflater.inflate(content.getResourceId(), contentLayout);

        final View view = contentLayout.getChildAt(i);
        // Only a button gets this activity as its click listener, whose onClick opens the
        // link or sends the SMS. All other types get null.
        if (content.getResourceType() == Page.BUTTON) {
          content.initView(view, this);
        } else {
          content.initView(view, null);
        }
      }

      final String prevPage = currentPage.getPrevPage();

      final ImageButton prevImgB = (ImageButton) findViewById(R.id.prev);
      if (prevPage.length() > 1) {
        prevImgB.setVisibility(View.VISIBLE);
      } else {
        prevImgB.setVisibility(View.GONE);
      }

      final ImageButton nextImgB = (ImageButton) findViewById(R.id.next);
      final String nextPage = currentPage.getNextPage();
      if (nextPage.length() > 1) {
        nextImgB.setVisibility(View.VISIBLE);
      } else {
        nextImgB.setVisibility(View.GONE);
      }
      
      // Pages ending in "#" are never stored as a category's last visited page.
      if (!pageId.endsWith("#")){
        dataContainer.setLastVisitedForCategory(pageId);
      }
      
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    boolean result = true;

    final float curX = motionEvent.getX();
    // The first event after a reset becomes the reference x for measuring the swipe.
    if (prevX == -1) {
      prevX = motionEvent.getX();
    }

    switch (motionEvent.getAction()) {
    case MotionEvent.ACTION_DOWN:
      prevX = -1;
      break;

    case MotionEvent.ACTION_UP:
      prevX = -1;
      break;

    case MotionEvent.ACTION_MOVE:
      // A swipe needs 50 pixels, e.g. prevX 300 and curX 240 differ by 60 and move left, so the
      // next page loads. The reset then makes the next event the new reference.
      if (Math.abs(prevX - curX) >= 50) {
        String paragraphName;
        if (prevX > curX) {
          paragraphName = currentPage.getNextPage();
        } else {
          paragraphName = currentPage.getPrevPage();
        }

        loadPage(paragraphName);
        prevX = -1;
      }
      break;

    default:
      // Returning false for other actions leaves them to the view.
      result = false;
      break;
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SUB_ACTIVITY_REQUEST_CODE && data != null) {
      final String number = data.getStringExtra("number");
      if (dialog != null) {
        final EditText field = (EditText) dialog.findViewById(R.id.number);
        field.setText("" + number);
      }
    }
  }

  public void onClick(View view) {
    // A web address takes precedence over any SMS data on the page.
    if (currentPage.getHttpAddress().length() > 0) {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(currentPage.getHttpAddress()));
      startActivityForResult(intent, 0);
    } else {
      final String la_ = currentPage.getLa();
      // "$in" as recipient means the user must type the number.
      if (la_.equals("$in")) {
        showInsertNumberDialog(LA);
      } else {
        final String orderCode_ = currentPage.getOrderCode();
        // An order code ending in " $in" needs the user's number inserted into the message text.
        if (orderCode_.endsWith(" $in")) {
          showInsertNumberDialog(OC);
        } else {
          sendSMS(view, la_, orderCode_);
        }
      }
    }
  }

  private void showInsertNumberDialog(final int type) {
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.inser_number);
    dialog.setTitle(R.string.choose_number_title);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);

    final Button cancel = (Button) dialog.findViewById(R.id.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.cancel();
      }
    });

    final Button ok = (Button) dialog.findViewById(R.id.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String dialogResult = ((EditText) dialog.findViewById(R.id.number)).getText().toString();

        // Input of 8 characters or fewer sends nothing but still closes the dialog. Dashes are
        // removed after the check, so "600-700-80" (10 chars) passes and becomes "60070080".
        if (dialogResult.length() > 8) {
          dialogResult = dialogResult.replaceAll("-", "");

          switch (type) {
          case LA:
            sendSMS(v, dialogResult, currentPage.getOrderCode());
            break;
          case OC:
            // E.g. order code "ABC $in" with "600700800" becomes "ABC 600700800", sent to the
            // page's recipient.
            dialogResult = currentPage.getOrderCode().replace("$in", dialogResult);
            sendSMS(v, currentPage.getLa(), dialogResult);
            break;
          }
        }

        dialog.cancel();
      }

    });

    final Button choose = (Button) dialog.findViewById(R.id.choose);
    choose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final Intent intent = new Intent(PopupActivity.this, ContactList.class);
        // The chosen number comes back through onActivityResult into this dialog's field.
        startActivityForResult(intent, SUB_ACTIVITY_REQUEST_CODE );
      }
    });

    dialog.show();
  }

}
