/*
 * Stores and reads the last recorded weight and the user's unit choice in the private
 * SharedPreferences file named below, which every method here opens. getLastRecordedWeight depends
 * on getUnits: when the units are "EN" the stored value is treated as pounds and returned in
 * kilograms.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class WeightUtil 
{
	private static final double LB_TO_KG_CONVERSION = 0.454;
	
	private static final String LAST_WEIGHT = "last-weight";
	private static final String USER_UNITS = "user-units";
	
	public static void setLastRecordedWeight(Context context, double weight)
	{
		// Stored as a float, so the double loses precision beyond float range.
		SharedPreferences prefs = context.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(LAST_WEIGHT, (float) weight);
		editor.commit();
	}
	
	public static double getLastRecordedWeight(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", Context.MODE_PRIVATE);
		// Uses 180 when no weight has been saved.
		double weight = prefs.getFloat(LAST_WEIGHT, 180);
		// With English units the default 180 becomes 0.454 * 180 = 81.72. Under the "SI" default
		// the stored value is returned unchanged.
		if (WeightUtil.getUnits(context).equalsIgnoreCase("EN"))
		{
			// With english units selected, convert from lbs to kg:
			weight = LB_TO_KG_CONVERSION * weight;
		}
		return weight;
	}
	
	public static void setUnits(Context context, String units)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_UNITS, units);
		editor.commit();
	}
	
	public static String getUnits(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", Context.MODE_PRIVATE);
		// Defaults to "SI", not "EN", when unset.
		return prefs.getString(USER_UNITS, "SI");
	}

}
