/*
 * Reads and writes two on/off flags for social sharing in a private SharedPreferences file, using
 * static methods that each take a Context. Each getter returns false when its key was never
 * written. Each setter writes its single key with commit.
 */
package com.talrito.CalorieCount.v2.Models;

import android.content.Context;
import android.content.SharedPreferences;

public class TempData {
	/**
	 * Name of the preferences file that holds both flags; every method opens it by this name in
	 * MODE_PRIVATE.
	 */
	private static String TEMPPREFERNCE = "TEMPPREFERNCE";

	private static String CHECKEDTWITTERONREPORT = "CHECKEDTWITTERONREPORT";
	private static String CHECKEDFACEBOOKONREPORT = "CHECKEDFACEBOOKONREPORT";

	
	
	
	/*
	 * getRequestedTwitterChecked, setRequestTwitterChecked
	 * 
	 * 
	 * Check the checkbox to turn on uploading a photo to Twitter
	 * */
	public static boolean getRequestedTwitterChecked(Context context) {	
		SharedPreferences appSettings = context.getSharedPreferences(TEMPPREFERNCE, Context.MODE_PRIVATE);
		// Returns false until setRequestTwitterChecked has stored true.
		return appSettings.getBoolean(CHECKEDTWITTERONREPORT, false);
	}
	
	public static void setRequestTwitterChecked(Context context, boolean value) {	
		SharedPreferences appSettings = context.getSharedPreferences(TEMPPREFERNCE, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = appSettings.edit();
    	prefEditor.putBoolean(CHECKEDTWITTERONREPORT, value);
    	// commit writes to disk synchronously on the calling thread, and its boolean result is
    	// ignored here.
    	prefEditor.commit();		
	}	
	
	
	
	/*
	 * getRequestedFacebookChecked, setRequestFacebookChecked
	 * 
	 * 
	 * Check the checkbox to turn on uploading a photo to Facebook
	 * */
	public static boolean getRequestedFacebookChecked(Context context) {	
		SharedPreferences appSettings = context.getSharedPreferences(TEMPPREFERNCE, Context.MODE_PRIVATE);
		// Returns false when the key is absent.
		return appSettings.getBoolean(CHECKEDFACEBOOKONREPORT, false);
	}
	
	public static void setRequestFacebookChecked(Context context, boolean value) {	
		SharedPreferences appSettings = context.getSharedPreferences(TEMPPREFERNCE, Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = appSettings.edit();
    	prefEditor.putBoolean(CHECKEDFACEBOOKONREPORT, value);
    	prefEditor.commit();		
	}	
	
	
}
