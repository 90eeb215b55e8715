package com.talrito.CalorieCount.api;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Records page views, events and crashes: each goes to the log and into a queue that dispatch()
 * moves into a small preferences record (the last MAX_RECORDED entries). No network is used.
 */
public class Analytics {
	private static final String TAG = "analytics";
	private static final String PREFS = "com.talrito.caloriecount.android.analytics";
	private static final String KEY_EVENTS = "events";
	private static final String KEY_CRASH = "crash";
	private static final int MAX_RECORDED = 100;

	private SharedPreferences prefs;
	private ArrayList<String> queue = new ArrayList<String>();
	private String crash;
	private int sessions = 0;

	public Analytics(Context context) {
		prefs = context.getSharedPreferences(PREFS, 0);
	}

	/** Starts and stops nest; the record notes where the outermost pair begins and ends. */
	public synchronized void start() {
		if (sessions++ == 0) {
			record("session start");
		}
	}

	public synchronized void stop() {
		if (sessions > 0 && --sessions == 0) {
			record("session end");
		}
	}

	public void log(String page) {
		record("page " + page);
	}

	public void logEvent(String category, String action, String label, int value) {
		record("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void logEvent(String method, ErrorResponse error) {
		record("error " + method + " " + error);
	}

	public void logEvent(Throwable throwable) {
		String trace = Log.getStackTraceString(throwable);
		synchronized (this) {
			crash = trace;
		}
		record("exception " + throwable);
	}

	/** Moves the queued entries (and a crash) into the preferences record before returning. */
	public synchronized void dispatch() {
		if (queue.isEmpty() && crash == null) {
			return;
		}
		StringBuilder events = new StringBuilder(prefs.getString(KEY_EVENTS, ""));
		for (String entry : queue) {
			events.append(entry.replace('\n', ' ')).append('\n');
		}
		queue.clear();
		String[] lines = events.toString().split("\n");
		StringBuilder kept = new StringBuilder();
		for (int i = Math.max(0, lines.length - MAX_RECORDED); i < lines.length; i++) {
			if (lines[i].length() > 0) {
				kept.append(lines[i]).append('\n');
			}
		}
		SharedPreferences.Editor editor = prefs.edit().putString(KEY_EVENTS, kept.toString());
		if (crash != null) {
			editor.putString(KEY_CRASH, crash);
			crash = null;
		}
		editor.commit();
	}

	public void sendNow() {
		dispatch();
	}

	/** Reports a crash that an earlier run recorded, once. */
	public void checkForCrashes(Activity activity) {
		String trace = prefs.getString(KEY_CRASH, null);
		if (trace != null) {
			Log.w(TAG, "crash recorded in an earlier run (" + activity.getClass().getSimpleName() + "):\n" + trace);
			prefs.edit().remove(KEY_CRASH).commit();
		}
	}

	private synchronized void record(String entry) {
		Log.i(TAG, entry);
		queue.add(entry);
	}
}
