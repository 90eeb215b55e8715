/*
 * Shows food search results and lets the user log or remove foods from them. onCreate picks up any
 * ActivityState kept across a configuration change and sets up the autocomplete. The first
 * onResume without that state either runs the query from a search intent or lists recent searches.
 * search() saves the query, asks the API for results, binds them, and then fills
 * ActivityState.foodMetaInfo, first from locally cached food records and then with one remote
 * food_info request for the ids not cached. FoodSerpArrayAdapter reads that shared map to draw
 * rows and calls back into onLogFood, onDeleteFood and navigateToViewFood.
 */
package com.talrito.CalorieCount.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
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
import com.talrito.CalorieCount.widget.AutoCompleteArrayAdapter;
import com.talrito.CalorieCount.widget.CalorieCountSearchAutoComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodSerpActivity extends AbstractCalorieCountLegacyActivity {
	
	/**
	 * Kept across configuration changes: onRetainCustomNonConfigurationInstance returns it and
	 * onCreate reads it back, so a rotation redraws the last results without searching again.
	 */
	public static class ActivityState {
		/**
		 * Keyed by food id. The search callbacks fill it and the adapter reads it to draw
		 * calories, servings and meal. A later put for the same id replaces the earlier entry.
		 */
		public HashMap<String, FoodMeta> foodMetaInfo = new HashMap<String, FoodMeta>();
		public FoodSearchData response;
		
		/**
		 * The adapter's meal button sets this to the same FoodMeta object held in foodMetaInfo, so
		 * onMealChanged changes the entry the rows are drawn from.
		 */
		public FoodMeta lastFood;
		public ActivityState() {
			// constructor for persisting state on screen orientation changes
		}
	}
	/**
	 * Null after onCreate when nothing was retained. The first onResume creates it.
	 */
	ActivityState activityState;
	/**
	 * Replaced by every successful bind. The log callback and the serving dialog call
	 * notifyDataSetChanged on it.
	 */
	public FoodSerpArrayAdapter adapter;
	private AutoCompleteArrayAdapter<CharSequence> autocompleteAdapter = null;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.food_serp);
        
		// setup tab navigation
        navcontroller.addDates();
        navcontroller.initialize(true);
        
        // get persisted state, if any
        activityState = (ActivityState)getLastCustomNonConfigurationInstance();
        
        // create the autocomplete
        initAutocomplete();
        
	}

	private void initAutocomplete() {
		// Suggestions are read from the database helper once, when the activity is created.
		autocompleteAdapter = new AutoCompleteArrayAdapter<CharSequence>(this, R.layout.cc_simple_spinner_item,
				getDatabaseHelper().getSearchFoods());
		
		final CalorieCountSearchAutoComplete searchCriteria = (CalorieCountSearchAutoComplete) findViewById(R.id.foodSearch_searchCriteriaString);
		searchCriteria.setAdapter(autocompleteAdapter);
		
		searchCriteria.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action on non-empty text runs a search and consumes the event.
				// Any other action, or search on empty text, shows recent searches and returns
				// false so the default handling still runs. Text of only spaces passes this check,
				// but search() ignores it.
				if(actionId == EditorInfo.IME_ACTION_SEARCH && !"".equalsIgnoreCase(v.getText().toString())){
					search(searchCriteria.getText().toString());
					return true;
				}
				else {
					showPreviousSearches();
				}
				return false;
			}        	
		});	
		
		// When a suggestion is picked, the field already holds its text, so the field's contents
		// are searched.
		searchCriteria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				search(searchCriteria.getText().toString());			
			}
		});
		
		searchCriteria.addTextChangedListener(new TextWatcher(){
			// Only an emptied field reacts here, by switching the list back to recent searches.
			// Other edits only feed the autocomplete.
			public void afterTextChanged(Editable s){
				if(s.toString().equalsIgnoreCase("")){					
					//clicked the x button
					showPreviousSearches();					
				}
			}
			public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void  onTextChanged(CharSequence s, int start, int before, int count){}
		});
	}

	/* (non-Javadoc)
	 * @see com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Later resumes, including the first one after a rotation, keep the existing state and
		// redraw the stored response instead of starting over.
		if(activityState == null) {
			activityState = new ActivityState();
			
			CalorieCountSearchAutoComplete searchCriteria = (CalorieCountSearchAutoComplete) findViewById(R.id.foodSearch_searchCriteriaString);

	        // Get the intent, verify the action and get the query
	        Intent intent = getIntent();
	        // Search intents carry the query in SearchManager.QUERY. It is written into the field
	        // first so the user sees what was searched.
	        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	            String query = intent.getStringExtra(SearchManager.QUERY);
	            searchCriteria.setText(query);
	            
	            // kick off the search
	            search(query);
	        }
	        else {
	        	// show the recent searches (if any)
	        	showPreviousSearches();
	        }
		}
		else {
			// With no stored response, for example when no search has returned yet, bind does
			// nothing.
			bind(activityState.response);
		}
	}
	
    @SuppressWarnings("unchecked")
	private void showPreviousSearches() {
    	// Recent searches live as one RecentSearchData object under the key "food", the same key
    	// search() writes to. An empty object is used when none is saved yet, so the list still
    	// gets an adapter.
    	TattooDB db = new TattooDB();
        RecentSearchData data = db.get("food", RecentSearchData.class);
        
        if(data == null) {
        	data = new RecentSearchData();
        }
        
        // This puts the recent-search adapter on the same ListView used for results. The adapter
        // field keeps pointing at the last results adapter.
        ListView list = (ListView) findViewById(R.id.food_serp_list);
        FoodPreviousSearchAdapter adapter = new FoodPreviousSearchAdapter(FoodSerpActivity.this, FoodSerpActivity.this, R.layout.serp_recent, data.getSearches());
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// A row that is not a RecentSearchItem throws ClassCastException here, which
					// is caught, so the click does nothing.
					RecentSearchData.RecentSearchItem item = (RecentSearchData.RecentSearchItem) arg0.getItemAtPosition(arg2);
					search(item.Value);
				}
				catch(ClassCastException e) {
					
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity#onRetainCustomNonConfigurationInstance()
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The returned object comes back through getLastCustomNonConfigurationInstance in the next
		// instance's onCreate.
		return activityState;
	}

	private void search(String searchString) {
    	// A null or blank query does nothing: nothing is saved, no dialog is shown and no request
    	// is made.
    	if(searchString != null) {
    		if(!searchString.trim().equalsIgnoreCase("")) {
    			CalorieCountSearchAutoComplete v = (CalorieCountSearchAutoComplete) findViewById(R.id.foodSearch_searchCriteriaString);
    			// The query is written back into the field because searches also start from the
    			// recent list and from intents. selectAll lets the next typing replace it.
    			v.setText(searchString);
    			v.selectAll();
    			v.requestFocus();
    			
    			// dismiss the keyboard
    			v.dismissDropDown();
    			hideKeyboard(v);
    			
    			// save the recent search
    			TattooDB db = new TattooDB();
    			RecentSearchData data = (RecentSearchData)db.get("food", RecentSearchData.class);
    			if(data == null) {
    				data = new RecentSearchData();
    			}
    			
    			data.add(searchString);
    			// The query is saved before the request is sent, so it appears in recent searches
    			// even if the search fails.
    			db.put("food", data);
    	    	
    			// show the loading dialog
    			displayLoadingDialog();
    			
    			// kick off the search
    			API.food_search(searchString, 50, false, "score", true, new APIResponseHandler(){
					// The loading dialog is hidden for every reply. Only a FoodSearchResponse
					// binds rows and loads meta, so any other reply leaves the list unchanged.
					@Override
					public void handleResponse(APIResponse response) {
						hideLoadingDialog();

						if(response instanceof FoodSearchResponse) {
							FoodSearchResponse tResponse = (FoodSearchResponse)response;
							// Rows are bound before any meta exists, so they first show only the
							// sub-description and are redrawn as meta arrives.
							FoodSerpActivity.this.bind(tResponse.getFoodSearchData());
							processFoodItems(tResponse);
						}
					}
					
					/**
					 * Query back to tattoo for food meta info if it's not already captured
					 * @param tResponse
					 */
					private void processFoodItems(FoodSearchResponse tResponse) {
						FoodSearchData data = tResponse.getFoodSearchData();
						
						// get local data if available
						TattooDB db = new TattooDB();
						// Looks up cached food records for the result ids. Each one found becomes
						// meta right away, with no network request.
						List<FoodGetData> localResults = db.get(data.getResultIds(), FoodGetData.class);
						processLocalFoodResults(localResults);
						
						// check for food meta info that's not already captured
						ArrayList<String> missingIDs = new ArrayList<String>();
						
						// figure out what we're missing
						for(FoodSearchItemData searchItem : data.getItems()) {
							// Marks a result whose id appears among the local records. For results
							// A, B and C with only B cached, missingIDs becomes [A, C].
							Boolean broken = false;
							
							for(FoodGetData localItem : localResults) {
								if(localItem.getFoodId() != null && localItem.getFoodId().equals(searchItem.getFoodId())) {
									broken = true;
									break;
								}
							}
							
							if(!broken) {
								missingIDs.add(searchItem.getFoodId());
							}
						}
						
						// All missing ids go in a single food_info request. No request is made
						// when every result was cached.
						if(!missingIDs.isEmpty()) {							
							API.food_info(missingIDs.toArray(new String[0]), new APIResponseHandler() {
								@Override
								public AbstractCalorieCountActivity getActivity() {
									return FoodSerpActivity.this;
								}

								@Override
								public Context getContext() {
									return getApplicationContext();
								}

								@Override
								public void handleResponse(APIResponse response) {
									// The reply is read as a JSON object keyed by food id. Each
									// value holds energy, a description and a weights array.
									JSONObject list = response.getJson();
									if(list != null){
										Iterator<String> foodKeys = list.keys();
										if (foodKeys != null) {
											while (foodKeys.hasNext()) {
												String foodid = foodKeys.next();
												if (foodid != null) {
													try {
														JSONObject remoteFood = list.getJSONObject(foodid);
														FoodMeta meta = new FoodMeta();
														// Missing keys fall back to 0 kcal and an empty
														// name.
														meta.energyKCal = remoteFood.optDouble("Energ_Kcal", 0);
														meta.name = remoteFood.optString("description", "");
														
														// servings
														JSONArray weights = remoteFood.getJSONArray("weights");
														meta.servings = new FoodServing[weights.length()];
														for (int weightI = 0; weightI < weights.length(); weightI++) {
															JSONObject weight = weights.getJSONObject(weightI);

															FoodServing newServing = new FoodServing();
															// Each weight falls back to "100g", 100 grams and an
															// amount of 1 when its keys are missing.
															newServing.servingString = weight.optString("msre_desc", "100g");
															newServing.weight = weight.optDouble("gm_wgt", 100);
															newServing.amount = weight.optDouble("amount", 1);

															meta.servings[weightI] = newServing;
														}
														
														// An empty weights array is handed to
														// addBasicServing before the first serving is taken
														// as the default.
														if (meta.servings.length == 0) {
															meta.addBasicServing();
														}
														
														meta.setDefaultServing(meta.servings[0]);
														
														// Stores the meta under the id key from the reply,
														// replacing any earlier entry for that food.
														activityState.foodMetaInfo.put(foodid, meta);
													}
													catch (Exception e) {
														// nothing
													}
												}
											}
											
											// notify the adapter if we updated anything
                    						if (adapter != null) {
                    							// A single notify runs after the whole reply is
                    							// read, so each row redraws once with its calories.
                    							adapter.notifyDataSetChanged();
                    						}
										}
									}
								}
							});
						}
					}

					// Only cached records that have a most popular serving get meta. The others
					// are still counted as found in processFoodItems, so they are not requested
					// remotely either.
					private void processLocalFoodResults(List<FoodGetData> localResults) {
						for(FoodGetData localResult : localResults) {
							FoodMeta meta = new FoodMeta();
							meta.energyKCal = localResult.getNutrients().getCalories();
							meta.name = localResult.getDescription();
							
							FoodGetServingData serving = localResult.getMostPopularServing();
							if(serving != null) {
								FoodServing defaultServing = new FoodServing();
								defaultServing.servingString = serving.getDesc();
								// The casts cut grams to whole numbers, so 28.35 becomes 28. Only
								// the default serving takes the record's amount. The listed
								// servings keep FoodServing's default amount of 1.
								defaultServing.weight = (int)serving.getNormalizedGrams();
								defaultServing.amount = serving.getAmount();
								
								meta.setDefaultServing(defaultServing);
								
								// servings
								ArrayList<FoodGetServingData> servings = localResult.getServings();
								meta.servings = new FoodServing[servings.size()];
								for (int i = 0; i < servings.size(); i++) {
									FoodGetServingData foodServing = servings.get(i);

									FoodServing localServing = new FoodServing();
									localServing.servingString = foodServing.getDesc();
									localServing.weight = (int)foodServing.getNormalizedGrams();

									meta.servings[i] = localServing;
								}
								
								if (meta.servings.length == 0) {
									meta.addBasicServing();
								}
								
								// add meta
								activityState.foodMetaInfo.put(localResult.getFoodId(), meta);
							}
						}
						
						// notify the adapter if we updated anything
						if (adapter != null) {
							// Notifies once after all local records are read, even when none
							// produced meta.
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						// Gives the API layer this activity and the application context, as the
						// handler interface asks.
						return FoodSerpActivity.this;
					}

					@Override
					public Context getContext() {
						return getApplicationContext();
					}
    			});
    		}
    	}
	}

	/**
	 * Bind a list of data to the ListView and hide the loading dialog
	 * @param response
	 */
    private void bind(FoodSearchData response) {
		// Results that arrive while isInFront is false are neither drawn nor stored, so a later
		// resume redraws the previous response.
		if((response != null) && isInFront) {
			activityState.response = response;

			// update list
			ListView list = (ListView) findViewById(R.id.food_serp_list);
			// Each bind builds a new adapter, so logged ids and the open drawer start empty for
			// every result set.
			adapter = new FoodSerpArrayAdapter(this, this, R.layout.serp_item, response.getItems());
			list.setAdapter(adapter);
			
			// hide progress
			hideLoadingDialog();
		}
	}

	void navigateToViewFood(String foodid, int mealTime, int flogid) {
		
	}

	/**
	 * Switches the button to the minus icon before the request is sent. The log id is stored only
	 * when the success reply arrives.
	 */
	void onLogFood(final Resources res, ImageView image, String foodid, int mealTime, int weight) {
		// add the food
		image.setImageDrawable(res.getDrawable(R.drawable.btn_minus_circle));
		
		TattooDB db = new TattooDB();
		// Attaches the cached record for this food through setFood below, before the request is
		// sent.
		FoodGetData foodData = (FoodGetData)db.get(foodid, FoodGetData.class);
		
		// Logs the given weight for the chosen meal on the currently selected date.
		LogFoodAddRequest addRequest = new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, weight, foodid, new APIResponseHandler() {
			@Override
			public AbstractCalorieCountActivity getActivity() {
				return FoodSerpActivity.this;
			}

			@Override
			public Context getContext() {
				return getApplicationContext();
			}

			@Override
			public void handleResponse(APIResponse response) {
				// success!
				toast("Food Logged");
				// Only a LogFoodAddResponse records an id. When "flog_id" is missing, optInt
				// stores 0.
				if (response instanceof LogFoodAddResponse) {
					// the rows are drawn again with the entry's log id, which their minus button deletes
					adapter.loggedIds.put(foodid, response.getJson().optInt("flog_id"));
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		// set food meta info so we can log it locally
		addRequest.setFood(foodData);
		addRequest.send();
	}

	/**
	 * Switches the button back to the plus icon right away. An error reply shows its text but does
	 * not restore the icon.
	 */
	void onDeleteFood(final Resources res, ImageView image, int flogid) {
		// delete the food
		image.setImageDrawable(res.getDrawable(R.drawable.btn_plus_circle));
		LogFoodDeleteRequest deleteRequest = new LogFoodDeleteRequest(flogid, getCurrentSelectedDate(), new APIResponseHandler() {
			@Override
			public AbstractCalorieCountActivity getActivity() {
				return FoodSerpActivity.this;
			}

			@Override
			public Context getContext() {
				return getApplicationContext();
			}

			@Override
			public void handleResponse(APIResponse response) {
				// An ErrorResponse's text is shown as a toast. Any other reply counts as success.
				if (response instanceof ErrorResponse) {
					toast(response.toString());
					return;
				}
				// success!
				toast("food removed from log");
			}
		});
		deleteRequest.send();
	}
	
	/**
	 * Takes the same path as the keyboard's search key, but leaves the empty-text check to
	 * search().
	 */
	public void onClickSearchButton(View sender) {
    	CalorieCountSearchAutoComplete searchCriteria = (CalorieCountSearchAutoComplete) findViewById(R.id.foodSearch_searchCriteriaString);
    	search(searchCriteria.getText().toString());
    }
	
	/* (non-Javadoc)
	 * @see com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity#onMealChanged(int)
	 */
	@Override
	protected void onMealChanged(int newMeal) {
		super.onMealChanged(newMeal);
		// lastFood stays null until a row's meal button has been pressed, so a meal change before
		// that only reaches the superclass.
		if(activityState.lastFood != null) {
			activityState.lastFood.setMealTime(newMeal);
		}
	}
}
