/*
 * Previews a meal photo, lets the user rotate it, add a caption and choose Facebook or Twitter
 * sharing, then hands everything to UploadPhotoService. newInstance puts the image Uri, meal time
 * and date in the arguments, and onCreateView reads them back, decodes the photo and builds a
 * preview sized to the screen width. Ticking a share box while logged out starts a login. For
 * Facebook, callback and onSessionStateChange re-check the box. For Twitter, a request token,
 * TwitterAuthActivity and onActivityResult end with an access token. The Done menu item calls
 * addMealPhoto, which starts the service and finishes the activity. The Facebook uiHelper has to
 * receive every lifecycle call so session changes reach callback.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Services.UploadPhotoService;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.ImageUtil;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.twitter.TwitterAuthActivity;
import com.twitter.TwitterConst;
import com.twitter.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class AddPhotoFragment extends AbstractFragment {
	private ViewGroup mRootView;
	private ImageView mImgPhotoToAdd;
	private RelativeLayout mBtnRotate;
	private EditText mTxtDescription;

	/**
	 * mBitmap is the photo that is rotated and uploaded; mBitmapTemp is a smaller preview rebuilt
	 * from it after each rotation.
	 */
	private Bitmap mBitmap;
	private Bitmap mBitmapTemp;

	private Uri mCameraImageUri;

	private CheckBox mChkFacebook;
	private CheckBox mChkTwitter;

	/**
	 * Screen width in pixels, used as both bounds of the preview bitmap.
	 */
	private int mWidth;

	/**
	 * Read from the arguments and passed unchanged to the upload service.
	 */
	private int mMealTime;
	private String mDate;

	/**
	 * Facebook session helper; onCreate, onResume, onPause, onDestroy and onActivityResult forward
	 * to it so session changes reach callback.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * The Uri is stored as a string and parsed again in onCreateView; data must be non-null
	 * because toString is called on it.
	 */
	public static AddPhotoFragment newInstance(Uri data, int mealtime, String date) {
		AddPhotoFragment addThingFragment = new AddPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uri", data.toString());
		bundle.putInt("mealTime", mealtime);
		bundle.putString("date", date);
		addThingFragment.setArguments(bundle);
		return addThingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// callback is a field initializer, so it already exists when the helper is built here.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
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

	@Override
	public void onDestroy() {
		super.onDestroy();

		uiHelper.onDestroy();

		// mTwitter is created only in onCreateView after the null-Uri check, so it can still be
		// null here.
		if (mTwitter != null) {
			mTwitter.shutdown();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first leaves only the Done item from this fragment's menu.
		menu.clear();
		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		// Up leaves without uploading, while Done uploads and then also finishes the activity
		// inside addMealPhoto.
		case android.R.id.home:
			mActivity.finish();
			break;
		case R.id.menu_done:
			addMealPhoto();

			break;
		default:
		}

		return super.onOptionsItemSelected(menuitem);
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * OPENED and OPENED_TOKEN_UPDATED are handled the same way. The box is re-checked only when
	 * its tag is true, which is set just before a login started from the Facebook box. Re-checking
	 * fires the box listener again, this time with an open session.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state == SessionState.OPENED_TOKEN_UPDATED) {
			if (mChkFacebook.getTag() != null && (Boolean) mChkFacebook.getTag()) {
				SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());
				mChkFacebook.setChecked(true);
			}
		} else if (state == SessionState.OPENED) {
			if (mChkFacebook.getTag() != null && (Boolean) mChkFacebook.getTag()) {
				SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());
				mChkFacebook.setChecked(true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_addphoto, null);

		// Values come from the bundle built in newInstance.
		mCameraImageUri = Uri.parse(getArguments().getString("uri"));
		mMealTime = getArguments().getInt("mealTime");
		mDate = getArguments().getString("date");

		if (mCameraImageUri == null) {
			return mRootView;
		} else {
			mImgPhotoToAdd = (ImageView) mRootView.findViewById(R.id.imgPhotoToAdd);

			// Full-size photo decoded with requested bounds of 1024 by 1024; this is the bitmap
			// that gets rotated and uploaded.
			mBitmap = ImageUtil.getResizedBitmap(mCameraImageUri, mActivity.getContentResolver(), 1024, 1024);

			Display display = mActivity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			// Display.getSize exists from API 13; older devices use the width and height getters.
			if (Build.VERSION.SDK_INT >= 13) {
				display.getSize(size);
			} else {
				size.x = display.getWidth();
				size.y = display.getHeight();
			}

			// TODO - not sure why X,Y needs to be Y,X.
			mWidth = size.y;
			if (size.y > size.x) {
			}
			// The preview bound ends up as the screen width, e.g. 720 on a 720x1280 portrait
			// screen gives a preview limited to 720 by 720.
			mWidth = size.x;

			// Smaller copy of the photo for the preview
			mBitmapTemp = ImageUtil.getResizedTempBitmap(mBitmap, mWidth, mWidth);
			mImgPhotoToAdd.setImageBitmap(mBitmapTemp);

			mBtnRotate = (RelativeLayout) mRootView.findViewById(R.id.btnRotate);
			mBtnRotate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rotation is applied to the full bitmap so the uploaded image matches the
					// preview, which is then rebuilt from it.
					mBitmap = ImageUtil.rotateBitmap(mBitmap);
					mBitmapTemp = ImageUtil.getResizedTempBitmap(mBitmap, mWidth, mWidth);
					mImgPhotoToAdd.setImageBitmap(mBitmapTemp);
				}
			});

			mTxtDescription = (EditText) mRootView.findViewById(R.id.txtDescription);
			mTxtDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// IME action buttons usually pass a null event, so only an Enter key event
					// hides the keyboard and is reported as handled; other cases return false and
					// get default handling.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// hide the soft keyboard.
						InputMethodManager in = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(mTxtDescription.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						handled = true;
					}

					return handled;
				}
			});

			mChkFacebook = (CheckBox) mRootView.findViewById(R.id.chkFacebook);
			// The saved choice is applied before the listener is attached, so restoring it starts
			// no login.
			mChkFacebook.setChecked(SocialNetworkUtil.isFacebookUploadPhotoShareChecked());
			mChkFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// When offline the box is unticked again, which re-enters this listener
						// with false and saves the unticked choice.
						if (!Common.isOnline(mActivity.getApplicationContext().getApplicationContext())) {
							Toast.makeText(mActivity.getApplicationContext(), R.string.error_loading_message, Toast.LENGTH_LONG).show();
							mChkFacebook.setChecked(false);
						} else {
							Session session = Session.getActiveSession();
							if (session != null && session.isOpened()) {
								// If we don't have permission, we should ask
								// before we try to share
								if (!SocialNetworkUtil.hasFacebookPublishPermission()) {
									// No permissions, request them now
									Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
											AddPhotoFragment.this, SocialNetworkUtil.FACEBOOK_PERMISSIONS).setDefaultAudience(
											SessionDefaultAudience.FRIENDS).setRequestCode(SocialNetworkUtil.REAUTH_ACTIVITY_CODE);
									// REAUTH_ACTIVITY_CODE routes the result through uiHelper in
									// onActivityResult.
									session.requestNewPublishPermissions(newPermissionsRequest);
								} else {
									// Permission is already held, so the token and the ticked
									// choice are saved straight away.
									SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());
									SocialNetworkUtil.setFacebookUploadPhotoShareChecked(true);
								}
							} else {
								// facebook isn't connected.
								mChkFacebook.setChecked(false);
								// The box stays unticked until login succeeds; the tag tells
								// onSessionStateChange to tick it then.
								mChkFacebook.setTag(true);
								Session.openActiveSession(mActivity, AddPhotoFragment.this, true, callback);
							}
						}
					} else {
						SocialNetworkUtil.setFacebookUploadPhotoShareChecked(false);
					}
				}
			});

			// The Twitter client is built with the app's consumer credentials; a stored access
			// token is attached when one exists.
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
			cb.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);

			Configuration conf = cb.build();

			mTwitter = new TwitterFactory(conf).getInstance();

			// We either have a token or not.
			if (TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences())) {
				mTwitter.setOAuthAccessToken(TwitterUtil.getTwitterOAuthToken(CalorieCountApplication.getInstance().getCredentialPreferences()));
			}
			mChkTwitter = (CheckBox) mRootView.findViewById(R.id.chkTwitter);
			mChkTwitter.setChecked(SocialNetworkUtil.isTwitterUploadPhotoShareChecked());
			mChkTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Without stored Twitter credentials the box is unticked, and it is ticked
						// only in onActivityResult after authorization succeeds.
						if (!TwitterUtil.isConnected(mActivity.app.getCredentialPreferences())) {
							mChkTwitter.setChecked(false);
							// The request-token call goes over the network, so it runs off the
							// main thread.
							new AsyncTask<Integer, Integer, Boolean>() {
								@Override
								protected Boolean doInBackground(Integer... params) {
									boolean ret = false;
									try {
										// Kept in a static field so onActivityResult can exchange
										// the verifier against this same request token.
										mTwitterRequestToken = mTwitter.getOAuthRequestToken("oauth://t4jsample");
										ret = true;
									} catch (TwitterException e) {
										e.printStackTrace();
									}

									return ret;
								}

								@Override
								protected void onPostExecute(Boolean ret) {
									// If the request failed, nothing is shown and the box stays
									// unticked.
									if (ret) {
										Toast.makeText(mActivity, "Please authorize this app!", Toast.LENGTH_LONG).show();
										final Intent intent = new Intent(mActivity, TwitterAuthActivity.class);

										intent.putExtra("url", mTwitterRequestToken.getAuthenticationURL());

										// If the fragment is no longer added, the token is
										// fetched but no prompt is shown.
										if (isAdded()) {
											startActivityForResult(intent, SocialNetworkUtil.REQUEST_TWITTER);
										}
									}
								}
							}.execute();
						} else {
							// Already connected, so only the choice is saved.
							SocialNetworkUtil.setTwitterUploadPhotoShareChecked(true);
						}
					} else {
						SocialNetworkUtil.setTwitterUploadPhotoShareChecked(false);
					}
				}
			});

			return mRootView;
		}
	}

	private Twitter mTwitter;
	/**
	 * Static, so every instance of this fragment shares the pending request token.
	 */
	private static RequestToken mTwitterRequestToken;

	/**
	 * Writes the current, possibly rotated, full bitmap to a Uri and sends it to the upload
	 * service with meal time, date and caption. A token is filled only when its box is ticked and
	 * the login is active. The share flags come straight from the boxes, so a ticked Facebook box
	 * with a closed session sends share_facebook true with an empty token.
	 */
	private void addMealPhoto() {
		Uri imageUri = ImageUtil.getImageUriFromBitmap(mActivity.getApplicationContext(), mBitmap);

		Intent UploadPhotoIntent = new Intent(mActivity.getApplicationContext(), UploadPhotoService.class);
		UploadPhotoIntent.setData(imageUri);
		UploadPhotoIntent.putExtra("mealtime", mMealTime);
		UploadPhotoIntent.putExtra("date", mDate);

		// Check if we're sharing to facebook or not.
		String fbtoken = "";
		if (mChkFacebook.isChecked() && Session.getActiveSession().isOpened()) {
			fbtoken = Session.getActiveSession().getAccessToken();
		}

		// Check if we're sharing to twitter or not.
		String twittertoken = "";
		String twittersecret = "";
		if (mChkTwitter.isChecked() && TwitterUtil.isConnected(mActivity.app.getCredentialPreferences())) {
			twittertoken = TwitterUtil.getTwitterOAuthToken(mActivity.app.getCredentialPreferences()).getToken();
			twittersecret = TwitterUtil.getTwitterOAuthToken(mActivity.app.getCredentialPreferences()).getTokenSecret();
		}

		UploadPhotoIntent.putExtra("caption", mTxtDescription.getText().toString());
		UploadPhotoIntent.putExtra("share_facebook", mChkFacebook.isChecked());
		UploadPhotoIntent.putExtra("share_facebook_access_token", fbtoken);
		UploadPhotoIntent.putExtra("share_twitter", mChkTwitter.isChecked());
		UploadPhotoIntent.putExtra("share_twitter_access_token", twittertoken);
		UploadPhotoIntent.putExtra("share_twitter_access_secret", twittersecret);
		// The upload continues in the service after the activity finishes.
		mActivity.startService(UploadPhotoIntent);
		mActivity.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_TWITTER is the Twitter auth request from the checkbox listener. On success the tokens are
		// stored, the box is checked and the choice is saved. On failure the box stays unchecked.
		if (requestCode == SocialNetworkUtil.REQUEST_TWITTER && resultCode == Activity.RESULT_OK) {
			// The verifier comes back in the TwitterAuthActivity result extras.
			String oauthVerifier = (String) data.getExtras().get("oauth_verifier");
			new AsyncTask<Integer, Integer, AccessToken>() {
				@Override
				protected AccessToken doInBackground(Integer... params) {
					AccessToken accessToken = null;

					try {
						// Runs off the main thread because it is a network call.
						accessToken = mTwitter.getOAuthAccessToken(mTwitterRequestToken, oauthVerifier);
					} catch (TwitterException e) {
						e.printStackTrace();
					}

					return accessToken;
				}

				@Override
				protected void onPostExecute(AccessToken accessToken) {
					if (accessToken != null) {
						// Tokens are stored before the box is ticked, so the box listener finds
						// the account connected and only saves the choice.
						TwitterUtil.setTokens(mActivity.app.getCredentialPreferences(), accessToken);

						mChkTwitter.setChecked(true);
						SocialNetworkUtil.setTwitterUploadPhotoShareChecked(true);
						TwitterUtil.ShowTwitterFollowPopup(mTwitter, mActivity);
					}
				}
			}.execute();
		} else if (requestCode == SocialNetworkUtil.REAUTH_ACTIVITY_CODE) {
			// REAUTH_ACTIVITY_CODE is the Facebook publish-permission request.
			uiHelper.onActivityResult(requestCode, resultCode, data);
		} else {
			// Any other request code goes to the active Facebook session, such as the login
			// started by openActiveSession from the Facebook box.
			Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}
}
