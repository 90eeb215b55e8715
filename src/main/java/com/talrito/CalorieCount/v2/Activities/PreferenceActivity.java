/*
 * Builds the app's settings screen from an XML preference resource, copies each stored value from
 * the application's state preferences into its widget, and writes user changes back through change
 * listeners. It also manages sign-in for three social accounts (Facebook through a Session and
 * UiLifecycleHelper, Google+ through a PlusClient, and Twitter through twitter4j OAuth), showing a
 * dialog with the account name and picture when signed in, or starting the login flow when not.
 * Login flows return through onActivityResult or through session and connection callbacks, which
 * store credentials and switch each entry's summary between signed-in and connect text. The
 * PlusClient must exist before onStart runs, and the Twitter request token must survive from the
 * login click until the verifier comes back.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.StatsBarController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.slidingmenu.lib.app.SlidingPreferenceActivity;
import com.twitter.TwitterAuthActivity;
import com.twitter.TwitterConst;
import com.twitter.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Settings activity that also acts as the Google Play services connection and failure listener for
 * its own PlusClient.
 */
public class PreferenceActivity extends SlidingPreferenceActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	public String TAG = "PreferenceActivity";
	/**
	 * Keys into the application's state preferences, not the preference screen's own storage; the
	 * change listeners below write them by hand.
	 */
	public static final String SETTING_NAME = "com.talrito.CalorieCount.homePage";
	public static final String SETTING_SHOW_SUBMIT = "com.talrito.CalorieCount.show_submit";
	public static final String SETTING_SHOW_COMPLETE = "com.talrito.CalorieCount.show_complete";
	public static final String SETTING_NOTIFICATION = "com.talrito.CalorieCount.notificaitonOptOut";
	/**
	 * Widgets looked up by key from the preference screen in onCreate; they stay null until then.
	 */
	CheckBoxPreference preference_show_notification_title;
	ListPreference preference_default_home_screen_title;
	CheckBoxPreference preference_show_reminder_title;
	CheckBoxPreference preference_complete_day_title;
	CheckBoxPreference preference_calorie_camp_title;
	Preference preference_facebook;
	Preference prefernece_googleplus;
	Preference preference_twitter;
	

	/**
	 * Shared image loader used for the Google+ and Twitter profile pictures.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	
	boolean gplussigninscreen = true;
	
	/* Request code used to invoke sign in user interactions. */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/* Client used to interact with Google APIs. */
	private PlusClient mPlusClient;
	/**
	 * Last Google+ connection failure; null means none is waiting, so a click shows the progress
	 * dialog instead of starting a resolution.
	 */
	private ConnectionResult mConnectionResult;
	/*
	 * A progress dialog to display when the user is connecting in
	 * case there is a delay in any dialogs being shown.
	 */
	private ProgressDialog mConnectionProgressDialog;
	
	
	/**
	 * Adds the done action from the menu resource to the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both the up button and the done action just finish the activity, since every setting is
	 * already saved when it changes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_done:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Display settings for the profile pictures, built once in onCreate.
	 */
	public DisplayImageOptions options;

	/**
	 * Sets up every preference widget and its listener, creates the Twitter client, and builds the
	 * PlusClient last so it exists before onStart connects it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate, because views are inflated with the theme
		// active at that point.
		setTheme(R.style.SplashTheme);
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);			
		
		// Stub, empty-URI and failure images are all the same default icon; RGB_565 uses 2 bytes
		// per pixel instead of 4, so a 100x100 picture takes 20,000 bytes rather than 40,000.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_food_icon)
		.showImageForEmptyUri(R.drawable.default_food_icon)
		.showImageOnFail(R.drawable.default_food_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
	// The callback field is already set here, because field initializers run when the object is
	// constructed, before onCreate.
	uiHelper = new UiLifecycleHelper(this, callback);
	uiHelper.onCreate(savedInstanceState);
	
		addPreferencesFromResource(R.xml.app_preferences);
		// All values on this screen come from this preference store, so the XML defaults never
		// decide what is shown.
		final SharedPreferences appSettings = CalorieCountApplication.getInstance().getStatePreferences();

		// NOTIFICATION
		preference_show_notification_title = (CheckBoxPreference) getPreferenceScreen().findPreference("preference_show_notification_title");
		// A missing value counts as enabled.
		preference_show_notification_title.setChecked(appSettings.getBoolean(SETTING_NOTIFICATION, true));
		// Saves the choice, then adds or removes the stats bar at once so it matches.
		preference_show_notification_title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if(newValue instanceof Boolean)
				{
					Boolean value = (Boolean) newValue;

					// Change Settings
					SharedPreferences.Editor prefEditor = appSettings.edit();
					prefEditor.putBoolean(SETTING_NOTIFICATION, value);
					prefEditor.commit();

					StatsBarController stats = StatsBarController.createController(CalorieCountApplication.getInstance());
					if(value)
					{
						stats.updateStats(); 
					}
					else
					{
						stats.removeStats();
					}

					preference_show_notification_title.setChecked(value);
				}
				// Returning false stops the framework from saving newValue itself; the widget is
				// updated by hand after the custom store is written.
				return false;
			}
		});


		// START_SCREEN
		final String[] array = PreferenceActivity.this.getResources().getStringArray(R.array.homescreen_entries_list_preference);
		preference_default_home_screen_title = (ListPreference) getPreferenceScreen().findPreference("preference_default_home_screen_title");
		// With no stored value the first entry of the home screen array is selected.
		preference_default_home_screen_title.setValue(appSettings.getString(SETTING_NAME, array[0]));
		preference_default_home_screen_title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if(newValue instanceof String)
				{
					String value = (String) newValue;

					// Change Settings
					SharedPreferences.Editor prefEditor = appSettings.edit();
					prefEditor.putString(SETTING_NAME, value);
					prefEditor.commit();

					preference_default_home_screen_title.setValue(value);
				}
				return false;
			}
		});


		preference_show_reminder_title = (CheckBoxPreference) getPreferenceScreen().findPreference("preference_show_reminder_title");
		// This value is read and written through UserController rather than appSettings.
		preference_show_reminder_title.setChecked(UserController.GetMarketUpdateReminder(this));
		preference_show_reminder_title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if(newValue instanceof Boolean)
				{
					Boolean value = (Boolean) newValue;
					// The controller stores the value; the widget is then updated by hand because
					// the listener returns false.
					UserController.SetMarketUpdateReminder(PreferenceActivity.this, value);
										
					preference_show_reminder_title.setChecked(value);
				}
				return false;
			}
		});
		
		// SHOW COMPLETE
		preference_complete_day_title = (CheckBoxPreference) getPreferenceScreen().findPreference("preference_complete_day_title");
		// Defaults to enabled when nothing is stored yet.
		preference_complete_day_title.setChecked(appSettings.getBoolean(SETTING_SHOW_COMPLETE, true));
		preference_complete_day_title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if(newValue instanceof Boolean)
				{
					Boolean value = (Boolean) newValue;

					// Change Settings
					SharedPreferences.Editor prefEditor = appSettings.edit();
					prefEditor.putBoolean(SETTING_SHOW_COMPLETE, value);
					prefEditor.commit();

					preference_complete_day_title.setChecked(value);
				}
				return false;
			}
		});
		
		
		// SHOW SUBMIT
		preference_calorie_camp_title = (CheckBoxPreference) getPreferenceScreen().findPreference("preference_calorie_camp_title");
		// Defaults to enabled when nothing is stored yet.
		preference_calorie_camp_title.setChecked(appSettings.getBoolean(SETTING_SHOW_SUBMIT, true));
		preference_calorie_camp_title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if(newValue instanceof Boolean)
				{
					Boolean value = (Boolean) newValue;

					// Change Settings
					SharedPreferences.Editor prefEditor = appSettings.edit();
					prefEditor.putBoolean(SETTING_SHOW_SUBMIT, value);
					prefEditor.commit();

					preference_calorie_camp_title.setChecked(value);
				}
				return false;
			}
		});
		
		
		//FACEBOOK
		preference_facebook = getPreferenceScreen().findPreference("preference_facebook");
		// An open Facebook session opens an account dialog; otherwise a login is started whose
		// result arrives through callback.
		preference_facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Session session = Session.getActiveSession();
				// Both checks are needed: a session can exist without being open.
				if(session!=null && session.isOpened())
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(PreferenceActivity.this);
					
					// The same layout serves all three networks, with a name field, an image view
					// and a Facebook profile picture view.
					final View view = getLayoutInflater().inflate(R.layout.fragment_social_network, null);
					dialog.setView(view);
					dialog.setTitle(SocialNetworkUtil.getSocialNetworkNameById(1));
					dialog.setIcon(SocialNetworkUtil.getSocialNetworkIconById(1));
					dialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(R.string.disconnect, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Besides clearing the token, turns off both Facebook sharing options
							// so nothing is posted for a closed account.
							session.closeAndClearTokenInformation();
							SocialNetworkUtil.setFacebookSubmitReportShareChecked(false);
							SocialNetworkUtil.setFacebookUploadPhotoShareChecked(false);
							dialog.dismiss();
						}
					});
					
					
					// The user lookup runs asynchronously, so the dialog is shown first and its
					// view is filled in when the response arrives; a null user leaves the
					// placeholder content.
					Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
						   // callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if(user!=null){
								TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
								txtUserName.setText(user.getName());
								
								// Facebook swaps the plain image view for its own profile picture
								// view, which loads the picture from the user id.
								view.findViewById(R.id.imgUser).setVisibility(View.GONE);
								ProfilePictureView profilePicture = (ProfilePictureView) view.findViewById(R.id.profilePicture);
								profilePicture.setVisibility(View.VISIBLE);
								profilePicture.setProfileId(user.getId());
							}
						}
					});
					request.executeAsync();

					dialog.show();
				}else{
					// Allowing the login UI lets Facebook show its sign-in screen;
					// onSessionStateChange then updates the summary.
					Session.openActiveSession(PreferenceActivity.this, true, callback);
				}				
				return false;
			}
		});
		//google plus
		prefernece_googleplus = getPreferenceScreen().findPreference("preference_googleplus");
		// Shows the account dialog if the PlusClient is connected; otherwise uses the saved
		// failure, or shows a progress dialog until one arrives.
		prefernece_googleplus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// mPlusClient is built in initGooglePlusClient at the end of onCreate, so it
				// exists before any click.
				if(mPlusClient.isConnected())
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(PreferenceActivity.this);

					final View view = getLayoutInflater().inflate(R.layout.fragment_social_network, null);
					dialog.setView(view);
					dialog.setTitle(SocialNetworkUtil.getSocialNetworkNameById(3));
					dialog.setIcon(SocialNetworkUtil.getSocialNetworkIconById(3));
					dialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(R.string.disconnect, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							
							prefernece_googleplus.setSummary(R.string.prefernece_connect);
							// Clears the default account, then reconnects so onConnected or
							// onConnectionFailed refreshes the summary and mConnectionResult.
							mPlusClient.clearDefaultAccount();
							mPlusClient.disconnect();
							mPlusClient.connect();
							dialog.dismiss();
						}
					});

					
					// The account name is available synchronously from the connected client.
					TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
					txtUserName.setText(mPlusClient.getAccountName());
					
					ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);
					// Each link of the person, image and URL chain is checked before loading, so a
					// profile without a picture keeps the view's current image.
					if(mPlusClient.getCurrentPerson()!=null && mPlusClient.getCurrentPerson().getImage()!=null && mPlusClient.getCurrentPerson().getImage().getUrl()!=null)
					mImageLoader.displayImage(mPlusClient.getCurrentPerson().getImage().getUrl(), imgUser, options);
					
					dialog.show();
				}else{
					// With no saved failure the progress dialog is shown; onConnectionFailed sees
					// it showing and starts the resolution itself.
					if (mConnectionResult == null) {
						mConnectionProgressDialog.show();
					} else {
						try {
							// Starts the Play services sign-in UI; the result returns to
							// onActivityResult with REQUEST_CODE_RESOLVE_ERR.
							mConnectionResult.startResolutionForResult(PreferenceActivity.this, REQUEST_CODE_RESOLVE_ERR);
						} catch (IntentSender.SendIntentException e) {
							// Try connecting again.
							mConnectionResult = null;
							mPlusClient.connect();
						}
					}

				}
				return false;
			}
		});
		
		
		//twitter	
		final ConfigurationBuilder configurationBuilder=new ConfigurationBuilder();
		// One client is built per activity; the same instance is used for the request token, the
		// access token exchange and the user lookup.
		configurationBuilder.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);
		final Configuration configuration=configurationBuilder.build();
		mTwitter=new TwitterFactory(configuration).getInstance();
		
		// ALREADY LOGGED IN CODE
		if(TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences()))
		{
			// Stored credentials are applied now so the account dialog can call the API without
			// logging in again.
			mTwitter.setOAuthAccessToken(TwitterUtil.getTwitterOAuthToken(CalorieCountApplication.getInstance().getCredentialPreferences()));
		}
		
		preference_twitter = getPreferenceScreen().findPreference("preference_twitter");
		// The stored credential store decides the branch: a signed-in user gets the account
		// dialog, otherwise an OAuth request token is fetched and the authorization screen is
		// opened.
		preference_twitter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				if(TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences()))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(PreferenceActivity.this);
					final View view = getLayoutInflater().inflate(R.layout.fragment_social_network, null);
					dialog.setView(view);
					dialog.setTitle(SocialNetworkUtil.getSocialNetworkNameById(2));
					dialog.setIcon(SocialNetworkUtil.getSocialNetworkIconById(2));
					dialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(R.string.disconnect, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
		                	// Logging out clears the stored credentials; the client token is
		                	// cleared as well and both Twitter sharing options are switched off.
		                	TwitterUtil.LogoutOfTwitter(CalorieCountApplication.getInstance().getCredentialPreferences());
		                	
		                	preference_twitter.setSummary(R.string.prefernece_connect);
		                	mTwitter.setOAuthAccessToken(null);
		                	SocialNetworkUtil.setTwitterSubmitReportShareChecked(false);
		                	SocialNetworkUtil.setTwitterUploadPhotoShareChecked(false);
		                	dialog.dismiss();
		                }
		            });
					// The user lookup is a network call, so it runs off the main thread and fills
					// the already-shown dialog in onPostExecute.
					new AsyncTask<Integer, Integer, User>() {
			            @Override
			            protected User doInBackground(Integer... params) {
			                User user = null;
			                try{
			                    // A TwitterException is only printed, leaving user null so the
			                    // dialog keeps its placeholder content.
			                    user = mTwitter.showUser(mTwitter.getId());
			                }catch(final TwitterException e){
			                    e.printStackTrace();
			                }
			                return user;
			            }

			            @Override
			            protected void onPostExecute(User user) {
			            	if(user!=null){	            		
								TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
								txtUserName.setText(user.getScreenName());
								
								ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);
								mImageLoader.displayImage(user.getBiggerProfileImageURL(), imgUser, options);
			            	}
			            }

			        }.execute();
					dialog.show();
				}else{
					// Fetches a request token in the background; only on success is the
					// authorization activity started.
					new AsyncTask<Integer, Integer, Boolean>() {
			            @Override
			            protected Boolean doInBackground(Integer... params) {
			                boolean ret = false;
			                try{
			                    // The token is kept in a static field because onActivityResult
			                    // needs it to exchange the verifier for an access token.
			                    mTwitterRequestToken = mTwitter.getOAuthRequestToken("oauth://t4jsample");
			                    ret = true;
			                }catch(final TwitterException e){
			                    e.printStackTrace();
			                }
			                return ret;
			            }
	
			            @Override
			            protected void onPostExecute(Boolean ret) {
			                if(ret){
			                    Toast.makeText(PreferenceActivity.this, "Please authorize this app!", Toast.LENGTH_LONG).show();
			                    Intent intent = new Intent(PreferenceActivity.this, TwitterAuthActivity.class);
			                    // The authorization activity receives the URL to load under the
			                    // extra name "url".
			                    intent.putExtra("url", mTwitterRequestToken.getAuthenticationURL());
	                        	// onActivityResult matches this request code for the Twitter verifier.
	                        	startActivityForResult(intent, SocialNetworkUtil.REQUEST_TWITTER);
			                }
			            }
	
			        }.execute();
				}
					
				
				
				return false;
			}
		});
		
		initGooglePlusClient();	
	}

	/**
	 * Builds the Google+ client with this activity as both listeners and creates the progress
	 * dialog used while signing in; called at the end of onCreate.
	 */
	public void initGooglePlusClient() {
		mPlusClient = new PlusClient.Builder(this, this, this).setVisibleActivities("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity").build();

		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");

	}
	private UiLifecycleHelper uiHelper;

    /**
     * Sends every Facebook session change to onSessionStateChange, both for logins started on this
     * screen and for those tracked by uiHelper.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,
                SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
	/**
	 * Forwards the lifecycle to uiHelper, which the Facebook SDK uses to track the session.
	 */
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

	//TWITTER
	private Twitter mTwitter;
    /**
     * Static, so it is shared by every instance of this activity and stays set while the process
     * lives.
     */
    private static RequestToken mTwitterRequestToken;
	/**
	 * Closes the active Facebook session and shuts down the Twitter client, then lets uiHelper
	 * release its state.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (Session.getActiveSession() != null) {
            Session.getActiveSession().close();
        }
		if (mTwitter!=null) {
			mTwitter.shutdown();
        }
		uiHelper.onDestroy();
	}

	/**
	 * Starts a Google+ connection and sets all three summaries from current state; the Google+
	 * summary is set again when onConnected or onDisconnected runs.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    mPlusClient.connect();
		if(mPlusClient.isConnected())
		{
			prefernece_googleplus.setSummary(R.string.prefernece_signedin);
		}else{
			prefernece_googleplus.setSummary(R.string.prefernece_connect);
		}
	    
		Session session = Session.getActiveSession();
		if (session!=null && session.isOpened()) 
		{
			preference_facebook.setSummary(R.string.prefernece_signedin);
		}else{
			preference_facebook.setSummary(R.string.prefernece_connect);

		}
		
		if(TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences()))
		{
			preference_twitter.setSummary(R.string.prefernece_signedin);
		}else{
			preference_twitter.setSummary(R.string.prefernece_connect);
		}
	}

	/**
	 * Paired with the connect in onStart, so the client is connected only while the activity is
	 * visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	/**
	 * Opened or token-loaded states save the session's access token and show signed-in; a closed
	 * state overwrites the stored token and shows connect; other states change nothing.
	 */
	@SuppressWarnings("deprecation")
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		if(state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.CREATED_TOKEN_LOADED || state == SessionState.OPENED)
		{
			SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());
			preference_facebook.setSummary(R.string.prefernece_signedin);
		}
		else if(state == SessionState.CLOSED)
		{
			SocialNetworkUtil.storeFacebookAccessToken("");
			preference_facebook.setSummary(R.string.prefernece_connect);
		}
	}

	/**
	 * A failure starts the resolution right away only when the user is waiting on the progress
	 * dialog after a click; in every case it is saved so a later click can resolve it.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mConnectionProgressDialog.isShowing()) {
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					// Try connecting again.
				      mPlusClient.connect();
				}
			}
		}
		// Save the result and resolve the connection failure upon a user click.
		mConnectionResult = result;
		
	}

	/**
	 * Closes the progress dialog that a click may have shown and marks Google+ as signed in.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mConnectionProgressDialog.dismiss();
		prefernece_googleplus.setSummary(R.string.prefernece_signedin);
	}

	/**
	 * Restores the connect summary when the client drops its connection, including after the
	 * disconnect in onStop.
	 */
	@Override
	public void onDisconnected() {
		prefernece_googleplus.setSummary(R.string.prefernece_connect);
		Log.d(TAG, "disconnected");
	}
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Requests are routed by code: REQUEST_TWITTER is the Twitter authorization,
		// REQUEST_CODE_RESOLVE_ERR the Google+ fix-up, 100 the UiLifecycleHelper, and anything
		// else the active Facebook session.
		super.onActivityResult(requestCode, responseCode, intent);       
		
		// A Twitter or Google+ result without RESULT_OK does not match these branches and goes on
		// to the later ones.
		if(requestCode == SocialNetworkUtil.REQUEST_TWITTER && responseCode == RESULT_OK){
                // The verifier comes back from the authorization activity under the extra
                // "oauth_verifier".
                final String verifierString = (String) intent.getExtras().get("oauth_verifier");
                new AsyncTask<Integer, Integer, AccessToken>() {
		            @Override
		            protected AccessToken doInBackground(Integer... params) {
		                AccessToken accessToken = null;
		                try{
		                    // Pairs the verifier with the request token saved before the
		                    // authorization activity was started.
		                    accessToken = mTwitter.getOAuthAccessToken(mTwitterRequestToken, verifierString);
		                }catch(final TwitterException e){
		                    e.printStackTrace();
		                }
		                return accessToken;
		            }

		            @Override
		            protected void onPostExecute(AccessToken accessToken) {
		                if(accessToken != null){
		                	// A successful exchange stores the tokens, turns on photo sharing, and
		                	// offers the follow popup; a null token only resets the summary.
		                	TwitterUtil.setTokens(CalorieCountApplication.getInstance().getCredentialPreferences(),accessToken);
		                	SocialNetworkUtil.setTwitterUploadPhotoShareChecked(true);
		                	preference_twitter.setSummary(R.string.prefernece_signedin);
		                	TwitterUtil.ShowTwitterFollowPopup(mTwitter, PreferenceActivity.this);
		                }else{
		                	preference_twitter.setSummary(R.string.prefernece_connect);
		                }
		            }

		        }.execute();
                
        }
		else if(requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
			// The saved failure is resolved, so it is cleared before reconnecting; a new failure
			// would be saved again by onConnectionFailed.
			mConnectionResult = null;
			mPlusClient.connect();
		}
		else if(requestCode ==100){
			// This request code goes to uiHelper instead of the active session.
			uiHelper.onActivityResult(requestCode, responseCode, intent);
		}
		else{
			// Any other code goes to the active Facebook session so it can finish a login started
			// from this screen.
			Session.getActiveSession().onActivityResult(PreferenceActivity.this, requestCode, responseCode, intent);
		}
	}
}
