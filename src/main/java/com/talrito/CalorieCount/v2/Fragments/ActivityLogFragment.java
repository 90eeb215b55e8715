/*
 * Shows the activity log for the selected date. A header holds the exercise, other and total
 * calories, each logged activity gets one row, and a footer repeats the exercise calories.
 * onCreateView builds the list with an empty adapter. Each onResume sends a GetAlogDataRequest for
 * the selected date, and GetActivityLogHandler then does one of three things: shows an error
 * toast, sends the user to update their profile when weight or height is missing, or saves weight
 * and units and runs updateData followed by updateDisplay. Rows open ActivityEditFragment, and the
 * header button and the add menu item open ActivitySearchResultFragment.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetAlogDataResponse;
import com.talrito.CalorieCount.data.ActivityLogData;
import com.talrito.CalorieCount.data.ActivityLogDayData;
import com.talrito.CalorieCount.data.ActivityLogEntryData;
import com.talrito.CalorieCount.request.GetAlogDataRequest;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.WeightUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class ActivityLogFragment extends AbstractDateFragment {

	private static int count = 0;

	// UI Elements
	private ViewGroup mHeaderView;
	private ViewGroup mFooterView;
	private ListView mLsvActivities;
	private TextView mTxtExercise;
	private TextView mTxtOther;
	private TextView mTxtTotal;
	private TextView mTxtCalories;
	private View mBtnAddActivity;

	// Data Fields
	private String TAG = "ActivityLogFragment";
	private ArrayList<ActivityLogEntryData> mActivityLogEntryList = null;
	private ActivityLogListAdapter mActivityLogListAdapter = null;
	/**
	 * Holds the totals read by updateDisplay; updateData replaces it on each successful response.
	 */
	private ActivityLogDayData mActivityLogDayData = null;

	/**
	 * One handler instance is shared by every request sent from onResume.
	 */
	private GetActivityLogHandler mActivityLogHandler;

	/**
	 * Factory Method Create and return an instance of the Activity Log Fragment.
	 * 
	 * @return ActivityLogFragment
	 */
	public static ActivityLogFragment newInstance() {
		ActivityLogFragment fragment = new ActivityLogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the add menu item and the home button reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.clear();
		inflater.inflate(R.menu.menu_add, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.toggle();
				break;

			// This is the last case, so no break is needed; the menu item and the header button
			// both go through AddActivity.
			case R.id.menu_add:
				AddActivity();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_activitylog, null);

		mHeaderView = (ViewGroup) inflater.inflate(R.layout.header_activities, null);
		mFooterView = (ViewGroup) inflater.inflate(R.layout.footer_activitylog, null);

		mLsvActivities = (ListView) mRootView.findViewById(R.id.lsvActivities);
		// Header and footer are added before setAdapter, because older Android versions require
		// addHeaderView to come before the adapter is set.
		mLsvActivities.addHeaderView(mHeaderView);
		mLsvActivities.addFooterView(mFooterView);

		mActivityLogDayData = new ActivityLogDayData();
		// Until the first response arrives, the day data holds only the selected date and default
		// totals.
		mActivityLogDayData.setDate(getCurrentSelectedDate());
		mActivityLogEntryList = new ArrayList<ActivityLogEntryData>();

		mActivityLogListAdapter = new ActivityLogListAdapter(mActivity.getApplicationContext(), R.layout.activity_log_entry, mActivityLogEntryList);

		mLsvActivities.setAdapter(mActivityLogListAdapter);

		mTxtExercise = (TextView) mHeaderView.findViewById(R.id.txtExercise);
		mTxtOther = (TextView) mHeaderView.findViewById(R.id.txtOther);
		mTxtTotal = (TextView) mHeaderView.findViewById(R.id.txtTotal);
		mTxtCalories = (TextView) mFooterView.findViewById(R.id.txtCalories);
		mBtnAddActivity = mHeaderView.findViewById(R.id.btnAddActivity);
		mBtnAddActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddActivity();
			}
		});

		mActivityLogHandler = new GetActivityLogHandler();

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreateView refreshes the log each time the user returns
		// from the add or edit screens, so new or changed entries show up.
		retrieveActivityLogData();
	}

	private void AddActivity() {
		// commitAllowingStateLoss lets the transaction go ahead even if the activity's state has
		// already been saved.
		android.support.v4.app.Fragment fragment = ActivitySearchResultFragment.newInstance();
		mActivity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(ActivitySearchResultFragment.class.getSimpleName()).commitAllowingStateLoss();
	}

	/**
	 * Retrieves the activity log data from app server for date specified.
	 */
	private void retrieveActivityLogData() {
		GetAlogDataRequest request = new GetAlogDataRequest(mActivityLogHandler);
		// Start and end are the same date, so the request asks for a single day; updateData reads
		// only the first day in the answer.
		request.setDateStart(getCurrentSelectedDate());
		request.setDateEnd(getCurrentSelectedDate());
		request.setShowAll(true);
		request.setTZ(true);
		request.send(false);
	}

	private void updateDisplay() {
		// The exercise header field and the footer both show getLogCals, while total and other
		// come from their own fields.
		mTxtTotal.setText(Integer.toString(mActivityLogDayData.getCalories()));
		mTxtOther.setText(Integer.toString(mActivityLogDayData.getOtherCals()));
		mTxtExercise.setText(Integer.toString(mActivityLogDayData.getLogCals()));
		mTxtCalories.setText(Integer.toString(mActivityLogDayData.getLogCals()));
		mActivityLogListAdapter.notifyDataSetChanged();
	}

	private void updateData(ActivityLogData data) {
		ActivityLogDayData tempDayData = null;
		ArrayList<ActivityLogEntryData> tempEntryList = null;

		// Three cases. Null data leaves both values null. A missing or empty day list gives a
		// zeroed day with no entries. Otherwise the first day and its entries are used, and if
		// that day is null only an empty entry list is set.
		if (data != null) {
			ArrayList<ActivityLogDayData> tempDayList = data.getActivityDayList();
			if (tempDayList != null && tempDayList.size() > 0) {
				tempDayData = tempDayList.get(0);
				if (tempDayData != null) {
					tempEntryList = tempDayData.getActivityEntryList();
				} else {
					tempEntryList = new ArrayList<ActivityLogEntryData>();
				}
			} else {
				tempDayData = new ActivityLogDayData();
				tempDayData.setCalories(0);
				tempDayData.setLogCals(0);
				tempDayData.setOtherCals(0);
				tempEntryList = new ArrayList<ActivityLogEntryData>();
			}
		}
		mActivityLogDayData = tempDayData;
		mActivityLogEntryList = tempEntryList;
		// The adapter's addAll clears before adding, so each response replaces the rows; a null
		// entry list leaves the old rows in place.
		if (tempEntryList != null) {
			mActivityLogListAdapter.addAll(tempEntryList);
		}
		
	}

	private class ActivityLogListAdapter extends ArrayAdapter<ActivityLogEntryData> {

		/**
		 * This is the same list given to super, so add and clear through ArrayAdapter change the
		 * list that getView reads.
		 */
		private ArrayList<ActivityLogEntryData> objects = null;

		/**
		 * ArrayAdapter for the Entries of the Activity Log
		 * 
		 * @param context
		 *            Context
		 * @param textViewResourceId
		 *            Layout resource id passed to the ArrayAdapter
		 * @param objects
		 *            ArrayList of Activity Log Entries
		 */
		public ActivityLogListAdapter(Context context, int textViewResourceId, ArrayList<ActivityLogEntryData> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}

		/**
		 * Returns the View for Each row of the List View
		 * 
		 * @param position
		 *            Current Position in the List View (0-based)
		 * @param convertView
		 *            Recycled View, or null if none
		 * @param parent
		 *            ViewGroup
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View retval = convertView;

			// If the View is not there, then create it
			if (retval == null) {
				// Rows are inflated with the host activity's inflater, not with the application
				// context the adapter was built with.
				LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retval = vi.inflate(R.layout.row_activity_log_entry, null);
			}

			// Get the ActivityEntry Object at the specified position
			final ActivityLogEntryData tempData = objects.get(position);

			if (tempData != null) {
				// On Click of Row, Open New EDIT Screen
				ViewGroup rowLayout = (ViewGroup) retval.findViewById(R.id.foodLog_entry_row);
				// A new listener is attached each time the row is bound, so a recycled view always
				// opens the entry it currently shows.
				rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If User input - pull all relevant ActivityEntry values to determine burnRate
						if (tempData.isUserDefined()) {
							// For user-defined entries the rate passed is calories per hour,
							// calories*60/mins in integer math: 150 calories over 30 mins gives
							// 300, and 100 over 45 gives 133.
							android.support.v4.app.Fragment fragment = ActivityEditFragment.newInstance(
									tempData.getAlogId(),
									tempData.getDescription(),
									(tempData.getCalories() * 60) / tempData.getMins(),
									tempData.getCalories(),
									tempData.getMins());

							mActivity.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment_container, fragment)
									.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
									.addToBackStack(ActivityEditFragment.class.getSimpleName()).commit();
						}

						else
						{
							// For other entries only the activity id, the log id and the minutes
							// are passed.
							android.support.v4.app.Fragment fragment = ActivityEditFragment.newInstance(
									tempData.getActivityId(),
									tempData.getAlogId(),
									tempData.getMins());

							mActivity.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment_container, fragment)
									.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
									.addToBackStack(ActivityEditFragment.class.getSimpleName()).commit();
						}
					}
				});

				TextView tempText = (TextView) retval.findViewById(R.id.txtName);
				if (tempText != null)
					tempText.setText(tempData.getDescription());

				// Calories burned are shown with a leading minus; for example, 250 shows as
				// "-250".
				tempText = (TextView) retval.findViewById(R.id.txtCalories);
				if (tempText != null)
					tempText.setText(String.format("-%1$s", tempData.getCalories()));

				tempText = (TextView) retval.findViewById(R.id.txtTime);
				tempText.setText(Integer.toString(tempData.getMins()) + " mins");

			}

			return retval;
		}

		/**
		 * Replaces the whole content: it always clears first, so a null list leaves the adapter
		 * empty.
		 */
		public void addAll(ArrayList<ActivityLogEntryData> array) {
			clear();

			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					add(array.get(i));
				}
			}
		}

	}
	
	private class GetActivityLogHandler implements APIResponseHandler {

		@Override
		public void handleResponse(APIResponse response) {
			// The checks run in order: first an ErrorResponse, then any response that reports
			// errors, and only then the data type. A response that fits none of them is ignored.
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			} else if (response.hasErrors()) {
				Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG).show();
			} else if (response instanceof GetAlogDataResponse) {
				GetAlogDataResponse alogResponse = (GetAlogDataResponse) response;
				// The profile check comes first, so with an incomplete profile nothing is saved or
				// shown and the profile update screen opens instead.
				if (!UserController.hasUserFullInfo(alogResponse.getActivityLogData().getLastWeight(), alogResponse.getActivityLogData().getHeight())) {
					mActivity.loadUpdateProfile();
				} else {
					// Weight and units are saved through WeightUtil before the log data is
					// applied.
					WeightUtil.setLastRecordedWeight(mActivity, alogResponse.getActivityLogData().getLastWeight());
					WeightUtil.setUnits(mActivity, alogResponse.getActivityLogData().getUnits());
					// updateData has to run before updateDisplay, because updateDisplay reads the
					// mActivityLogDayData that updateData sets.
					updateData(alogResponse.getActivityLogData());
					updateDisplay();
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

}
