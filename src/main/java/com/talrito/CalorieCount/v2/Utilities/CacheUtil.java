/*
 * Keeps a few values in the application's credential SharedPreferences so screens can reuse them
 * without fetching them again: one JSON dashboard response with the time and filter it was saved
 * under, a water cup count, and four calorie figures. Each writer opens an editor, puts its keys
 * and commits. Each reader looks its key up again on every call, with 0 as the fallback for
 * missing numbers. Callers should ask isCalCampCached before getCachedCalCamp, because only
 * isCalCampCached checks the entry's age and filter.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.content.SharedPreferences;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.api.APIResponse;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {
	
	public static String VIEWCACHE = "VIEWCACHE";
	public static String VIEWCACHE_TIMESTAMP = "VIEWCACHE_TIMESTAMP";
	public static String VIEWCACHE_FILTER = "VIEWCACHE_FILTER";
	
	public static String WATERCACHE = "WATERCACHE";
	
	public static String FOODCACHE = "FOODCACHE";
	public static String ACTIVITYCACHE = "ACTIVITYCACHE";
	public static String TOTALCACHE = "TOTALCACHE";
	public static String REMAINCACHE = "REMAINCACHE";
	
	/**
	 * Overwrites any earlier dashboard entry and stamps it with the current time in milliseconds;
	 * commit writes synchronously, so a check made right after sees the new entry.
	 */
	public static void CacheCalCamp(String filter, JSONObject data) {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor prefEditor = preference.edit();
        prefEditor.putString(VIEWCACHE, data.toString());
        prefEditor.putLong(VIEWCACHE_TIMESTAMP, new Date().getTime());
        prefEditor.putString(VIEWCACHE_FILTER, filter);
        prefEditor.commit();
	}
	
	/**
	 * The entry counts as cached only when the stored filter equals the requested one, ignoring
	 * case, and the stamp is less than 15 minutes old: saved at t, it counts until just before t +
	 * 900000 ms. A missing stamp reads as 0 and fails, and a null filter never matches.
	 */
	public static boolean isCalCampCached(String filter) {
		boolean cached = false;
		
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		String filterStr = preference.getString(VIEWCACHE_FILTER, "");
		if (filterStr.equalsIgnoreCase(filter)) {
			long lasttimestamp = preference.getLong(VIEWCACHE_TIMESTAMP, 0);
			if (lasttimestamp != 0) {
				final Date now = new Date();
				Date cachedDate = new Date();
				// the cached view stays valid for 15 minutes
				cachedDate.setTime(lasttimestamp + (15 * 60 * 1000));
				
				if (now.before(cachedDate)) {
					cached = true;
				}
			}
		}
		
		return cached;
	}
	
	/**
	 * Returns whatever was stored, whatever its age, wrapped as a camp_dashboard response; with
	 * nothing stored it parses an empty object, and stored text that is not valid JSON yields
	 * null.
	 */
	public static APIResponse getCachedCalCamp() {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		APIResponse response = null;
		
		try {
			response = APIResponse.response("camp_dashboard", new JSONObject(preference.getString(VIEWCACHE, new JSONObject().toString())));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}
	
	public static void CacheWaterLog(int cups) {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor prefEditor = preference.edit();
        prefEditor.putInt(WATERCACHE, cups);
        prefEditor.commit();
	}
	
	public static int getWaterLog() {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		return preference.getInt(WATERCACHE, 0);
	}
	
	/**
	 * All four figures go into one commit, so readers see them updated together.
	 */
	public static void CacheStat(int food, int activities, int total, int remain) {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor prefEditor = preference.edit();
        prefEditor.putInt(FOODCACHE, food);
        prefEditor.putInt(TOTALCACHE, total);
        prefEditor.putInt(ACTIVITYCACHE, activities);
        prefEditor.putInt(REMAINCACHE, remain);
        prefEditor.commit();
	}
	
	public static int getFood() {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		return preference.getInt(FOODCACHE, 0);
	}
	
	public static int getTotal() { 
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		return preference.getInt(TOTALCACHE, 0);
	}
	
	public static int getActivities() {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		return preference.getInt(ACTIVITYCACHE, 0);
	}
	
	public static int getRemain() {
		SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
		return preference.getInt(REMAINCACHE, 0);
	}
}
