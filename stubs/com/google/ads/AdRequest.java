// Stand-in for the old AdMob SDK's AdRequest: holds the targeting extras of one ad request.
package com.google.ads;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	private final Map<String, Object> mMediationExtras = new HashMap<String, Object>();

	public AdRequest addMediationExtra(String key, Object value) {
		mMediationExtras.put(key, value);
		return this;
	}
}
