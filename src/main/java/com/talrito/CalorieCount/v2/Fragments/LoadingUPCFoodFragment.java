/*
 * Resolves a scanned UPC code to a food and swaps itself out for the matching screen while a
 * loading indicator runs. An empty code goes straight to CustomFoodFragment with the code.
 * Otherwise the local database is tried first, then the web API when a network is available; with
 * neither, a toast reports the error. A found food or an invalid code pops the top back-stack
 * entry and then adds ViewFoodFragment or CustomFoodFragment, so the result replaces this screen
 * instead of stacking on it. The API reply arrives in FoodSearchUpcHandler, which posts the swap
 * to a Handler and checks isAdded again before running it.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.FoodSearchUpcResponse;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class LoadingUPCFoodFragment extends AbstractFragment {
	private String TAG = "LoadingUPCFoodFragment";
	private FoodActivity mActivity;
	private ViewGroup mRootView;
	/**
	 * Created anew in each onCreateView and passed to the API call; its callbacks read mActivity
	 * and mUPCCode from this fragment.
	 */
	private FoodSearchUpcHandler mFoodBarcodeSearchHandler=null;
	private String mUPCCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		
		AbstractCalorieCountActivity myActivity = (AbstractCalorieCountActivity)getActivity(); 
		if(myActivity.canBarcodeScan(myActivity))
			inflater.inflate(R.menu.menu_addfood, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		case android.R.id.home:
			mActivity.menuToggle();
            break;
		case R.id.menuScan:
			mActivity.BarcodeScan();
			break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	public static LoadingUPCFoodFragment newInstance(String upc) {
		LoadingUPCFoodFragment fragment = new LoadingUPCFoodFragment();
		Bundle bundle = new Bundle();
        bundle.putString("upc", upc);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (FoodActivity) getActivity();
		mFoodBarcodeSearchHandler = new FoodSearchUpcHandler();
		mRootView = (ViewGroup) inflater.inflate(R.layout.layout_empty, null);
		// The loading indicator starts only when the fragment is added.
		if(isAdded())
			mActivity.mLoadview.startLoading();

		mUPCCode = getArguments().getString("upc");
		
		if(StringUtil.isEmptyOrNull(mUPCCode)) {
			mActivity.mLoadview.stopLoading();
			showInvalidUpcCodeScreen(mUPCCode);
		}
		else {
			String foodId = mActivity.getDatabaseHelper().getFoodIdByUPC(mUPCCode);
			// A local id other than "-1" is used directly, and no network request is made.
			if(!foodId.equalsIgnoreCase("-1")) {
					
					if(isAdded())
						mActivity.mLoadview.stopLoading();
					// popBackStack is queued and runs before the commit that follows, so the food
					// view takes the place of the top entry.
					mActivity.getSupportFragmentManager().popBackStack();
					ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(foodId);
					mActivity.getSupportFragmentManager().
			        beginTransaction().
			        replace(R.id.fragment_container, foodfragment).
			        addToBackStack(null).
			        commitAllowingStateLoss();
			
			}
			else if(CalorieCountApplication.hasNetworkConnection()) {
				// The reply comes back through mFoodBarcodeSearchHandler, and the loader keeps
				// running until handleResponse or onDestroyView stops it.
				API.food_search_upc(mUPCCode, 50, mFoodBarcodeSearchHandler);
			}
			else {
				// With no local match and no network, the loader stops and the user stays on this
				// screen with a toast.
				mActivity.mLoadview.stopLoading();
				Toast.makeText(mActivity, R.string.error_loading_message, Toast.LENGTH_SHORT).show();
			}
		}
		
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the indicator whenever the view goes away, including after this fragment replaces
		// itself, so it does not keep spinning on the next screen.
		mActivity.mLoadview.stopLoading();
	}
	
	/**
	 * Performs the same swap that FoodSearchUpcHandler does inline for an invalid or unknown code:
	 * pop the top entry, then open CustomFoodFragment with the current code and an open
	 * transition.
	 */
	private void showInvalidUpcCodeScreen(String upcCode){
		mActivity.getSupportFragmentManager().popBackStack();
		CustomFoodFragment fragment = CustomFoodFragment.newInstance(true, mUPCCode);
		mActivity.getSupportFragmentManager().beginTransaction().
	    replace(R.id.fragment_container, fragment).
	    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
	    addToBackStack(null).
	    commitAllowingStateLoss();
	}
	
	/**
	 * Receives the food_search_upc reply; getActivity and getContext give the API the hosting
	 * FoodActivity and its application context.
	 */
	private class FoodSearchUpcHandler implements APIResponseHandler {
	    @Override
	    public AbstractCalorieCountActivity getActivity() {
	        return mActivity;
	    }
	
	    @Override
	    public Context getContext() {
	        return mActivity.getApplicationContext();
	    }

	    @Override
	    public void handleResponse(APIResponse response) {
			if (isAdded()) {
				mActivity.mLoadview.stopLoading();
			} 
			 
			final String foodId;
			 
			Log.d(TAG, "JSON => "+response.toString());
	
			String responseText = response.toString();
			// The raw text is checked before the type, so a reply carrying the invalid-code
			// message opens the custom food screen whatever its class.
			if(responseText != null) {
				if( responseText.contains("Invalid or missing UPC code") ) {
					Log.d(TAG,"Invalid UPC code. ");
		
					if (LoadingUPCFoodFragment.this != null && LoadingUPCFoodFragment.this.isAdded()) {
					    // The transaction is posted to the message loop instead of running inside
					    // the callback, and isAdded is checked again when it runs because the
					    // fragment may have been removed in between.
					    Handler handler = new Handler();
					    handler.post(new Runnable() {
						public void run() {
					            if (isAdded()) {
					
									mActivity.getSupportFragmentManager().popBackStack();
									CustomFoodFragment fragment = CustomFoodFragment.newInstance(true, mUPCCode);
									mActivity.getSupportFragmentManager().beginTransaction().
								    replace(R.id.fragment_container, fragment).
								    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
								    addToBackStack(null).
								    commitAllowingStateLoss();
					        	}
						}
					    });
					}
				}
				else if(response instanceof FoodSearchUpcResponse) {
					 
					 FoodSearchUpcResponse mBarcodeSearchResponse = (FoodSearchUpcResponse) response;
					 FoodGetData mFoodGetData = new FoodGetData();
					 mFoodGetData = mBarcodeSearchResponse.getFoodSearchUpcData();
					 
					 if(mFoodGetData != null) {
						 foodId = mFoodGetData.getFoodId();
						 Log.d(TAG,"food_search_upc response: foodId = "+foodId);
									
				
						 if(!foodId.equalsIgnoreCase("-1")) {
				
							 // This branch needs isVisible, not just isAdded, so a found food is
							 // not shown if the fragment has no visible view at that moment.
							 if(LoadingUPCFoodFragment.this != null && LoadingUPCFoodFragment.this.isVisible()) {
							    Handler handler = new Handler();
							    handler.post(new Runnable() {
								public void run() {
								    if (isAdded()) {
								        mActivity.getSupportFragmentManager().popBackStack();
								        ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(foodId);
								        mActivity.getSupportFragmentManager().
								        beginTransaction().
								        replace(R.id.fragment_container, foodfragment).
								        addToBackStack(null).
								        commitAllowingStateLoss();
								    }
								}
							    });
							}
				
							}
						else {
							// A server id of "-1" leaves the user on this empty screen with the
							// loader stopped, and only a log line records it.
							Log.d(TAG,"mFoodGetData.getFoodId() is 0");
				
						}
					 }else {
						 
						    // A reply with no food data is handled like an unknown code and opens
						    // CustomFoodFragment.
						    Handler handler = new Handler();
						    handler.post(new Runnable() {
							public void run() {
								if (!isAdded()) return;
								mActivity.getSupportFragmentManager().popBackStack();
								CustomFoodFragment fragment = CustomFoodFragment.newInstance(true, mUPCCode);
								mActivity.getSupportFragmentManager().beginTransaction().
							    replace(R.id.fragment_container, fragment).
							    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
							    addToBackStack(null).
							    commitAllowingStateLoss();
							}
						    });
					 }
				}
			}
		} 
    }

}
