package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserTagsCountResponse;
import com.talrito.CalorieCount.request.GetUserTagsCountRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Lists favorite tags with their counts for activities or foods, reloaded from the server on every
 * resume.
 */
public class ViewFavoriteListActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {

	/** STATIC TAG.  Used for Log messages. */
    private static final String TAG = ViewFavoriteListActivity.class.getName();
    
    @Override
    protected String getAnalyticsName() {
	return "favorite_list";
    }

	/*
     * Values
     */
    public static final String FAVORITE_TYPE = "favorite-type";
    public static final String TAG_NAME = "tag-name";
    public static final int FAVORITE_TYPE_ACTIVITY = 1;
    public static final int FAVORITE_TYPE_FOOD = 2;
    
    /**
     * Which kind of favorites is listed.
     */
    private int favoriteType;
    private AlertDialog mealSelectorDialog = null;
    private int mealTime;
    private Button mealButton;
    // Adds Public Value
    public static String INTENT_EXTRA_LAST_WEIGHT = "lastWeight";
    
    // Values for showing ActivitySearchActivity
    public static String ADD_CUSTOM_ACTIVITY_MODE = "addCustomActivityMode";
    public static int ADD_CUSTOM_ACTIVITY_MODE_CALORIES = 1;
    public static int ADD_CUSTOM_ACTIVITY_MODE_CUSTOM = 2;

    // Values for Activity Search Mode.
    public static String ACTIVITY_SEARCH_MODE = "activitySearchMode";
    public static int ACTIVITY_SEARCH_MODE_NORMAL = 1;
    public static int ACTIVITY_SEARCH_MODE_FAVORITES = 2;
    public static int ACTIVITY_SEARCH_MODE_CUSTOM = 3;
    
    /*
	 * Data
	 */
    private ArrayList<UserTagCount> userTagList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.favorites_list);
    	
    	Intent intent = this.getIntent();
    	// With a missing extra the type is 0: no meal button shows, onResume sends no request, and
    	// the list stays empty.
    	this.favoriteType = intent.getIntExtra(FAVORITE_TYPE, 0);
    	
    	switch(this.favoriteType) {
	    	case FAVORITE_TYPE_ACTIVITY: {
	    		break;
	    	}
	    	case FAVORITE_TYPE_FOOD: {
	    		this.findViewById(R.id.mealSelectorButton).setVisibility(View.VISIBLE);
	        	
	        	// Get our meal time
	        	this.mealTime = intent.getIntExtra("foodMealTime", 0);
	            
	            break;
	    	}
    	}
    	
    	// Back the list view with the tag list
    	this.userTagList = new ArrayList<UserTagCount>();
    	ListView mainListView = (ListView)this.findViewById(R.id.viewFavorites_favoritesList);
    	mainListView.setAdapter(new TagsListAdapter(this, R.layout.favorites_list_entry, this.userTagList));
    	
    	// Set up the navigation controller
    	this.navcontroller.initialize();
    	this.navcontroller.addDates();
    	// updateMealSelectorButton in onResume relies on this button being set here first.
    	this.mealButton = this.navcontroller.addAction("[meal]", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewFavoriteListActivity.this.displayMealSelectiorDialog();
			}
		});
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	switch(this.favoriteType) {
    		case FAVORITE_TYPE_ACTIVITY:
    		{
	    		// Load our activities
                GetUserTagsCountRequest request = new GetUserTagsCountRequest("activities", new ViewFavoriteListActivity.TagCountHandler(this));
		    	// The progress dialog is shown before the send. The handler dismisses it on any
		    	// response.
		    	this.showDialog(DIALOG_FAVORITES_LIST);
		    	request.send();	
		    	
		    	break;
    		}
    		case FAVORITE_TYPE_FOOD:
    		{
	    		// Load our food
                GetUserTagsCountRequest request = new GetUserTagsCountRequest("foods", new ViewFavoriteListActivity.TagCountHandler(this));
		    	this.showDialog(DIALOG_FAVORITES_LIST);
		    	request.send();	
		    	
		    	break;
    		}
    	}
    	
    	TextView tv = ((TextView)this.findViewById(R.id.header_currentlySelectedDate));
    	// Refreshed on every resume so the header matches the currently selected date.
    	tv.setText(getCurrentSelectedDateString());
    	
    	this.updateMealSelectorButton();
    }
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()) {
    		case R.id.mealSelectorButton: {
    			this.displayMealSelectiorDialog();
    			break;
    		}
    		case R.id.mealSelector_breakfast: {
    			this.mealTime = 1;
    			this.updateMealSelectorButton();
    			
    			// This assumes the meal dialog was created first; otherwise mealSelectorDialog is
    			// null.
    			this.mealSelectorDialog.dismiss();
    			break;
    		}
    		case R.id.mealSelector_lunch: {
    			this.mealTime = 2;
    			this.updateMealSelectorButton();
    			
    			this.mealSelectorDialog.dismiss();
    			break;
    		}
    		case R.id.mealSelector_dinner: {
    			this.mealTime = 3;
    			this.updateMealSelectorButton();
    			
    			this.mealSelectorDialog.dismiss();
    			break;
    		}
    		case R.id.mealSelector_snack: {
    			this.mealTime = 4;
    			this.updateMealSelectorButton();
    			
    			this.mealSelectorDialog.dismiss();
    			break;
    		}
    	}
    }
    
    /**
     * Opens the activity search for the tapped favorite tag.
     * @param view
     */
    public void onClickViewTag(View view) {
    	TextView tv = ((TextView)view.findViewById(R.id.viewFavorites_entry_tag));
    	// The stored tag name is kept on the view, so a row showing "Unspecified" passes the
    	// original tag rather than the placeholder label.
    	String tagName = tv.getTag() != null ? tv.getTag().toString() : tv.getText().toString();
    	
    	Intent intent = null;
    	
    	// Only activity favorites navigate; tapping a food tag does nothing.
    	switch(this.favoriteType) {
    	case FAVORITE_TYPE_ACTIVITY: {
	    		intent = new Intent(this, ActivitySearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ACTIVITY_SEARCH_MODE, ACTIVITY_SEARCH_MODE_FAVORITES);
				// The last weight is forwarded from this screen's own intent, or 0.0 when it is
				// absent.
				intent.putExtra(ViewFavoriteListActivity.INTENT_EXTRA_LAST_WEIGHT, this.getIntent().getDoubleExtra(ViewFavoriteListActivity.INTENT_EXTRA_LAST_WEIGHT, 0.0));
				intent.putExtra(TAG_NAME, tagName);
				
				navcontroller.navigate(intent);
				break;
    		}
    	}
    }
    
    @Override
    public void onClickDecrementDate(View sender)
    {
    	/* Move backwards 1 day to reflect the new date. */
    	decrementCurrentSelectedDate();
    	
    	/* Update text readings for any row that displays a weight or
    	   time period, since both may be linked to the date. */
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    
    @Override
    public void onClickIncrementDate(View sender)
    {
    	/* Move forwards 1 day to reflect the new date. */
    	incrementCurrentSelectedDate();
    	
    	/* Update text readings for any row that displays a weight or
    	   time period, since both may be linked to the date. */
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    
    /************************
     * DIALOG HELPER METHODS*
     ************************/
    
    /**
     * Update the button text
     */
    private void updateMealSelectorButton() {
    	// This is the navcontroller action button, not the layout's mealSelectorButton.
    	Button button = mealButton;
    	
    	if(this.mealTime == 1) {
    		button.setText("Breakf.");
    	} else if(this.mealTime == 2) {
    		button.setText("Lunch");
    	} else if(this.mealTime == 3) {
    		button.setText("Dinner");
    	} else if(this.mealTime == 4) {
    		button.setText("Snack");
    	} else {
    		button.setText("[Meal]");
    	}
    }
    
    private void displayMealSelectiorDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getDialogContext());
    	LayoutInflater foodMealSelectorInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View foodLayout = foodMealSelectorInflater.inflate(R.layout.food_meal_selector, null);
    	
    	builder.setTitle("Meal Time");
    	// The positive button is labelled Cancel and has no listener, so it only closes the
    	// dialog.
    	builder.setPositiveButton("Cancel", null);
    	
    	builder.setView(foodLayout);

		// A new dialog is built on each open. The field keeps the latest one, so onClick dismisses
		// the dialog that is on screen.
		this.mealSelectorDialog = builder.create();
		this.mealSelectorDialog.show();
    }

    public void decrementDate(View sender)
    {
    	/* Move backwards 1 day to reflect the new date. */
    	decrementCurrentSelectedDate();
    	
    	/* Update text readings for any row that displays a weight or
    	   time period, since both may be linked to the date. */
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    public void incrementDate(View sender)
    {
    	/* Move forwards 1 day to reflect the new date. */
    	incrementCurrentSelectedDate();
    	
    	/* Update text readings for any row that displays a weight or
    	   time period, since both may be linked to the date. */
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    
    /**
     * Id of the loading dialog. It must not clash with ids the parent handles in onCreateDialog.
     */
    private static final int DIALOG_FAVORITES_LIST = 100; 

    @Override
    protected Dialog onCreateDialog(int id) 
    {		
		Dialog retval = null;
		
		switch(id)
		{
			case DIALOG_FAVORITES_LIST:
			{
				retval = new ProgressDialog(this.getDialogContext());
				((ProgressDialog)retval).setMessage("Retrieving Favorites...");
				
				break;
			}
		}
		
		// Ids not handled here fall through to the parent.
		if(retval == null)
			retval = super.onCreateDialog(id);
			
		return retval;
    }
    
    /******************************
     * DATA MANIPULATION METHODS  *
     ******************************/
    
    /**************************
     * Update the display
     * @param tagHash
     */
    private void populateFavoritesList(HashMap<String, Integer> tagHash){
		
		this.userTagList.clear();

		// TreeSet sorts the names in String order, which is case-sensitive: "Run" comes before
		// "bike". A null key would throw here, and a null count throws in intValue.
		TreeSet<String> ts = new TreeSet<String>(tagHash.keySet());
		for(String key : ts){
		    this.userTagList.add(new UserTagCount(key, tagHash.get(key).intValue()));
		}
		
		ListView mainListView = (ListView)this.findViewById(R.id.viewFavorites_favoritesList);
		
		// The list was changed directly, so the adapter must be told to redraw.
		if(mainListView != null)		
		{
			TagsListAdapter listAdapter = (TagsListAdapter)mainListView.getAdapter();				
			if(listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
    }
	
	private class TagCountHandler implements APIResponseHandler
    {
    	private AbstractCalorieCountActivity activity;
    	
    	public TagCountHandler(AbstractCalorieCountActivity hostActivity)
    	{
    		this.activity = hostActivity;
    	}
    	
		@Override
		public void handleResponse(APIResponse response) 
		{
			try
			{
				// dismissDialog throws if the dialog is not showing. The exception is swallowed so
				// the response is still handled.
				ViewFavoriteListActivity.this.dismissDialog(ViewFavoriteListActivity.DIALOG_FAVORITES_LIST);
			}
			catch(Exception e) {}
			
			if(response instanceof GetUserTagsCountResponse)
			{
				/* Grab the map out of the response. */ 
				GetUserTagsCountResponse gutcr = (GetUserTagsCountResponse)response;				
				
				ViewFavoriteListActivity.this.populateFavoritesList(gutcr.getTagCounts());
			}
			else if(response instanceof ErrorResponse)
			{
				ErrorResponse error = (ErrorResponse)response;
				// Expired credentials lead to login and network errors show an alert. Any other
				// error leaves the list unchanged.
				if(error.needsNewCredentials())
					ViewFavoriteListActivity.this.login();
				else if(error.networkError())
					ViewFavoriteListActivity.this.displayNetworkErrorAlert(ViewFavoriteListActivity.this.getDialogContext());
			}	
		}

		@Override
		public AbstractCalorieCountActivity getActivity() 
		{
			return this.activity;
		}

		@Override
		public Context getContext() 
		{
			// Returns the application context rather than the activity.
			return this.activity.getApplicationContext();
		}
    }
	
	private static class UserTagCount {
		public String tagName = null;
		public int tagCount = 0;
		
		public UserTagCount(String tagName, int tagCount) {
			this.tagName = tagName;
			this.tagCount = tagCount;
		}
	}
	
	/**
	 * Adapter for the favorite tag rows
	 *
	 */
	private class TagsListAdapter extends ArrayAdapter<UserTagCount> {
	    private final LayoutInflater inflater;

	    public TagsListAdapter(Context context, int textViewResourceId, ArrayList<UserTagCount> objects) {
	        super(context, textViewResourceId, objects);

	        this.inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View retval = convertView;
	    	
			if(retval == null)
				retval = inflater.inflate(R.layout.favorites_list_entry, null);
			
			UserTagCount tempData = this.getItem(position);
			if(tempData != null) {
				// Blank names and the literal "null" show as "Unspecified". The check uses trimmed
				// text, but the name is displayed untrimmed. The stored name is kept as the view's tag.
				((TextView)retval.findViewById(R.id.viewFavorites_entry_tag)).setTag(tempData.tagName);
				if(tempData.tagName != null && !tempData.tagName.trim().equals("") && !tempData.tagName.trim().equals("null")) {
					((TextView)retval.findViewById(R.id.viewFavorites_entry_tag)).setText(tempData.tagName);
				} else {
					((TextView)retval.findViewById(R.id.viewFavorites_entry_tag)).setText("Unspecified");
				}				
				((TextView)retval.findViewById(R.id.viewFavorites_entry_tagCount)).setText(Integer.toString(tempData.tagCount));
			}
			
			return retval;
	    }
	}
}
