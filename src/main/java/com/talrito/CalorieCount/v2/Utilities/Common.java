/*
 * Small app-wide helpers: a connectivity check, the birthdate pickers start from, and access to
 * the application's database helper.
 */
package com.talrito.CalorieCount.v2.Utilities;

import java.util.Calendar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.db.DatabaseHelper;

public class Common {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null with no network, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The date a birthdate picker opens on: 30 years before today.
	 */
	public static Calendar getDefaultBirthdate() {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -30);
		return date;
	}

	/**
	 * Unlike the others, this is an instance method and needs a Common object.
	 */
	public DatabaseHelper getDatabaseHelper() {
		return CalorieCountApplication.getDatabaseHelper();
	}
}
