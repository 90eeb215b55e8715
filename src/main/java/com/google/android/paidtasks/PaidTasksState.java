/*
 * Keeps one JSON string per publisher id in private shared preferences named after that id, under
 * the key "state". The constructor parses the stored text once, and text that will not parse is
 * replaced by an empty object. The typed getters read only that parsed copy. saveJSONState writes
 * raw text straight to storage, so the getters see that text only after a new instance parses it.
 */
package com.google.android.paidtasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidTasksState {
	private static final String JSON_AGE = "age";
	
	private static final String JSON_GENDER = "gender";
	
	private static final String JSON_COMPLETED = "completed";

	private static final String JSON_OPTEDOUT = "optedout";

	private static final String JSON_COST = "cost";

	private SharedPreferences mPrefs;

	private JSONObject mJSON;

	private int pubId;

	public PaidTasksState(Context ctxt, int pubId) {
		this.pubId = pubId;
		mPrefs = ctxt.getSharedPreferences("PaidTasks-" + pubId,
				Context.MODE_PRIVATE);
		try {
			mJSON = new JSONObject(getJSONState());
		} catch (JSONException e) {
			// Storage and the in-memory object both become "{}", so the getters return their
			// defaults instead of failing.
			resetSavedState();
		}
	}

	public Intent makeIntent(Context packageContext, Intent buyIntent,
			boolean debug) {
		return PaidTasksActivity.makeIntent(packageContext, pubId, buyIntent, debug);
	}

	public void resetSavedState() {
		// Replace the stored state with an empty one
		saveJSONState("{}");
		mJSON = new JSONObject();		
	}

	/* JSON friendly getter/setter. */
	public String getJSONState() {
		return mPrefs.getString("state", "{}");
	}

	public void saveJSONState(String value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("state", value);
		editor.commit();
	}

	public void setCostInCents(int cents) {
		try {
			mJSON.put(JSON_COST, cents);
			saveJSONState(mJSON.toString());
		} catch (JSONException e) {
			// Ignored
		}
	}

	public boolean isDisabled() {
		return mJSON.optBoolean(JSON_OPTEDOUT);
	}

	public int getCentsPaid() {
		// Five cents per completed task: a stored "completed" of 3 gives 15, and a missing value
		// counts as 0.
		return mJSON.optInt(JSON_COMPLETED) * 5;
	}

	public String getAge() {
		// optString gives an empty string when the key is missing; getUrl-style callers check for
		// that before using it.
		return mJSON.optString(JSON_AGE);
	}
	public String getGender() {
		return mJSON.optString(JSON_GENDER);
	}
}
