/*
 * Base screen for the v2 activities: onCreate sets up the sliding side menu with the main menu
 * fragment behind the content. setContentView wraps each subclass layout in an ad template unless
 * the no-ads purchase is recorded. Ads follow the lifecycle: onPause empties the ad container, and
 * onResume calls updateAdViewState, which fetches the user's record from the server and passes its
 * ad request id to AdManager. removeAd and resetAd hide or re-show the container, and swapFragment
 * pushes fragments into fragment_container on the back stack.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.MainMenuFragment;
import com.talrito.CalorieCount.v2.Utilities.LoadingFragmentUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONException;

public class AbstractActivity extends AbstractCalorieCountActivity 
{
	/**
	 * Menu fragment shown behind the content; a new one is created on every onCreate.
	 */
	protected MainMenuFragment mFrag;
	public LoadingFragmentUtil mLoadview;
	
	/**
	 * Application object, null until onCreate assigns it; subclasses reach shared state such as
	 * the selected date through it.
	 */
	public CalorieCountApplication app = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FragmentTransaction t;
		setTheme(R.style.SplashTheme);
		app = (CalorieCountApplication) getApplication();
		
		getSupportActionBar().show();
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));

		mLoadview = new LoadingFragmentUtil(this);
		//Slidingmenu extensions.
		//get a slidingmenuhelper, set using the fragment container, add the menu fragment.
		setSlidingActionBarEnabled(true);
		
		//get sliding menu object
		getSlidingMenu().setSlidingEnabled(true);
				
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The behind view must be set before the transaction below, because the replace targets
		// menu_frame inside that layout.
		setBehindContentView(R.layout.menu_frame);
		t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new MainMenuFragment();
		t.replace(R.id.menu_frame, mFrag);
		t.commit();
		
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    
		sm.setFadeDegree(0.35f);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// With the no-ads purchase the layout is used as is. Otherwise the ad template becomes the
		// root and the requested layout is inflated into its content group, so findViewById still
		// finds the subclass's views.
		if (AdManager.hasPurchasedNoAds()) {
			super.setContentView(layoutResID);
		} else {
			super.setContentView(R.layout.ad_template);
			ViewGroup root = (ViewGroup)findViewById(R.id.content);
			getLayoutInflater().inflate(layoutResID, root);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ad views are dropped on pause and onResume requests a fresh ad, so no ad is kept while
		// the screen is hidden.
		ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);
		if (adContainer !=null) {
			adContainer.removeAllViews();
		}
	}
	
	@Override public void onResume() {
		super.onResume();
		updateAdViewState();
	}
	
	@Override public void toggle() {
		super.toggle();
		// Hides the soft keyboard whenever the menu opens or closes, using the fragment
		// container's window token; screens without that container skip this.
		if (findViewById(R.id.fragment_container) != null) {
			InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.hideSoftInputFromWindow(findViewById(R.id.fragment_container).getWindowToken(), 0);
		}
	}
	
	/**
	 * Replace plus addToBackStack means Back restores the previous fragment instead of leaving the
	 * activity.
	 */
	public void swapFragment(Fragment fragment) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
	}
	
	public void updateAdViewState() {
		if (!AdManager.hasPurchasedNoAds()) {
			ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);
			// An ad is requested only when the container exists, is not GONE (removeAd sets GONE)
			// and a user id is known. The response must carry a non-empty and_ad_request_id;
			// gender, age and birthdate are optional, and a missing age reaches AdManager as 0
			// through optInt.
			if (adContainer!=null && adContainer.getVisibility()!=View.GONE && !StringUtil.isEmptyOrNull(UserController.GetUserId())) {
				API.get_user(UserController.GetUserId(), true, new APIResponseHandler() {
					@Override
					public void handleResponse(APIResponse response) {
						try {
							if (response.getJson()!=null && response.getClass()!=null) {
								if (response.getJson().has("and_ad_request_id") && !StringUtil.isEmptyOrNull(response.getJson().getString("and_ad_request_id"))) {
									//try to request an ad
									AdManager.initializeAdUnit(AbstractActivity.this, 
											response.getJson().getString("and_ad_request_id"), 
											response.getJson().optString("gender"), 
											response.getJson().optInt("age"), 
											response.getJson().optString("birthdate"));
								}
							}
							
						} catch (JSONException e) {
							// A malformed field only skips this ad request.
							e.printStackTrace();
						}

					}
					@Override
					public AbstractCalorieCountActivity getActivity() {
						return AbstractActivity.this;
					}
					@Override
					public Context getContext() {
						return AbstractActivity.this.getApplicationContext();
					}
				});
			}
		}
	}
	
	/**
	 * Setting GONE also stops updateAdViewState from requesting ads until resetAd makes the
	 * container visible again.
	 */
	public void removeAd() {
		ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);
		if (adContainer!=null) {
            adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
		}
	}
	
	public void resetAd() {
		ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);
		if (adContainer!=null) {
            adContainer.setVisibility(View.VISIBLE);
		}
		// only refresh the ad view on API 14 and above
		if (Build.VERSION.SDK_INT >= 14) {
			// Below API level 14 the container becomes visible but keeps its old views, and no new
			// request is made.
			if (adContainer !=null) adContainer.removeAllViews();
			updateAdViewState();
		}
	}

	/**
	 * Shows a toast asking for more information, opens the profile update screen, and finishes
	 * this one so Back does not return to it.
	 */
	public void loadUpdateProfile()
    {
    	Toast.makeText(getApplicationContext(), R.string.require_more_info, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
        startActivity(intent);
        finish();
    }	
}
