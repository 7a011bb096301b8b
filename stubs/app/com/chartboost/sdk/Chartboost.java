/*
 * Stand-in for the Chartboost ad service (stubs/, not the real SDK): the members MenuActivity
 * calls, with no network. An interstitial never loads, so the delegate hears that it failed.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static final String DEFAULT_LOCATION = "Default";
	private static Chartboost shared;
	private ChartboostDelegate delegate;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void cacheInterstitial(String location) {
		if (delegate != null && delegate.shouldRequestInterstitial(location)) {
			delegate.didFailToLoadInterstitial(location);
		}
	}

	public void showInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public boolean onBackPressed() {
		return false;
	}
}
