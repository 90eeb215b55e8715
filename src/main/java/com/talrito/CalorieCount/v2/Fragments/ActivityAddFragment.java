/*
 * Shows one exercise activity with hour and minute pickers, works out the calories it burns, and
 * either logs it against the app's currently selected date or removes its favorite tag. The
 * factory that built the fragment decides where the data comes from. An activity id is looked up
 * in the local database in onResume, or fetched through an API call if it is not there. A
 * user-defined entry carries its description, calories and minutes in the arguments bundle. Server
 * replies about the favorite tag set mMenuMode and invalidate the options menu, which
 * onCreateOptionsMenu then rebuilds from that mode.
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
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.api.TagObjectDeleteResponse;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.request.LogActivityAddRequest;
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

public class ActivityAddFragment extends AbstractFragment {

	private String TAG = ActivityAddFragment.class.getSimpleName();

	public static final String FOOD_FAVORITE = "FOOD_FAVORITE";
	public static final String FOOD_UNFAVORITE = "FOOD_UNFAVORITE";

	/**
	 * Chooses what onCreateOptionsMenu builds: Favorite shows the fav-off item that opens the
	 * add-favorite screen, UnFavorite shows the fav-on item that deletes the tag, and None shows
	 * the done menu.
	 */
	public enum MenuMode {
		None, Favorite, UnFavorite
	}

	/**
	 * updateDisplayMode shows the add button only for Add; every other value hides it.
	 */
	public enum ButtonMode {
		None, Add, Update, Delete
	}

	/**
	 * Stays -1 for user-defined entries; the favorite queries run only when it is above 0.
	 */
	private int mActivityId = -1;
	private int mAlogId = -1;

	private TextView mTxtActivityName;
	private TextView mTxtActivityDescription;

	private Button mBtnAdd;

	private boolean mIsFavorite = false;

	private boolean isUserDefined = false;

	private ActivityData mActivityData = null;

	private GetActivityResponseHandler getActivityResponseHandler = null;

	private MenuMode mMenuMode = MenuMode.None;

	private ButtonMode mButtonMode = ButtonMode.Add;

	private TextView mTxtCaloriePerHour;
	private TextView mTxtCalorieBurned;
	private EditText mTxtHours;
	private EditText mTxtMinutes;

	/**
	 * Initial picker values, set in onCreateView from the activityMinutes argument.
	 */
	private int origMinutes = 0;
	private int origHours = 0;

	/**
	 * Last result of updateCaloriesBurned for an id-based activity; user-defined entries leave it
	 * at 0.
	 */
	private double calories = 0;

	protected Menu mMenu;

	/**
	 * Builds the screen for a known activity; onResume uses this id to find its data.
	 */
	public static ActivityAddFragment newInstance(int ActivityId) {
		ActivityAddFragment fragaddfood = new ActivityAddFragment();
		Bundle args = new Bundle();
		args.putInt("ActivityId", ActivityId);
		fragaddfood.setArguments(args);

		return fragaddfood;
	}

	/**
	 * Builds the screen for a user-defined entry. calories and minutes give the hourly rate shown,
	 * while activityMinutes only presets the pickers. No ActivityId is stored, so mActivityId
	 * stays -1.
	 */
	public static ActivityAddFragment newInstance(String description, int minutes, int calories, int activityMinutes) {
		ActivityAddFragment fragaddfood = new ActivityAddFragment();
		Bundle args = new Bundle();
		args.putBoolean("isUserDefined", true);
		args.putString("description", description);
		args.putInt("minutes", minutes);
		args.putInt("calories", calories);
		args.putInt("activityMinutes", activityMinutes);
		fragaddfood.setArguments(args);

		return fragaddfood;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// Clears items already in the menu so that only the ones for the current mode appear.
		menu.clear();

		switch (mMenuMode) {
			case Favorite:
				MenuItem mn = menu.add(FOOD_FAVORITE).setIcon(R.drawable.menu_fav_off);
				mn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.toggle();
				break;
			case R.id.menu_done:
				// Done closes the screen without logging anything.
				mActivity.getSupportFragmentManager().popBackStack();
				break;

			default:
				break;
		}

		// The favorite items are added without an id, so they are recognised by the title they
		// were given in onCreateOptionsMenu.
		if (item.getTitle() == FOOD_FAVORITE) {
			AddFavorite();
		} else if (item.getTitle() == FOOD_UNFAVORITE) {
			removeFavorite();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_view_activity, container, false);

		// Updating and deleting are not offered on this screen
		mRootView.findViewById(R.id.btnUpdate).setVisibility(View.GONE);
		mRootView.findViewById(R.id.btnDelete).setVisibility(View.GONE);

		mTxtActivityName = (TextView) mRootView.findViewById(R.id.txtActivityName);
		mTxtActivityDescription = (TextView) mRootView.findViewById(R.id.txtActivityDescription);

		mBtnAdd = (Button) mRootView.findViewById(R.id.btnAdd);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Add to the log of the selected date
				int time = 0; // time in minutes
				// Total minutes: hours "2" and minutes "15" give 2*60+15 = 135. Both fields must
				// hold whole numbers or Integer.valueOf throws; the pickers only ever put numbers
				// in them.
				time += Integer.valueOf(mTxtHours.getText().toString()) * 60;
				time += Integer.valueOf(mTxtMinutes.getText().toString());

				LogActivityAddRequest addReq = new LogActivityAddRequest(mActivity.app.getCurrentSelectedDate(), time,
						new AddActivityResponseHandler());
				addReq.setActivityId(mActivityId);
				addReq.send();

			}
		});

		// For an id-based activity this is replaced in onResume; for a user-defined entry it holds
		// the description and a MET of 1.
		mActivityData = new ActivityData();

		if (getArguments().containsKey("ActivityId")) {
			mActivityId = getArguments().getInt("ActivityId");
		}
		if (getArguments() != null && getArguments().containsKey("isUserDefined")) {
			isUserDefined = true;
			mActivityData.setDescription(getArguments().getString("description"));
			mActivityData.setMet(1);
		}

		int activityMinutes = 0;
		if (getArguments() != null && getArguments().containsKey("activityMinutes")) {
			activityMinutes = getArguments().getInt("activityMinutes");
		}

		// With no preset the pickers default to one hour; otherwise the preset is split, so 135
		// minutes become 2 hours and 15 minutes.
		if (activityMinutes == 0) {
			origHours = 1;
			origMinutes = 0;
		} else {
			origHours = activityMinutes / 60;
			origMinutes = activityMinutes % 60;
		}

		mTxtCaloriePerHour = (TextView) mRootView.findViewById(R.id.txtCaloriePerHour);
		mTxtCalorieBurned = (TextView) mRootView.findViewById(R.id.txtCalorieBurned);

		mTxtHours = (EditText) mRootView.findViewById(R.id.txtHours);
		mTxtMinutes = (EditText) mRootView.findViewById(R.id.txtMinutes);

		mTxtHours.setText(String.valueOf(origHours));

		mTxtHours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity);
				popup.setAdapter(new ArrayAdapter<String>(mActivity.getApplicationContext(),
						R.layout.simple_dropdown_item_1line, NumberUtility.getStringArrayOfNumbers(0, 24)));
				popup.setModal(true);

				popup.setAnchorView(mTxtHours);

				popup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.actionbar_whitebg));

				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						// The list is rebuilt with the same range as the adapter, so the clicked
						// position maps to the value that was shown.
						ArrayList<String> array = NumberUtility.getStringArrayOfNumbers(0, 24);
						mTxtHours.setText(array.get(position));

						updateDisplayMode();
						updateCaloriesBurned();

						popup.dismiss();
					}
				});

				popup.show();

			}
		});

		mTxtMinutes.setText(String.valueOf(origMinutes));
		mTxtMinutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity, null, R.attr.popupMenuStyle);
				popup.setAdapter(new ArrayAdapter<String>(mActivity.getApplicationContext(),
						R.layout.simple_dropdown_item_1line, NumberUtility.getStringArrayOfNumbers(0, 59)));
				popup.setModal(true);

				popup.setAnchorView(mTxtMinutes);

				popup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.actionbar_whitebg));

				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						// Same range as the minutes adapter, so the position indexes the chosen
						// minute value.
						ArrayList<String> array = NumberUtility.getStringArrayOfNumbers(0, 59);
						mTxtMinutes.setText(array.get(position));

						updateDisplayMode();
						updateCaloriesBurned();

						popup.dismiss();
					}
				});

				popup.show();

			}
		});

		// Sends the favorite-tag query before onResume sends its own favorite check; whichever
		// reply arrives last decides the menu mode.
		bindData();

		// Must exist before onResume, which passes it to API.activity_get when the database has no
		// row for the id.
		getActivityResponseHandler = new GetActivityResponseHandler();

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Show the logo in the action bar
		mActivity.getSupportActionBar().setCustomView(R.layout.view_logo);

		// User-defined entries already have their data from the arguments. Other activities try
		// the local database first and fall back to an API request, whose reply calls
		// updateDisplay.
		if (isUserDefined) {
			updateDisplay();
		} else {
			Common common = new Common();
			ActivityData activity = common.getDatabaseHelper().getActivity(mActivityId);
			if (activity != null) {
				updateData(activity);
				updateDisplay();
			} else {
				Log.i(TAG, "Making API call...");
				API.activity_get(mActivityId, getActivityResponseHandler);
			}
		}

		if (mActivityId > 0) {
			API.check_isfavorite("activity", String.valueOf(mActivityId), new APIResponseHandler() {
				@Override
				public void handleResponse(APIResponse response) {
					if (response instanceof ErrorResponse) {
						ErrorResponse err = (ErrorResponse) response;
						Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
					} else {
						JSONObject data = response.getJson();
						try {
							// A non-empty objects array means the activity is already a favorite,
							// so the menu offers removal.
							if (data.has("objects") && data.getJSONArray("objects").length() > 0) {
								AddUnFavoriteFromMenu();
							} else {
								AddFavoriteToMenu();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public AbstractCalorieCountActivity getActivity() {
					return mActivity;
				}

				@Override
				public Context getContext()
				{
					return mActivity.getApplicationContext();
				}
			});
		}
	}

	private void bindData() {
		GetUserTagsRequest userTagRequest = null;

		// Only a real activity id can carry a tag, so user-defined entries keep MenuMode.None and
		// the done menu.
		if (mActivityId > 0) {
			userTagRequest = new GetUserTagsRequest("activity", new APIResponseHandler() {
				@Override
				public void handleResponse(APIResponse response) {
					// Any other response type, errors included, leaves the menu unchanged.
					if (response instanceof GetUserTagsResponse) {
						GetUserTagsResponse tResponse = (GetUserTagsResponse) response;
						int total = tResponse.getTotalObjects();
						if (total > 0) {
							// Update menu so fav icon is set to fav
							AddUnFavoriteFromMenu();
						} else {
							AddFavoriteToMenu();
						}
					}
				}

				@Override
				public AbstractCalorieCountActivity getActivity() {
					return mActivity;
				}

				@Override
				public Context getContext()
				{
					return mActivity.getApplicationContext();
				}
			});

			userTagRequest.setObjectId(String.valueOf(mActivityId));
			userTagRequest.setTag("favorite");
			userTagRequest.send();
		}
	}

	/**
	 * Setting the mode alone changes nothing on screen; invalidating makes the host call
	 * onCreateOptionsMenu again.
	 */
	public void AddFavoriteToMenu() {
		mMenuMode = MenuMode.Favorite;
		mActivity.supportInvalidateOptionsMenu();
	}

	public void AddUnFavoriteFromMenu() {
		mMenuMode = MenuMode.UnFavorite;
		mActivity.supportInvalidateOptionsMenu();
	}

	private void AddFavorite() {
		// Opens the favorite screen in place of this one; the back-stack entry returns the user
		// here.
		AddActivityFavoriteFragment fragment = AddActivityFavoriteFragment.newInstance(String.valueOf(mActivityId));

		// commitAllowingStateLoss lets the transaction run even after the host activity has saved
		// its state.
		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(CalorieCampSupportersFragment.class.getSimpleName())
				.commitAllowingStateLoss();
	}

	private void removeFavorite() {
		// Remove the favorite tag from this activity
		TagObjectDeleteRequest delReq = new TagObjectDeleteRequest("activity", String.valueOf(mActivityId), "favorite",
				new ActivityFavoriteResponseHandler());
		delReq.send();
	}

	private void updateData(ActivityData activityData) {
		mActivityData = activityData;
	}

	private void updateDisplay() {
		mTxtActivityName.setText(mActivityData.getDescription());
		mTxtActivityDescription.setText(mActivityData.getDescription2());

		if (isUserDefined) {
			// Hourly rate from the arguments: 300 calories over 45 minutes gives 300*60/45 = 400.
			// The division is done in double, so a duration of 0 gives Infinity, or NaN when
			// calories is also 0, instead of throwing.
			int cals = getArguments().getInt("calories", 0);
			int duration = getArguments().getInt("minutes", 0);
			double value = (double) (cals * 60) / duration;
			mTxtCaloriePerHour.setText(NumberUtility.DisplayDecimalFormat.format(value));
		} else {
			// MET times the last recorded weight gives calories per hour; for example, MET 8 and
			// weight 70 give 560.
			mTxtCaloriePerHour.setText(NumberUtility.DisplayDecimalFormat.format(mActivityData.getMet()
							* WeightUtil.getLastRecordedWeight(mActivity))
			);
		}
		// Runs after the texts are set so the burned figure matches the data just loaded.
		updateCaloriesBurned();
	}

	private void updateDisplayMode() {

		switch (mButtonMode) {
			case Add:
				mBtnAdd.setVisibility(View.VISIBLE);
				break;

			default:
				mBtnAdd.setVisibility(View.GONE);
				break;
		}
	}

	private void updateCaloriesBurned() {

		// A user-defined entry shows its stored calorie total, so changing the pickers does not
		// change this figure.
		if (isUserDefined) {
			mTxtCalorieBurned.setText(NumberUtility.DisplayDecimalFormat.format(getArguments().getInt("calories", 0)));
		} else {
			double time = 0;
			// Time in hours: 1 hour and 30 minutes gives 1 + 30/60 = 1.5.
			time += Integer.valueOf(mTxtHours.getText().toString());
			time += (Double.valueOf(mTxtMinutes.getText().toString()) / 60);

			System.out.println("adding activity time[" + time + "] met [" + mActivityData.getMet() + "] weight ["
					+ WeightUtil.getLastRecordedWeight(mActivity) + "]");

			System.out.println("adding activity total cals [" + (mActivityData.getMet() * time * WeightUtil
					.getLastRecordedWeight(mActivity)) + "]");
			// MET times hours times weight: MET 8 for 1.5 hours at weight 70 gives 840.
			calories = mActivityData.getMet() * time * WeightUtil.getLastRecordedWeight(mActivity);

			mTxtCalorieBurned.setText(NumberUtility.DisplayDecimalFormat.format(calories));
		}
	}

	private class GetActivityResponseHandler implements APIResponseHandler {
		@Override
		public void handleResponse(APIResponse response)
		{

			// Other responses, errors included, are ignored and the texts stay unfilled.
			if (response instanceof ActivityGetResponse) {
				ActivityGetResponse tResponse = (ActivityGetResponse) response;
				updateData(tResponse.getActivity());
				updateDisplay();
			}

		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

		@Override
		public Context getContext()
		{
			return mActivity.getApplicationContext();
		}
	}

	private class ActivityFavoriteResponseHandler implements APIResponseHandler {
		@Override
		public void handleResponse(APIResponse response) {
			// Errors are shown as a toast and leave the menu mode as it is.
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			} else if (response.hasErrors()) {
				Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG).show();
			} else if (response instanceof TagObjectAddResponse || response instanceof TagObjectDeleteResponse) {
				AddFavoriteToMenu();
				Toast.makeText(mActivity.getApplicationContext(), R.string.activity_favorite_removal, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

		@Override
		public Context getContext()
		{
			return mActivity.getApplicationContext();
		}
	}

	private class AddActivityResponseHandler implements APIResponseHandler
	{

		@Override
		public void handleResponse(APIResponse response)
		{
			// On any error the user stays on this screen with the chosen duration, so the add can
			// be tried again.
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			} else if (response.hasErrors()) {
				Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG)
						.show();
			} else {
				// Return to the previous screen
				mActivity.getSupportFragmentManager().popBackStack();
			}

		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

		@Override
		public Context getContext()
		{
			return mActivity.getApplicationContext();
		}

	}
}
