/*
 * Base activity for the older screens. onCreate sets the theme, the image display options, the
 * navigation controller and the API progress bar views. setContentView wraps each screen layout in
 * an ad template unless ad removal was purchased, and onResume and onPause set up and clear the ad
 * container. Camera and gallery results are uploaded as the user's avatar, and a successful upload
 * refreshes the nav-menu profile from the API. The selected date is kept on the application object
 * and is moved by the date helpers, which then refresh the header and stats. Dialog, preference,
 * view-binding and keyboard helpers are also shared with subclasses.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.NavigationController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.RatingsNag;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AchievementManager;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.db.DatabaseHelper;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SignUpActivity;
import com.talrito.CalorieCount.v2.Utilities.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public abstract class AbstractCalorieCountLegacyActivity extends AbstractCalorieCountActivity {

	/**
	 * Preference keys in the credentials preferences file, read and written by the weight and
	 * units accessors near the end.
	 */
	private static final String LAST_WEIGHT = "last-weight";
	private static final String USER_UNITS = "user-units";

	private static final String __TAG = "AbstractCalorieCountLegacyActivity";
	/**
	 * Type codes accepted by getOutputMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Dialog ids passed to showDialog and dismissDialog and matched in onCreateDialog; any other
	 * id falls through to the superclass.
	 */
	private static final int NETWORK_CONNECTION_DIALOG = 9999998;
	public static final int DIALOG_PROGRESS = 623156;
	/**
	 * Matched in onActivityResult: 100 carries a picked image URI, 150 a camera result that may
	 * hold only a bitmap, and 402 an ad-removal purchase. 200 is not matched there.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_IMAGE_CAERA_ACTIVITY_REQUEST_CODE = 150;
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	public static final int ACTIVITY_RESULT_GCS = 402;

	/**
	 * Static, so it is shared by every instance; updateProfileDetails flips it to true the first
	 * time it fills the nav menu views.
	 */
	public static Boolean profileUpdated = false;

	/**
	 * Used for every date that is not today. With an English default locale a Tuesday, the 5th of
	 * March, renders as "Tue Mar 5".
	 */
	protected static SimpleDateFormat CurrentSelectedDateDisplayFormat = new SimpleDateFormat("E MMM d");

	/**
	 * Keeps at most one decimal place and drops a trailing zero, e.g. 72.46 gives "72.5" and 72.0
	 * gives "72".
	 */
	public static DecimalFormat DisplayDecimalFormat = new DecimalFormat("#.#");

	public NavigationController navcontroller;

	/**
	 * Set in onCreate. The selected-date helpers read and write through it, so they must not run
	 * before onCreate.
	 */
	public CalorieCountApplication app = null;
	/**
	 * Created in onCreate; it only reacts to network-error responses, which it passes to
	 * displayNetworkError.
	 */
	private AuthenticationResponseHandler authResponseHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window the superclass sets
		// up.
		this.setTheme(R.style.SplashTheme);

		super.onCreate(savedInstanceState);

		// Shared by every mImageLoader call in this class. The default food icon shows while
		// loading, for empty URIs and on failure, and RGB_565 stores 2 bytes per pixel instead of
		// the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_food_icon).showImageForEmptyUri(R.drawable.default_food_icon)
				.showImageOnFail(R.drawable.default_food_icon).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

		// Paired with the unsubscribe in onDestroy, so each created instance is registered exactly
		// once.
		CalorieCountApplication.subscribe(this);

		authResponseHandler = new AuthenticationResponseHandler(this);

		navcontroller = new NavigationController(this);

		app = (CalorieCountApplication) getApplication();

		// The action bar and the sliding menu are turned off for every subclass; the menu key is
		// handled in onKeyUp instead.
		getSupportActionBar().hide();

		getSlidingMenu().setEnabled(false);

		API.setProgressBarId(R.id.progressbar, R.id.redbar);

		// Also repeated in onStart, so AchievementManager points at whichever activity was started
		// most recently when the user returns to one.
		AchievementManager.setContext(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		AchievementManager.setContext(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// With the no-ads purchase the layout is set directly and has no adContainer. Otherwise
		// the template is set first and the requested layout is inflated into the first child of
		// the content frame, so the screen sits inside the template beside its adContainer.
		if (AdManager.hasPurchasedNoAds()) {
			super.setContentView(layoutResID);
		} else {
			super.setContentView(R.layout.template);

			ViewGroup originalView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

			getLayoutInflater().inflate(layoutResID, originalView);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ABOVE, R.id.adContainer);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		RatingsNag nag = new RatingsNag();

		// isInFront is inherited. The ratings dialog is only shown when this activity is the one
		// in front.
		if (nag.shouldShowDialog() && isInFront) {
			Dialog d = nag.createDialog(this);

			d.show();
		}

		// Runs on every resume because onPause empties adContainer.
		updateAdViewState();
	}


	private void updateAdViewState() {
		AdManager.initializeAdUnit(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// findViewById returns null when the no-ads path skipped the template, hence the check.
		ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);

		if (adContainer != null) {
			adContainer.removeAllViews();
		}
	}

	@Override
	public void onDestroy() {
		CalorieCountApplication.unsubscribe(this);

		super.onDestroy();

		// Walks the whole view tree from the root so every drawable callback is cleared and every
		// group is emptied.
		View view = findViewById(android.R.id.content).getRootView();

		if (view != null)
			unbindDrawables(view);

		System.gc();
	}

	/**
	 * Does nothing at this level; a subclass can override it.
	 */
	public void onNotification(int notification) {

	}

	public void updateProfileDetailsFromAPI() {
		// Fetches the user for the cached id. The reply is handled only while this activity is in
		// front and only if it is a GetUserResponse; parsing comes before the nav menu refresh, so
		// a JSONException is logged and the refresh is skipped.
		API.get_user(APIMethodInvocation.getCachedUserid(), new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				if (isInFront && response instanceof GetUserResponse) {
					try {
						((GetUserResponse) response).getUserAccountData();
						updateProfileDetails();
					} catch (JSONException e) {
						Log.e(__TAG, "Failed to parse user data", e);
					}
				}
			}

			@Override
			public AbstractCalorieCountLegacyActivity getActivity() {
				return AbstractCalorieCountLegacyActivity.this;
			}

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		});
	}

	/**
	 * Returns false when not in front or when either nav view is missing. If the views exist,
	 * result starts true, turns false once an avatar load starts, and turns true again on the
	 * first fill. For example, with an avatar URL and profileUpdated already true, it returns
	 * false.
	 */
	public Boolean updateProfileDetails() {
		if (!isInFront)
			return false;

		Boolean result = false;

		ImageView imageView = (ImageView) findViewById(R.id.nav_menu_calcamp_avatar);
		TextView textView = (TextView) findViewById(R.id.nav_menu_calcamp_username);

		if (imageView != null && textView != null) {
			result = true;

			SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();

			// Without a saved member name the label reads "Upload Avatar Pic". An empty pic value
			// means no image load is started.
			String username = prefs.getString("com.talrito.caloriecount.android.membername", "Upload Avatar Pic");
			String avatarurl = prefs.getString("com.talrito.caloriecount.android.pic", "");

			if (avatarurl != null && !avatarurl.equals("")) {
				result = false;
				mImageLoader.displayImage(avatarurl, imageView, options);
			}

			textView.setText(username);

			if (!profileUpdated) {
				profileUpdated = true;
				result = true;
			}
		}

		return result;
	}

	/**
	 * Depth first: children are unbound before their parent is emptied. removeAllViews throws on
	 * AdapterView subclasses, and that exception is swallowed so the walk still finishes.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}

			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;

		// The menu key toggles the navigation menu and consumes the event; every other key goes to
		// the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			navcontroller.toggleMenu();
			result = true;
			break;
		}
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}

		return result;
	}

	// Triggered when a picture is selected or taken, or an ad removal purchase returns
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			handleAvatarUpload(data);
		} else if (requestCode == CAPTURE_IMAGE_CAERA_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			// When the result has no URI but a "data" extra holding a bitmap, the bitmap is
			// written as a JPEG at quality 90 to a temp cache file. That file's URI is then set on
			// the intent, so handleAvatarUpload reads it like a picked image.
			if (data.getData() == null && data.getExtras().containsKey("data")) {
				Bitmap img = (Bitmap) data.getExtras().get("data");

				File filename = FileUtil.createTempCacheFile(getApplicationContext(), "image/jpeg");

				try {
					FileOutputStream out = new FileOutputStream(filename);
					try {
						img.compress(Bitmap.CompressFormat.JPEG, 90, out);
					} finally {
						out.close();
					}

					data.setData(Uri.fromFile(filename));
				} catch (Exception ex) {
					// If the file can't be written, nothing is uploaded and no toast is shown.
					return;
				}
			}

			handleAvatarUpload(data);
		} else if (requestCode == ACTIVITY_RESULT_GCS && resultCode == RESULT_OK) {
			// Marks ads as removed for the session only; this code stores nothing lasting.
			AdManager.setSessionAdRemoval(true);
		}
	}

	/**
	 * True only when the device's "brand/product/device" string matches one of the six entries
	 * below.
	 */
	public boolean hasImageCaptureBug() {

		// list of known devices that have the bug
		ArrayList<String> devices = new ArrayList<String>();
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");

		// For example, brand "generic", product "sdk" and device "generic" give
		// "generic/sdk/generic", which is in the list.
		return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);

	}

	/**
	 * Shows a toast at once, then uploads the intent's URI. The reply toast shows the server error
	 * message, "No Network" when offline, or a success message, and a success also starts a fresh
	 * profile fetch so the nav avatar updates.
	 */
	private void handleAvatarUpload(final Intent data) {
		toast("Uploading Avatar Picture ...");

		Uri selectedImage = data.getData();

		API.update_picture(selectedImage, new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				String msg;
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;
					msg = err.getMessage();
				} else if (response instanceof API.OfflineResponse) {
					msg = "No Network";
				} else {
					msg = "Successfully uploaded picture";
					updateProfileDetailsFromAPI();
				}

				toast(msg);
			}

			@Override
			public AbstractCalorieCountLegacyActivity getActivity() {
				return AbstractCalorieCountLegacyActivity.this;
			}

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		});
	}

	/**
	 * Any exception from building or showing the toast is swallowed, so a late callback cannot
	 * crash the screen.
	 */
	public void toast(String msg) {
		try {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Only IllegalArgumentException is caught and logged; other exceptions still propagate.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			Log.e(__TAG, "Stopped a Keyboard crash");
		}
	}

	/**
	 * With a navigation controller it navigates to the class from getUserClassOption. Without one
	 * it starts that activity directly and finishes this one.
	 */
	public void navigateHome(View view) {
		if (navcontroller != null) {
			navcontroller.navigate(CalCampSettingsActivity.getUserClassOption(), true);
		} else {
			Intent intent = new Intent(this, CalCampSettingsActivity.getUserClassOption());
			startActivity(intent);

			finish();
		}
	}

	public void onClickDecrementDate(View view) {
		decrementCurrentSelectedDate();
	}

	public void onClickIncrementDate(View view) {
		incrementCurrentSelectedDate();
	}

	/**
	 * The Core variants move the date and then refresh the header and stats. The plain variants
	 * only move the date, so a subclass that overrides them still gets onDateChanged here.
	 */
	public void onClickDecrementDateCore(View view) {
		onClickDecrementDate(view);
		onDateChanged();
	}

	public void onClickIncrementDateCore(View view) {
		onClickIncrementDate(view);
		onDateChanged();
	}

	/**
	 * The header label is optional, but navcontroller must already exist, since the stats update
	 * calls it unconditionally.
	 */
	protected void onDateChanged() {
		TextView datetext = (TextView) findViewById(R.id.header_currentlySelectedDate);
		if (datetext != null) {
			datetext.setText(getCurrentSelectedDateString());
		}

		navcontroller.updateStats(getCurrentSelectedDate());
	}

	/**
	 * Each overload ends in the six-argument one; a single padding grows all four sides equally.
	 */
	protected void addTouchDelegate(final View parent, final int delegateId, final int padding) {
		addTouchDelegate(parent, delegateId, padding, padding, padding, padding);
	}

	protected void addTouchDelegate(final int parentId, final int delegateId, final int padding) {
		addTouchDelegate(parentId, delegateId, padding, padding, padding, padding);
	}

	protected void addTouchDelegate(final int parentId, final int delegateId, final int topPadding, final int bottomPadding,
			final int leftPadding, final int rightPadding) {
		addTouchDelegate(findViewById(parentId), delegateId, topPadding, bottomPadding, leftPadding, rightPadding);
	}

	protected void addTouchDelegate(final View parent, final int delegateId, final int topPadding, final int bottomPadding,
			final int leftPadding, final int rightPadding) {
		// The delegate is looked up inside parent, not in the whole activity.
		final View delegate = parent.findViewById(delegateId);

		// Posted to the parent's queue so it runs after layout; getHitRect before layout would
		// give an empty rect. Negative paddings are clamped to zero, so the area only grows. For
		// example, a hit rect of (10,10,50,50) with padding 20 becomes (-10,-10,70,70). A parent
		// holds one TouchDelegate, so a second call on the same parent replaces the first.
		Runnable action = new Runnable() {
			public void run() {
				final int finalTopPadding = topPadding;
				final int finalBottomPadding = bottomPadding;
				final int finalLeftPadding = leftPadding;
				final int finalRightPadding = rightPadding;

				Rect touchRect = new Rect();
				delegate.getHitRect(touchRect);

				touchRect.top -= Math.max(0, finalTopPadding);
				touchRect.bottom += Math.max(0, finalBottomPadding);
				touchRect.left -= Math.max(0, finalLeftPadding);
				touchRect.right += Math.max(0, finalRightPadding);

				TouchDelegate touchDelegate = new TouchDelegate(touchRect, delegate);
				parent.setTouchDelegate(touchDelegate);
			}
		};

		parent.post(action);
	}

	@Override
	public boolean hasDataConnection() {
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				result = netInfo.isConnectedOrConnecting();
			}
		}

		return result;
	}

	protected void displayLoadingDialog() {
		// The first showDialog call builds the dialog through onCreateDialog, and later calls
		// reuse it. dismissDialog throws for an id that was never shown, which hideLoadingDialog
		// swallows.
		showDialog(DIALOG_PROGRESS);
	}

	protected void hideLoadingDialog() {
		try {
			dismissDialog(DIALOG_PROGRESS);
		} catch (Exception ex) {
		}
	}

	private AlertDialog mealSelectorDialog = null;
	private Button mealSelectorSender = null;

	/**
	 * Remembers the button so onMealChanged can relabel it once onClick handles a meal choice. The
	 * "Cancel" button has no listener, so it only closes the dialog.
	 */
	protected void displayMealSelectorDialog(Button sender) {
		mealSelectorSender = sender;

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getDialogContext());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.food_meal_selector, null);

		builder.setTitle("Meal Time");
		builder.setPositiveButton("Cancel", null);

		builder.setView(layout);

		mealSelectorDialog = builder.create();

		mealSelectorDialog.show();
	}

	/**
	 * newMeal is ignored; the label comes from the application's current meal description.
	 */
	protected void onMealChanged(int newMeal) {
		if (mealSelectorSender != null) {
			mealSelectorSender.setText(CalorieCountApplication.getMealTimeDescription());
		}
	}

	// Implementing meal selector onClick!!!
	public void onClick(View view) {
		// Breakfast, lunch, dinner and snack map to meal times 1 to 4. Any other id leaves the
		// meal unchanged, but the relabel and dismiss still run, so displayMealSelectorDialog must
		// have run first.
		switch (view.getId()) {
		case R.id.mealSelector_breakfast: {
			CalorieCountApplication.setCurrentMealTime(1);
			break;
		}
		case R.id.mealSelector_lunch: {
			CalorieCountApplication.setCurrentMealTime(2);
			break;
		}
		case R.id.mealSelector_dinner: {
			CalorieCountApplication.setCurrentMealTime(3);
			break;
		}
		case R.id.mealSelector_snack: {
			CalorieCountApplication.setCurrentMealTime(4);
			break;
		}
		}

		onMealChanged(CalorieCountApplication.getCurrentMealTime());

		mealSelectorDialog.dismiss();
	}

	public void displayNetworkErrorAlert(Context ctx) {
		// A null context shows nothing. Because the dialog can't be cancelled, OK is the only way
		// out, and a failed show is swallowed.
		if (ctx != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(
					"There doesn't appear to be an active network connection, so this operation isn't available. Please try again when you have an active network connection.")
					.setTitle("Network Error").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								dialog.cancel();
							} catch (Exception ex) {
							}
						}
					});

			AlertDialog alert = builder.create();

			try {
				alert.show();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Empty here; AuthenticationResponseHandler calls it on network errors, and a subclass can
	 * override it.
	 */
	public void displayNetworkError() {

	}

	public void showDatePicker(Date currentDate, DatePickerDialog.OnDateSetListener listener) {
		// A null date opens the picker on the current date.
		if (currentDate == null) {
			currentDate = new Date();
		}

		try {
			// Date.getYear counts years from 1900, hence the +1900; getMonth is zero-based, as the
			// picker expects.
			DatePickerDialog datePicker = new DatePickerDialog(getDialogContext(), listener, currentDate.getYear() + 1900,
					currentDate.getMonth(), currentDate.getDate());

			datePicker.show();
		} catch (IllegalStateException ex) {

		}
	}

	// Analytics
	@Override
	protected String getAnalyticsName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String getTargetingSection() {
		// Logs that no targeting section was set for this screen and returns null; subclasses can
		// override this.
		CalorieCountApplication.logAnalyticsEvent("targeting", "section_not_set", getAnalyticsName(), 0);
		return null;
	}

	/**
	 * Every dialog built in this class uses this context, so overriding it redirects all of them.
	 */
	public Context getDialogContext() {
		return this;
	}

	/**
	 * Only an ErrorResponse gives false, after its message is toasted. Any other response, null
	 * included, gives true.
	 */
	protected Boolean verifyNotError(APIResponse response) {
		Boolean result = true;

		if (response instanceof ErrorResponse) {
			ErrorResponse err = (ErrorResponse) response;

			Toast.makeText(this, err.getMessage(), Toast.LENGTH_SHORT).show();

			result = false;
		}

		return result;
	}

	protected void login() {
		// The username is read before the file is cleared. After the clear is committed it is
		// written back, so it is the only credential entry left.
		String username = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0).getString(
				"com.talrito.caloriecount.android.user", "");

		SharedPreferences.Editor editor = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0).edit();
		editor.clear();
		editor.commit();

		editor.putString("com.talrito.caloriecount.android.user", username);
		editor.commit();

		UserController.clearCachedLogs();

		Intent intent = new Intent(this, SignInActivity.class);
		// CLEAR_TOP removes any activities above an existing sign-in screen, and SINGLE_TOP reuses
		// that screen instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		this.finish();
	}

	/**
	 * Holds the activity passed in onCreate. Responses other than a network ErrorResponse are
	 * ignored.
	 */
	private class AuthenticationResponseHandler implements APIResponseHandler {

		private AbstractCalorieCountLegacyActivity activity = null;

		public AuthenticationResponseHandler(AbstractCalorieCountLegacyActivity activity) {
			this.activity = activity;
		}

		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;

				if (error.networkError()) {
					displayNetworkError();
				}
			}
		}

		public AbstractCalorieCountLegacyActivity getActivity() {
			return activity;
		}

		public Context getContext() {
			return getApplicationContext();
		}
	}

	/**
	 * Opens the sign-up screen through the navigation controller, so it needs onCreate to have
	 * run.
	 */
	private void signUp() {
		Intent intent = new Intent(this, SignUpActivity.class);
		navcontroller.navigate(intent);
	}

	// ANDROID CAMERA STUFF
	public static Uri getOutputMediaFileUri(int type) {
		// Wraps the file from getOutputMediaFile in a file URI.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CalorieCount");

		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// If the folder can't be created, the failure is logged and null is returned.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("CalorieCount", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		File mediaFile = null;
		// Names use a timestamp to the second, so two calls within the same second produce the
		// same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog retval = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getDialogContext());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (id) {
		// Closing this dialog finishes the activity.
		case NETWORK_CONNECTION_DIALOG: {
			builder.setTitle("Network Connection Error");
			builder.setMessage("This application requires an active network connection.  Please try again later.");
			builder.setCancelable(false);

			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();

					dialog.dismiss();
				}
			});

			retval = builder.create();

			break;
		}
		case DIALOG_PROGRESS: {
			// ProgressDialog.show already displays the dialog; making it cancelable lets the back
			// key close it.
			retval = ProgressDialog.show(this, "Loading ...", "");

			retval.setCancelable(true);
			break;
		}
		default:
			retval = null;
		}

		// Ids not handled above defer to the superclass.
		if (retval == null) {
			retval = super.onCreateDialog(id);
		}

		return retval;
	}

	/**
	 * Stored as a float, so the double loses precision; the getter returns 180 when nothing is
	 * saved.
	 */
	protected void setLastRecordedWeight(double weight) {
		SharedPreferences prefs = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putFloat(LAST_WEIGHT, (float) weight);

		editor.commit();
	}

	protected double getLastRecordedWeight() {
		SharedPreferences prefs = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0);

		return prefs.getFloat(LAST_WEIGHT, 180f);
	}

	protected void setUnits(String units) {
		SharedPreferences prefs = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(USER_UNITS, units);

		editor.commit();
	}

	protected String getUnits() {
		SharedPreferences prefs = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0);

		// Returns "SI" until setUnits has stored a value.
		return prefs.getString(USER_UNITS, "SI");
	}

	/**
	 * Both ends are inclusive, e.g. (3, 5) gives ["3", "4", "5"]; when start is greater than
	 * finish the list is empty.
	 */
	public static ArrayList<String> getStringArrayOfNumbers(int start, int finish) {
		ArrayList<String> retval = new ArrayList<String>();

		for (int i = start; i <= finish; i++) {
			retval.add(Integer.toString(i));
		}

		return retval;
	}

	public Boolean bindText(int viewId, String value) {
		// Returns false when not in front or when the view is missing. The View overload casts, so
		// the view must be a TextView.
		if (!isInFront)
			return false;

		TextView text = (TextView) findViewById(viewId);

		return bindText(text, value);
	}

	public Boolean bindText(View view, String value) {
		if (view == null)
			return false;

		TextView text = (TextView) view;
		text.setText(value);
		return true;
	}

	/**
	 * Loads with the shared options, so an empty URL or a failed load shows the default food icon.
	 */
	public Boolean bindImage(int viewId, String url) {
		if (!isInFront)
			return false;

		ImageView image = (ImageView) findViewById(viewId);

		if (image == null)
			return false;

		mImageLoader.displayImage(url, image, options);

		return true;
	}

	/**
	 * Same checks as above, but sets a local drawable resource directly without the image loader.
	 */
	public Boolean bindImage(int viewId, int drawableId) {
		if (!isInFront)
			return false;

		ImageView image = (ImageView) findViewById(viewId);

		if (image == null)
			return false;

		image.setImageResource(drawableId);

		return true;
	}

	public DatabaseHelper getDatabaseHelper() {
		return CalorieCountApplication.getDatabaseHelper();
	}

	public void onClickSelectDate(View v) {
		Date curDate = getCurrentSelectedDate();

		// The picker opens on the selected date. The chosen day is stored at local midnight, which
		// getCurrentSelectedDateString relies on, and then the header and stats refresh.
		showDatePicker(curDate, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar _cal = Calendar.getInstance();
				_cal.set(Calendar.YEAR, year);
				_cal.set(Calendar.MONTH, monthOfYear);
				_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				_cal.set(Calendar.HOUR_OF_DAY, 0);
				_cal.set(Calendar.MINUTE, 0);
				_cal.set(Calendar.SECOND, 0);
				_cal.set(Calendar.MILLISECOND, 0);

				setCurrentSelectedDate(_cal.getTime());

				onDateChanged();
			}
		});
	}

	public void hideKeyboard(final View view) {
		if (view != null) {
			// The hide is delayed by 200 ms on the view's queue, and any exception is ignored.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null && view != null)
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					} catch (Exception ex) {
					}
				}
			}, 200);
		}
	}

	/**
	 * Reads the selected date held on the application object, shared by every activity.
	 */
	public Date getCurrentSelectedDate() {
		return app.getCurrentSelectedDate();
	}

	public void setCurrentSelectedDate(Date newDate) {
		app.setCurrentSelectedDate(newDate);
	}

	public String getCurrentSelectedDateString() {
		Date cur = getCurrentSelectedDate();

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// "Today" only shows when the stored date equals today's midnight to the millisecond. A
		// selected date with any time of day falls back to the format, e.g. "Tue Mar 5".
		return cur.equals(cal.getTime()) ? "Today" : CurrentSelectedDateDisplayFormat.format(cur);
	}

	public void incrementCurrentSelectedDate() {
		// The local app and the app field refer to the same application object.
		CalorieCountApplication app = (CalorieCountApplication) this.getApplication();

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(app.getCurrentSelectedDate());

		// Calendar.add rolls over months and years, e.g. from the 31st to the 1st of the next
		// month, and keeps the time of day.
		calendar.add(Calendar.DATE, 1);

		this.app.setCurrentSelectedDate(calendar.getTime());
	}

	public void decrementCurrentSelectedDate() {
		CalorieCountApplication app = (CalorieCountApplication) this.getApplication();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(app.getCurrentSelectedDate());

		calendar.add(Calendar.DATE, -1);

		this.app.setCurrentSelectedDate(calendar.getTime());
	}

	/**
	 * Library singleton shared by all bind helpers; options stays null until onCreate builds it.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();

	public DisplayImageOptions options;
}
