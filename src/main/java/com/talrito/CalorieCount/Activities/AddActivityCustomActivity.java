/*
 * Takes a manually entered activity and sends it to be logged on the date selected in the header.
 * The mode extra picks either a calories-only layout, which logs a fixed 60-minute entry named
 * after its calorie count, or a full form with description, duration and calories.
 * onClickAddCustomButton checks the fields in order and stops at the first failure with a message
 * dialog, then sends a LogActivityAddRequest. Its reply reaches the inner handler, which moves to
 * the activity log on success or when offline.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.LogActivityAddResponse;
import com.talrito.CalorieCount.request.LogActivityAddRequest;

public class AddActivityCustomActivity extends AbstractCalorieCountLegacyActivity  {

	/**
	 * Ids of the three message dialogs, each naming the missing field.
	 */
	private static final int DIALOG_CALORIES_REQUIRED= 1;
	private static final int DIALOG_DESCRIPTION_REQUIRED = 2;
	private static final int DIALOG_DURATION_REQUIRED = 3;
	private static String TAG = "AddActivityCustomActivity";
	/**
	 * Extra key for the mode; when it is absent, the full custom form is used.
	 */
	public static String ADD_CUSTOM_ACTIVITY_MODE = "addCustomActivityMode";
	public static int ADD_CUSTOM_ACTIVITY_MODE_CALORIES = 1;
	public static int ADD_CUSTOM_ACTIVITY_MODE_CUSTOM = 2;

	private EditText caloriesEditText = null;
	private EditText descriptionEditText = null;
	private EditText durationEditText = null;
	private AddActivityResponseHandler addActivityHandler = null; 
	private int customMode = 0;

	@Override
	protected String getAnalyticsName() {
		return "add_custom_activity";
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		try {
			customMode = this.getIntent().getIntExtra(ADD_CUSTOM_ACTIVITY_MODE, ADD_CUSTOM_ACTIVITY_MODE_CUSTOM);
		} catch (Exception e) { }
		
		// Any value other than CUSTOM gets the calories-only layout.
		if (customMode == ADD_CUSTOM_ACTIVITY_MODE_CUSTOM) {
			setContentView(R.layout.activity_add_custom);
		} else {
			setContentView(R.layout.activity_add_just_calories);
		}

		// Fields missing from the chosen layout come back null; the calories field is used in both
		// modes, among other things to hide the keyboard.
		this.caloriesEditText = (EditText) findViewById(R.id.addActivityCustom_calories);
		this.descriptionEditText = (EditText) findViewById(R.id.addActivityCustom_description);
		this.durationEditText = (EditText) findViewById(R.id.addActivityCustom_duration);
		this.addActivityHandler = new AddActivityResponseHandler(this);
		
		navcontroller.initialize();
		navcontroller.addDates();
	}
	
	public void onResume() {
		super.onResume();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}

	public void onClickAddCustomButton(View v) {
		int duration = 0;
		int numCalories = 0;
		String description = "";

		// Calories-only mode: input "250" logs 250 calories over 60 minutes as "250 Calories
		// Burned"; zero, negative or non-numeric input shows the calories dialog.
		if (customMode == ADD_CUSTOM_ACTIVITY_MODE_CALORIES) {
			try {
				numCalories = Integer.parseInt(caloriesEditText.getText().toString());
				if (numCalories <= 0) {
					showDialog(DIALOG_CALORIES_REQUIRED);
					return;
				}
			} catch (Exception e) {
				showDialog(DIALOG_CALORIES_REQUIRED);
				return;
			}
			duration = 60;
			description = numCalories + " Calories Burned";
		} else {
			// Full form: description, then duration, then calories are checked, and each failure
			// returns at once, so only one dialog appears.
			description = descriptionEditText.getText().toString();
			if ((description == null) || description.trim().equals("")) {
				showDialog(DIALOG_DESCRIPTION_REQUIRED);
				return;
			}

			try {
				duration = Integer.parseInt(this.durationEditText.getText().toString());
				if (duration <= 0) {
					showDialog(DIALOG_DURATION_REQUIRED);
					return;
				}
			} catch (Exception e) {
				showDialog(DIALOG_DURATION_REQUIRED);
				return;
			}

			try {
				numCalories = Integer.parseInt(caloriesEditText.getText().toString());
				if (numCalories <= 0) {
					showDialog(DIALOG_CALORIES_REQUIRED);
					return;
				}
			} catch (Exception e) {
				showDialog(DIALOG_CALORIES_REQUIRED);
				return;
			}
		}

		// The keyboard is hidden only after every check passes.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(caloriesEditText.getWindowToken(), 0);

		// The request uses the date currently selected in the header, which the buttons below can
		// change.
		LogActivityAddRequest request = new LogActivityAddRequest(getCurrentSelectedDate(), duration, this.addActivityHandler);
		request.setCalories(numCalories);
		request.setDescription(description);
		request.send();
	}

	public void onClickCancelButton(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(caloriesEditText.getWindowToken(), 0);
		finish();
	}
	
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}
	
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}

	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		Dialog retval = null;

		switch(id) {
		case DIALOG_CALORIES_REQUIRED:
			builder.setMessage("Please enter a value for Calories").setPositiveButton("Close", null);
			retval = builder.create();
			break;
		case DIALOG_DESCRIPTION_REQUIRED:
			builder.setMessage("Please enter a value for Description").setPositiveButton("Close", null);
			retval = builder.create();
			break;
		case DIALOG_DURATION_REQUIRED:
			builder.setMessage("Please enter a value for Duration").setPositiveButton("Close", null);
			retval = builder.create();
			break;
		}
		if (retval == null) {
			retval = super.onCreateDialog(id);
		}
		return retval;
	}

	/**
	 * Opens the activity log; the second argument to navigate is true here and in the search
	 * screen's tag logging.
	 */
	public void loadActivityLog() {
		Intent i = new Intent(this, ActivityLogActivity.class);
		navcontroller.navigate(i, true);
	}
	
	private class AddActivityResponseHandler implements APIResponseHandler {
		private AbstractCalorieCountActivity activity = null;

		public AddActivityResponseHandler(AbstractCalorieCountActivity hostActivity) {
			this.activity = hostActivity;
		}

		/**
		 * A successful add and an offline reply both go to the log. Errors that need login or
		 * report a network problem are handled; any other error leaves the form open.
		 */
		public void handleResponse(APIResponse response) {
			if (response instanceof LogActivityAddResponse) {
				loadActivityLog();
			} else if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse)response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else if (response instanceof API.OfflineResponse) {
				loadActivityLog();
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return this.activity;
		}

		public Context getContext() {
			return activity.getApplicationContext();
		}
	}

}
