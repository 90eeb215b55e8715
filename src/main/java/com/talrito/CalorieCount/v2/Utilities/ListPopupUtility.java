/*
 * Reads Android array resources, most often as parallel lists in which the same index pairs an
 * entry in one array with an entry in another. Lookups that find nothing fall back to an empty
 * string or 0.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.content.res.Resources;

public class ListPopupUtility {

	/**
	 * A negative value returns an empty string; otherwise value is used directly as the index and
	 * must be below the array length.
	 */
	public static String getValueFromResource(int value, int resourceID, Resources res)
	{
		String ret = "";
		
		if (value >= 0)
		{
			String[] array = res.getStringArray(resourceID);
			ret = array[value];
		}
		
		return ret;
	}
	
	/**
	 * Returns listvalue itself when it occurs in the array and 0 otherwise; the scan has no break,
	 * so the last match is the one taken.
	 */
	public static int getIntValueFromData(int listID, int listvalue, Resources res)
	{
		int ret = 0;
		
		int[] array = res.getIntArray(listID);
		
		int spinnerPosition = -1;
		for (int i = 0; i < array.length; i++) 
		{
			if (array[i] == listvalue) 
			{
				spinnerPosition = i;
			}
		}
		
		if (spinnerPosition >= 0) {
			ret = array[spinnerPosition];
		}
		
		return ret;
	}
	
	/**
	 * The first match wins: with ints {10, 20, 30} and strings {"Low", "Mid", "High"}, value 20
	 * gives "Mid".
	 */
	public static String getStringValueFromIntData(int listID1, int listID2, int value, Resources res)
	{
		String ret = "";
		
		int[] list1 = res.getIntArray(listID1);
		String[] list2 = res.getStringArray(listID2); 
		
		int spinnerPosition = -1;
		for (int i = 0; i < list1.length; i++) 
		{
			if (list1[i] == value) 
			{
				spinnerPosition = i;
				break;
			}
		}
		
		if (spinnerPosition >= 0) {
			ret = list2[spinnerPosition];
		}
		
		return ret;
	}
	
	/**
	 * A blank value returns an empty string; matching trims both sides and ignores case, and the
	 * first match wins.
	 */
	public static String getStringValueFromData(int listID1, int listID2, String value, Resources res)
	{
		String ret = "";
		
		String[] list1 = res.getStringArray(listID1);
		String[] list2 = res.getStringArray(listID2);
		
		if (!StringUtil.isEmptyOrNull(value))
		{
			int spinnerPosition = -1;
			for (int i = 0; i < list1.length; i++) 
			{
				if (list1[i].trim().equalsIgnoreCase(value.trim())) 
				{
					spinnerPosition = i;
					break;
				}
			}
			
			if (spinnerPosition >= 0) {
				ret = list2[spinnerPosition];
			}
		}
		
		return ret;
	}
	
	/**
	 * Uses the same matching, but searches listID2 and returns the listID1 entry at that index.
	 */
	public static String getStringKeyFromData(int listID1, int listID2, String value, Resources res)
	{
		String ret = "";
		
		String[] list1 = res.getStringArray(listID1);
		String[] list2 = res.getStringArray(listID2);
		
		if (!StringUtil.isEmptyOrNull(value))
		{
			int spinnerPosition = -1;
			for (int i = 0; i < list2.length; i++) 
			{
				if (list2[i].trim().equalsIgnoreCase(value.trim())) 
				{
					spinnerPosition = i;
					break;
				}
			}
			
			if (spinnerPosition >= 0) {
				ret = list1[spinnerPosition];
			}
		}
		
		return ret;
	}
}
