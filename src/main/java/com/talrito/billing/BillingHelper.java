// Stands in for the store's in-app billing service: billing is not supported here, so nothing is ever bought.
package com.talrito.billing;

import android.app.Activity;
import android.util.Log;

public class BillingHelper {
	private static final String TAG = "BillingHelper";

	public static boolean isBillingSupported() {
		return false;
	}

	/**
	 * No purchase can be made without the store: the request is logged and nothing is recorded.
	 */
	public static void requestPurchase(Activity activity, String productId) {
		Log.w(TAG, "billing not supported; purchase of " + productId + " not made");
	}
}
