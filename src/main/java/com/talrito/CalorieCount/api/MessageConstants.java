/*
 * Holds fixed user-facing text for network alerts, error notices and progress labels as constants,
 * so callers share the same wording.
 */
package com.talrito.CalorieCount.api;

public class MessageConstants {
	/**
	 * Full alert text for operations that cannot run offline, longer than the short notices that
	 * follow.
	 */
	public static final String ALERT_NO_NETWORK = "There doesn't appear to be an active network connection, so this operation isn't available. Please try again when you have an active network connection.";
	public static final String ERRORMESSAGE_NO_NETWORK_LOAD_DB = "No network connection, loading local data.";
	public static final String ERRORMESSAGE_SOMETHING_WENT_WRONG = "Something went wrong, please try again later.";
	public static final String ERRORMESSAGE_NO_NETWORK = "No network connection, please try again later.";
	public static final String LOADING_MEALS = "Loading your Meals...";
	public static final String LOADING = "Loading";
	public static final String NETWORK_ERROR = "Network Error";
	public static final String SEARCHING = "Searching";
	public static final String SEARCHING_UPC = "Searching for matching foods...";
}
