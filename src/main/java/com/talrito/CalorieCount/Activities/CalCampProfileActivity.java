/*
 * Shows a camp member's weekly profile. Each resume requests the profile from the API behind a
 * loading dialog, then checks weight and height and may send the user to the profile-update screen
 * instead. Otherwise it binds the returned week to header counters, a goal list and a per-day
 * list. The last bound week lives in ActivityState, which is carried across configuration changes,
 * and chooseWeek reads that week's otherWeeks to fetch a different week through the same refresh
 * path. Tapping a completed day opens the report screen with that day item as a serializable
 * extra.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampProfileResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.data.CalCampWeek;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.widget.LinearListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CalCampProfileActivity extends AbstractCalorieCountLegacyActivity {
	private ActivityState activityState;
	/**
	 * Dialog id shared by showDialog, dismissDialog and the switch in onCreateDialog; all three
	 * must use the same value for the managed dialog to be found.
	 */
	private static final int DIALOG_LOADING = 1981;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.calcamp_profile);
        
        navcontroller.initialize();
        
        // After a configuration change the previously retained state, including any bound week, is
        // reused; on a first launch there is none, so a fresh empty state is made.
        activityState = (ActivityState) this.getLastCustomNonConfigurationInstance();    
        if(activityState == null)
        {
        	activityState = new ActivityState(this);
        }
        
        this.configureProfileButtons();
	}
	
	public void configureProfileButtons(){
        
        View topbutton = findViewById(R.id.calcamp_report_followercount_button);
        topbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        navcontroller.navigate(CalCampSupporters.class);
			}
		});
        
        topbutton = findViewById(R.id.calcamp_report_achievementcount_button);
        topbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        navcontroller.navigate(CalCampAchievementsActivity.class);
			}
		});
        
        topbutton = findViewById(R.id.calcamp_report_pointscount_button);
        topbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	navcontroller.navigateAuth("http://community.example/calcamp/rewards?ns=1&nn=1utm_campaign=earndit");
			}
		});
	}
		
	@Override 
	public void onResume() {
		super.onResume();
		// Every resume refetches, so returning from the update-profile or report screens redraws
		// with current data; null is passed as the week id, and chooseWeek is the path that
		// supplies a specific one.
		refreshFromAPI(null);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retval;
        switch(id) {
        case DIALOG_LOADING:
        	// ProgressDialog.show both builds and displays the dialog; the activity then manages
        	// it as the dialog for this id.
        	retval = ProgressDialog.show(this, "Loading", "Contacting Server ...");
        	break;
        default:
        	retval = super.onCreateDialog(id);
        }
        
        return retval;
    }
	
	public void refreshFromAPI(String weekid)
	{
		showDialog(DIALOG_LOADING);
		API.calcamp_profile(weekid, new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse param) {
				try
				{
					// dismissDialog throws if this id's dialog is not currently managed, e.g. when
					// the response arrives after it was already dismissed, so the exception is
					// swallowed and handling continues.
					dismissDialog(DIALOG_LOADING);
				}catch(Exception e)
				{
					// dialog has been dismissed already
				}
				if(param instanceof ErrorResponse){
					ErrorResponse err = (ErrorResponse) param;
					Toast.makeText(getActivity(), err.toString(), Toast.LENGTH_SHORT).show();
				}
				else
				{
					JSONObject json = param.getJson();
					// The completeness check only runs when all three fields are present and
					// non-empty; if any is missing the redirect is skipped and the response falls
					// through to the error/bind step below.
					if( json != null
							&& !JSONUtility.CheckIfJSONisEmpty(json, "last_weight")
							&& !JSONUtility.CheckIfJSONisEmpty(json, "height")
							&& !JSONUtility.CheckIfJSONisEmpty(json, "start_date") ) {
	                
						// if the profile info is incomplete, go to the update activity
						try {
							// getDouble/getInt can throw JSONException on a non-numeric value;
							// that is only logged and the flow continues to binding as if the info
							// were complete.
							if( !UserController.hasUserFullInfo(
									param.getJson().getDouble("last_weight"), 
									param.getJson().getInt("height") ))
							{
								Toast.makeText(getApplicationContext(), 
										   R.string.require_more_info, Toast.LENGTH_LONG).show();
							   // go to the update profile activity
							   Intent intUpdateActivity = new Intent(getApplicationContext(), 
													  UpdateProfileActivity.class);
							   navcontroller.navigate(intUpdateActivity);
							   // Finishing and returning here means nothing from this response is
							   // bound when the profile lacks weight or height.
							   finish();
							   return;
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
				    } 

					if(param.hasErrors()) {
						
						Toast.makeText(getActivity(), param.errorString(), Toast.LENGTH_SHORT).show();
						
					} else {					
						// Exact class comparison, so only a response of precisely this type is
						// bound; a subclass or generic response with data is ignored.
						if(param.getClass() == CalCampProfileResponse.class) {
							CalCampProfileResponse week = (CalCampProfileResponse) param;
							bind(week.getData());
						}
					}					
				}
			}
			@Override
			public AbstractCalorieCountActivity getActivity() {
				return CalCampProfileActivity.this;
			}
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		});
	}
	
	/**
	 * Holds the last bound week between configuration changes; the Context argument is not used.
	 */
	private static class ActivityState
	{
		public CalCampWeek week;
		
		public ActivityState(Context c)
		{
		}
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return activityState;
	}
	
	private void bind(CalCampWeek week)
	{
		// Stored even when the activity is not in front, so chooseWeek still has the week list
		// after the views were skipped.
		activityState.week = week;
		if (isInFront)
		{
			bind(R.id.calcamp_report_name, week.memberName);
			bind(R.id.calcamp_report_image, week.avatarUrl);
			bind(R.id.calcamp_report_achievementcount, week.achievementCount);
			bind(R.id.calcamp_report_pointscount, week.availablePointCount);
			bind(R.id.calcamp_report_followercount, week.followerCount);
			// E.g. weekNumber 3 formats as "Week 3".
			bind(R.id.calcamp_profile_currentweek, String.format("Week %1$s", week.weekNumber));
	
			View v = findViewById(R.id.calcamp_profile_goallist);
			((LinearListView) v).setAdapter(new GoalListAdapter(this, week.goals));
			
			View v1 = findViewById(R.id.calcamp_profile_dayslist);
			LinearListView list = (LinearListView) v1;
			final ReportListAdapter listAdapter = new ReportListAdapter(this, week.days);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position is checked against the days array the adapter was built from, so a
					// stale click past its end does nothing.
					if(week != null && week.days != null && week.days.length > position)
					{
						CalCampReportItem clickedItem = (CalCampReportItem) listAdapter.getItem(position);
						// Incomplete days render the inactive layout and are not clickable through
						// to the report.
						if(clickedItem != null && clickedItem.isDayCompleted())
						{
							Intent intent = new Intent(CalCampProfileActivity.this, CalCampReportActivity.class).putExtra("calcamp.feeditem", clickedItem);
							navcontroller.navigate(intent);
						}
					}
				}
			});
			list.setAdapter(listAdapter);
		}
	}
	
	public void chooseWeek(View v)
	{
		if(activityState != null && activityState.week != null && activityState.week.otherWeeks != null)
		{
			// The dialog index is used directly on otherWeeks, so getWeekDescriptions must return
			// entries in the same order and count as otherWeeks.
			String[] items = activityState.week.getWeekDescriptions();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose Week");
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	CalCampWeek selectedWeek = activityState.week.otherWeeks[item];
			    	if( selectedWeek != null) {
			    		refreshFromAPI(selectedWeek.id);
			    	}
			    	// itemdialog is assigned just below, before any item can be tapped, so it is
			    	// set by the time this runs.
			    	itemdialog.dismiss();
			    }
			});
			itemdialog = builder.create();
			itemdialog.show();
		}
	}
	private AlertDialog itemdialog;
	
	private void bind(int id, int value)
	{
		bind(id, Integer.toString(value));
	}
	
	/**
	 * Null values leave the view untouched; a TextView gets the value as text, an ImageView treats
	 * it as an image URL for mImageLoader, and any other view type is ignored.
	 */
	private void bind(int id, String value)
	{
		if(value != null)
		{
			View view = findViewById(id);
			
			if(view instanceof TextView)
	    	{
	    		((TextView) view).setText(value);
	    	}
	    	else if(view instanceof ImageView)
	    	{
	    		mImageLoader.displayImage(value, (ImageView) view, options);
	    	}
		}
	}

	@Override
	protected String getAnalyticsName() {
		return "calcamp_profile";
	}

    @Override
    public String getTargetingSection() {
        return "community";
    }
	
	/**
	 * Uses two row layouts, one for completed and one for incomplete days, reporting the type so
	 * the list recycles a row only into a slot of the same kind.
	 */
	private class ReportListAdapter extends ArrayAdapter<CalCampReportItem> {
		
		private static final int COMPLETED = 0;
		private static final int INCOMPLETE = 1; 
		LayoutInflater inflater = (LayoutInflater) CalCampProfileActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public ReportListAdapter(Context context, CalCampReportItem[] objects) {
			super(context, R.layout.calcamp_report_details_panel, objects);
		}
		
		@Override
	    public int getItemViewType(int position) {
	        // Returns 0 if the day is completed otherwise 1
	    	return ((CalCampReportItem)getItem(position)).isDayCompleted() ? COMPLETED : INCOMPLETE;	
	        
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Must equal the number of distinct values getItemViewType returns (COMPLETED,
	        // INCOMPLETE); otherwise recycled rows could arrive with the wrong layout.
	        return 2;
	    }
	    
	    @Override
	    public View getView(int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			// A recycled convertView already has the layout for this type, so inflation happens
			// only for a new row.
			if(convertView == null){
				if(type == COMPLETED){
					convertView = inflater.inflate(R.layout.calcamp_report_details_panel, null);
				}
				else{
					convertView = inflater.inflate(R.layout.calcamp_report_details_panel_inactive, null);
				}
			}
			
			CalCampReportItem item = getItem(position);
			
			View retval = convertView;  
			
			TextView tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_day);
			tv.setText(String.format("Day %1$s", item.day));
			
			// Incomplete days show only the day label; the remaining fields exist only in the
			// completed layout.
			if(type == COMPLETED){
				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_timeAgo);
				String timeago = ConversionUtil.timeAgo(item.postedTime);
				tv.setText(timeago);
				
				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_text);
				tv.setText(item.text);
				
				// The grade is cleared explicitly when empty because a recycled row may still show
				// a previous day's grade.
				if(item.grade != null && !item.grade.isEmpty()){
					tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_grade);
					tv.setText(String.format("%1$s | ", item.grade));
				}	
				else
					((TextView) retval.findViewById(R.id.calcamp_feeditem_grade)).setText("");
			
				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_caloriecount);
				tv.setText(String.format("%1$s cals. | ", item.calorieCount));
			
				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_goalcount);
				tv.setText(String.format("%1$s", item.goalCount));
			
				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_socialstats);
				tv.setText(String.format("%1$s comments %2$s likes", item.commentCount, item.likeCount));
			}
	        
			return convertView;
		}
	}
}
