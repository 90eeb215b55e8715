/*
 * Runs a food search screen in one of three modes chosen by an intent extra: a normal text search,
 * a favorites tag list, or the user's custom foods. In normal mode, search() saves the query as a
 * recent suggestion, shows any local database matches at once, and sends an API search whose later
 * response replaces those rows. Favorites and custom modes send their request from onResume while
 * a progress dialog is shown. Every reply goes to the one FoodSearchHandler, which closes the
 * dialogs, fills the shared FoodSearchArrayAdapter or shows an error. Tapping a row opens
 * ViewFoodActivity with the chosen meal and food id.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIConstants;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.FoodSearchResponse;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.api.LogFoodTagResponse;
import com.talrito.CalorieCount.data.CustomFoodData;
import com.talrito.CalorieCount.data.CustomFoodResponseData;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.data.FoodSearchData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.data.ObjectData;
import com.talrito.CalorieCount.request.GetUserCustomRequest;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.request.LogFoodTagRequest;
import com.talrito.CalorieCount.widget.AutoCompleteArrayAdapter;
import com.talrito.CalorieCount.widget.CalorieCountSearchAutoComplete;

import org.json.JSONArray;

import java.util.ArrayList;

public class FoodSearchActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener
{
	private final static String TAG = "FoodSearchActivity";
	/**
	 * Ids for the managed dialogs built in onCreateDialog. handleResponse closes the two list
	 * dialogs and rebuilds the error dialog.
	 */
	private static final int DIALOG_FAVORITES_LIST = 100;
	private static final int DIALOG_CUSTOM_LIST = 101;
	private static final int DIALOG_ERROR_MESSAGE = 1000;
	
	/**
	 * Intent extra keys shared with other screens. This screen reads only the meal time, and
	 * writes the meal time and food id for ViewFoodActivity.
	 */
	public static final String INTENT_FOOD_MEAL_TIME = "foodMealTime";
    public static final String INTENT_FOOD_FOODID = "foodId";      
    public static final String INTENT_FOOD_FOODLOGID = "foodLogId";     
    public static final String INTENT_FOOD_VIEWMODE = "viewFoodMode";
    public static final String INTENT_FOOD_CALORIES = "foodCalories";
    public static final String INTENT_FOOD_WEIGHT = "foodWeight";
	
	private AlertDialog mealSelectorDialog = null;
	private CalorieCountSearchAutoComplete searchCriteria = null;	
	private AutoCompleteArrayAdapter<CharSequence> autocompleteAdapter = null; 
    ListView foodSearchResultsListView = null;
    private ProgressDialog searchNotification = null;
	private Button mealButton;
	
	FoodSearchData foodSearchData = null;
	ArrayList<FoodSearchItemData> foodSearchResults = null;
	FoodSearchArrayAdapter foodSearchArrayAdapter = null;
	/**
	 * Meal time code: 1 breakfast, 2 lunch, 3 dinner, 4 snack. Any other value shows "[Meal]".
	 * onCreate replaces -1 with the intent extra, which defaults to 0.
	 */
	private int mealTime = -1;
	/**
	 * Favorites tag, set only in favorites mode and sent with both the tag list request and the
	 * log-whole-tag request.
	 */
	private String tagName;
	
	private int foodSeachMode = 0;
	/**
	 * Set once custom results arrive and never reset. It makes row taps send a numeric log entry
	 * id instead of a food id.
	 */
	private boolean userDefinedSearch = false;
	
	private enum SearchSource { autocomplete, button }

	@Override
	protected String getAnalyticsName() {
		return "food_search";
	}

	@Override
	public String getTargetingSection() {
		return "foods";
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        //
        // set our mealtime to whatever was passed to us
        // or just the default if nothing was passed.
        try{
	        // A missing extra falls back to meal 0 and normal mode. Any exception leaves mealTime
	        // at -1 and the mode at 0.
	        mealTime = getIntent().getIntExtra(INTENT_FOOD_MEAL_TIME, 0);
	        foodSeachMode = getIntent().getIntExtra(FoodLogConstants.INTENT_FOOD_SEARCH_MODE, FoodLogConstants.FOOD_SEARCH_MODE_NORMAL);
        } catch(Exception e){}
        
        // The mode picks the layout. Only the normal layout has the search box, so searchCriteria
        // and autocompleteAdapter stay null in the other two modes.
        if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_CUSTOM) {
        	// we're searching for custom food entries
            setContentView(R.layout.food_search_custom);
        }
        else if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_FAVORITES) {
        	// we're searching for favorite food entries
            setContentView(R.layout.food_search_favorites);
        	this.tagName = getIntent().getStringExtra("tag-name");
        }        
        else {
            // we're searching for completely new entries
	        setContentView(R.layout.food_search);
	        searchCriteria = (CalorieCountSearchAutoComplete) findViewById(R.id.foodSearch_searchCriteriaString);
	        showKeyboard();
	        
	        // Autocomplete suggestions come from foods in the local database. search() empties
	        // this adapter each time it runs.
	        this.autocompleteAdapter = new AutoCompleteArrayAdapter<CharSequence>(FoodSearchActivity.this, R.layout.cc_simple_spinner_item, getDatabaseHelper().getSearchFoods());        
	        searchCriteria.setAdapter(this.autocompleteAdapter);        
	        
	        
			// The keyboard's search action and picking a suggestion both run the search, tagged as
			// coming from autocomplete for analytics.
			searchCriteria.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean retval = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search(SearchSource.autocomplete);
						retval = true;
					}
					return retval;
				}
			});
	        
	        searchCriteria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					search(SearchSource.autocomplete);
				}
	        });
        }
        
        // The list passed here is the one the adapter and its getView read. updateData reassigns
        // the field later, but rows only change through the adapter's clear and add.
        foodSearchResults = new ArrayList<FoodSearchItemData>();
        foodSearchResultsListView = (ListView) findViewById(R.id.foodSearch_searchResults);                
        foodSearchResultsListView.setOnItemClickListener(new FoodSearchActivity.FoodItemSelectedListener());
        
        foodSearchArrayAdapter = new FoodSearchArrayAdapter(FoodSearchActivity.this, R.layout.food_search_result, foodSearchResults);
        foodSearchResultsListView.setAdapter(foodSearchArrayAdapter);
        
    	// Built before any request is sent, because onResume and search() pass it as the callback.
    	foodSearchHandler = new FoodSearchHandler(this);
    	
        navcontroller.initialize();
	  	navcontroller.addDates();
	  	// addAction returns the button that updateMealSelectorButton labels, so the call at the
	  	// end of onCreate must come after this.
	  	mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) { 
	           FoodSearchActivity.this.displayMealSelectiorDialog(); 
	        }
	  	});       
        
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());   
        
        updateMealSelectorButton();
    }   
    
    @Override
    public void onResume() {
    	super.onResume();        	  
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
        
        // Runs on every resume, so returning to this screen reloads the favorites or custom list.
        // The progress dialog is shown before send so the handler has something to dismiss.
        if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_FAVORITES) {
        	// do the Favorites search if that is what we need        	
        	GetUserTagsRequest request = new GetUserTagsRequest("foods", foodSearchHandler);
        	request.setTag(this.tagName);
        	
        	showDialog(DIALOG_FAVORITES_LIST);        	
        	request.send();
        }
        else if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_CUSTOM) {
        	// do the Custom articles search if that is what we need
        	GetUserCustomRequest request;
				request = new GetUserCustomRequest(foodSearchHandler);

        	showDialog(DIALOG_CUSTOM_LIST);
        	request.send();
        }
        else {
        	// some other type of search has been requested.  process it
			Intent intent = getIntent();
			// An ACTION_SEARCH intent fills the box with its query and searches. The intent is
			// unchanged across resumes, so each resume repeats that search.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				String query = intent.getStringExtra(SearchManager.QUERY);
				searchCriteria.setText(query);
				search(SearchSource.button);
			}
        }
    }

	private void showKeyboard() {
		// Runs 200 ms later on the view's queue. It focuses the box, toggles the soft keyboard and
		// then forces it shown.
		searchCriteria.postDelayed(new Runnable() {
			@Override
			public void run() {                
			    searchCriteria.requestFocus();        

		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
			        // summon the keyboard
			        imm.toggleSoftInput(0, 0);
			        imm.showSoftInput(searchCriteria, InputMethodManager.SHOW_FORCED);   
				}
			 }
		}, 200);
	}

	@Override
	public void onClick(View view) {
		// Meal ids come from the meal selector dialog's view. They set mealTime, relabel the
		// button and close the dialog, so that dialog must have been shown first, because
		// mealSelectorDialog starts null.
		switch(view.getId())
		{
			case R.id.mealSelector_breakfast:
				mealTime = 1;
				updateMealSelectorButton();
				mealSelectorDialog.dismiss();
				break;
				
			case R.id.mealSelector_lunch:
				mealTime = 2;
				updateMealSelectorButton();
				mealSelectorDialog.dismiss();
				break;
				
			case R.id.mealSelector_dinner:
				mealTime = 3;
				updateMealSelectorButton();
				mealSelectorDialog.dismiss();
				break;
				
			case R.id.mealSelector_snack:
				mealTime = 4;
				updateMealSelectorButton();
				mealSelectorDialog.dismiss();
				break;
			// Voice search hands off to the speech screen and carries the current meal along.
			case R.id.voiceSearch:
				showISpeechRecordActivity();
				break;
		}
	}

    private void showISpeechRecordActivity() {
        hideKeyboard(searchCriteria);
    	Intent intent = new Intent(this, ISpeechRecordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Passing mealTime lets the speech screen log to the meal already chosen here.
		intent.putExtra(INTENT_FOOD_MEAL_TIME, mealTime);
		navcontroller.navigate(intent);
	}
    
	/**
	 * Maps the meal code to the short label on the nav bar button. For example, mealTime 2 gives
	 * "Lunch".
	 */
	private void updateMealSelectorButton() {
		Button button = mealButton;
		if (mealTime == 1) {
			button.setText("Breakf.");
		}
		else if (mealTime == 2) {
			button.setText("Lunch");
		}
		else if (mealTime == 3) {
			button.setText("Dinner");
		}
		else if (mealTime == 4) {
			button.setText("Snack");
		}
		else {
			button.setText("[Meal]");
		}
	}
	
	/**
	 * A new dialog is built on each press and kept in mealSelectorDialog so that onClick can
	 * dismiss it after a meal is picked.
	 */
	private void displayMealSelectiorDialog() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        LayoutInflater li = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = li.inflate(R.layout.food_meal_selector, null);   
        
        builder.setTitle("Meal Time");
        
        // The positive button only closes the dialog. A meal is chosen by the buttons inside the
        // inflated view.
        builder.setPositiveButton("Cancel", null);
        builder.setView(view);
        mealSelectorDialog = builder.create();        
        mealSelectorDialog.show();
	}
	
	/**
	 * Public with a View parameter so that a layout can bind it as a click handler.
	 */
	public void onClickSearchButton(View sender) {
		search(SearchSource.button);
	}
	
	public void onClickAddFoodToLog(View sender) {
		
	}
    
    /**
     * Logs every food under the favorites tag for the selected date and meal. A LogFoodTagResponse
     * then makes the handler navigate to FoodActivity.
     */
    public void onClickAddFavoritesToLogButton(View view) {
    	LogFoodTagRequest request = new LogFoodTagRequest(super.getCurrentSelectedDate(), this.tagName, foodSearchHandler);
    	request.setMealtime(this.mealTime);
    	request.send();
	}
    
    /**
     * Queries that are blank after trimming do nothing beyond clearing the autocomplete list.
     * Other queries are recorded, the keyboard is hidden, old rows are cleared and a progress
     * dialog opens.
     */
    private void search(SearchSource source) {
    	
    	autocompleteAdapter.clear();
        String searchString = searchCriteria.getText().toString();
        
        if (searchString != null && !searchString.trim().equals("")) {        	
    		//
    		// add the search query to the list of recent searches
    		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(FoodSearchActivity.this,    				
    				"com.talrito.CalorieCount.FoodSuggestionProvider", 1);
    		
    		// Mode 1 here must match the mode the suggestion provider was set up with, or the
    		// saved query is not stored as the provider expects.
    		suggestions.saveRecentQuery(searchString, null);     		

    		CalorieCountApplication.logAnalyticsEvent("food_search", source.toString(), searchString, 0);
    		CalorieCountApplication.logAnalyticsPage("food_search_results");
        	
    		InputMethodManager imm = (InputMethodManager) FoodSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(searchCriteria.getWindowToken(), 0);        	            	
    		
    		foodSearchArrayAdapter.clear();  
    		
    		// send off a search request
    		searchNotification = ProgressDialog.show(getDialogContext(), "", "Searching ...", true);
	        Log.d(TAG, "Making api call...");
	        // The network call is sent before the local lookup, and its answer arrives later
	        // through foodSearchHandler.handleResponse.
	        API.food_search(searchString, 50, false, "score", true, foodSearchHandler);
	       
	        // do the local search
	        FoodSearchResponse fsResponse = getDatabaseHelper().getSearchResultsFood(searchString);
	        
            // Local matches are shown at once and the spinner closed. With no local match the
            // spinner stays until the API reply, which also closes it.
            if (fsResponse.getFoodSearchData().getItems() != null && fsResponse.getFoodSearchData().getItems().size() > 0) {
            	this.foodSearchData = fsResponse.getFoodSearchData();
		        updateData();
		        updateDisplay();		        

		        searchNotification.cancel();
            }        	
        }
    }
	
	/**
	 * Each row carries its id in a hidden text view, and this listener reads it back to build the
	 * ViewFoodActivity intent.
	 */
	private class FoodItemSelectedListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        TextView foodId = (TextView) view.findViewById(R.id.foodSearch_resultfoodId);
	        
	        // Moves focus to a dummy view and hides the keyboard. Any failure here, for example
	        // searchCriteria being null outside normal mode, is ignored so the navigation still
	        // happens.
	        try {
		        findViewById(R.id.bogusSearchFocus).requestFocus();
		        InputMethodManager imm = (InputMethodManager) FoodSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(searchCriteria.getWindowToken(), 0);
	        } catch(Exception e){}
	            
	        Intent intent  = new Intent(FoodSearchActivity.this, ViewFoodActivity.class);	        
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        intent.putExtra(FoodSearchActivity.INTENT_FOOD_MEAL_TIME, mealTime);
	        intent.putExtra(FoodLogConstants.INTENT_FOOD_ISUSERDEF, userDefinedSearch);
	        
	        if (userDefinedSearch) { // this is a custom search
	        	// Custom rows hold the flog_id text, which must parse as an integer or parseInt
	        	// throws. For example, "12" is sent as foodLogEntryId 12.
	        	intent.putExtra("foodLogEntryId", Integer.parseInt(foodId.getText().toString()));
	        	intent.putExtra("fromCustomSearch", true);
	        } else {	        	
		        // Normal and favorites rows send the id as a string, plus a flag saying whether it
		        // came from favorites.
		        intent.putExtra(INTENT_FOOD_FOODID, foodId.getText().toString());
		        
		        if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_FAVORITES)	        		        
		        	intent.putExtra("fromFavoritesSearch", true);
		        else
		        	intent.putExtra("fromFavoritesSearch", false);
	        }
	        
	      	
            navcontroller.navigate(intent);
		}			
	}	
	
	private void updateDisplay() {
        // notifyDataSetChanged  
        foodSearchArrayAdapter.notifyDataSetChanged();
	}
	
	//
	// grab the data from the search data and update the search array adapter
	private void updateData() {
		// A null item list changes nothing. An empty list skips the clear and adds nothing, so
		// rows from the local search stay. A non-empty list replaces every row.
		if (this.foodSearchData.getItems() != null) {
        	
        	foodSearchResults = foodSearchData.getItems();
        		        
 	        // update the datalist
	        if (foodSearchResults.size() > 0)
	        	foodSearchArrayAdapter.clear();
        
	        // addAll here is the adapter's own null-safe loop of add calls.
	        foodSearchArrayAdapter.addAll(foodSearchResults);
		}
		
	}
	
	/**
	 * Favorites map objectId to foodId. Earlier rows are cleared before the new rows are added.
	 */
	private void updateFavoritesResults(ArrayList<ObjectData> objectList) {
		ArrayList<FoodSearchItemData> results = new ArrayList<FoodSearchItemData>();
		for (int i = 0; i < objectList.size(); i++) {
			ObjectData tempObject = objectList.get(i);
			FoodSearchItemData tempResult = new FoodSearchItemData();
			
			tempResult.setFoodId(tempObject.getObjectId());
			tempResult.setDescription(tempObject.getObjectName());
			results.add(tempResult);
		}
		
       
		foodSearchArrayAdapter.clear();
		foodSearchArrayAdapter.addAll(results);
	}
	
	/**
	 * Custom food log ids become row ids, so the row-tap listener parses them as log entry ids.
	 */
	private void updateCustomResults(CustomFoodResponseData responseData) {		
		ArrayList<CustomFoodData> objectList = responseData.getCustomFoodList();
		ArrayList<FoodSearchItemData> results = new ArrayList<FoodSearchItemData>();
		for (int i = 0; i < objectList.size(); i++) {
			CustomFoodData tempObject = objectList.get(i);
			FoodSearchItemData tempResult = new FoodSearchItemData();
			
			tempResult.setFoodId(tempObject.getFoodLogId());			
			tempResult.setDescription(tempObject.getDescription());			
			
			results.add(tempResult);
		}
		
       
		userDefinedSearch = true;
		foodSearchArrayAdapter.clear();
		foodSearchArrayAdapter.addAll(results);		
	}
	
	/**
	 * Row views show the description, plus description2 and a grade in normal mode only. The id
	 * view that the tap listener reads is filled in every mode.
	 */
	private class FoodSearchArrayAdapter extends ArrayAdapter<FoodSearchItemData> {

		private ArrayList<FoodSearchItemData> objects = null;
		
		public FoodSearchArrayAdapter(Context context, int textViewResourceId, ArrayList<FoodSearchItemData> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );                   
                v = vi.inflate(R.layout.food_search_result, null);
            }
            
            // Reads the list given to the constructor, the same list handed to ArrayAdapter,
            // rather than calling getItem.
            FoodSearchItemData tempData = (FoodSearchItemData) objects.get(position);            
            if (tempData != null) {
            	String tempString;
            	
            	TextView tempText = (TextView) v.findViewById(R.id.foodSearch_resultDescription);
            	tempText.setText(tempData.getDescription());
            	
                tempText = (TextView) v.findViewById(R.id.foodSearch_resultDescription2);
                if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_NORMAL) {
                	tempString = tempData.getDescription2();
                	// Server fields can hold the literal text "null", which is shown as blank.
                	if (tempString != null && !tempString.trim().equals("null"))
                		tempText.setText(tempString);
                	else
                		tempText.setText("");
                } else {
                	tempText.setVisibility(View.GONE);
                }
                
                tempText = (TextView) v.findViewById(R.id.foodSearch_resultGrade);
                if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_NORMAL) {
                	tempString = tempData.getGrade();
                	
                	// The grade is blank for the text "null" or "false". For example, "B" shows,
                	// "false" shows nothing.
                	if (tempString != null && !tempString.trim().equals("null") && !tempString.trim().equals("false"))
                		tempText.setText(tempString);
                	else
                		tempText.setText("");
                } else {
                	tempText.setVisibility(View.GONE);
                }
                
                tempText = (TextView) v.findViewById(R.id.foodSearch_resultfoodId);
                tempText.setText(tempData.getFoodId());
            }
            
            return v;			
		}	
		
		/**
		 * Adds items one at a time through add, and skips a null list.
		 */
		public void addAll(ArrayList<FoodSearchItemData> array) {
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					add(array.get(i));
				}
			}
		}		
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Response Handler objects
	FoodSearchHandler foodSearchHandler = null;
	
	/**
	 * Shared callback for every request this screen sends. It tells replies apart by their
	 * response class, with custom mode as the fallback for any other reply.
	 */
	private class FoodSearchHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;
		
		public FoodSearchHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}		 
				
		@Override
		public void handleResponse(APIResponse response) {
			Log.i(TAG, "JSON Response ==> " + response.toString());
        	// The search spinner is cancelled and cleared on every reply, including errors.
        	if (searchNotification != null) {
        		try{
        			searchNotification.cancel();
        		} catch(Exception e){}
        		searchNotification = null;
        	}
        	
        	// dismissDialog throws for a dialog id that was never shown, so each dismissal is
        	// wrapped and both list dialogs can be closed whichever mode is active.
        	try{
        		dismissDialog(DIALOG_FAVORITES_LIST);
        	} catch(Exception e){}
        	
        	try{
        		dismissDialog(DIALOG_CUSTOM_LIST);
        	} catch(Exception e){}
        	
        	
        	if (response instanceof ErrorResponse) {
        		ErrorResponse error = (ErrorResponse) response;
        		// Order matters: a credentials failure goes to login, a non-network error shows
        		// its messages, and a network failure uses the generic network error display.
        		if (error.needsNewCredentials()) {
        			login();
        		} else if (!error.networkError()) {
					errorMessage = "";
        			// Joins every message with a period and two spaces. For example, codes with
        			// messages "Bad query" and "Timeout" give "Bad query.  Timeout.  ".
        			for (int errCode : error.getErrorCodes()) {
						errorMessage += error.getMessage(errCode) + ".  ";
        			}

                    try{
                        // onPrepareDialog leaves the error dialog as it is, so removing the cached
                        // dialog forces onCreateDialog to build a new one with the current
                        // errorMessage.
                        removeDialog(DIALOG_ERROR_MESSAGE);
                    }catch(Exception e){}
        			showDialog(DIALOG_ERROR_MESSAGE);
                    return;
        		} else {
        			displayNetworkError();
        		}
        	}
        	else if (response instanceof GetUserTagsResponse) {
        		GetUserTagsResponse gutr = (GetUserTagsResponse) response;
        		
        		// update the display with the items from the favorites list        		
        		updateFavoritesResults(gutr.getObjectsData());
        		// The empty view is attached only after a result arrives, so it does not show
        		// while loading.
        		foodSearchResultsListView.setEmptyView(findViewById(android.R.id.empty));        		
        	}
        	else if (response instanceof FoodSearchResponse) {
         		FoodSearchResponse tResponse = (FoodSearchResponse) response; 
                foodSearchData = tResponse.getFoodSearchData();             
 
                // updateData fills the rows, and updateDisplay then redraws the list.
                updateData();
                updateDisplay();
                
                foodSearchResultsListView.setEmptyView(findViewById(android.R.id.empty));                
        	}
        	else if (response instanceof LogFoodTagResponse) {
        		FoodSearchActivity.this.navcontroller.navigate(com.talrito.CalorieCount.v2.Activities.FoodActivity.class, true);
        	}
        	else if (foodSeachMode == FoodLogConstants.FOOD_SEARCH_MODE_CUSTOM) {
        		// get_user_custom: {"custom_foods":[{"flog_id", "description", ...}]}
        		CustomFoodResponseData customData = new CustomFoodResponseData();
        		// Expects {"custom_foods":[{"flog_id":...,"description":...}]}. A missing array
        		// gives an empty list, and missing fields become empty strings. For example, one
        		// entry with flog_id "12" and description "Soup" gives one row with id "12".
        		JSONArray foods = response.getJson().optJSONArray(APIConstants.custom_foods);
        		for (int i = 0; foods != null && i < foods.length(); i++) {
        			CustomFoodData food = new CustomFoodData();
        			food.setFoodLogId(foods.optJSONObject(i).optString("flog_id"));
        			food.setDescription(foods.optJSONObject(i).optString("description"));
        			customData.add(food);
        		}
        		updateCustomResults(customData);
        		foodSearchResultsListView.setEmptyView(findViewById(android.R.id.empty));
        	}
		}           
        
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return this.activity;
		}
	}
	
	private String errorMessage = "";
    /**
     * Error dialogs show a fixed prefix plus the current errorMessage. The custom and favorites
     * ids get a progress dialog with their own text. Any other id goes to the base activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog retval = null;
        ProgressDialog fdialog = null;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        
        switch (id) {
        case DIALOG_ERROR_MESSAGE:
            builder.setTitle("Error");            
            builder.setPositiveButton("Close", null);
            builder.setMessage("There was an error searching.  Please try again.\n\n" + errorMessage);
            retval = builder.create();
            break;
        case DIALOG_CUSTOM_LIST:
        	fdialog = new ProgressDialog(getDialogContext());
        	fdialog.setMessage("Retrieving Custom Foods...");
        	retval = fdialog;
        	break;
        case DIALOG_FAVORITES_LIST:
        	fdialog = new ProgressDialog(getDialogContext());
        	fdialog.setMessage("Retrieving Favorites...");        	
        	retval = fdialog;
        }
        
        if (retval == null)
        	retval = super.onCreateDialog(id);
        
        return retval;
    }
    
    /**
     * Every case leaves the dialog as created, so the error text only changes when removeDialog
     * forces it to be built again.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
	        case DIALOG_ERROR_MESSAGE:	        	
	            break;
	
	        case DIALOG_CUSTOM_LIST:
	        	break;
	
	        case DIALOG_FAVORITES_LIST:
	        	break;
        }
    }	
    
    /**
     * Characters above 127 and the characters " < > become decimal entities, for example 'é' gives
     * "&#233;" and '<' gives "&#60;". '&' passes through unchanged. A null s throws. Characters
     * outside the basic plane become two entities, one per UTF-16 unit.
     */
    public static String encodeHTML(String s)
	{
	    // Each char is tested on its own, so the output grows by at most one entity per UTF-16
	    // unit of s.
	    StringBuffer out = new StringBuffer();
	    for(int i=0; i<s.length(); i++)
	    {
	        char c = s.charAt(i);
	        // The test compares the char's numeric code, so 127 itself, the last ASCII value, is
	        // copied through unchanged.
	        if(c > 127 || c=='"' || c=='<' || c=='>')
	           out.append("&#"+(int)c+";");
	        else
	            out.append(c);
	    }
	    return out.toString();
	}
}
