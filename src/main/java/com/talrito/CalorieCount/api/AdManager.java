/*
 * Decides whether the ad container shows. Ads are hidden when the stored no-ads flag is true or
 * the static session flag is set. Every initializeAdUnit form finds or takes a container and
 * passes a text describing the request to showAdUnit. showAdUnit either shows the container and
 * logs that text, or empties and hides it.
 */
package com.talrito.CalorieCount.api;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;

/**
 * Ads show unless the no-ads purchase is recorded (get_user's noads, kept in the credential
 * preferences) or ads were removed for this session. No ad network is linked: an ad unit only
 * shows its container and logs the request.
 */
public class AdManager {
	private static final String TAG = "AdManager";
	private static final String KEY_NOADS = "com.talrito.caloriecount.android.noads";

	/**
	 * Static, so it lasts as long as the process does and is never stored.
	 */
	private static boolean sessionAdRemoval = false;

	public static boolean hasPurchasedNoAds() {
		CalorieCountApplication app = CalorieCountApplication.getInstance();
		// Before the application instance exists, this reports no purchase.
		return app != null && app.getCredentialPreferences().getBoolean(KEY_NOADS, false);
	}

	public static void setAdRemovalPurchase(Boolean purchased) {
		CalorieCountApplication.getInstance().getCredentialPreferences().edit().putBoolean(KEY_NOADS, purchased).commit();
	}

	public static void setSessionAdRemoval(boolean removed) {
		sessionAdRemoval = removed;
	}

	public static boolean shouldShowAd() {
		return !hasPurchasedNoAds() && !sessionAdRemoval;
	}

	public static void initializeAdUnit(Activity activity) {
		showAdUnit((ViewGroup) activity.findViewById(R.id.adContainer), "default");
	}

	public static void initializeAdUnit(Activity activity, AdRequest request) {
		showAdUnit((ViewGroup) activity.findViewById(R.id.adContainer), "with targeting");
	}

	public static void initializeAdUnit(Activity activity, String adUnitId, String gender, int age, String birthdate) {
		initializeAdUnit(activity, adUnitId, (ViewGroup) activity.findViewById(R.id.adContainer), gender, age, birthdate);
	}

	public static void initializeAdUnit(Activity activity, String adUnitId, ViewGroup container, String gender, int age, String birthdate) {
		showAdUnit(container, adUnitId + " gender=" + gender + " age=" + age + " birthdate=" + birthdate);
	}

	private static void showAdUnit(ViewGroup container, String request) {
		// Screens without an adContainer view pass null and are left untouched.
		if (container == null) {
			return;
		}
		if (shouldShowAd()) {
			container.setVisibility(View.VISIBLE);
			Log.i(TAG, "ad request " + request);
		} else {
			// Hiding also removes any child views the container holds.
			container.removeAllViews();
			container.setVisibility(View.GONE);
		}
	}
}
