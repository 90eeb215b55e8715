/*
 * Parses an Integer, returning null rather than throwing for text that is null or unparsable.
 */
package com.talrito.CalorieCount.v2.Utilities;

public class IntUtil {
	
	public static Integer tryParse(String text) {
	  try {
	    return Integer.valueOf(text);
	  } catch (NumberFormatException e) {
	    return null;
	  }
	}

}
