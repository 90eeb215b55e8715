/*
 * Completes a sign-up begun with a gplus access token: the launching intent must carry
 * "access_token" and "email" and may carry a suggested username. The user enters a username,
 * checked with API.check_username when the field loses focus, and a birthdate from a date picker;
 * the sign-up button sends token, email, username and birthdate to API.gplus_login.
 * UserIdResponseHandler then stores the returned username and PWToken and passes the response to
 * UserController, while error responses go to its invalid-credentials handling. Missing extras, or
 * the action-bar home item, end the activity with RESULT_CANCELED.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.DatePickerDialogFragment;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.DateUtil;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class GPlusSignUpActivity extends AbstractActivity {

	private EditText mTxtUserName, mTxtBirthdate;
	private String email;
	private Button mBtnSignUp;
	public String TAG = "GPlusSignUpActivity";

	@Override
	protected String getAnalyticsName() {
		return "gplus_signup_activity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.signup_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_facebook_signup);
		
    	getSlidingMenu().setTouchModeAbove(2);
			
		PageBind();

	}

	@Override
	public void onResume() {
		super.onResume();

		// already logged in, nothing left to sign up
		if (UserController.isLoggedIn())
			this.finish();
	}

	/**
	 * Binds the views and their listeners; the extras bundle is held in a final local because the
	 * sign-up click reads the token and email from it later.
	 */
	private void PageBind() {
		final Bundle data = getIntent().getExtras();

		mTxtUserName = (EditText) findViewById(R.id.txtUserName);
		mTxtBirthdate = (EditText) findViewById(R.id.txtBirthdate);
		mBtnSignUp = (Button) findViewById(R.id.btnSignUp);

		// if we receive an access_token and an email address, then continue
		// signing up
		if (!data.containsKey("access_token")
				|| !data.containsKey("email")) {
			setResult(RESULT_CANCELED);
			this.finish();
		}

		// Tapping the birthdate field opens a date picker preset to Common.getDefaultBirthdate();
		// the chosen day becomes a Calendar and is written back as text through ConversionUtil,
		// and that text is what gets sent at sign-up.
		mTxtBirthdate.setVisibility(View.VISIBLE);
		mTxtBirthdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialogFragment picker = DatePickerDialogFragment
						.newInstance(GPlusSignUpActivity.this, Common.getDefaultBirthdate());
				DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar c = DateUtil.getCalendarFromDate(year, month, day);
						mTxtBirthdate.setText(ConversionUtil.toString(c.getTime()));
					}
				};
				picker.setOnDateSetListener(datelistener);
				picker.show(getSupportFragmentManager(), "fragment_date_picker");
			}
		});
		// The availability check is attached only when a suggested username was passed in; without
		// it the field is never checked before sign-up.
		if (data.containsKey("suggested_username")) {
			mTxtUserName.setText(data.getString("suggested_username"));
			mTxtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Checks only when focus leaves a non-empty field and the device is online;
					// offline, a toast is shown and nothing is sent.
					if(!hasFocus && mTxtUserName.getText().toString().length() > 0) {
						if (!Common.isOnline(getApplicationContext()
								.getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									R.string.error_loading_message, Toast.LENGTH_LONG)
									.show();
						} else {
							// check the username
							API.check_username(mTxtUserName
									.getText()
									.toString(), new APIResponseHandler() {
								
								@Override
								public void handleResponse(APIResponse response) {
									if (response instanceof ErrorResponse) {
										try {
											// A dialog appears only for an error response that
											// contains code 2121 and a non-empty suggestions
											// array; any other error shows nothing.
											if (((ErrorResponse) response).containsError(2121)
													&& !JSONUtility.CheckIfJSONArrayisEmpty(response.getJson(), "suggestions")) {
												AlertDialog.Builder builder = new AlertDialog.Builder(GPlusSignUpActivity.this);
		
												builder.setTitle(GPlusSignUpActivity.this.getResources().getString(R.string.username_unavailable));
												builder.setIcon(android.R.drawable.ic_dialog_alert);
												
												// add try-another-username button
												builder.setPositiveButton(R.string.username_tryagain, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Clearing and refocusing the field means the next
														// loss of focus runs the availability check again.
														mTxtUserName.setText("");
														mTxtUserName.requestFocus();
														
														dialog.dismiss();
													}
												});
		
												// add stuff to go into array of suggestions
												final ArrayList<String> suggestions = JSONUtility.JSONArrayToListArray(response.getJson().getJSONArray("suggestions"));
												// Each suggestion becomes a list item; the clicked
												// position indexes back into the same list to fill
												// the username field.
												builder.setItems(suggestions.toArray(new CharSequence[suggestions.size()]), new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int position) {
														mTxtUserName.setText(suggestions.get(position));
														
														dialog.dismiss();
													}
												});
		
												// The response can arrive after the activity has
												// started finishing; the dialog is not shown then.
												if (!GPlusSignUpActivity.this.isFinishing()) {
													Dialog dialog = builder.create();
													dialog.show();
												}
											}
										} catch (JSONException e) {
											// we didn't contain suggestions, so there was no list to work with
										}
									} else {
										// Any response that is not an ErrorResponse ends here and
										// is only logged.
										Log.w("apiError", "trying to get the user's signup date, but did not get a known response");
									}
									
								}
								
								@Override
								public AbstractCalorieCountActivity getActivity() {
									return GPlusSignUpActivity.this;
								}
								
								@Override
								public Context getContext() {
									return GPlusSignUpActivity.this.getApplicationContext();
								}
							});
						}
					}
				}
			});
			
		}

		mBtnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sign-up needs a connection. The username is stored with an empty password before
				// the request, and on success the handler replaces it with the server's username
				// and PWToken.
				if (!Common.isOnline(getApplicationContext()
						.getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							R.string.error_loading_message, Toast.LENGTH_LONG)
							.show();
				} else {
					mLoadview.startLoading();

					UserController.StoreUserNameAndPassword(
							mTxtUserName.getText().toString(),
							StringUtil.empty());

					API.gplus_login(data.getString("access_token"), // access token
							data.getString("email"), // email
 							mTxtUserName.getText().toString(), // username
							mTxtBirthdate.getText().toString(), // birthdate
							new UserIdResponseHandler());
				}
			}

		});

	}

	/**
	 * Receives the gplus_login result. The loading view is stopped only when isInFront is set. An
	 * error response goes to UserController.handleInvalidCredentials with its message; a success
	 * stores the returned credentials and then lets UserController.handleLoginResponse complete
	 * the login. If either field is missing from the JSON, the exception is printed and no login
	 * handling follows.
	 */
	public class UserIdResponseHandler implements APIResponseHandler {

		@Override
		public void handleResponse(APIResponse response) {

			if (isInFront)
				mLoadview.stopLoading();

			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				UserController.handleInvalidCredentials(
						getApplicationContext(), err.getMessage());
			} else {
				try {
					UserController.StoreUserNameAndPassword(response.getJson()
							.getString("username"), response.getJson()
							.getString("PWToken"));

					UserController.handleLoginResponse(
							GPlusSignUpActivity.this, response, TAG);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return GPlusSignUpActivity.this;
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

	}

	/**
	 * The action-bar home item cancels sign-up and finishes with RESULT_CANCELED; other items go
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			retval = true;
		} else {
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	};
}
