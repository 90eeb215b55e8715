package com.talrito.CalorieCount.v2.Utilities;

import java.util.Calendar;

public class DateUtil {

	/**
	 * Local midnight of the given day; month is zero-based, as DatePicker delivers it.
	 */
	public static Calendar getCalendarFromDate(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month, day);
		return date;
	}
}
