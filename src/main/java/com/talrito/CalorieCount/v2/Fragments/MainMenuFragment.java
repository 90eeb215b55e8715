/*
 * Builds the side navigation menu: it wires each plain text row to a destination screen,
 * highlights the row for the screen currently hosting it, and shows the signed-in user's name and
 * avatar. Every destination goes through the navigate overloads, which swap in the sign-in screen
 * when no user id is stored and can finish the current screen. Tapping the user area opens a
 * gallery-or-camera picker. The chosen image comes back through onActivityResult and is uploaded,
 * and a successful upload re-runs onResume to fetch the user again and refresh the name and avatar
 * from credential preferences.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity;
import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.v2.Activities.AccountPreferenceActivity;
import com.talrito.CalorieCount.v2.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.v2.Activities.AnalysisActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.MoreSettingsActivity;
import com.talrito.CalorieCount.v2.Activities.MyCalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.PreferenceActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Activities.WeightLogActivity;
import com.talrito.CalorieCount.v2.Utilities.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class MainMenuFragment extends AbstractFragment {

	/**
	 * Host activity, cast in onCreateView, so every method that uses it expects the view to have
	 * been created first.
	 */
	private AbstractCalorieCountActivity mActivity;
	private ViewGroup mRootView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflated with no parent, so the layout's root layout parameters are not applied here.
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_navigation_menu, null);
		mActivity = (AbstractCalorieCountActivity)getActivity();
		
		View.OnClickListener clickListener = new MenuNavigationHandler();
		ViewGroup menuParent = (ViewGroup) mRootView.findViewById(R.id.nav_menu_parent);
		int menuCount = menuParent.getChildCount();
		for(int i = 0; i < menuCount; i++)
		{
			View menuitem = menuParent.getChildAt(i);
			// The exact-class test means only plain TextView rows get the handler; any subclass of
			// TextView (or any other child view) in the menu stays unwired.
			if(menuitem != null && menuitem.getClass() == TextView.class)
				menuitem.setOnClickListener(clickListener);
		}
		
		//highlight the current menu navigation item
		if (getActivity().getClass().isAssignableFrom(FoodActivity.class)){
			TextView nav_menu_log_food = (TextView) mRootView.findViewById(R.id.nav_menu_log_food);
			Drawable img = getResources().getDrawable( R.drawable.icon_m_apple );
			nav_menu_log_food.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
			nav_menu_log_food.setTextColor(getResources().getColor(android.R.color.white));
		}else if (getActivity().getClass().isAssignableFrom(CalorieCampActivity.class)){
				TextView nav_menu_calcamp_feed = (TextView) mRootView.findViewById(R.id.nav_menu_calcamp_feed);
				Drawable img =  getResources().getDrawable( R.drawable.icon_m_news );
				nav_menu_calcamp_feed.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);	
				nav_menu_calcamp_feed.setTextColor(getResources().getColor(android.R.color.white));
			} else if (getActivity().getClass().isAssignableFrom(WeightLogActivity.class)){
				TextView nav_menu_weight_log = (TextView) mRootView.findViewById(R.id.nav_menu_log_weight);
				Drawable img = getResources().getDrawable( R.drawable.icon_m_scale );
				nav_menu_weight_log.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
				nav_menu_weight_log.setTextColor(getResources().getColor(android.R.color.white));
			} else if (getActivity().getClass().isAssignableFrom(ActivityLogActivity.class)){
				TextView nav_menu_weight_log = (TextView) mRootView.findViewById(R.id.nav_menu_log_activity);
				Drawable img = getResources().getDrawable( R.drawable.icon_m_weight );
				nav_menu_weight_log.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
				nav_menu_weight_log.setTextColor(getResources().getColor(android.R.color.white));
			}  else if (getActivity().getClass().isAssignableFrom(MyCalorieCampActivity.class)){
				TextView nav_menu_weight_log = (TextView) mRootView.findViewById(R.id.nav_menu_calcamp_my);
				Drawable img = getResources().getDrawable( R.drawable.icon_m_flag );
				nav_menu_weight_log.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
				nav_menu_weight_log.setTextColor(getResources().getColor(android.R.color.white));
			}  else if (getActivity().getClass().isAssignableFrom(AnalysisActivity.class)){
				TextView nav_menu_weight_log = (TextView) mRootView.findViewById(R.id.nav_menu_log_analysis);
				Drawable img = getResources().getDrawable( R.drawable.icon_m_chart );
				nav_menu_weight_log.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);	
				nav_menu_weight_log.setTextColor(getResources().getColor(android.R.color.white));
			}  else if (getActivity().getClass().isAssignableFrom(WaterLogActivity.class)){
				TextView nav_menu_weight_log = (TextView) mRootView.findViewById(R.id.nav_menu_log_water);
				Drawable img = getResources().getDrawable( R.drawable.icon_m_water );
				nav_menu_weight_log.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);	
				nav_menu_weight_log.setTextColor(getResources().getColor(android.R.color.white));
			}  			
		
		// tapping the user info area lets the user pick a new avatar picture
		mRootView.findViewById(R.id.wrapperUserInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPictureSelectionDialog();
			}
		});
		return mRootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshes the header each time the fragment resumes; the reply is ignored unless the
		// host is still in front, so a late response cannot touch a screen the user has left.
		API.get_user(
			APIMethodInvocation.getCachedUserid(),
			new APIResponseHandler(){
				public void handleResponse(APIResponse response){		
					if (mActivity.isInFront) {
						if (response instanceof GetUserResponse) {						
							try {
								GetUserResponse getUserResponse = (GetUserResponse) response;
								getUserResponse.getUserAccountData();
								// Name and avatar are read back from the credential preferences
								// rather than from the response object.
								updateProfileDetails();
							} catch (JSONException e) {
								Log.e("MainMenuFragment", "Failed to parse user data", e);
							}
						} 
					}
				}
				@Override
				public AbstractCalorieCountActivity getActivity(){
					return mActivity;
				}
				@Override
				public Context getContext(){
					return mActivity.getApplicationContext();
				}
			}
		);
	}
	
	/**
	 * Returns false when either header view is missing or when an avatar URL is stored, since the
	 * image is then loaded asynchronously by the inherited mImageLoader with the inherited
	 * options; returns true only when the name was set with no picture to load. With no stored
	 * name, the header shows the prompt text instead.
	 */
	public Boolean updateProfileDetails(){
		
		ImageView avatarView = (ImageView) mRootView.findViewById(R.id.nav_menu_calcamp_avatar);
		TextView usernameView = (TextView) mRootView.findViewById(R.id.nav_menu_calcamp_username);
		
		if (avatarView == null || usernameView == null) {
			return false;
		}
		
		SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
		String username = prefs.getString("com.talrito.caloriecount.android.user", "Upload Avatar Pic");
		String avatarurl = prefs.getString("com.talrito.caloriecount.android.pic", "");
		Boolean result = true;
		if(avatarurl != null && !avatarurl.equals("")){
			result = false;
			mImageLoader.displayImage(avatarurl, avatarView, options);
		}
		usernameView.setText(username);
		return result;
	}
	

	/**
	 * Maps each menu row id to its screen; the forum row opens an authenticated web page instead,
	 * and unknown ids do nothing.
	 */
	private class MenuNavigationHandler implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.nav_menu_log_food:
					navigate(FoodActivity.class);
					break;
				case R.id.nav_menu_log_activity:
					navigate(ActivityLogActivity.class);
					break;
				case R.id.nav_menu_log_weight:
					navigate(WeightLogActivity.class);
					break;
				case R.id.nav_menu_log_water:
					navigate(WaterLogActivity.class);
					break;
				case R.id.nav_menu_log_analysis:
					navigate(AnalysisActivity.class);
					break;
				case R.id.nav_menu_calcamp_feed:
					navigate(CalorieCampActivity.class);
					break;
				case R.id.nav_menu_calcamp_submit:
					navigate(SubmitReportActivity.class);
					break;
				case R.id.nav_menu_calcamp_my:
					navigate(MyCalorieCampActivity.class);
					break;
				case R.id.nav_menu_social_forum:
					String url = "https://portal.example/forums?ns=1&utm_medium=android&utm_source=android&utm_campaign=forums";
					navigateAuth(url);
					break;
				case R.id.nav_menu_account_settings:
					navigate(AccountPreferenceActivity.class);
					break;
				case R.id.nav_menu_account_settings_homepage:
					navigate(PreferenceActivity.class);
					break;
				case R.id.nav_menu_account_more:
					navigate(MoreSettingsActivity.class);
					break;
				default:
					break;
					
			}
		}
	}
	
	/**
	 * Set by requiresLogin to the screen the user asked for when the sign-in screen is shown in
	 * its place; it stays null until a login is needed.
	 */
	public static Class<?> loginTarget = null;
	
	public void navigate(Class<?> target){
		navigate(target, false);
	}
	
	/**
	 * Opening from the community feed never finishes the feed, whatever the caller passes.
	 */
	public void navigate(Class<?> target, Boolean finishCurrent){
		// if it's calorie camp feed, don't finish it
		if (mActivity.getClass() == CalorieCampActivity.class){
			finishCurrent = false;
		}
		if(!requiresLogin(target)){
			Intent intent = new Intent(mActivity, target);
			navigate(intent, finishCurrent);
		} else {
			Intent intent = new Intent(mActivity, SignInActivity.class);
			navigate(intent, finishCurrent);
		}
	}
	
	/**
	 * Opens the page in the in-app web view with no login step, unlike navigateAuth.
	 */
	public void navigate(String url) {
		Intent intent = new Intent(mActivity, SaneWebViewActivity.class);
		intent.putExtra("url", url);
		navigate(intent);
	}
	
	public void navigate(Intent intent) {
		navigate(intent, false);
	}
	
	public void navigate(Intent intent, Boolean finishCurrent)
	{
	    // CLEAR_TOP makes an instance of the target already in the task come forward with the
	    // activities above it removed, instead of stacking a second copy.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    mActivity.startActivity(intent);
	    if(finishCurrent)
	    	mActivity.finish();
	}
	
	/**
	 * Opens a web page after signing the user in: the web view receives a login form body whose
	 * ret_page field carries the wanted URL.
	 */
	public void navigateAuth(String url) {
		Uri target = Uri.parse(url);
		
		// manually log the page hits
		CalorieCountApplication.logAnalyticsPage("web" + target.getPath());
		
		Intent i = new Intent(mActivity, SaneWebViewActivity.class);
		SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
		try {
			// Each value is URL-encoded as UTF-8 so that characters such as & or = inside it
			// cannot split the form fields; e.g. a ret_page of a?b=1&c=2 is sent as
			// a%3Fb%3D1%26c%3D2. Missing stored values are sent as empty strings.
			String parameters = String.format("username=%1$s&password=%2$s&md5pw=1&process=login&ret_page=%3$s", URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.user", ""), "UTF-8"), URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.password", ""), "UTF-8"), URLEncoder.encode(url, "UTF-8"));
			// posted, which keeps the credentials out of the address
			i.putExtra("url", "https://portal.example/cc/iphone/login.php").putExtra("post", parameters);
			navigate(i, false);
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Treats the user as signed out when the stored user id matches the sentinel default, and in
	 * that case remembers the requested target in loginTarget before returning true.
	 */
	private Boolean requiresLogin(Class<?> target)
	{
		SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
		String userid = prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
		if(userid == "com.talrito.caloriecount.android.api.emptyvalue")
		{
			loginTarget = target;
			return true;
		}
		return false;
	}
	
	/**
	 * The two request codes let onActivityResult tell a gallery pick (100) from a camera capture
	 * (150).
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_IMAGE_CAERA_ACTIVITY_REQUEST_CODE = 150;
	
	/**
	 * List index 0 starts the gallery picker and index 1 the camera; any other index does nothing.
	 * Both are started from the fragment, so their results return to this fragment's
	 * onActivityResult.
	 */
	private void showPictureSelectionDialog() {
		String[] menu_array = mActivity.getResources().getStringArray(R.array.picSelection);
		
		new AlertDialog.Builder(mActivity)
		.setTitle(R.string.pic_selection_title)
		.setCancelable(true)
		.setItems(menu_array, new DialogInterface.OnClickListener() {
			// The 'which' argument contains the index position
			// of the selected item
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0){
					//gallery intent
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} else if (which == 1){ 
					//Camera intent
			    	Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			    	startActivityForResult(intent, CAPTURE_IMAGE_CAERA_ACTIVITY_REQUEST_CODE); 
				}
			}
		}).show();		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed picks (a result other than RESULT_OK) are ignored for both request
		// codes.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			handleAvatarUpload(data);			
		} else if (requestCode == CAPTURE_IMAGE_CAERA_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			// the camera may only return a bitmap; save it to a temp file so it can be uploaded by uri
			if(data.getData() == null) {
				if (data.getExtras().containsKey("data")){
					Bitmap img = (Bitmap) data.getExtras().get("data");
					// The bitmap is written as a JPEG at quality 90 into a temporary cache file,
					// and that file's Uri is put on the intent so handleAvatarUpload can read it
					// like a gallery result.
					File filename = FileUtil.createTempCacheFile(mActivity.getApplicationContext(), "image/jpeg");					
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(filename);
						img.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
						data.setData(Uri.fromFile(filename));						
					} catch (Exception e) {
						if (out != null) {
							try {
								out.close();
							} catch (Exception ignored) {
							}
						}
						// If writing the file fails, the stream is closed and no upload is
						// attempted.
						return;
					} 
				}
			} 
			handleAvatarUpload(data);			
		}
	}
	
	/**
	 * Shows a progress toast, sends the image Uri from the result intent, then reports the outcome
	 * with a toast: the server message on error, a no-network notice when offline, or success.
	 */
	private void handleAvatarUpload(Intent data){
		Toast.makeText(mActivity, "Uploading Avatar Picture ...", Toast.LENGTH_SHORT).show();
		Uri selectedImage = data.getData();
		API.update_picture(selectedImage, new APIResponseHandler(){
			@Override
			public void handleResponse(APIResponse response) {		
				String msg;
				if(response instanceof ErrorResponse){
					ErrorResponse err = (ErrorResponse) response;
					msg = err.getMessage();
				}
				else if(response instanceof API.OfflineResponse)
				{
					msg = "No Network";
				}
				else
				{
					msg = "Successfully uploaded picture";
					// On success the user data is fetched again through onResume, but only while
					// the fragment is visible and in layout.
					if((MainMenuFragment.this).isVisible() && (MainMenuFragment.this).isInLayout()){
						(MainMenuFragment.this).onResume();
					}
				}
				
				if(mActivity != null)
				{
					final String s = msg;
					// The toast is posted through runOnUiThread so it appears on the main thread
					// whatever thread delivers the response.
					mActivity.runOnUiThread(new Runnable() {
						  public void run() {
							  Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
						  }
					});
				}
				
			}
			@Override
			public AbstractCalorieCountLegacyActivity getActivity() {
				return null;
			}
			@Override
			public Context getContext() {
				return mActivity.getApplicationContext();
			}		
		});			
	}
	
}
