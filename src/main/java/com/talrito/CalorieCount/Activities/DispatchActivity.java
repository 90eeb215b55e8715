/*
 * A lightweight entry screen that decides which activity starts first. On resume, if the
 * application is not yet initialized, it shows a non-cancelable progress dialog and runs init on
 * an AsyncTask. When init finishes, or at once if it already has, andDone sends the user to
 * sign-in or to their chosen home activity and finishes. The static me field lets the static
 * InitTask reach the current instance.
 */
package com.talrito.CalorieCount.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;

/**
 * Generic intent dispatcher for the calorie count application, designed as a 
 * lightweight entry point that decides which activity to kick off based on
 * current user information.
 */
public class DispatchActivity extends Activity {

	protected ProgressDialog progressDialog = null;
	/**
	 * Set in onCreate to the latest instance so InitTask can call back into it after init
	 * completes.
	 */
	protected static DispatchActivity me;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dispatch);
		me = this;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!CalorieCountApplication.isInitialized()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Initializing");
			progressDialog.setMessage("Initializing Calorie Count Application");
			progressDialog.show();
			// The arguments are ignored by doInBackground.
			new InitTask().execute(new Void[] {null, null, null});
		} else {
			andDone();
		}
	}
	
	public void andDone() {
		if (!isLoggedIn()) {
			Intent intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
		}
		else {
			Intent intent = new Intent(this, CalCampSettingsActivity.getUserClassOption());
			startActivity(intent);
		}
		// Finishing removes the dispatcher from the back stack in both branches.
		finish();
	}
	
	/**
	 * Logged in means the stored user id is anything other than the sentinel string that also
	 * serves as the read default, so a missing id counts as logged out.
	 */
	public static Boolean isLoggedIn() {
		return !"com.talrito.caloriecount.android.api.emptyvalue".equals(CalorieCountApplication.getInstance().getCredentialPreferences().
				getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue"));
	}
	
	public static final class InitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			CalorieCountApplication.getInstance().init();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			DispatchActivity activity = me;
			// Skips dialog and routing if the activity is gone or finishing by the time init
			// returns.
			if (activity == null || activity.isFinishing()) return;
			if (activity.progressDialog != null) activity.progressDialog.cancel();
			activity.andDone();
		}
	}
}
