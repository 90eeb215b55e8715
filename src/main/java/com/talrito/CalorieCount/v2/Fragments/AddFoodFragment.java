/*
 * Shows one list of foods to add, chosen by a FoodAddController.FoodList value, inside a
 * pull-to-refresh list. The list has a header with a search field, an add-custom-food button and
 * an inline ad slot. newInstance keeps the list kind, date and controller in static fields.
 * onCreateView gives the list kind and this fragment to the controller, takes the adapter and
 * click listeners from the returned ListProvider, and starts loading for the date. The public
 * viewFood, viewMeals and removeFood methods open detail screens or delete a custom food and
 * reload. A promoted-food ad is requested on resume and cleared on pause.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Controllers.FoodAddController;
import com.talrito.CalorieCount.Controllers.ListProvider;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import org.json.JSONException;

public class AddFoodFragment extends AbstractDateFragment {

	/**
	 * Set in onCreateView by casting the host, so the host must be a FoodActivity or a
	 * ClassCastException follows.
	 */
	private FoodActivity mActivity;
	private ArrayAdapter<?> mAdapter;
	
	/**
	 * These are static, not stored in arguments, so every instance reads the same values and a
	 * later newInstance call changes them for earlier instances too.
	 */
	private static Date mDate;
	private static FoodAddController.FoodList mFood;
	private static FoodAddController mController;
	private ListView mLsvAddFood;
	private ViewGroup mRootView;
	private PullToRefreshListView lsvRefresh;
	private ViewGroup mAdContainer;
	
	@Override
    public void onCreate(Bundle savedInstanceState)  
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        
        AbstractCalorieCountActivity myActivity = ((AbstractCalorieCountActivity)this.getActivity());
		
        // When barcode scanning is unavailable, the menu stays empty after the clear above.
        if (myActivity.canBarcodeScan(myActivity)) {
        	inflater.inflate(R.menu.menu_addfood, menu);
        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
    	
    	switch (item.getItemId())
        {
            case android.R.id.home:
                mActivity.menuToggle();
                break;
            case R.id.menuScan:
            	mActivity.BarcodeScan();
        }
        return super.onOptionsItemSelected(item);
    }
	
	public static AddFoodFragment newInstance(FoodAddController.FoodList food,
			Date date, FoodAddController controller) {
		AddFoodFragment fragment = new AddFoodFragment();
		mFood = food;
		mDate = date;
		mController = controller;		
		return fragment;
	}

	private View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.launchSearchFragment();
		}
	};
	
	private View.OnClickListener customClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// commitAllowingStateLoss lets the transaction run even after the activity saved its
			// state, at the cost of the change being lost if that state is restored.
			CustomFoodFragment fragment = CustomFoodFragment.newInstance(false, "");
			mActivity
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_container, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.addToBackStack(null).commitAllowingStateLoss();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (FoodActivity) this.getActivity();
		// A null root means the layout's root layout parameters are ignored.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_addfood,
				null);
		
		lsvRefresh = (PullToRefreshListView)mRootView.findViewById(R.id.lsvAddFood);
		// Headers, the adapter and the item listeners go on the inner ListView, not on the
		// pull-to-refresh wrapper.
		mLsvAddFood = lsvRefresh.getRefreshableView();

		// The statics are null when newInstance has not run in this process, so an error toast is
		// shown and the screen is popped instead.
		if (mFood != null && mController != null) {
			// This must run before showList and refreshList, because refreshList loads whatever
			// getCurrentList() returns.
			mController.setCurrentList(mFood);
			mController.setAddFoodFragment(AddFoodFragment.this);
			
			ListProvider provider = mController.showList(mFood);

			mLsvAddFood.setOnItemClickListener(provider.getListener());

			// Only the custom list keeps the add-custom-food button visible and gets long-click
			// handling from the provider; other lists hide the button.
			if (mFood == FoodAddController.FoodList.custom) {
				// Enable onLongClick editing
				View customView = inflater.inflate(R.layout.header_addfood_custom,	null);
				
				customView.findViewById(R.id.txtSearch).setOnClickListener(searchClick);
				customView.findViewById(R.id.btnAddCustomFood).setOnClickListener(
								customClick);
				
				mAdContainer = (ViewGroup)customView.findViewById(R.id.inlineAdContainer);
				
				// The header takes list position 0, so positions passed to the click listeners are
				// shifted by one. It is added before setAdapter, which older Android releases
				// require.
				mLsvAddFood.addHeaderView(customView);
				mLsvAddFood.setOnItemLongClickListener(provider
						.getLongClickListner());

			} else {
				// No long click editing
				View customView = inflater.inflate(R.layout.header_addfood_custom, null);
				customView.findViewById(R.id.txtSearch).setOnClickListener(searchClick);
				customView.findViewById(R.id.btnAddCustomFood).setVisibility(View.GONE);
				
				mAdContainer = (ViewGroup)customView.findViewById(R.id.inlineAdContainer);
				
				mLsvAddFood.addHeaderView(customView);
			}
			
			mAdapter = provider.getAdapter();
			mLsvAddFood.setAdapter(mAdapter);

			lsvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull asks the controller for the provider again, notifies its adapter and
					// reloads the list for the stored date.
					ListProvider provider = mController.showList(mFood);					
					mAdapter = provider.getAdapter();				
					mAdapter.notifyDataSetChanged();					
					refreshList(mDate);
				}
			});
			lsvRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});

			// This is the first load of the list; the pull-to-refresh spinner is ended through the
			// Runnable in refreshList.
			refreshList(mDate);
		} else {
			Toast.makeText(mActivity, R.string.error_general_message, Toast.LENGTH_LONG).show();
			getFragmentManager().popBackStack();
		}
		
		return mRootView;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// The ad is requested on every resume and the container is emptied on pause, so returning
		// to the screen fetches a new ad.
		updateAdViewState();
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		removeAdViewState();
		
	}
	
	public void viewFood(String foodId) {
		
		ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(foodId);
		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, foodfragment)
				.addToBackStack(null).commitAllowingStateLoss();
		
	}

	/**
	 * Two kinds of failure are reported: an ErrorResponse shows its toString(), and any other
	 * response with errors shows errorString(). Only a clean response shows the success toast and
	 * reloads the list for the stored date.
	 */
	public void removeFood(String foodId) {
		
		API.log_custom_delete(foodId,
				new APIResponseHandler() {
					@Override
					public void handleResponse(APIResponse response) {
						if (response instanceof ErrorResponse) {
							ErrorResponse err = (ErrorResponse) response;
							Toast.makeText(mActivity.getApplicationContext(),
									err.toString(),

									Toast.LENGTH_LONG).show();
						} else {
							if (response.hasErrors()) {
								Toast.makeText(mActivity.getApplicationContext(),
										response.errorString(),

										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mActivity.getApplicationContext(),
										R.string.custom_food_remove_success, Toast.LENGTH_LONG)
										.show();
								refreshList(mDate);
							}
						}
					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						return mActivity;
					}

					@Override
					public android.content.Context getContext() {
						return mActivity.getApplicationContext();
					};
				});
		
	}
	
	public void viewMeals(String mealId) {
		ViewMealsFragment mealfragment = ViewMealsFragment.newInstance(mealId);
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, mealfragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commitAllowingStateLoss();
	}
	
	public void refreshList(Date date) {
		// mController must already be set by newInstance, or this throws; the Runnable ends the
		// pull-to-refresh indicator.
		mController.getCurrentList().beginLoading(new Runnable() {
			@Override
			public void run() {
				lsvRefresh.onRefreshComplete();
			}
		}, date);
	}
	
	public void removeAdViewState() {
		
		// mAdContainer is only assigned when onCreateView builds the header, so it can still be
		// null here.
		if (mAdContainer != null) {
			mAdContainer.removeAllViews();
		}
		
	}
	
	public void updateAdViewState() {
		
		// Users who bought the no-ads option get no request at all.
		if (!AdManager.hasPurchasedNoAds()) {
			API.get_user_ad(UserController.GetUserId(), true, new APIResponseHandler() {			
				@Override
				public void handleResponse(APIResponse response) {
					try {
						// The promoted-food ad is shown only when the response JSON has
						// "and_show_promoted_food" set to true; a null response or missing flag
						// does nothing.
						if (response != null && response.getJson() != null && response.getJson().has("and_show_promoted_food") && response.getJson().getBoolean("and_show_promoted_food")) {
							mActivity.removeAd();
							// getString throws JSONException when the request id is missing, which
							// is caught below. The optString and optInt calls fall back to "" and
							// 0 when their keys are absent.
							AdManager.initializeAdUnit(mActivity, response.getJson().getString("and_promoted_food_request_id"), mAdContainer,
									response.getJson().optString("gender"), response.getJson().optInt("age"), response.getJson().optString("birthdate"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public AbstractCalorieCountActivity getActivity() {
					return mActivity;
				}
			
				@Override
				public Context getContext() {
					return mActivity.getApplicationContext();
				}
			});
		}
		
	}
	
}
