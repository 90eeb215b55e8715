package android.util;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's conversions between values and the text it shows, stores and sends. Dates travel as
 * yyyy-MM-dd (the server's form), times of posts as yyyy-MM-dd HH:mm:ss. Unreadable numbers give
 * 0, unreadable dates null.
 */
public class ConversionUtil
{
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The water log counts 8 oz glasses of 240 ml.
	 */
	private static final int MILLILITERS_PER_GLASS = 240;

	public static String toString(int value)
	{
		return Integer.toString(value);
	}

	/**
	 * Up to two decimals, with a point whatever the locale: 150.0 gives "150", 70.25 "70.25".
	 */
	public static String toString(Double value)
	{
		return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(value);
	}

	public static String toString(float value)
	{
		return toString(Double.valueOf(value));
	}

	/**
	 * Null gives "", so an unset date shows as an empty field.
	 */
	public static String toString(Date date)
	{
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Unlike optString, a JSON null gives the fallback, not "null".
	 */
	public static String toString(JSONObject json, String key, String fallback)
	{
		return json.isNull(key) ? fallback : json.optString(key, fallback);
	}

	public static int parseInt(Object value)
	{
		return (int) parseDouble(value);
	}

	public static int parseInt(EditText text)
	{
		return parseInt(text.getText().toString());
	}

	/**
	 * Takes a number or its text (a JSON value, a view's tag, a field's text).
	 */
	public static double parseDouble(Object value)
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double parseDouble(EditText text)
	{
		return parseDouble(text.getText().toString());
	}

	public static Date parseDate(Object value)
	{
		return parse(String.valueOf(value), DATE_FORMAT);
	}

	public static Date parseLongDate(String value)
	{
		return parse(value, LONG_DATE_FORMAT);
	}

	private static Date parse(String value, String format)
	{
		try {
			return new SimpleDateFormat(format, Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * E.g. "5 minutes ago"; "" for no date.
	 */
	public static String timeAgo(Date date)
	{
		return date == null ? "" : DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
	}

	/**
	 * Cuts text longer than max characters and appends more.
	 */
	public static String ellipsize(String text, int max, String more)
	{
		return text.length() <= max ? text : text.substring(0, max) + more;
	}

	public static String join(String[] values, String separator)
	{
		return TextUtils.join(separator, values);
	}

	public static int toMillileter(int glasses)
	{
		return glasses * MILLILITERS_PER_GLASS;
	}

	/**
	 * Whole glasses, rounded: 600 ml gives 3.
	 */
	public static int fromMillileters(float milliliters)
	{
		return Math.round(milliliters / MILLILITERS_PER_GLASS);
	}

	/**
	 * Milliseconds from now until the clock next shows hour:00, today or else tomorrow.
	 */
	public static long milliUntil(int hour)
	{
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (!next.after(now))
			next.add(Calendar.DATE, 1);
		return next.getTimeInMillis() - now.getTimeInMillis();
	}
}
