/*
 * Reads the launching intent's data URI and forwards the user to a report, food, photo or main-app
 * screen, or to DispatchActivity when nothing matches. A feedid query parameter wins over the
 * host. Report ids go through getReport, which checks the id, calls API.calcamp_report and, on
 * success, shows a CalorieCampDetailFragment inside this activity. The loading view starts in
 * onCreate and stops once a non-error report response arrives; most other outcomes end in loadApp.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIConstants;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampReportResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.v2.Fragments.CalorieCampDetailFragment;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import java.util.List;

public class DeeplinkActivity extends AbstractActivity
{
	/**
	 * Hosts are compared with equalsIgnoreCase, so a URI whose host is "Feed" or "LABEL" still
	 * matches these values.
	 */
	private String SCHEME_FEED = "feed";
	private String SCHEME_PHOTOURL = "photourl";
	private String SCHEME_LABEL = "label";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_default_fragment_holder);
		
		mLoadview.startLoading();
		
		
		//Route the deep link by its host; anything unknown falls back to the main app
		Uri deeplinkUri = getIntent().getData();
		if(deeplinkUri != null)
		{
			String scheme = deeplinkUri.getHost();
			// This is checked before the host, so a URI with ?feedid=42 on any host opens report
			// 42.
			String pictureString = deeplinkUri.getQueryParameter("feedid");
			if(pictureString != null) {
				getReport(pictureString);
			} else if(!StringUtil.isEmptyOrNull(scheme) && scheme.equalsIgnoreCase(SCHEME_LABEL)) {
				// First path segment is the food id, open it in the food activity
				List<String> pictures = deeplinkUri.getPathSegments();
	
				// A URI with the right host but no path segments, e.g. host "label" alone, falls
				// through to loadApp.
				if(deeplinkUri.getPathSegments() != null && pictures.size() > 0) {
					loadFood(pictures.get(0));	
				} else {
					loadApp();
				}
			} else if(!StringUtil.isEmptyOrNull(scheme) && scheme.equalsIgnoreCase(SCHEME_FEED)) {
				// First path segment is the feed id
				List<String> pictures = deeplinkUri.getPathSegments();
	
				if(deeplinkUri.getPathSegments() != null && pictures.size() > 0) {
					getReport(pictures.get(0));	
				} else {
					loadApp();
				}
			} else if(!StringUtil.isEmptyOrNull(scheme) && scheme.equalsIgnoreCase(SCHEME_PHOTOURL)) {
				// Each path segment is a photo file name
				List<String> pictures = deeplinkUri.getPathSegments();
				
				if(deeplinkUri.getPathSegments() != null && pictures.size() > 0) {
				
					String[] photoLinks = pictures.toArray(new String[pictures.size()]);
					//Turn the file names into full photo URLs
					for(int i =0; i < photoLinks.length;i++){
						// Each segment gets APIConstants.IMAGE_FULL_URL prepended, so segments
						// a.jpg and b.jpg become two full URLs in the same order.
						photoLinks[i] = APIConstants.IMAGE_FULL_URL+photoLinks[i];
					}

					Intent singlePhotoIntent = new Intent(this, ViewPhotoActivity.class);
					singlePhotoIntent.putExtra("pictures", photoLinks);
					// ViewPhotoActivity receives the URL array under "pictures" and a true
					// "ReturnToMainApp" flag.
					singlePhotoIntent.putExtra("ReturnToMainApp", true);
					
					startActivity(singlePhotoIntent);
					// finish() takes this routing activity off the back stack; the return ends
					// onCreate right there.
					finish();
					return;

				} else {
					loadApp();
				}
			}
			else {
				loadApp();
			}
		} else {
			loadApp();
		}
	}
	
	private void loadApp() {
		// Used as the fallback by every unmatched or failed route; it finishes this activity after
		// starting DispatchActivity.
		Intent singlePhotoIntent = new Intent(this, DispatchActivity.class);
		
		startActivity(singlePhotoIntent);
		finish();
	}
	
	private void loadFood(String foodId) {
		Intent singlePhotoIntent = new Intent(this, FoodActivity.class);
		singlePhotoIntent.putExtra("foodId", foodId);
		startActivity(singlePhotoIntent);
		
	}
	
	/**
	 * feedID should parse as a decimal integer. An id of 0, or one that does not parse, goes
	 * straight to the main app without an API call.
	 */
	private void getReport(String feedID) {
		try {
			// Integer.valueOf parses base 10: "42" and "007" go on to the API call, while "0" or
			// "abc" go straight to loadApp.
			if(Integer.valueOf(feedID) == 0) {
				loadApp();
				return;
			}
		} catch (NumberFormatException e) {
			loadApp();
			return;
		}
		// The handler runs after the request completes and reports this activity through
		// getActivity.
		API.calcamp_report(feedID, new APIResponseHandler() {
			
			public void handleResponse(APIResponse response) {
				if (response instanceof ErrorResponse) {
					ErrorResponse err =  (ErrorResponse)response;
					Toast.makeText(getApplicationContext(),err.toString(), Toast.LENGTH_LONG).show();
					loadApp();
				}
				else if(response instanceof CalCampReportResponse)
				{
					
					// The action bar is set up only when a report arrives, right before its
					// fragment is shown.
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setIcon(R.drawable.btn_menu);
					getSupportActionBar().setCustomView(R.layout.view_logo);
					getSupportActionBar().setDisplayShowCustomEnabled(true);
					getSupportActionBar().setDisplayShowTitleEnabled(false);
					
					CalCampReportItem reportItem = ((CalCampReportResponse)response).getData();
					
					CalorieCampDetailFragment f = CalorieCampDetailFragment.newInstance(reportItem);
					// commitAllowingStateLoss avoids the exception a plain commit throws if the
					// activity state was already saved when this callback runs.
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commitAllowingStateLoss();
					
					mLoadview.stopLoading();
				}
				else {
					mLoadview.stopLoading();
					loadApp();
				}
			
			}
			
			public AbstractCalorieCountActivity getActivity() {
				return DeeplinkActivity.this;
			}
			public Context getContext() {
				return getApplicationContext();
			}
		});
	}

	@Override
	public void onBackPressed() 
	{
		//With nothing on the back stack, go to the main app
		if(getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			loadApp();
			finish();
		}
		
		super.onBackPressed();
	}

}
