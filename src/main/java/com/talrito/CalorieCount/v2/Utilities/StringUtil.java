/*
 * String helpers that treat null as empty, plus a shared date display format.
 */
package com.talrito.CalorieCount.v2.Utilities;

import java.text.SimpleDateFormat;

import android.widget.EditText;

public class StringUtil {

	/**
	 * Weekday, short month and day of month, in the default locale.
	 */
	public static SimpleDateFormat CurrentSelectedDateDisplayFormat = new SimpleDateFormat("E MMM d");

	public static String empty() {
		return "";
	}

	public static boolean isEmptyOrNull(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmptyOrNull(EditText field) {
		// A null field counts as empty.
		return field == null || isEmptyOrNull(field.getText().toString());
	}
}
