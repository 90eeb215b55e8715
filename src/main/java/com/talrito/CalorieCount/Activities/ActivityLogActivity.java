/*
 * Shows the activity log for the selected day. Each resume or date change sends a
 * GetAlogDataRequest for that single date, and a loading dialog is shown unless the request
 * reports it was served from cache. The inner GetActivityLogHandler closes the dialog and routes
 * the reply. A good reply first stores weight and units on the base activity. It then either sends
 * the user to profile update when weight or height is missing, or runs updateData followed by
 * updateDisplay to fill the header totals and list rows. Tapping a row reads the row's hidden
 * index to find its entry and opens AddActivityToLogActivity with that entry's details and a
 * weight.
 */
package com.talrito.CalorieCount.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetAlogDataResponse;
import com.talrito.CalorieCount.data.ActivityLogData;
import com.talrito.CalorieCount.data.ActivityLogDayData;
import com.talrito.CalorieCount.data.ActivityLogEntryData;
import com.talrito.CalorieCount.request.GetAlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;

import java.util.ArrayList;

public class ActivityLogActivity extends AbstractCalorieCountLegacyActivity {

    ////////////////////////////////////////////////////
    //Constants

    //Private Constants

    private static final String TAG = "ActivityLogActivity";
    /**
     * Multiplies a weight in pounds into kilograms, for example 150 lb * 0.454 = 68.1 kg.
     */
    private static final double LB_TO_KG_CONVERSION = 0.454;

    //Public Constants
    public final static int DIALOG_LOADING = 99;
    public static String INTENT_EXTRA_ACTIVITY_ID = "activityId";
    public static String INTENT_EXTRA_ALOG_ID = "aLogId";
    /**
     * The receiving screen must read these extras with exactly the same key strings.
     */
    public static String INTENT_EXTRA_ACTIVITY_MINUTES = "acitivityMinutes";
    public static String INTENT_EXTRA_LAST_WEIGHT = "lastWeight";
    public static String INTENT_EXTRA_ISUSERDEF = "isUserDefined";


    ////////////////////////////////////////////////////
    //Members
	
	private static int count = 0;

    /**
     * Replaced wholesale by updateData on each reply; onClickViewActivity reads its units and last
     * weight.
     */
    private ActivityLogData activityLogData = null;
    private ActivityLogDayData activityLogDayData = null;
    /**
     * Reassigned to the reply's entry list; the adapter keeps the list it was built with, so the
     * two are separate lists holding the same entries in the same order.
     */
    private ArrayList<ActivityLogEntryData> activityLogEntryList = null;

    // Views
    private TextView currentDateTextView = null;
    private TextView totalCaloriesView = null;
    private TextView otherCaloriesView = null;
    private TextView exerciseCaloriesView = null;
    private ListView activityLogListView = null;

    // Adapters
    private ActivityLogListAdapter activityLogListAdapter = null;

    // Response handlers
    private GetActivityLogHandler activityLogHandler = null;


    ////////////////////////////////////////////////////
    //Overrides/Event Handlers

    @Override
    protected String getAnalyticsName() {
        return "activity_log";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // navcontroller is used here without being created in this class, so it must already exist
        // when onCreate runs.
        navcontroller.initialize();
        navcontroller.addDates();

        ////////////////////////////////////////////////////
        //Data Init
        activityLogData = new ActivityLogData();
        activityLogDayData = new ActivityLogDayData();
        // Starts from the date held by the base activity, so it matches the date shown in the
        // header.
        activityLogDayData.setDate(getCurrentSelectedDate());
        activityLogEntryList = new ArrayList<ActivityLogEntryData>();

        ////////////////////////////////////////////////////
        //View Init
        currentDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
        activityLogListView = (ListView)findViewById(R.id.activityLog_activityDisplayList);
        totalCaloriesView = (TextView)findViewById(R.id.activityLog_header_total);
        otherCaloriesView = (TextView)findViewById(R.id.activityLog_header_other);
        exerciseCaloriesView = (TextView)findViewById(R.id.activityLog_header_exerise);

        ////////////////////////////////////////////////////
        //Adapter Init
        activityLogListAdapter = new ActivityLogListAdapter(this, R.layout.activity_log_entry, activityLogEntryList);
        // Bound to an empty list here; rows appear only after the first reply fills the adapter.
        activityLogListView.setAdapter(activityLogListAdapter);

        ////////////////////////////////////////////////////
        //Handler Init
        activityLogHandler = new GetActivityLogHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every return to this screen, so entries added or changed on other screens
        // show up.
        retrieveActivityLogData();
    }



    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog retval;

        switch(id)
        {
        case DIALOG_LOADING:
            // The final true makes the dialog cancelable, so the user can back out of a slow load.
            retval = ProgressDialog.show(getDialogContext(), "Loading ...", "Getting the latest activity log details.", true, true);
            break;
        default:
            retval = super.onCreateDialog(id);
            break;
        }

        return retval;
    }

	
    ////////////////////////////////////////////////////
    //Event Handlers


    @Override
    public void onClickDecrementDate(View sender)
    {
        decrementCurrentSelectedDate();
        // The header date is not set here; updateDisplay sets it once the reply for the new date
        // arrives.
        retrieveActivityLogData();
    }

    @Override
    public void onClickIncrementDate(View sender)
    {
        incrementCurrentSelectedDate();
        retrieveActivityLogData();
    }

    public void addActivityToLog(View sender) {
        Intent intent = new Intent(this, ActivityAddSelectorActivity.class);
        // No weight extra is passed, so the selector forwards its default weight of 0.0 to search.
        navcontroller.navigate(intent);
    }


    public void onClickViewActivity(View sender) {

        TextView tempText = (TextView)sender.findViewById(R.id.activityLog_entry_index);
        // getView writes the row position into this hidden view, so parsing it gives the entry's
        // list index.
        int index = Integer.parseInt(tempText.getText().toString());
        // The index is valid for this list because the adapter was filled from it in the same
        // order.
        ActivityLogEntryData data = activityLogEntryList.get(index);
        Intent intent = new Intent(this, AddActivityToLogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(INTENT_EXTRA_ISUSERDEF, data.isUserDefined());

        // TODO Is this logic correct?
        intent.putExtra(INTENT_EXTRA_ALOG_ID, data.getAlogId());
		intent.putExtra(INTENT_EXTRA_ACTIVITY_MINUTES, data.getMins());

        // User-defined entries have no activity id, so their description, calories and duration
        // travel in the intent instead.
        if(data.isUserDefined()) {
            intent.putExtra("userDef_description", data.getDescription());
            intent.putExtra("userDef_cals", data.getCalories());
            intent.putExtra("userDef_duration", data.getMins());
        }
        else {
            intent.putExtra(INTENT_EXTRA_ACTIVITY_ID, data.getActivityId());
        }

        // Null units and "EN" both count as pounds and are converted to kilograms; any other units
        // value is passed on as stored.
        if(activityLogData.getUnits() == null) {
            intent.putExtra(INTENT_EXTRA_LAST_WEIGHT, activityLogData.getLastWeight()*LB_TO_KG_CONVERSION);
        }
        else if(activityLogData.getUnits().trim().equals("EN")) {
            intent.putExtra(INTENT_EXTRA_LAST_WEIGHT, activityLogData.getLastWeight()*LB_TO_KG_CONVERSION);
        }
        else {
            intent.putExtra(INTENT_EXTRA_LAST_WEIGHT, activityLogData.getLastWeight());
        }
        navcontroller.navigate(intent);

    }

    public void toggleTaggedActivity(View sender) {
        // TODO should we really avoid implementing this?
    }

    ////////////////////////////////////////////////////
    //methods
    private void retrieveActivityLogData() {
        GetAlogDataRequest req = new GetAlogDataRequest(activityLogHandler);
        req.setDateStart(getCurrentSelectedDate());
        req.setDateEnd(getCurrentSelectedDate());
        req.setShowAll(true);
        req.setTZ(true);
        // send(false) reports whether the reply came from cache, and the loading dialog is shown
        // only when it did not.
        Boolean usingCache = req.send(false);
        if(!usingCache){
            showDialog(DIALOG_LOADING);
        }

    }

	
	
    /**
     * Only the first day is used because the request covers a single date. An empty day list
     * becomes a zeroed day with no entries, so the header shows 0 totals.
     */
    private void updateData(ActivityLogData d) {
        ActivityLogDayData tempDayData = null;
        ArrayList<ActivityLogEntryData> tempEntryList = null;

        if(d == null) {
            activityLogData = new ActivityLogData();
        }
        else {
            activityLogData = d;
            ArrayList<ActivityLogDayData> tempDayList = d.getActivityDayList();
            if( (tempDayList != null) && (tempDayList.size() > 0) ) {
                tempDayData = tempDayList.get(0);
                if(tempDayData != null) {
                    tempEntryList = tempDayData.getActivityEntryList();
                }
                else {
                    tempEntryList = new ArrayList<ActivityLogEntryData>();
                }
            }
            else {
                // TODO This isn't so good, how to deal w/ no data?
                tempDayData = new ActivityLogDayData();
                tempDayData.setCalories(0);
                tempDayData.setLogCals(0);
                tempDayData.setOtherCals(0);
                tempEntryList = new ArrayList<ActivityLogEntryData>();
            }

        }

        activityLogDayData = tempDayData;
		activityLogEntryList = tempEntryList;
        // Replaces the adapter's rows with the new entries instead of adding to them.
        if(tempEntryList != null) {
            activityLogListAdapter.addAll(tempEntryList);
        }
    }




    /**
     * Must run after updateData, because it reads activityLogDayData as updateData left it.
     */
    private void updateDisplay() {
        currentDateTextView.setText(getCurrentSelectedDateString());

        totalCaloriesView.setText(Integer.toString(activityLogDayData.getCalories()));
        otherCaloriesView.setText(Integer.toString(activityLogDayData.getOtherCals()));
        exerciseCaloriesView.setText(Integer.toString(activityLogDayData.getLogCals()));
        // Rows are redrawn only here, even though the adapter's contents were changed earlier.
        activityLogListAdapter.notifyDataSetChanged();
    }




    /**
     * Keeps its own handle on the list it was given, which is the same list the base ArrayAdapter
     * draws from, so objects.get(position) matches getCount.
     */
    private class ActivityLogListAdapter extends ArrayAdapter<ActivityLogEntryData> {

        private ArrayList<ActivityLogEntryData> objects = null;


        public ActivityLogListAdapter(Context context, int textViewResourceId, ArrayList<ActivityLogEntryData> objects) {
            super(context, textViewResourceId, objects);

            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when Android supplies one and inflates a new row only when
            // it does not.
            View retval = convertView;

            if(retval == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                retval = inflater.inflate(R.layout.activity_log_entry, null);
            }

            ActivityLogEntryData tempData = objects.get(position);

            if(tempData != null){
                TextView tempText = (TextView)retval.findViewById(R.id.activityLog_entry_activityName);
                if(tempText != null) {
                    tempText.setText(tempData.getDescription());
                }

                tempText = (TextView)retval.findViewById(R.id.activityLog_entry_caloriesBurned);
                if(tempText != null) {
                    tempText.setText(Integer.toString(tempData.getCalories()));
                }
				tempText = (TextView)retval.findViewById(R.id.activityLog_entry_activityMinutes);
                tempText.setText(Integer.toString(tempData.getMins()));
				tempText = (TextView)retval.findViewById(R.id.activityLog_entry_index);
				// Stores the position for onClickViewActivity to read back when the row is tapped.
				tempText.setText(Integer.toString(position));
            }

            return retval;
        }

        /**
         * Chosen over ArrayAdapter.addAll for ArrayList arguments; it clears first so a refresh
         * never duplicates rows, and a null list leaves the adapter empty.
         */
        public void addAll(ArrayList<ActivityLogEntryData> t) {
            clear();
            if(t != null) {
                for(int i = 0; i < t.size(); i++) {
                    add(t.get(i));
                }
            }

        }

    }






    /**
     * Holds its host activity; every reply, whatever its type, first goes through the dialog
     * dismissal.
     */
    private class GetActivityLogHandler implements APIResponseHandler {
        private AbstractCalorieCountActivity activity = null;

        public GetActivityLogHandler(AbstractCalorieCountActivity hostActivity) {
            activity = hostActivity;
        }

        // Process the response from the API
        public void handleResponse(APIResponse response) {

            // catch any exceptions to prevent this random failure...
            // img IllegalArguementException at
            // android.app.Activity.dismissDialog(Activity.java:2880)
            try {
                // dismissDialog throws IllegalArgumentException when the dialog was never shown,
                // for example after a cached reply, so that case is caught and ignored.
                ActivityLogActivity.this.dismissDialog(ActivityLogActivity.DIALOG_LOADING);
            } catch (IllegalArgumentException e) {
                // do nothing, something errored with the dialog box
            }

            if (response instanceof GetAlogDataResponse) {

                GetAlogDataResponse alogResponse = (GetAlogDataResponse) response;

                // Stored before the profile check, so the base activity has the weight and units
                // even when this screen closes.
                setLastRecordedWeight(alogResponse.getActivityLogData().getLastWeight());
                setUnits(alogResponse.getActivityLogData().getUnits());

                // Missing weight or height blocks the log. finish() removes this screen, so going
                // back does not return to an empty log.
                if(!UserController.hasUserFullInfo(alogResponse.getActivityLogData().getLastWeight(),
                        alogResponse.getActivityLogData().getHeight())){
                    // OK there is no weight or height...
                    // message to the user and take them to update profile
                    Toast.makeText(getApplicationContext(), R.string.require_more_info,
                            Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                    navcontroller.navigate(i);

                    finish();

                }else{
                    // all the required data is filled out nicely
                    updateData(alogResponse.getActivityLogData());
                    updateDisplay();

                }
                
            } else if (response instanceof API.OfflineResponse) {
                // Offline replies change nothing; the previous data stays on screen.
                Log.d(TAG, "offline response");
            } else if (response instanceof ErrorResponse) {
                // Only credential and network errors get a response; any other error is dropped
                // silently.
                ErrorResponse error = (ErrorResponse)response;
                if (error.needsNewCredentials()) {
                    login();
                } else if (error.networkError()) {
                    displayNetworkError();
                }
            }
        }

        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }

        public Context getContext() {
            // Returns the application context of the host activity, not the activity itself.
            return activity.getApplicationContext();
        }
    }



	
}
