/*
 * Signs the user in by one of three routes and hands each successful result to UserController. A
 * typed username and password are stored, with the password as an MD5 hash, and then checked
 * through API.get_useridAsync. The Facebook route starts when the LoginButton has fetched user
 * info and sends the session token to API.facebook_login. The Google+ route follows the PlusClient
 * lifecycle: it connects in onStart, disconnects in onStop, and on connection GoogleSignInTask
 * fetches an OAuth token off the main thread for API.gplus_login. When a social account has no
 * user yet, a signup screen opens, and onActivityResult sorts the returning screens by request
 * code, with the gplussigninscreen flag and mConnectionResult carrying Google+ state between
 * callbacks.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.WebViewFragment;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.talrito.CalorieCount.v2.Widgets.StatsWidgetProvider;
import com.talrito.CalorieCount.v2.Widgets.WaterlogWidgetProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;

import org.json.JSONException;

public class SignInActivity extends AbstractActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * Passed to UserController.handleLoginResponse and used for Log output.
	 */
	public String TAG = "SignInActivity";
	// Facebook login button
	private LoginButton mFBLoginButton;
	// GPlus client
	private PlusClient mPlusClient;
	/**
	 * Last failure reported by onConnectionFailed. It is null before any failure and after a
	 * successful resolution or a retry. The Google+ click handler uses it to decide whether it can
	 * start a resolution straight away.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Shown when the Google+ button is tapped before any failure is known. While it is showing,
	 * onConnectionFailed starts resolution on its own; onPostExecute dismisses it.
	 */
	private ProgressDialog mConnectionProgressDialog;
	// Activity Login Request Codes
	private int FACEBOOKSIGNUPACTIVITY = 0;
	/**
	 * These three codes, REQUEST_CODE_RESOLVE_ERR and REQUEST_AUTHORIZATION all differ, so
	 * onActivityResult can tell each returning screen apart; a result with any other code goes to
	 * the Facebook session.
	 */
	private int GPLUSSIGNUPACTIVITY = 1;
	private int SIGNUPACTIVITY = 2;
	// Action bar signup button constant
	private String SIGNUP = "SIGN UP";
	/**
	 * On RESULT_OK for this code, the stored failure is cleared and the client connects again.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	// User Login Details
	private EditText mTxtUserName;
	private EditText mTxtPassword;
	private Button mBtnSignIn;

	/**
	 * Used when fetching the Google token needs the user to grant access first.
	 */
	public static final int REQUEST_AUTHORIZATION = 10000;

	@Override
	protected String getAnalyticsName() {
		return "signin_activity";
	}

	/**
	 * Override the onCreateOptionsMenu menu to have a special layout for the
	 * signup action bar button
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item gets a custom action view, so the loop finds it again by its title, ignoring
		// case, and wires the button inside that view; it stops at the first match.
		menu.add(SIGNUP).setActionView(R.layout.button_signup).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(SIGNUP)) {
				menu.getItem(i).getActionView().findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent signupIntent = new Intent(getApplicationContext(), SignUpActivity.class);
						// If the signup screen returns RESULT_OK, onActivityResult finishes this
						// activity.
						startActivityForResult(signupIntent, SIGNUPACTIVITY);
					}
				});
				break;
			}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Call the base onCreate()
		super.onCreate(savedInstanceState);

		// Set the title to just "Sign-In"
		setTitle(R.string.signin_title);
		// Set the layout
		setContentView(R.layout.activity_signin_a);

		// Customize the sliding menu so the user can't use it (touch mode none)
		getSlidingMenu().setTouchModeAbove(2);

		//GOOGLE PLUS INITIALIZATION
		//Find the Google+ sign-in button.
		SignInButton btnGPlus = (SignInButton) findViewById(R.id.gPlusLogin);
		btnGPlus.setSize(SignInButton.SIZE_WIDE);

		// The client is only built here; connect is called in onStart and disconnect in onStop.
		mPlusClient = new PlusClient.Builder(this, this, this).setVisibleActivities("http://schemas.google.com/AddActivity",
				"http://schemas.google.com/BuyActivity").build();

		// Progress bar to be displayed if the connection failure is not resolved.
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");

		btnGPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If no failure is known yet, showing the dialog makes the next onConnectionFailed
				// start resolution; otherwise resolution starts now. If it cannot be sent, the
				// stored failure is dropped and a fresh connect is attempted.
				if (view.getId() == R.id.gPlusLogin && !mPlusClient.isConnected()) {
					if (mConnectionResult == null) {
						mConnectionProgressDialog.show();
					} else {
						try {
							mConnectionResult.startResolutionForResult(SignInActivity.this, REQUEST_CODE_RESOLVE_ERR);
						} catch (IntentSender.SendIntentException e) {
							// Try connecting again.
							mConnectionResult = null;
							mPlusClient.connect();
						}
					}
				}
			}
		});

		// check device capability for g-plus
		int isGPlusAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Only the button is hidden; the client is still built and connected in onStart.
		if (isGPlusAvailable != ConnectionResult.SUCCESS) {
			// hide g-plus button
			btnGPlus.setVisibility(View.INVISIBLE);

		}
		//FACEBOOK INITIALIZATION

		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper must exist before onResume, onPause and onDestroy forward to it. The callback
		// field is set at construction, so it is not null here.
		uiHelper.onCreate(savedInstanceState);
		mFBLoginButton = (LoginButton) findViewById(R.id.fblogin);
		mFBLoginButton.setReadPermissions(SocialNetworkUtil.FACEBOOK_EMAIL_BIRTHDATE_PERMISSIONS);

		// Runs once the button has fetched the user; the GraphUser argument is not used, and the
		// token comes from the active session.
		mFBLoginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {

				final Session session = Session.getActiveSession();
				//if there is a valid session
				if (session.isOpened()) {
					// Loading stops at the end of handleResponse, or in onPause if the user leaves
					// first.
					mLoadview.startLoading();
					API.facebook_login(session.getAccessToken(), new APIResponseHandler() {

						@Override
						public void handleResponse(APIResponse response) {
							// There are four outcomes. Error 1502 opens the Facebook signup
							// screen. Any other error shows the server message. A success carrying
							// both PWToken and username is stored and passed on. A success missing
							// either field shows the default auth error.
							if (response instanceof ErrorResponse) {
								// If the error is that you need to signup
								if (((ErrorResponse) response).containsError(1502)) {
									Intent signupIntent = new Intent(getApplicationContext(), FacebookSignUpActivity.class);
									// taking user token from session
									signupIntent.putExtra("access_token", session.getAccessToken());
									// birthdate flag for the signup screen
									if (((ErrorResponse) response).containsError(1503)) {
										signupIntent.putExtra("birthdate", true);
									} else {
										signupIntent.putExtra("birthdate", false);
									}
									// The suggested username is optional; a JSONException only
									// leaves this extra out.
									if (response.getJson().has("suggested_username")) {
										try {
											signupIntent.putExtra("suggested_username", response.getJson().getString("suggested_username"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// If this screen is cancelled, onActivityResult closes the
									// session and clears its token information.
									startActivityForResult(signupIntent, FACEBOOKSIGNUPACTIVITY);
								} else {
									ErrorResponse err = (ErrorResponse) response;
									UserController.handleInvalidCredentials(getApplicationContext(), err.getMessage());
								}
							} else {
								if (!JSONUtility.CheckIfJSONisEmpty(response.getJson(), "PWToken") && !JSONUtility.CheckIfJSONisEmpty(response.getJson(), "username")) {
									try {
										Toast.makeText(getApplicationContext(), R.string.signin_login_wait, Toast.LENGTH_LONG).show();
										// PWToken goes into the password slot, where the typed
										// sign-in stores an MD5 hash.
										UserController.StoreUserNameAndPassword(response.getJson().getString("username"), response.getJson().getString("PWToken"));
										UserController.handleLoginResponse(SignInActivity.this, response, TAG);
									} catch (JSONException e) {
										UserController.handleInvalidCredentials(getApplicationContext(), getResources().getString(R.string.error_auth_default));
									}
								} else {
									UserController.handleInvalidCredentials(getApplicationContext(), getResources().getString(R.string.error_auth_default));
								}
							}
							mLoadview.stopLoading();
						}

						@Override
						public AbstractCalorieCountActivity getActivity() {
							return SignInActivity.this;
						}

						@Override
						public Context getContext() {
							return getApplicationContext();
						}
					});
				}

			}
		});
		// Bind the UI
		PageBind();
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the user is logged-in already, then finish() this
		// activity right away.
		if (UserController.isLoggedIn())
			this.finish();
		//call widget to rerender
		Intent waterintent = new Intent(this, WaterlogWidgetProvider.class);
		// Both widget providers get ACTION_AUTH on every resume, whether or not anyone is logged
		// in.
		waterintent.setAction(WaterlogWidgetProvider.ACTION_AUTH);
		this.sendBroadcast(waterintent);

		Intent statintent = new Intent(this, StatsWidgetProvider.class);
		statintent.setAction(StatsWidgetProvider.ACTION_AUTH);
		this.sendBroadcast(statintent);

		uiHelper.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the indicator so it is not left running if a request is still pending when the
		// user leaves.
		mLoadview.stopLoading();
		uiHelper.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each connect leads to onConnected or onConnectionFailed, so these callbacks run again
		// every time the activity comes back to the front.
		mPlusClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Session.getActiveSession() != null) {
			// Only close is called here; token information is cleared only when Facebook signup is
			// cancelled.
			Session.getActiveSession().close();
		}
		uiHelper.onDestroy();
	}

	//INITIALIZE UI COMPONENTS
	/**
	 * Most Views on this screen
	 */
	private void PageBind() {
		mTxtUserName = (EditText) findViewById(R.id.txtUserName);
		// Fills in the stored username so a returning user only types the password.
		mTxtUserName.setText(UserController.GetUserName());
		mTxtPassword = (EditText) findViewById(R.id.txtPassword);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		findViewById(R.id.txtForgotPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				Fragment newFragment = WebViewFragment.newInstance(getApplicationContext(), getResources().getString(R.string.url_forgotPassword));
				// Added to the back stack, so Back removes the web view and shows the form again.
				ft.replace(R.id.fragmentHolder, newFragment).addToBackStack(null);
				ft.commit();
			}
		});

		// When the user taps the Sign-In Button
		// Login MyCalorieCount's Button
		mBtnSignIn = (Button) findViewById(R.id.btnSignIn);
		mBtnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Checks the connection before touching the fields, so nothing is stored while
				// offline.
				if (!Common.isOnline(getApplicationContext().getApplicationContext())) {
					// If offline, Toast an error message
					Toast.makeText(getApplicationContext(), R.string.error_loading_message, Toast.LENGTH_LONG).show();
				}

				// If online, proceed with the Sign-In operation.
				else {
					// Check for empty username and password
					if (!StringUtil.isEmptyOrNull(mTxtUserName.getText().toString()) && !StringUtil.isEmptyOrNull(mTxtPassword.getText().toString()))
					{
						mLoadview.startLoading();
						// Update the "current user"
						UserController.StoreUserNameAndPassword(mTxtUserName.getText().toString(), API.getMd5Hash(mTxtPassword.getText().toString()));
						// Attempt to retrieve the "_userid" using the given user-name and password
						API.get_useridAsync(new APIResponseHandler() {

							@Override
							public void handleResponse(APIResponse response) {
								// Every response, error or not, goes to handleLoginResponse.
								UserController.handleLoginResponse(SignInActivity.this, response, TAG);
								mLoadview.stopLoading();
							}

							@Override
							public AbstractCalorieCountActivity getActivity() {
								return SignInActivity.this;
							}

							@Override
							public Context getContext() {
								return getApplicationContext();
							}
						});//END API
					} else {

						// Display an error and STOP the Sign-In process since either
						// the Username OR the Password is missing
						Toast.makeText(getApplicationContext(), R.string.empty_user_password, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		});
	}

	// GOOGLE PLUS LOGIN MANAGEMENT
	/* Tries to resolve the connection error if the user is signing in, and keeps the result. */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Resolution starts only while the dialog shows, which means after a tap. The result is
		// kept either way, so a later tap can resolve it.
		if (mConnectionProgressDialog.isShowing()) {
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			}
		}
		mConnectionResult = result;
	}

	// a flag for google plus: starts the sign-in task only once per connection,
	// and is set again when the user has to go through the authorization screen.
	boolean gplussigninscreen = true;

	@Override
	public void onConnected(Bundle connectionHint) {
		// How the flag moves: it starts true, so the first connection in front clears it and runs
		// the task. A null token with no authorization screen sets it back to true in
		// onPostExecute. A recoverable exception sets it true in the background, so no error is
		// shown.
		if (isInFront && gplussigninscreen) {
			gplussigninscreen = false;
			new GoogleSignInTask().execute();
		}
	}

	private class GoogleSignInTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			String accessToken = null;
			Bundle appActivities = new Bundle();
			appActivities.putString("request_visible_actions", "http://schemas.google.com/AddActivity http://schemas.google.com/BuyActivity");
			try {
				// The client may have disconnected, for example in onStop, between onConnected and
				// this task running.
				if (!mPlusClient.isConnected()) {
					// onPostExecute reports it on the main thread
					return null;
				}
				// getToken blocks on the network, so it runs here off the main thread, using the
				// connected account and the plus.login and userinfo scopes.
				accessToken = GoogleAuthUtil.getToken(SignInActivity.this, mPlusClient.getAccountName(), "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile");
			} catch (UserRecoverableAuthException e) {
				// Set back to true so the next connection after the user answers the screen starts
				// a new try; a RESULT_OK for REQUEST_AUTHORIZATION itself only shows a toast.
				gplussigninscreen = true;
				// Let the user authorize the app
				startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GoogleAuthException e) {
				e.printStackTrace();
			}
			// Null if the client was not connected or any of the three exceptions was caught.
			return accessToken;
		}

		@Override
		protected void onPostExecute(final String token) {
			mConnectionProgressDialog.dismiss();
			// The flag tells the two null cases apart: it is true only after an authorization
			// screen was started, and then no error toast is shown.
			if (token == null && !gplussigninscreen) {
				// no token and no authorization screen: say so, and let the next connection try again
				gplussigninscreen = true;
				Toast.makeText(SignInActivity.this, R.string.error_general_message, Toast.LENGTH_LONG).show();
			}
			if (token != null) {
				// Same outcomes as the Facebook handler. The signup branch also needs a connected
				// client, because the account name is sent as the email.
				API.gplus_login(token, new APIResponseHandler() {
					@Override
					public void handleResponse(APIResponse response) {

						if (response instanceof ErrorResponse) {
							// If the error is that you need to signup
							if (((ErrorResponse) response).containsError(1502)) {
								if (!mPlusClient.isConnected()) {
									Toast.makeText(SignInActivity.this, R.string.error_general_message, Toast.LENGTH_LONG).show();
								} else {
									Intent signupIntent = new Intent(getApplicationContext(), GPlusSignUpActivity.class);
									// taking user token
									signupIntent.putExtra("access_token", token);
									//gets user email
									signupIntent.putExtra("email", mPlusClient.getAccountName());
									// birthdate flag for the signup screen
									if (((ErrorResponse) response).containsError(1503)) {
										signupIntent.putExtra("birthdate", true);
									} else {
										signupIntent.putExtra("birthdate", false);
									}
									if (response.getJson().has("suggested_username")) {
										try {
											signupIntent.putExtra("suggested_username", response.getJson().getString("suggested_username"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// On cancel, onActivityResult clears the default account and
									// reconnects the client.
									startActivityForResult(signupIntent, GPLUSSIGNUPACTIVITY);
								}
							} else {
								ErrorResponse err = (ErrorResponse) response;
								UserController.handleInvalidCredentials(getApplicationContext(), err.getMessage());
							}
						} else {
							if (!JSONUtility.CheckIfJSONisEmpty(response.getJson(), "PWToken") && !JSONUtility.CheckIfJSONisEmpty(response.getJson(), "username")) {
								try {
									Toast.makeText(getApplicationContext(), R.string.signin_login_wait, Toast.LENGTH_LONG).show();
									UserController.StoreUserNameAndPassword(response.getJson().getString("username"), response.getJson().getString("PWToken"));
									UserController.handleLoginResponse(SignInActivity.this, response, TAG);
								} catch (JSONException e) {
									UserController.handleInvalidCredentials(getApplicationContext(), getResources().getString(R.string.error_auth_default));
								}
							} else {
								UserController.handleInvalidCredentials(getApplicationContext(), getResources().getString(R.string.error_auth_default));
							}
						}
					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						return SignInActivity.this;
					}

					@Override
					public Context getContext() {
						return getApplicationContext();
					}
				});
			}
		}
	}

	@Override
	public void onDisconnected() {

		// Disconnects are only logged; reconnection happens in onStart or after a resolution.
		Log.d(TAG, "disconnected");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each known request code is checked together with its result code, so a pair with no
		// match, such as signup cancelled, falls to the Facebook session at the end.
		if (requestCode == SIGNUPACTIVITY) {
			// User has signed-up, return to the main activity
			if (resultCode == RESULT_OK)
				finish(); // Activity Mode
		} else if (requestCode == FACEBOOKSIGNUPACTIVITY && resultCode == RESULT_CANCELED) {
			final Session session = Session.getActiveSession();
			if (session != null) {
				session.closeAndClearTokenInformation();
			}
		} else if (requestCode == GPLUSSIGNUPACTIVITY && resultCode == RESULT_CANCELED) {
			// Clearing the default account before reconnecting means the next connection does not
			// reuse the same account.
			if (mPlusClient.isConnected()) {
				mPlusClient.clearDefaultAccount();
				mPlusClient.disconnect();
				mPlusClient.connect();
			}
		} else if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			// The failure is now resolved, so the stored result is dropped before connecting
			// again.
			mConnectionResult = null;
			mPlusClient.connect();
		} else if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
			Toast.makeText(this, "Google+, got it", Toast.LENGTH_LONG).show();
		} else {
			// Any other result goes to the active Facebook session, so Facebook login results
			// reach it through here.
			final Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	// FACEBOOK METHODS
	private UiLifecycleHelper uiHelper;
	/**
	 * Created at construction and given to UiLifecycleHelper in onCreate, which reports each
	 * session state change through it.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/*
	 * Stores the Facebook access token when the session is opened or its token is updated
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only opened states with a non-empty token are stored; closing and other states change
		// nothing.
		if (state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED) {
			if (session != null && !StringUtil.isEmptyOrNull(session.getAccessToken())) {
				SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());
			}
		}
	}

}
