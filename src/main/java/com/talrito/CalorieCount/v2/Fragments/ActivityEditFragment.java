/*
 * Shows one exercise activity with a chosen duration and the calories it burns, and adds, re-logs
 * or deletes that activity's log entry for the app's currently selected date through API requests.
 * The newInstance factories pack the arguments, onCreateView reads them to pick the starting
 * button mode and duration, and onResume fills mActivityData from the local database or an API
 * call before updateDisplay renders it. The hour and minute pickers switch the screen to Update
 * mode and recompute calories from the shared fields. An update is a chained pair of requests,
 * delete then add, run through UpdateActivityResponseHandler. A favorite or unfavorite menu item
 * is chosen by mMenuMode, which the favorite-status responses set.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ActivityGetResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.api.LogActivityAddResponse;
import com.talrito.CalorieCount.api.LogActivityDeleteResponse;
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.api.TagObjectDeleteResponse;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.request.LogActivityAddRequest;
import com.talrito.CalorieCount.request.LogActivityDeleteRequest;
import com.talrito.CalorieCount.request.TagObjectDeleteRequest;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.WeightUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditFragment extends AbstractFragment {
	private String TAG = "ActivityEditFragment";

	/**
	 * Titles of the favorite menu items; onOptionsItemSelected recognises the items by these
	 * titles.
	 */
	public static final String FOOD_FAVORITE = "FOOD_FAVORITE";
	public static final String FOOD_UNFAVORITE = "FOOD_UNFAVORITE";
	/**
	 * Stays -1 when no ActivityId argument is given, which bindData and the re-log step treat as a
	 * custom, non-catalog entry.
	 */
	private int mActivityId = -1;
	/**
	 * Id of an existing log entry; -1 until an ALogId argument arrives, and used only by delete
	 * and update.
	 */
	private int mAlogId = -1;
	private boolean mIsFavorite = false;
	private boolean isUserDefined = false;
	private ActivityData mActivityData = null;
	/**
	 * Rate for user-defined entries, read from the "minutes" argument in onCreateView and used as
	 * calories per hour in display and re-logging.
	 */
	private int mCaloriesPerHour = 0;
	private TextView mTxtActivityName;
	private TextView mTxtActivityDescription;
	private TextView mTxtCaloriePerHour;
	private TextView mTxtCalorieBurned;
	private EditText mTxtHours;
	private EditText mTxtMinutes;
	private Button mBtnUpdate;
	private Button mBtnDelete;
	private Button mBtnAdd;
	private GetActivityResponseHandler getActivityResponseHandler = null;
	protected Menu mMenu;
	
	/**
	 * Decides which favorite item onCreateOptionsMenu shows; None shows the Done menu instead.
	 */
	private MenuMode mMenuMode = MenuMode.None;
	/**
	 * Decides which of the three action buttons updateDisplayMode makes visible.
	 */
	private ButtonMode mButtonMode = ButtonMode.None;
	
	public enum ButtonMode{
		None,
		Add,
		Update,
		Delete
	}
	
	public enum MenuMode{
		None,
		Favorite,
		UnFavorite
	}
	
	/**
	 * Starting duration split into hours and minutes and written into the two fields in
	 * onCreateView.
	 */
	private int origMinutes = 0;
	private int origHours = 0;
	/**
	 * Last catalog-activity total written by updateCaloriesBurned.
	 */
	private double calories = 0;
	
	/**
	 * Opens an existing log entry of a catalog activity; activityMinutes becomes the starting
	 * hours and minutes.
	 */
	public static ActivityEditFragment newInstance(int ActivityId, int ALogId, int activityMinutes){
		final ActivityEditFragment f = new ActivityEditFragment();
		final Bundle args = new Bundle();
		args.putInt("ActivityId", ActivityId);
		args.putInt("ALogId", ALogId);
		args.putInt("activityMinutes", activityMinutes);
		f.setArguments(args);
		return f;
	}

	/**
	 * Opens a catalog activity with no log entry, so onCreateView starts in Add mode and the
	 * duration defaults to one hour.
	 */
	public static ActivityEditFragment newInstance(int ActivityId){
		final ActivityEditFragment f = new ActivityEditFragment();
		final Bundle args = new Bundle();
		args.putInt("ActivityId", ActivityId);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Opens a logged custom entry: the isUserDefined flag is set, the description is the name
	 * shown, and calories, though stored, is not read in this class.
	 */
	public static ActivityEditFragment newInstance(int ALogId, String description, int minutes, int calories, int activityMinutes){
		final ActivityEditFragment f = new ActivityEditFragment();
		final Bundle args = new Bundle();
		args.putBoolean("isUserDefined", true);
		args.putInt("ALogId", ALogId);
		args.putString("description", description);
		args.putInt("minutes", minutes);
		args.putInt("calories", calories);
		args.putInt("activityMinutes", activityMinutes);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    // Clearing first stops items from earlier passes piling up each time the menu is
	    // invalidated.
	    menu.clear();

	    switch(mMenuMode)
	    {
	    case Favorite:
		    menu.add(FOOD_FAVORITE).setIcon(R.drawable.menu_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    break;
	    case UnFavorite:
		    menu.add(FOOD_UNFAVORITE).setIcon(R.drawable.menu_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    break;
	    default:
	    	inflater.inflate(R.menu.menu_done, menu);
	    	break;
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    super.onOptionsItemSelected(item);

	    switch (item.getItemId()) {
	        case android.R.id.home:  
	            mActivity.toggle();
	            break;
	        case R.id.menu_done:
	        	mActivity.getSupportFragmentManager().popBackStack();
	    }
	    // Favorite items have no resource id, so they are matched by the title they were added
	    // with.
	    if(item.getTitle()=="FOOD_FAVORITE")
	    {
	    	AddFavorite();
	    }
	    else if(item.getTitle()=="FOOD_UNFAVORITE")
	    {
	    	removeFavorite();
	    }
	    
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_view_activity, container, false);
		mTxtActivityName = (TextView) mRootView.findViewById(R.id.txtActivityName);
		mTxtActivityDescription = (TextView) mRootView.findViewById(R.id.txtActivityDescription);
		mBtnAdd = (Button) mRootView.findViewById(R.id.btnAdd);
		mBtnAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				addActivity();
			}});
		mBtnUpdate = (Button) mRootView.findViewById(R.id.btnUpdate);
		mBtnUpdate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				updateActivity();
			}});
		mBtnDelete = (Button) mRootView.findViewById(R.id.btnDelete);
		mBtnDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				deleteActivity();
			}});
		
		// Starts with an empty ActivityData so user-defined entries have a holder before onResume
		// runs.
		mActivityData = new ActivityData();
		if(getArguments().containsKey("ActivityId")) {
			mActivityId = getArguments().getInt("ActivityId");
		}
		
		if(getArguments()!=null)
		{
			if(getArguments().containsKey("isUserDefined")) {
				isUserDefined = true;
				mActivityData.setDescription(getArguments().getString("description"));
				// A MET of 1 is set for custom entries, whose calories come from mCaloriesPerHour
				// rather than MET.
				mActivityData.setMet(1);
			}
		}
		
		int activityMinutes = 0;
		if(getArguments()!=null) {
			if(getArguments().containsKey("activityMinutes")) {
				activityMinutes = getArguments().getInt("activityMinutes");
			}
		}

		if(getArguments()!=null)
		{
			// Having a log id means the entry is already logged, so only Delete shows; without one
			// only Add shows.
			if(getArguments().containsKey("ALogId"))
			{
				mAlogId = getArguments().getInt("ALogId", 0);
				mButtonMode = ButtonMode.Delete;
				updateDisplayMode();
			}
			else
			{
				mButtonMode = ButtonMode.Add;
				updateDisplayMode();
			}
		}
		
		// Zero means no stored duration and defaults to one hour; otherwise, e.g. 95 minutes gives
		// origHours 1 and origMinutes 35.
		if(activityMinutes == 0){
			origHours = 1;
			origMinutes = 0;
		}else{
			origHours = activityMinutes / 60;
			origMinutes = activityMinutes % 60;
		}
		
		mTxtCaloriePerHour = (TextView) mRootView.findViewById(R.id.txtCaloriePerHour);
		mTxtCalorieBurned = (TextView) mRootView.findViewById(R.id.txtCalorieBurned);
		mTxtHours = (EditText) mRootView.findViewById(R.id.txtHours);
		mTxtMinutes  = (EditText) mRootView.findViewById(R.id.txtMinutes);
		
		mTxtHours.setText(String.valueOf(origHours));
		mTxtHours.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity);
				popup.setAdapter(new ArrayAdapter<String>(
						mActivity.getApplicationContext(),
						R.layout.simple_dropdown_item_1line,
						NumberUtility.getStringArrayOfNumbers(0, 24))); 
				popup.setModal(true);
				popup.setAnchorView(mTxtHours);
				popup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.actionbar_whitebg));
				// The list is rebuilt with the same bounds so the clicked position maps to the
				// same string the popup showed.
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<String> array = NumberUtility.getStringArrayOfNumbers(0, 24);
					    mTxtHours.setText(array.get(position));
					    // Changing the duration of a logged entry swaps Delete for Update; in Add
					    // mode the Add button stays.
					    if(mButtonMode != ButtonMode.Add) mButtonMode = ButtonMode.Update;
					    updateDisplayMode();
					    // Runs after the text is set because updateCaloriesBurned parses the
					    // fields.
					    updateCaloriesBurned();
					    popup.dismiss();
					}});
				popup.show();
			}});
		
		mTxtMinutes.setText(String.valueOf(origMinutes));
		mTxtMinutes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity, null , R.attr.popupMenuStyle);
				popup.setAdapter(new ArrayAdapter<String>(
						mActivity.getApplicationContext(),
						R.layout.simple_dropdown_item_1line,
						NumberUtility.getStringArrayOfNumbers(0, 59))); 
				popup.setModal(true);
				popup.setAnchorView(mTxtMinutes);
				popup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.actionbar_whitebg));
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<String> array = NumberUtility.getStringArrayOfNumbers(0, 59);
					    mTxtMinutes.setText(array.get(position));
					    // Same mode switch and recalculation as the hour picker, applied to
					    // minutes.
					    if(mButtonMode != ButtonMode.Add) mButtonMode = ButtonMode.Update;
					    updateDisplayMode();
					    updateCaloriesBurned();
					    popup.dismiss();
					}});
				popup.show();
			}});
		if(getArguments().containsKey("minutes"))
		{
			mCaloriesPerHour = getArguments().getInt("minutes", 0);
		}
		
		bindData();
		getActivityResponseHandler = new GetActivityResponseHandler();
		
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Sets the action bar's custom view to the logo layout on every resume.
        mActivity.getSupportActionBar().setCustomView(R.layout.view_logo);
		
        // Custom entries already hold their data from the arguments; catalog activities come from
        // the local database first, with API.activity_get as the fallback whose response reaches
        // GetActivityResponseHandler.
        if(isUserDefined){
        	updateDisplay();
        }else{
        	Common common = new Common();
        	ActivityData activityData = common.getDatabaseHelper().getActivity(mActivityId);
	        if(activityData != null) {
	            updateData(activityData);
				updateDisplay();
	        }else{
	        	Log.i(TAG,"Making API call...");
				API.activity_get(mActivityId, getActivityResponseHandler);
	        }
        }
        
        // The favorite check runs only for catalog activities; any non-empty "objects" array in
        // the reply counts as favorited.
        if(mActivityId != 0)
        {
        	if(!isUserDefined)
        	{
	        	API.check_isfavorite("activity", String.valueOf(mActivityId),new APIResponseHandler(){

				@Override
				public void handleResponse(APIResponse response) {
					if(response instanceof ErrorResponse)
					{
						ErrorResponse err = (ErrorResponse) response;
						Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
					}
					else
					{
						JSONObject data = response.getJson();
						try {
							if(data.has("objects") && data.getJSONArray("objects").length() > 0){
								AddUnFavoriteFromMenu();
							}else{
								AddFavoriteToMenu();
							}
						} catch (JSONException e) {
							// A malformed reply is only printed, so the menu keeps its current
							// mode.
							e.printStackTrace();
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
				}});
        	}
        }
	}

	/**
	 * A second favorite lookup by the "favorite" tag for this activity id, sent only when the id
	 * is positive. Both this and the onResume check call the same menu setters, so whichever reply
	 * arrives last decides the item shown.
	 */
	private void bindData() {
		if(mActivityId > 0)
		{
			GetUserTagsRequest favoriteRequest = new GetUserTagsRequest("activity", new APIResponseHandler(){
	
				@Override
				public void handleResponse(APIResponse response) {
					if(response instanceof GetUserTagsResponse){
						GetUserTagsResponse tResponse = (GetUserTagsResponse)response;
						if(tResponse.getTotalObjects() > 0){
							AddUnFavoriteFromMenu();
						}else{
							AddFavoriteToMenu();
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
				}});
			favoriteRequest.setObjectId(String.valueOf(mActivityId));
			favoriteRequest.setTag("favorite");
			favoriteRequest.send();
		}
	}
	
	/**
	 * Invalidating makes onCreateOptionsMenu run again with the new mode; custom entries never get
	 * a favorite item.
	 */
	public void AddFavoriteToMenu()
	{
		if(!isUserDefined)
		{
			mMenuMode = MenuMode.Favorite;
			mActivity.supportInvalidateOptionsMenu();
		}
	}
	
	public void AddUnFavoriteFromMenu()
	{
		if(!isUserDefined)
		{
			mMenuMode = MenuMode.UnFavorite;
			mActivity.supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Opens the favorite-adding screen in place of this one, on the back stack so Back returns
	 * here; commitAllowingStateLoss lets the commit go ahead even after state has been saved.
	 */
	private void AddFavorite()
	{
		AddActivityFavoriteFragment fragment = AddActivityFavoriteFragment.newInstance(String.valueOf(mActivityId));
		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(CalorieCampSupportersFragment.class.getSimpleName())
				.commitAllowingStateLoss();
	}
	
	/**
	 * Removes the "favorite" tag for this activity; the reply goes to
	 * ActivityFavoriteResponseHandler.
	 */
	private void removeFavorite()
	{
		TagObjectDeleteRequest deleteFavorite = new TagObjectDeleteRequest("activity", String.valueOf(mActivityId), "favorite",new ActivityFavoriteResponseHandler());
		deleteFavorite.send();
	}
	
	/**
	 * On success of a tag add or delete reply it shows the Favorite item again and a removal
	 * toast; error replies and responses with errors only show a toast.
	 */
	private class ActivityFavoriteResponseHandler implements APIResponseHandler{

		@Override
		public void handleResponse(APIResponse response) {
			if(response instanceof ErrorResponse)
			{
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			}
			else
			{
				if(!response.hasErrors())
				{
					if(response instanceof TagObjectAddResponse || response instanceof TagObjectDeleteResponse){
						AddFavoriteToMenu();
						Toast.makeText(mActivity.getApplicationContext(),R.string.activity_favorite_removal, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG).show();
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
		
	}

	/**
	 * Total minutes from the fields, e.g. 1 hour and 30 minutes gives 90. Parsing throws
	 * NumberFormatException if either field is empty or not an integer. The reply goes to
	 * UpdateActivityResponseHandler, which closes the screen.
	 */
	private void addActivity(){
		int time = Integer.valueOf(mTxtHours.getText().toString())*60 + Integer.valueOf(mTxtMinutes.getText().toString());
		LogActivityAddRequest request = new LogActivityAddRequest(mActivity.app.getCurrentSelectedDate(), time, new UpdateActivityResponseHandler());
		request.setActivityId(mActivityId);
		request.send();
	}

	private void deleteActivity(){
		// Removes the log entry by its id for the selected date; success closes the screen.
		LogActivityDeleteRequest request = new LogActivityDeleteRequest(mActivity.app.getCurrentSelectedDate(), mAlogId, new DeleteActivityResponseHandler());
		request.send();
	}
	
	private class DeleteActivityResponseHandler implements APIResponseHandler{
		@Override
		public void handleResponse(APIResponse response) {
			if(response instanceof ErrorResponse)
			{
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			}
			else
			{
				if(!response.hasErrors())
				{
					mActivity.getSupportFragmentManager().popBackStack();
				}else{
					Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG).show();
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
	}

	// An update deletes the logged entry first; the handler then logs it again with the new time
	private void updateActivity(){
		LogActivityDeleteRequest request = new LogActivityDeleteRequest(mActivity.app.getCurrentSelectedDate(), mAlogId, new UpdateActivityResponseHandler());
		request.send();
	}
	
	/**
	 * Serves both Add and Update. An add reply closes the screen, if the fragment is still
	 * attached, since the reply can arrive after it has left. A delete reply is the first half of
	 * an update and sends the re-add with the duration now in the fields.
	 */
	private class UpdateActivityResponseHandler implements APIResponseHandler{

		@Override
		public void handleResponse(APIResponse response) {
			if(response instanceof ErrorResponse)
			{
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			}
			else
			{
				if(!response.hasErrors())
				{
					if(response instanceof LogActivityAddResponse){
						if((mActivity!=null) && isAdded()){
							mActivity.getSupportFragmentManager().popBackStack();
						}
					}else if(response instanceof LogActivityDeleteResponse){
						int time = 0;
						time+= (Integer.valueOf(mTxtHours.getText().toString()))*60;
						time+= (Integer.valueOf(mTxtMinutes.getText().toString()));
						// Catalog activities are logged again by id; custom entries are logged
						// with their description and calories computed here.
						if(mActivityId > 0)
						{
							LogActivityAddRequest request = new LogActivityAddRequest(mActivity.app.getCurrentSelectedDate(), time, new UpdateActivityResponseHandler());
							request.setActivityId(mActivityId);
							request.send();
						}
						else
						{
							LogActivityAddRequest request = new LogActivityAddRequest(mActivity.app.getCurrentSelectedDate(), time, new UpdateActivityResponseHandler());
							// Multiplication comes before integer division, so a rate of 300 over
							// 90 minutes gives 300*90/60 = 450 with no early truncation.
							request.setCalories(mCaloriesPerHour*time/60);
							request.setDescription(mActivityData.getDescription());
							request.send();
						}
					}
				}else{
					Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG).show();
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
	}

	
	private void updateData(ActivityData activityData) {
		mActivityData = activityData;
	}

	/**
	 * Custom entries show the stored rate; catalog activities show MET times the last recorded
	 * weight, e.g. MET 8 and weight 70 give 560.
	 */
	private void updateDisplay() {
		mTxtActivityName.setText(mActivityData.getDescription());
		mTxtActivityDescription.setText(mActivityData.getDescription2());
		if(isUserDefined){
			mTxtCaloriePerHour.setText(String.valueOf(mCaloriesPerHour));
		}else{
			mTxtCaloriePerHour.setText(NumberUtility.DisplayDecimalFormat.format(mActivityData.getMet() * WeightUtil.getLastRecordedWeight(mActivity)));
		}
		
		updateCaloriesBurned();
	}

	private class GetActivityResponseHandler implements APIResponseHandler {
		@Override
		public void handleResponse(APIResponse response) {
			// Other response types, including errors, are ignored, so the display stays unfilled.
			if(response instanceof ActivityGetResponse){
				ActivityGetResponse tResponse = (ActivityGetResponse)response;
				updateData(tResponse.getActivity());
				updateDisplay();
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
	}

	/**
	 * Add, Delete and Update each show exactly one button; None hides all three.
	 */
	private void updateDisplayMode() {
		switch(mButtonMode){
		case Add:
			mBtnAdd.setVisibility(View.VISIBLE);
			mBtnUpdate.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.GONE);
			break;
		case Delete:
			mBtnAdd.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.VISIBLE);
			break;
		case Update:
			mBtnAdd.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.GONE);
			break;
		default:
			mBtnAdd.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Hours plus minutes/60 gives decimal hours, e.g. 1 and 30 give 1.5. Custom entries multiply
	 * this by mCaloriesPerHour; catalog ones by MET and the last recorded weight, e.g. 8 × 1.5 ×
	 * 70 = 840.
	 */
	private void updateCaloriesBurned() {
		if(isUserDefined)
		{
			double time = 0;
			time+= Integer.valueOf(mTxtHours.getText().toString());
			time+= Double.valueOf(mTxtMinutes.getText().toString())/60;
			mTxtCalorieBurned.setText(NumberUtility.DisplayDecimalFormat.format(mCaloriesPerHour*time));
		}
		else
		{
			double time = 0;
			time+= Integer.valueOf(mTxtHours.getText().toString());
			time+= Double.valueOf(mTxtMinutes.getText().toString())/60;
			System.out.println("adding activity time["+time+"] met ["+mActivityData.getMet()+"] weight ["+WeightUtil.getLastRecordedWeight(mActivity)+"]");
			System.out.println("adding activity total cals ["+ mActivityData.getMet() * time * WeightUtil.getLastRecordedWeight(mActivity) +"]");
			calories = mActivityData.getMet() * time * WeightUtil.getLastRecordedWeight(mActivity);
			mTxtCalorieBurned.setText(NumberUtility.DisplayDecimalFormat.format(calories));
		}
	}

}
