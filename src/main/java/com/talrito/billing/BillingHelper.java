// Stands in for the store's in-app billing service: billing is not supported here, so nothing is ever bought.
package com.talrito.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.talrito.CalorieCount.R;

public class BillingHelper {
	private static final String TAG = "BillingHelper";

	public static boolean isBillingSupported() {
		return false;
	}

	/**
	 * No purchase can be made without the store: nothing is recorded, and the user is told that
	 * purchases are not available.
	 */
	public static void requestPurchase(Activity activity, String productId) {
		Log.w(TAG, "billing not supported; purchase of " + productId + " not made");
		Toast.makeText(activity, R.string.remove_ads_text_unavailable, Toast.LENGTH_LONG).show();
	}
}
