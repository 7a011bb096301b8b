package pl.dalmevia.jakpoderwacch.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import pl.dalmevia.jakpoderwacch.R;
import pl.dalmevia.jakpoderwacch.data.Page;

/**
 * Lists a page's entries and opens the linked page on tap. It also hosts Chartboost interstitials.
 */
public class MenuActivity extends BaseActivity implements AdapterView.OnItemClickListener {
  public final String TAG = "ChartboostJakPodChlop";
  public Chartboost cb;

  /**
   * Every should... callback returns true, so Chartboost may request and show interstitials and
   * More Apps without restriction, including in the first session.
   */
  private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

    /**
     * Pass true to allow Chartboost to display the interstitial. Otherwise, pass false.
     */
    @Override
    public boolean shouldDisplayInterstitial(String location) {
      Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '"+location+"'?" );
      return true;
    }

    /**
     * Pass true to allow Chartboost to load the interstitial. Otherwise, pass false.
     */
    @Override
    public boolean shouldRequestInterstitial(String location) {
      Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '"+location+"'?" );
      return true;
    }
    
    /**
     * Called when an interstitial has been received and cached.
     */
    @Override
    public void didCacheInterstitial(String location) {
      Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
    }

    /**
     * Called when an interstitial has failed to load.
     */
    @Override
    public void didFailToLoadInterstitial(String location) {
      Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
    }

    /**
     * Called after an interstitial has been dismissed; caches the next one.
     */
    @Override
    public void didDismissInterstitial(String location) {
      // Caches the same location again right after dismissal, so the next showInterstitial call
      // has content ready.
      cb.cacheInterstitial(location);
      Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
    }

    /**
     * Called after an interstitial has been closed.
     */
    @Override
    public void didCloseInterstitial(String location) {
      Log.i(TAG, "INSTERSTITIAL '"+location+"' CLOSED");
    }

    /**
     * Called when an interstitial has been clicked.
     */
    @Override
    public void didClickInterstitial(String location) {
      Log.i(TAG, "DID CLICK INTERSTITIAL '"+location+"'" );
    }

    @Override
    public void didShowInterstitial(String location) {
      Log.i(TAG, "INTERSTITIAL '"+location+"' SHOWN");
    }

    
    // --- MORE APPS CALLBACKS -----------------------------------------------
    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
      return true;
    }

    @Override
    public boolean shouldRequestMoreApps(){
      return true;
    }

    /**
	 * Return true to display the More Apps page when shown.
	 */
	@Override
	public boolean shouldDisplayMoreApps() {
	  Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
	  return true;
	}
    
    /**
	 * Called when the More Apps page has failed to load data.
	 */
	@Override
	public void didFailToLoadMoreApps() {
	  Log.i(TAG, "MORE APPS REQUEST FAILED");    
	}

	/**
	 * Called when the more apps page has been cached.
	 */
	@Override
	public void didCacheMoreApps() {
	  Log.i(TAG, "MORE APPS CACHED");    
	}

	/**
	 * Called after the More Apps page has been dismissed.
	 */
	@Override
	public void didDismissMoreApps() {
	  Log.i(TAG, "MORE APPS DISMISSED");    
	}

	/**
	 * Called after the More Apps page has been closed.
	 */
	@Override
	public void didCloseMoreApps() {
	  Log.i(TAG, "MORE APPS CLOSED");    
	}
    
	/**
	 * Called when the More Apps page has been clicked.
	 */
	@Override
	public void didClickMoreApps() {
	  Log.i(TAG, "MORE APPS CLICKED");    
	}

	/**
	 * Called when the More Apps page has been shown.
	 */
	@Override
	public void didShowMoreApps() {
	  Log.i(TAG, "MORE APPS SHOWED");    
	}

	/**
	 * Return true to allow interstitials to be requested in the first session.
	 */
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}
  };

  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.menu);

	// Chartboost is set up with this activity and the delegate here, before onStart hands the
	// activity to cb.onStart.
	cb = Chartboost.sharedChartboost();
	String appId = getString(R.string.ga_appId);
	String appSignature = getString(R.string.ga_appSignature);
	cb.onCreate(this, appId, appSignature, chartBoostDelegate);
	cb.startSession();
	
  }

  @Override
  protected void onResume() {
    super.onResume();

    final String logoVisibility = getString(R.string.logo_visible);
    // The logo is hidden only when logo_visible equals "false", ignoring case. Any other value
    // keeps it shown.
    if (logoVisibility.equalsIgnoreCase("false")) {
      final ImageView logoImage = (ImageView) findViewById(R.id.menu_logo);
      logoImage.setVisibility(View.GONE);
    }

    // Without extras nothing is loaded, and the kill flag is not checked.
    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      loadPage(extras.getString("paragraphToView"));

  	  // Runs on every resume, so an interstitial may appear each time the menu comes back to the
  	  // front.
  	  cb.showInterstitial();
  	  
      // Checked after loading, so an "end" chosen deeper in the stack also finishes this screen
      // when it resumes.
      if (dataContainer.getKillApplication()) {
        finish();
      }
    }
  }
  
	@Override
	protected void onStart() {
		super.onStart();
		cb.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cb.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// If cb.onBackPressed() returns true, the key is not passed on and the activity stays
		// open.
		if (!cb.onBackPressed())
			super.onBackPressed();
	}
	
  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void loadPage(String pageId) {
    // An empty or unknown id leaves the current list unchanged.
    if (dataContainer.getPage(pageId) != null && pageId.length() > 0) {
      currentPage = dataContainer.getPage(pageId);
      contentElements = currentPage.getContentList();

      final String[] linkNames = new String[contentElements.size()];
      for (int i = 0; i < contentElements.size(); i++) {
        linkNames[i] = contentElements.get(i).getResource();
      }

      final ListView menuLinks = (ListView) findViewById(R.id.menu_links);
      // List positions match contentElements indexes, which onItemClick relies on.
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.content_menu_link, R.id.men_links, linkNames);
      menuLinks.setAdapter(adapter);
      menuLinks.setOnItemClickListener(this);
    }
  }

  // ---------------------------------------------------------------------------
  // INTERFACE IMPLEMENTATION
  // ---------------------------------------------------------------------------
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Every entry of a menu page must be a LinkContent, or this cast throws.
    super.goTo(((Page.LinkContent) contentElements.get(position)).getTarget());
  }
}
