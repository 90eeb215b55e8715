/*
 * Shows a preference screen whose items are wired in onCreate to actions: a feedback email, in-app
 * web pages, browser links, a purchase restore and sign-out. A Google+ PlusClient is built in
 * onCreate, connected in onStart and disconnected in onStop, with this activity as its connection
 * and failure listener. A failed connection is kept in mConnectionResult; while the sign-in dialog
 * is showing it is resolved through an activity result that reconnects. A Facebook
 * UiLifecycleHelper, created last in onCreate, gets resume, pause and destroy forwarded, and its
 * session callback stores fresh access tokens. Sign-out closes all three social sessions, wipes
 * the credentials file except the user name, and restarts at sign-in.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.PurchaseManager;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.slidingmenu.lib.app.SlidingPreferenceActivity;
import com.twitter.TwitterUtil;

/**
 * The same instance is passed to the PlusClient builder three times: as context, as connection
 * callbacks and as failure listener.
 */
public class MoreSettingsActivity extends SlidingPreferenceActivity
implements
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String TAG = "MoreSettingsActivity";

	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;
	/**
	 * Request code for a Play services resolution; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Assigned at the end of onCreate; the resume, pause and destroy overrides call it, so those
	 * callbacks need onCreate to have completed.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Relays each Facebook session change to onSessionStateChange, which only stores tokens.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	Preference preference_more_restore, preference_more_privacy_policy, preference_more_user_agreement, preference_more_report, preference_more_faq, preference_more_fan, preference_more_follow;
	Preference preference_more_logout;
	boolean gplussigninscreen = true;

	/**
	 * Closes any active Facebook session before the helper's own teardown, without clearing its
	 * token, unlike sign-out.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		//facebook
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().close();
		}

		uiHelper.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();


	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();

	}

	/**
	 * Pairs with onStop, so the Google+ client is connected only while the screen is visible;
	 * mPlusClient must already be built by onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mPlusClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both the Up icon and the Done item just finish the screen; other items fall through to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		case R.id.menu_done:
			this.finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies before any views are built.
		this.setTheme(R.style.SplashTheme);
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.addPreferencesFromResource(R.xml.more_preferences);

		// Each key looked up here must exist in more_preferences, or findPreference returns null
		// and setting the listener throws.
		preference_more_report = getPreferenceScreen().findPreference("preference_more_report");
		preference_more_report.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// Stays empty if the package lookup fails, so the subject line then carries no
				// version.
				String version = "";
				try 
				{
					PackageInfo pInfo = MoreSettingsActivity.this.getPackageManager().getPackageInfo("com.talrito.CalorieCount", 0);
					version = pInfo.versionName;
				} 
				catch (PackageManager.NameNotFoundException e1) 
				{
				}

				// When no user is stored, the fallback constant appears in both the body and the
				// subject.
				String userEmail = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.user", "com.talrito.caloriecount.android.api.emptyvalue");

				// Two leading newlines leave room for the message above the device details;
				// positions 1 to 4 are filled by the format call below.
				String body =
						"\n\n" +
								"Member Name: %1$s\n" +
								"OS version: %2$s\n" +
								"Manufacturer: %3$s\n" +
								"Model: %4$s";

				body = String.format(body, userEmail, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);

				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@app.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Calorie Count for Android " + version + " Feedback from " + userEmail);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				MoreSettingsActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

				// Returning false reports the click as unhandled, so the preference's default
				// click handling still runs.
				return false;
			}
		});

		preference_more_faq = getPreferenceScreen().findPreference("preference_more_faq");
		preference_more_faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent intent = new Intent(MoreSettingsActivity.this, SaneWebViewActivity.class);
				intent.putExtra("url", getString(R.string.url_more_faq));
				intent.putExtra("show-progress-dialog", true);
				intent.putExtra("progress-dialog-name", "Calorie Count FAQ");
				// Request code 5 is shared by all three web view launches; onActivityResult
				// ignores it.
				startActivityForResult(intent, 5);

				return false;
			}
		});

		preference_more_fan = getPreferenceScreen().findPreference("preference_more_fan");
		preference_more_fan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.url_more_fan)));
				MoreSettingsActivity.this.startActivity(i);

				return false;
			}
		});

		preference_more_follow = getPreferenceScreen().findPreference("preference_more_follow");
		preference_more_follow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.url_more_followUs)));
				MoreSettingsActivity.this.startActivity(i);

				return false;
			}
		});

		preference_more_restore = getPreferenceScreen().findPreference("preference_more_restore");
		preference_more_restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				// The restored flag is cleared before the restore starts; the toast shows at once
				// without waiting for the outcome.
				PurchaseManager.setIsRestored(false);
				PurchaseManager.restorePurchases();
				Toast.makeText(MoreSettingsActivity.this, "Restoring Transactions ...", Toast.LENGTH_LONG).show();

				return false;
			}
		});

		// The visible activity types are the app activity kinds the client declares it may write.
		mPlusClient = new PlusClient.Builder(this, this, this)
		.setVisibleActivities("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
		.build();
		// onConnectionFailed attempts a resolution only while this dialog is showing, and
		// onConnected dismisses it.
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");

		preference_more_logout = getPreferenceScreen().findPreference("preference_more_logout");
		preference_more_logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@SuppressLint("InlinedApi")
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				//facebook
				Session session = Session.getActiveSession();
				if (session != null) 
				{
					session.closeAndClearTokenInformation();    
				}
				//twitter
				if (TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences()))
				{
					TwitterUtil.LogoutOfTwitter(CalorieCountApplication.getInstance().getCredentialPreferences());
				}
				//google+
				if (mPlusClient.isConnected())
				{
					// The default account is cleared before reconnecting, so the new connection
					// starts without a remembered account.
					mPlusClient.clearDefaultAccount();
					mPlusClient.disconnect();
					mPlusClient.connect();
				}

				// keep the stored user name, clear everything else
				String value = MoreSettingsActivity.this.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", MODE_PRIVATE).getString("com.talrito.caloriecount.android.user", "");

				SharedPreferences.Editor editor = MoreSettingsActivity.this.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", MODE_PRIVATE).edit();
				editor.clear();
				// The first commit applies the clear on its own; the second then stores only the
				// saved user name.
				editor.commit();
				editor.putString("com.talrito.caloriecount.android.user", value);
				editor.commit();

				UserController.clearCachedLogs();

				Intent intent = new Intent(MoreSettingsActivity.this, SignInActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get just
				// NEW_TASK and CLEAR_TOP; the InlinedApi suppression covers that constant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else
				{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				// Finishing here keeps this screen out of the back stack on devices where
				// CLEAR_TASK is unavailable.
				MoreSettingsActivity.this.finish();

				return false;
			}
		});

		preference_more_privacy_policy = getPreferenceScreen().findPreference("preference_more_privacy_policy");
		preference_more_privacy_policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent intent = new Intent(MoreSettingsActivity.this, SaneWebViewActivity.class);
				intent.putExtra("url", getString(R.string.privacy_policy));
				intent.putExtra("show-progress-dialog", true);
				intent.putExtra("progress-dialog-name", "Calorie Count Privacy Policy");
				startActivityForResult(intent, 5);

				return false;
			}
		});

		preference_more_user_agreement = getPreferenceScreen().findPreference("preference_more_user_agreement");
		preference_more_user_agreement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(MoreSettingsActivity.this, SaneWebViewActivity.class);
				intent.putExtra("url", getString(R.string.user_agreement));
				intent.putExtra("show-progress-dialog", true);
				intent.putExtra("progress-dialog-name", "Calorie Count User Agreement");
				startActivityForResult(intent, 5);

				return false;
			}
		});


		// Created after all listeners are set; the helper must receive onCreate before the resume
		// and pause forwarding can run.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	/**
	 * Only OPENED and OPENED_TOKEN_UPDATED store a token, and only when it is non-empty; closing
	 * and failure states change nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{

		if (state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED) 
		{
			if (session != null && !StringUtil.isEmptyOrNull(session.getAccessToken()))
			{
				SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());
			}
		} 
	}

	/**
	 * If no progress dialog is showing, or the result has no resolution, nothing happens beyond
	 * keeping the result.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		if (mConnectionProgressDialog.isShowing()) 
		{
			// The user clicked the sign-in button already. Start to resolve
			// connection errors. Wait until onConnected() to dismiss the
			// connection dialog.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) 
				{
					// Try connecting again.
					mPlusClient.connect();
				}
			}
		}
		// Save the result and resolve the connection failure upon a user click.
		mConnectionResult = result;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mConnectionProgressDialog.dismiss();
	}

	@Override
	public void onDisconnected()
	{
		Log.d(TAG, "disconnected");
	}

	/**
	 * Only a successful resolution clears the saved failure and reconnects; cancelled resolutions
	 * and code 5 results change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) 
		{
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}
}
