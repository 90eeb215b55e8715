/*
 * Lets the user find exercise activities and open one for logging, in one of three modes read from
 * the launching intent. In normal mode a typed query is answered from the local database first and
 * goes to the API only when that finds nothing; favorites and custom modes fetch a tag list each
 * time the screen resumes. Every reply reaches the one response handler, which closes any open
 * progress dialog, reports errors and refills the shared result list through updateSearchResults.
 * Tapping a result row reads the id stored in that row and passes it, with the last weight, to
 * AddActivityToLogActivity.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ActivitySearchResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.api.LogActivityTagResponse;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.data.ObjectData;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.request.LogActivityTagRequest;
import com.talrito.CalorieCount.widget.AutoCompleteArrayAdapter;

import java.util.ArrayList;

public class ActivitySearchActivity extends AbstractCalorieCountLegacyActivity {

	public static String TAG = "ActivitySearchActivity";
	/**
	 * Extra key for the chosen activity id handed to AddActivityToLogActivity.
	 */
	public static String INTENT_EXTRA_ACTIVITY_ID = "activityId";
	public static String INTENT_EXTRA_LAST_WEIGHT = "lastWeight";
	/**
	 * Extra key for the mode; onCreate treats any value other than FAVORITES or CUSTOM as normal
	 * search.
	 */
	public static String ACTIVITY_SEARCH_MODE = "activitySearchMode";
	public static int ACTIVITY_SEARCH_MODE_NORMAL = 1;
	public static int ACTIVITY_SEARCH_MODE_FAVORITES = 2;
	public static int ACTIVITY_SEARCH_MODE_CUSTOM = 3;

	/**
	 * List given to the adapter in onCreate; the adapter's clear and add calls change that list in
	 * place.
	 */
	private ArrayList<ActivityData> activityDataList = null;
	/**
	 * Set only in favorites mode from the "tag-name" extra, and used both to fetch and to log the
	 * favorites.
	 */
	private String tagName;

	private ActivitySearchResultsAdapter searchResultsAdapter = null;
	private ActivitySearchResponseHandler searchHandler = null;
	/**
	 * Progress shown by search(); it is cancelled and nulled either by search() on a local hit or
	 * by handleResponse after an API reply.
	 */
	private ProgressDialog searchNotification = null;
	private ListView searchResultsListView = null;
	private AutoCompleteTextView searchCriteria = null;
	private AutoCompleteArrayAdapter<CharSequence> autocompleteArrayAdapter = null;
	private double lastWeight = 0;
	private int searchMode = 0;
	Bundle extras = null;
	
	/**
	 * Dialog ids for showDialog; the two list ids are progress dialogs closed by handleResponse.
	 */
	private static final int DIALOG_FAVORITES_LIST = 100;
	private static final int DIALOG_CUSTOM_LIST = 101;
	private static final int DIALOG_ERROR_MESSAGE = 1000;
	
	private String errorMessage = "";

	@Override
	protected String getAnalyticsName() {
		return "activity_search";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If reading the extras throws, the field defaults stay: weight 0 and mode 0, which gets
		// the normal layout.
		try {
			lastWeight = this.getIntent().getDoubleExtra(INTENT_EXTRA_LAST_WEIGHT, 0);
			searchMode = this.getIntent().getIntExtra(ACTIVITY_SEARCH_MODE, ACTIVITY_SEARCH_MODE_NORMAL);
		} catch (Exception e) { }

		if (searchMode == ACTIVITY_SEARCH_MODE_FAVORITES) {
			setContentView(R.layout.activity_search_favorites);
			tagName = this.getIntent().getStringExtra("tag-name");
		} else if (searchMode == ACTIVITY_SEARCH_MODE_CUSTOM) {
			setContentView(R.layout.activity_search_custom);
		} else {
			setContentView(R.layout.activity_search);
			
			searchCriteria = (AutoCompleteTextView) findViewById(R.id.activitySeacrh_searchCriteriaString);
			searchCriteria.setOnEditorActionListener( new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
					boolean retval = false;
					// Only the IME search action starts a search; returning false leaves other
					// actions to their default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search();
						retval = true;
					}
					return retval;
				}
			});
			
			// Adapter
			autocompleteArrayAdapter = new AutoCompleteArrayAdapter<CharSequence>(this, R.layout.cc_simple_spinner_item, getDatabaseHelper().getSearchActivities());
			searchCriteria.setAdapter(autocompleteArrayAdapter);
			// Choosing a suggestion searches at once with the chosen text.
			searchCriteria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					search();
				}
			});

		}
		
		navcontroller.initialize();
		navcontroller.addDates();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		

		// Every layout must hold this list id, because all three modes use it without a null
		// check.
		searchResultsListView = (ListView) findViewById(R.id.activitySearch_searchResults);
		activityDataList = new ArrayList<ActivityData>();
		
		searchResultsAdapter = new ActivitySearchResultsAdapter(this, R.layout.activity_search_result, activityDataList);
		
		searchResultsListView.setAdapter(searchResultsAdapter);
		// Created after the adapter, since its replies refill that adapter.
		searchHandler = new ActivitySearchResponseHandler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		
		// Runs on every resume, so the list is fetched again after returning from another screen;
		// the progress dialog is shown before send so handleResponse always has one to dismiss.
		if (searchMode == ACTIVITY_SEARCH_MODE_CUSTOM) {
			GetUserTagsRequest request = new GetUserTagsRequest("uactivity", searchHandler);
			showDialog(DIALOG_CUSTOM_LIST);
			request.send();
		} else if (searchMode == ACTIVITY_SEARCH_MODE_FAVORITES) {
			GetUserTagsRequest request = new GetUserTagsRequest("activities", searchHandler);
			request.setTag(tagName);
			showDialog(DIALOG_FAVORITES_LIST);
			request.send();
		}
	}

	public void onClickSearchButton(View view) {
		search();
	}
	
	/**
	 * Logs the whole favorites tag for the selected date; the LogActivityTagResponse reply then
	 * moves to the activity log.
	 */
	public void onClickAddFavoritesToLogButton(View view) {
		LogActivityTagRequest request = new LogActivityTagRequest(getCurrentSelectedDate(), tagName, searchHandler);
		request.send();
	}

	/**
	 * The sender is the tapped result row; its hidden id field was filled by getView, so the id
	 * always matches the row tapped.
	 */
	public void onClickAddActivity(View sender) {	
		EditText activityId = (EditText) ((RelativeLayout) sender).findViewById(R.id.activitySearch_resultActivityId);
		
		try {
			// Required to hide the soft keyboard
			findViewById(R.id.bogusSearchFocus).requestFocus();
			
			// Required to hide the soft keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(sender.getApplicationWindowToken(), 0); 
		} catch (Exception e) { } 
		
		Intent intent = new Intent(this, AddActivityToLogActivity.class);
		// A row whose id field reads "42" sends the int 42; text that is not a number makes
		// parseInt throw.
		intent.putExtra(INTENT_EXTRA_ACTIVITY_ID, Integer.parseInt(activityId.getText().toString()));
		intent.putExtra(INTENT_EXTRA_LAST_WEIGHT, lastWeight);

		navcontroller.navigate(intent);
	}
	
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}
	
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}
	
	/**
	 * Blank or whitespace-only text returns before any dialog is shown. On an API search the
	 * progress dialog stays open until handleResponse cancels it.
	 */
	private void search() {
		String searchString = searchCriteria.getText().toString();
		
		if ((searchString == null) || (searchString.trim().equals(""))) return;
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchCriteria.getWindowToken(), 0);
	    
		searchNotification = ProgressDialog.show(getDialogContext(), "", "Searching ...", true);
		
		ActivitySearchResponse asr = this.getDatabaseHelper().searchReultsActivity(searchString);
		ArrayList<ActivityData> results = asr.getActivities();
		// A null or empty local result sends the query to the API, whose ActivitySearchResponse
		// arrives in handleResponse.
		if (results == null || results.size() <= 0) {
			Log.i(TAG, "No local search results...hitting API");
			API.activity_search(searchString, searchHandler);
		} else {
			if (searchNotification != null) {
				try {
					searchNotification.cancel();
				} catch (Exception e){}
				searchNotification = null;
			}
			updateSearchResults(results);
			// The empty view is attached only once a search has finished, so no empty message
			// shows before the first search.
			searchResultsListView.setEmptyView(findViewById(android.R.id.empty));
		}
	}

	/**
	 * Replaces all rows; a null array leaves the list empty, because addAll skips null.
	 */
	private void updateSearchResults(ArrayList<ActivityData> array) {
		activityDataList = array;
		searchResultsAdapter.clear();
		searchResultsAdapter.addAll(array);
		searchResultsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Turns tag entries into ActivityData rows: id, name and MET are copied, and the second
	 * description stays unset, since non-normal modes hide it.
	 */
	private void updateFavoritesResults(ArrayList<ObjectData> objectList) {
		ArrayList<ActivityData> results = new ArrayList<ActivityData>();
		for (int i = 0; i < objectList.size(); i++) {
			ObjectData tempObject = objectList.get(i);
			ActivityData tempResult = new ActivityData();
			// The object id is a string; a value such as "17" becomes 17, while non-numeric text
			// throws NumberFormatException.
			tempResult.setActivityId(Integer.valueOf(tempObject.getObjectId()));
			tempResult.setDescription(tempObject.getObjectName());
			tempResult.setMet(tempObject.getActivityMet());
			results.add(tempResult);
		}
		updateSearchResults(results);
	}
	

	/**
	 * Ids not handled here fall through to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		
		switch(id) {
		case DIALOG_FAVORITES_LIST:
			dialog = new ProgressDialog(getDialogContext());
			((ProgressDialog)dialog).setMessage("Retrieving Favorites...");
			break;
		case DIALOG_CUSTOM_LIST:
			dialog = new ProgressDialog(getDialogContext());
			((ProgressDialog)dialog).setMessage("Retrieving Custom Activities...");
			break;
		case DIALOG_ERROR_MESSAGE:
			builder.setTitle("Error");
			builder.setPositiveButton("Close", null);
			// errorMessage is read only when the dialog is built, which is why handleResponse
			// removes the dialog before showing it again.
			builder.setMessage("There was an error searching.  Please try again.\n\n" + errorMessage);
			dialog = builder.create();
			break;
		}
		return (dialog == null) ? super.onCreateDialog(id) : dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Keeps its own reference to the backing list so getView can index it by position.
	 */
	private class ActivitySearchResultsAdapter extends ArrayAdapter<ActivityData> {
		private ArrayList<ActivityData> objects = null;

		public ActivitySearchResultsAdapter(Context context, int textViewResourceId, ArrayList<ActivityData> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = convertView;
			// Reuses a recycled row view and inflates a new one only when none is given.
			if (retval == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retval = inflater.inflate(R.layout.activity_search_result, null);
			}

			ActivityData tempData = objects.get(position);

			if (tempData != null) {
				TextView tempText = (TextView) retval.findViewById(R.id.activitySearch_resultDescription);
				if (tempText != null) {
					tempText.setText(tempData.getDescription());
				}
				tempText = (TextView) retval.findViewById(R.id.activitySearch_resultDescription2);
				if (tempText != null) {
					// The second line shows only in normal mode; a null value or the literal text
					// "null" shows as blank.
					if (searchMode == ACTIVITY_SEARCH_MODE_NORMAL) {
						String tempString = tempData.getDescription2();
						if ((tempString == null) || (tempString.trim().equals("null"))) {
							tempText.setText("");
						} else {
							tempText.setText(tempString);
						}
					} else {
						tempText.setVisibility(View.GONE);
					}
				}
				// Id and MET are stored in fields of the row so onClickAddActivity can read them
				// back from the tapped view.
				EditText tempEdit = (EditText) retval.findViewById(R.id.activitySearch_resultActivityId);
				if (tempEdit != null) {
					tempEdit.setText(Integer.toString(tempData.getActivityId()));
				}
				tempEdit = (EditText) retval.findViewById(R.id.activitySearch_resultActivityMet);
				if (tempEdit != null) {
					tempEdit.setText(Double.toString(tempData.getMet()));
				}
			}
			return retval;
		}

		/**
		 * Adds items one at a time through add, so they go into the backing list.
		 */
		public void addAll(ArrayList<ActivityData> array) {
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					add(array.get(i));
				}
			}
		}
	}

	/**
	 * One instance serves every request this screen sends, and it tells them apart by the type of
	 * response.
	 */
	private class ActivitySearchResponseHandler implements APIResponseHandler {
		private AbstractCalorieCountActivity activity = null;

		public ActivitySearchResponseHandler(AbstractCalorieCountActivity hostActivity) {
			this.activity = hostActivity;
		}

		/**
		 * Every reply, of any type, first closes all progress dialogs; dismissDialog throws for a
		 * dialog never shown, hence the empty catches.
		 */
		public void handleResponse(APIResponse response) {
			if (searchNotification != null) {
				try {
					searchNotification.cancel();
				} catch (Exception e){}
				searchNotification = null;
			}
			
			try {
				dismissDialog(DIALOG_CUSTOM_LIST);
			} catch (Exception e) { }
			try {
				dismissDialog(DIALOG_FAVORITES_LIST);
			} catch (Exception e) { }
			
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse)response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				} else {
					errorMessage = "";
					// Codes 3 and 7 give "<message 3>.  <message 7>.  ", which is appended below
					// the fixed text in the error dialog.
					for (int i : error.getErrorCodes()) {
						errorMessage += error.getMessage(i) + ".  ";
					}
					
					try {
						// Removing the old dialog makes showDialog call onCreateDialog again with
						// the new message.
						removeDialog(DIALOG_ERROR_MESSAGE);
					} catch (Exception e) { }
					showDialog(DIALOG_ERROR_MESSAGE);
				}
			} else if (response instanceof ActivitySearchResponse) {
				ActivitySearchResponse asr = (ActivitySearchResponse)response;
				ArrayList<ActivityData> results = asr.getActivities();
				updateSearchResults(results);
				searchResultsListView.setEmptyView(findViewById(android.R.id.empty));
			} else if (response instanceof GetUserTagsResponse) {
				GetUserTagsResponse gutr = (GetUserTagsResponse)response;
				updateFavoritesResults(gutr.getObjectsData());
				searchResultsListView.setEmptyView(findViewById(android.R.id.empty));
			} else if (response instanceof LogActivityTagResponse) {
				// After the favorites are logged, goes straight to the activity log screen.
				navcontroller.navigate(ActivityLogActivity.class, true);
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return this.activity;
		}

		public Context getContext() {
			return activity.getApplicationContext();
		}
	}

}
