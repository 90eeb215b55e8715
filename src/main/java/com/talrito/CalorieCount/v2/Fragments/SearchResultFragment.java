/*
 * Runs a food search screen: a text box with autocomplete suggestions, and a list that shows
 * either the stored recent searches or the results of a remote search, plus an inline ad slot. A
 * search records the query in TattooDB under the key "food", starts the activity's loading view,
 * calls API.food_search, and binds the results. It then builds FoodMeta and serving JSON for every
 * result, first from FoodGetData already stored in TattooDB and then from one batched
 * API.food_info call for the ids not found locally. Both stages fill the maps in activityState and
 * refresh mAdapter, and activityState outlives the view so a recreated view rebinds the last
 * response instead of searching again. AddLogFood and DeleteLogFood send log requests for the date
 * from AbstractDateFragment and swap the tapped row's button image.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.FoodMeta;
import com.talrito.CalorieCount.Activities.FoodServing;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.FoodSearchResponse;
import com.talrito.CalorieCount.api.LogFoodAddResponse;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.FoodSearchData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.data.RecentSearchData;
import com.talrito.CalorieCount.db.TattooDB;
import com.talrito.CalorieCount.request.LogFoodAddRequest;
import com.talrito.CalorieCount.request.LogFoodDeleteRequest;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Adapters.FoodPreviousSearchResultAdapter;
import com.talrito.CalorieCount.v2.Adapters.FoodResultArrayAdapter;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.ListItemInterfaces;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.talrito.CalorieCount.widget.AutoCompleteArrayAdapter;
import com.talrito.CalorieCount.widget.CalorieCountSearchAutoComplete;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends AbstractDateFragment{
	private ViewGroup		mRootView;
	private ViewGroup		mAdContainer;
	private FoodActivity	mActivity;
	/**
	 * When this is non-empty at the first view creation, it is put in the box and searched at
	 * once; otherwise the recent searches are listed.
	 */
	private String			mSearchQuery						= "";
	/**
	 * Per-fragment search state, keyed by food id string; a second put for the same id, from the
	 * local or the remote stage, replaces the first.
	 */
	public static class  ActivityState {
		public FoodSearchData	response;
		public FoodMeta			lastFood;
		public HashMap<String, FoodMeta> 	foodMetaInfo 		= new HashMap<String, FoodMeta>();
		public HashMap<String, JSONArray> 	foodServingInfo 	= new HashMap<String, JSONArray>();
	}
	private ListView			mList;
	
	/**
	 * Stays null until the first onCreateView, and that null check is what separates a fresh
	 * screen from a rebuilt one.
	 */
	public ActivityState		activityState;
	/**
	 * Null until the first successful bind, so the metadata callbacks check it before notifying.
	 */
	public FoodResultArrayAdapter		mAdapter;
	private AutoCompleteArrayAdapter<CharSequence>			autocompleteAdapter	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items added by the activity or other fragments, so the scan item is
		// the only entry and appears only when the device can barcode scan.
		menu.clear();
	
		AbstractCalorieCountActivity myActivity = (AbstractCalorieCountActivity)getActivity();
		if(myActivity.canBarcodeScan(myActivity)) {
			inflater.inflate(R.menu.menu_addfood, menu);

		}
		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Home toggles the activity's side menu and the scan item starts a barcode scan; the
        // superclass result is returned rather than true.
        switch (item.getItemId())
        {
	        case android.R.id.home:
	        	mActivity.menuToggle();
	        	break;
	        case R.id.menuScan:
	        	mActivity.BarcodeScan();
	        	break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	public static SearchResultFragment newInstance() {
		SearchResultFragment fragment = new SearchResultFragment();
	return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mActivity = (FoodActivity) getActivity();
		
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_food_searchresult, null);
		CalorieCountSearchAutoComplete searchCriteria = (CalorieCountSearchAutoComplete)mRootView.findViewById(R.id.foodSearch_searchCriteriaString);
			
			// A rebuilt view, e.g. after popping back from ViewFoodFragment, rebinds the saved
			// response with no network call; if no response was ever saved, bind does nothing and
			// the list stays empty.
			if(activityState == null) {
				activityState = new ActivityState();
				
				if(!StringUtil.isEmptyOrNull(mSearchQuery)) {
					searchCriteria.setText(mSearchQuery);
					search(mSearchQuery);
				}
				else {
					showPreviousSearches();
				}
			} else {
				bind(activityState.response);
			}
			
			// Reads the box at click time; search itself ignores null or blank text.
			mRootView.findViewById(R.id.activitySearch_searchButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CalorieCountSearchAutoComplete searchCriteria = (CalorieCountSearchAutoComplete)mRootView.findViewById(R.id.foodSearch_searchCriteriaString);
					search(searchCriteria.getText().toString());
				}
			});
				
				
			mAdContainer = (ViewGroup)mRootView.findViewById(R.id.inlineAdContainer);
			initAutocomplete();
			
			
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ads are filled on resume and the container emptied on pause, so each return to the
		// screen requests a fresh ad.
		updateAdViewState();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		removeAdViewState();

		// getView is non-null here because onPause only follows a completed onCreateView.
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		if(mActivity != null && mRootView != null) {
			// Only runs if a view was built; leaves the activity window with the keyboard hidden
			// for whatever screen comes next.
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		super.onDestroy();
	}
	private void initAutocomplete() {
		// Suggestions come from the database helper's stored search foods and are loaded once per
		// view creation, so a new search shows up as a suggestion only after the view is rebuilt.
		autocompleteAdapter = new AutoCompleteArrayAdapter<CharSequence>(mActivity, R.layout.cc_simple_spinner_item,CalorieCountApplication.getDatabaseHelper().getSearchFoods());
		final CalorieCountSearchAutoComplete searchCriteria = (CalorieCountSearchAutoComplete)mRootView.findViewById(R.id.foodSearch_searchCriteriaString);
		searchCriteria.setAdapter(autocompleteAdapter);
		searchCriteria.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the IME search action with non-empty text searches and consumes the event;
				// any other action, or empty text, shows recent searches and returns false so
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH  && !"".equalsIgnoreCase(v.getText().toString())) {
					search(searchCriteria.getText().toString());
					result = true;
				}
				else {
					showPreviousSearches();
				}
				return result;
			}
		});
	
		// AutoCompleteTextView has already replaced the text with the chosen suggestion when this
		// runs, so the box text is the picked value.
		searchCriteria.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {		  
				search(searchCriteria.getText().toString());
			}	        	
		});
		
		searchCriteria.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only a fully cleared box switches back to recent searches; whitespace left in
				// the box keeps the current list.
				if(s.toString().equalsIgnoreCase("")) {
		
					showPreviousSearches();
				}
			}
		});
	}
	
	private void bind(FoodSearchData response) {
		// A response that arrives while the activity is not in front is neither shown nor saved,
		// so a later rebind shows the previously saved response.
		if(response != null && mActivity.isInFront) {
			activityState.response = response;

			mList = (ListView)mRootView.findViewById(R.id.food_serp_list);
			ListItemInterfaces.OnCustomItemClickListener foodEventListener = new ListItemInterfaces.OnCustomItemClickListener() {
				
				@Override
				public void onItemClicked(int position) {
				}
			};
			// A new adapter is built on every bind over the response items, with this fragment
			// passed in and a click listener that does nothing.
			mAdapter = new FoodResultArrayAdapter((mActivity.getApplicationContext()),this,R.layout.row_serp_item, response.getItems(),foodEventListener);
			mList.setAdapter(mAdapter);
			

		}
	}

	private void search(String searchString) {
		
		// Trimming makes whitespace-only input count as blank, e.g. "  " becomes "" and nothing
		// happens.
		if(searchString != null && !searchString.trim().equalsIgnoreCase("")) {
			CalorieCountSearchAutoComplete v = (CalorieCountSearchAutoComplete)mRootView.findViewById(R.id.foodSearch_searchCriteriaString);
			
			// The query is written back and fully selected so the next keystroke replaces it; the
			// dropdown is closed and the keyboard hidden after the focus request.
			v.setText(searchString);
			v.selectAll();
			v.requestFocus();
			v.dismissDropDown();
			hideKeyboard(v);
			
			// Read-modify-write of the recent searches under the same "food" key that
			// showPreviousSearches reads; a missing record starts a new one.
			TattooDB db = new TattooDB();
			RecentSearchData data = db.get("food", RecentSearchData.class);
			if(data == null) {
				data = new RecentSearchData();
			}
			
			data.add(searchString);
			db.put("food", data);
			
			mActivity.mLoadview.startLoading();
	
			API.food_search(searchString, 50, false,"score",true,new APIResponseHandler() {
				@Override
				public void handleResponse(APIResponse response) {
					// The loader is only stopped while the screen is still in front and visible.
					if(mActivity.isInFront && isVisible()) {
						mActivity.mLoadview.stopLoading();
					}
					
					// Other response types, such as errors, only stop the loader; processFoodItems
					// runs even when bind skipped the response, so metadata is still gathered.
					if(response instanceof FoodSearchResponse) {					
						FoodSearchResponse tResponse = (FoodSearchResponse) response;
						bind(tResponse.getFoodSearchData());
						
						processFoodItems(tResponse);
					}
				}


				private void processFoodItems(FoodSearchResponse tResponse) {
					FoodSearchData data = tResponse.getFoodSearchData();
					TattooDB db = new TattooDB();
					
					// Look up all of the ids in the local db
					List<FoodGetData> localResults = db.get(data.getResultIds(), FoodGetData.class);
					
					processLocalFoodResults(localResults);
					
					// Find missing items
					ArrayList<String> missingIDs = new ArrayList<String>();
					
					// Marks each result as found when any local item has the same id; e.g. results
					// A, B, C with only B stored locally gives missing [A, C]. Here broken means
					// found.
					for(FoodSearchItemData searchItem : data.getItems()) {
						Boolean broken = false;
						for(FoodGetData localItem : localResults) {
							if(TextUtils.equals(localItem.getFoodId(), searchItem.getFoodId())) {
								broken = true;
								break;
							}
						}
						
						if(!broken) {
							missingIDs.add(searchItem.getFoodId());
						}
					}
					
					// Look up missing items
					if(!missingIDs.isEmpty()) {
						
						// All missing ids go in one request, and its reply is a JSON object keyed
						// by food id.
						API.food_info(missingIDs.toArray(new String[0]), new APIResponseHandler() {
							
							@Override
							public void handleResponse(APIResponse response) {
								JSONObject list = response.getJson();
						
								if(list != null) {
									Iterator<String> foodKeys = list.keys();
									
									if(foodKeys != null) {
										while(foodKeys.hasNext()) {
											String foodid = foodKeys.next();
											if(foodid != null) {
												 try {
													 JSONObject remoteFood = list.getJSONObject(foodid);
														
														FoodMeta meta = new FoodMeta();
														// Missing fields fall back to 0 kcal, an empty name,
														// and per serving "100g", 100 grams and amount 1.
														meta.energyKCal = remoteFood.optDouble("Energ_Kcal",0);
														meta.name = remoteFood.optString("description","");
																										
														// getJSONArray throws when "weights" is absent, and
														// the catch then skips that food, leaving it with no
														// entry in either map.
														JSONArray weights = remoteFood.getJSONArray("weights");
														meta.servings = new FoodServing[weights.length()];
														for(int weightI =0; weightI < weights.length(); weightI++){
															JSONObject weight = weights.getJSONObject(weightI);
															FoodServing newServing = new FoodServing();
															newServing.servingString = weight.optString("msre_desc","100g");
															newServing.weight = weight.optDouble("gm_wgt",100);
															newServing.amount = weight.optDouble("amount",1);
															meta.servings[weightI] = newServing;
														}
														
														// With no weights a basic serving is added, then the
														// first entry becomes the default.
														if(meta.servings.length == 0) {
															meta.addBasicServing();
														}
														meta.setDefaultServing(meta.servings[0]);
														
														activityState.foodMetaInfo.put(foodid, meta);
														// The raw weights array is kept as the food's
														// serving JSON, with the same msre_desc, gm_wgt and
														// amount keys that the local stage writes.
														activityState.foodServingInfo.put(foodid, weights);
												 } catch (Exception e) {
												}
											}
										}
										// One refresh after every returned food is processed, not
										// one per food.
										if(mAdapter != null) {
											mAdapter.notifyDataSetChanged();
										}
									}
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


				// Only foods with a most popular serving get entries; any stored food without one
				// is left out of both maps.
				private void processLocalFoodResults(List<FoodGetData> localResults) {
					for(FoodGetData localResult : localResults) {
						
						FoodMeta meta = new FoodMeta();
						meta.energyKCal = localResult.getNutrients().getCalories();						meta.name = localResult.getDescription();
								
						FoodGetServingData serving = localResult.getMostPopularServing();
						if(serving != null) {
							FoodServing defaultServing = new FoodServing();
							defaultServing.servingString = serving.getDesc();
							// Grams are truncated to an int, e.g. 28.9 becomes 28.
							defaultServing.weight = (int) serving.getNormalizedGrams();
							defaultServing.amount = serving.getAmount();
							meta.setDefaultServing(defaultServing);
							ArrayList<FoodGetServingData> servings = localResult.getServings();
						
							meta.servings = new FoodServing[servings.size()];
							
							
							JSONArray tmpservings = new JSONArray();
							for(int i =0; i < servings.size(); i++) {
								FoodGetServingData foodServing = servings.get(i);
								
								FoodServing localServing = new FoodServing();
								localServing.servingString = foodServing.getDesc();
								localServing.weight = (int) foodServing.getNormalizedGrams();
								meta.servings[i] = localServing;
								
								
								// Each serving is mirrored as JSON with the same keys the remote
								// weights use, plus display_amount; a JSONException drops that
								// serving from the JSON only, while meta.servings keeps it.
								JSONObject tmpserving = new JSONObject();
								try {
									tmpserving.put("display_amount", String.valueOf(localServing.amount));
									tmpserving.put("amount", localServing.amount);
									tmpserving.put("msre_desc", localServing.getServingDescription());
									tmpserving.put("gm_wgt", localServing.getNormalizedWeight());
									tmpservings.put(tmpserving);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							// The default serving was already set from the most popular serving,
							// so an empty list only gains a basic serving here.
							if(meta.servings.length == 0) {
								meta.addBasicServing();
							}
							
							activityState.foodMetaInfo.put(localResult.getFoodId(), meta);
							activityState.foodServingInfo.put(localResult.getFoodId(), tmpservings);
						}
					}
					
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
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
	

	/**
	 * Replaces the list's adapter with the recent searches; the click listener set here stays on
	 * the list after bind swaps in the results adapter.
	 */
	private void showPreviousSearches() {
		TattooDB db = new TattooDB();
		RecentSearchData data = db.get("food", RecentSearchData.class);
		if(data == null) {
			data = new RecentSearchData();
		}
		
		ListView list = (ListView)mRootView.findViewById(R.id.food_serp_list);
		FoodPreviousSearchResultAdapter adapter = new FoodPreviousSearchResultAdapter(mActivity.getApplicationContext(), R.layout.serp_recent, data.getSearches());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// If the clicked row's item is not a RecentSearchItem, the cast fails and the
					// catch ignores the click.
					RecentSearchData.RecentSearchItem item = (RecentSearchData.RecentSearchItem)arg0.getItemAtPosition(arg2);
					search(item.Value);
				} catch (ClassCastException e) {
					
				}
			}	        	
		});
	}

	/**
	 * The 200 ms delay lets the hide run after search's focus request; a null view does nothing
	 * and any failure while hiding is ignored.
	 */
	public void hideKeyboard(final View view) {
		if( view != null ) {
	        view.postDelayed(new Runnable() {
		        @Override
		        public void run() {
			        // Hide keyboard
		        	try {
			        	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			        	if( imm != null && view != null ) {
					        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			        	}
		        	} catch( Exception e ) {
		        		// Ignore
		        	}
		        }
	        }, 200);
	    }
	}

	public void viewFood(final String foodId, int mealTime) {
		// The meal time is stored application-wide before the food screen opens; adding the
		// replace to the back stack lets back return here, and commitAllowingStateLoss lets it run
		// after state is saved.
		CalorieCountApplication.setCurrentMealTime(mealTime);
		ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(foodId);
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, foodfragment).addToBackStack(null).commitAllowingStateLoss();
	}

	public void AddLogFood(final ImageView img, String foodid, int mealTime, int foodWeight) {
		TattooDB db = new TattooDB();
		// The stored FoodGetData for the id is attached to the request; the entry is logged for
		// the date selected in AbstractDateFragment.
		FoodGetData foodData = db.get(foodid, FoodGetData.class);
		LogFoodAddRequest addRequest = new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, foodWeight, foodid, new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				
				// The toast and minus icon are applied before the response type is checked.
				Toast.makeText(mActivity.getApplicationContext(), R.string.food_logged, Toast.LENGTH_SHORT).show();
				img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.btn_minus_circle));
				if (response instanceof LogFoodAddResponse) {
					// the rows are drawn again with the entry's log id, which their minus button deletes
					mAdapter.mLoggedIds.put(foodid, response.getJson().optInt("flog_id"));
					mAdapter.notifyDataSetChanged();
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
		addRequest.setFood(foodData);
		addRequest.send();
	}

	public void DeleteLogFood(final ImageView img, int flogid) {
		
		 LogFoodDeleteRequest deleteRequest = new LogFoodDeleteRequest(flogid, getCurrentSelectedDate(), new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				// An ErrorResponse shows its text and leaves the icon unchanged; any other
				// response switches the row back to the plus icon.
				if (response instanceof ErrorResponse) {
					Toast.makeText(mActivity.getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(mActivity.getApplicationContext(), R.string.food_logged, Toast.LENGTH_SHORT).show();
				img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.btn_plus_circle));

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
		 deleteRequest.send();
		
	}
	
	public void removeAdViewState() {
    	if(mAdContainer != null) {
    		mAdContainer.removeAllViews();
    	}
    }
	public void updateAdViewState() {
    	// Users who bought ad removal never make the request.
    	if(!AdManager.hasPurchasedNoAds()) {
  
	    	API.get_user_ad(UserController.GetUserId(), true, new APIResponseHandler() {
				
				@Override
				public void handleResponse(APIResponse response) {
					try {
						// Only a true and_show_promoted_food flag removes the activity's own ad
						// and starts the inline unit; getString throws when the request id is
						// missing, and that JSONException is only printed.
						if(response != null && response.getJson() != null && response.getJson().has("and_show_promoted_food") && response.getJson().getBoolean("and_show_promoted_food")) {
							mActivity.removeAd();
							AdManager.initializeAdUnit(mActivity,response.getJson().getString("and_promoted_food_request_id"),mAdContainer, response.getJson().optString("gender"),response.getJson().optInt("age"),response.getJson().optString("birthdate"));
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
