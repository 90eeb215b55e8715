/*
 * Null-tolerant checks and a conversion for org.json objects and arrays.
 */
package com.talrito.CalorieCount.v2.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtility {

	/**
	 * True when the key is missing, null or an empty string.
	 */
	public static boolean CheckIfJSONisEmpty(JSONObject json, String key) {
		return !json.has(key) || json.isNull(key) || json.optString(key).length() == 0;
	}

	public static boolean CheckIfJSONArrayisEmpty(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		// A missing key, or a value that is not an array, gives null here and counts as empty.
		return array == null || array.length() == 0;
	}

	public static ArrayList<String> JSONArrayToListArray(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// optString turns numbers and other values into their string form.
			list.add(array.optString(i));
		}
		return list;
	}
}
