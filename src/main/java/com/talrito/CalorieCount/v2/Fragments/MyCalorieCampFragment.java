/*
 * Shows one week of a member's camp progress. When its view is created it asks the API for the
 * week set through setCalCampWeekId. The response handler then does one of three things: sends the
 * user off to complete their profile, shows an error, or passes the week to bindData. bindData
 * fills the header counts, avatar, name and week label, plus the day and goal lists, and wires the
 * header buttons to the hosting activity. Tapping a completed day copies the week's achievements
 * and avatar into that day before opening it.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampProfileResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.data.CalCampWeek;
import com.talrito.CalorieCount.v2.Activities.MyCalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Adapters.GoalListAdapter;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.widget.LinearListView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCalorieCampFragment extends AbstractFragment {

	/**
	 * Set in onCreate by casting the host, so a host that is not a MyCalorieCampActivity throws
	 * ClassCastException there.
	 */
	MyCalorieCampActivity mActivity;

	private ImageView mImgProfile;

	private TextView mTxtName;

	private TextView mTxtWeek;

	/**
	 * Starts as an empty array so it is not null before bindData replaces it with the week's days.
	 */
	CalCampReportItem[] mData = new CalCampReportItem[0];

	ReportListAdapter mAdapter;
	
	/**
	 * Null until the first successful response; the day click handler checks it before copying
	 * week fields into a day.
	 */
	CalCampWeek mWeekData;

	int[] mBadges;

	private String mDescription;

	/**
	 * Read by getData in onCreateView, so it has to be set before the view is created.
	 */
	private String mWeekId;

	private ViewGroup mRootView;

	private ViewGroup mHeaderView;

	private ListView lsvRefresh;

	private LinearListView lsvGoals;
	
	/**
	 * No arguments bundle is set; the week to show comes later through setCalCampWeekId.
	 */
	public static MyCalorieCampFragment newInstance() {
		MyCalorieCampFragment fragment = new MyCalorieCampFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = (MyCalorieCampActivity) getActivity();
	}

	/**
	 * The id is only used at the next onCreateView, and the description is shown in the header by
	 * bindData.
	 */
	public void setCalCampWeekId(String value, String description) {
		mWeekId = value;
		mDescription = description;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_mycalcamp, container, false);

		// Inflated with no parent because it is attached to the list as a header, not to a
		// container.
		mHeaderView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.header_mycalcamp, null);

		mImgProfile = (ImageView) mHeaderView.findViewById(R.id.calcamp_feeditem_image);

		mTxtName = (TextView) mHeaderView.findViewById(R.id.calcamp_feeditem_name);
		mTxtWeek = (TextView) mHeaderView.findViewById(R.id.week);
		
		lsvRefresh = (ListView) mRootView.findViewById(R.id.lsvCalCamp);
		// The header is not selectable and occupies list position 0, so click positions run one
		// ahead of the adapter's indexes.
		lsvRefresh.addHeaderView(mHeaderView, null, false);
		lsvGoals = (LinearListView) mHeaderView.findViewById(R.id.lsvGoals);
		
		lsvRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position != 0) {
					// Shifts past the header, e.g. tapping position 3 gets the day at adapter
					// index 2.
					CalCampReportItem item = (CalCampReportItem) mAdapter.getItem(position - 1);
					// Rows for incomplete days ignore taps.
					if (item.isDayCompleted()) {
						if(mWeekData != null) {
							// Writes into the item held by mData, so these values stay on the day
							// after it is opened.
							item.achievements = mWeekData.achievements;
							item.avatarUrl = mWeekData.avatarUrl;
							item.memberId = UserController.GetUserId();
						}
						mActivity.launchFragment(item, 1);
					}
				}
			}
		});

		getData(mWeekId);
		return mRootView;
	}

	/**
	 * Dereferences data at once, so it must not be null; each call builds a new adapter and new
	 * click listeners, replacing any earlier binding.
	 */
	public void bindData(final CalCampWeek data) {
		mWeekData = data;
		
		TextView supporters = (TextView) mHeaderView.findViewById(R.id.calcamp_feeditem_supporters);
		TextView points = (TextView) mHeaderView.findViewById(R.id.calcamp_feeditem_points);
		TextView achievments = (TextView) mHeaderView.findViewById(R.id.calcamp_feeditem_achievements);

		achievments.setText(String.valueOf(data.achievementCount));
		points.setText(String.valueOf(data.availablePointCount));
		supporters.setText(String.valueOf(data.followerCount));
		mImageLoader.displayImage(data.avatarUrl, mImgProfile, options);

		mTxtName.setText(UserController.GetUserName());
		// The label comes from setCalCampWeekId, not from the response.
		mTxtWeek.setText(mDescription);
		mData = data.days;

		mAdapter = new ReportListAdapter(mActivity, mData);

		lsvRefresh.setAdapter(mAdapter);

		LinearLayout btnSupporters = (LinearLayout) mRootView.findViewById(R.id.btnSupporters);
		btnSupporters.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mActivity.launchFragment(3);

			}
		});

		LinearLayout btnPoints = (LinearLayout) mRootView.findViewById(R.id.btnPoints);
		btnPoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The member name is encoded with Uri.encode, so a space becomes %20; the trailing
				// query is appended as written.
				String url = "http://caloriecount.talrito.com/calcamp/rewards/" + Uri.encode(data.memberName) + "?nn=1";
				Uri target = Uri.parse(url);
				CalorieCountApplication.logAnalyticsPage("web" + target.getPath());

				Intent i = new Intent(mActivity, SaneWebViewActivity.class);

				SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();

				// log in on the website, then return to the rewards page; the login is posted, which
				// keeps the credentials out of the address
				try {
					// Each value is form-encoded, with an empty string when a credential is not
					// stored; the return URL is encoded whole so its ? and = do not split the
					// outer form.
					String parameters = String
							.format("username=%1$s&password=%2$s&md5pw=1&process=login&ret_page=%3$s", URLEncoder
									.encode(prefs.getString("com.talrito.caloriecount.android.user", ""), "UTF-8"), URLEncoder.encode(
									prefs.getString("com.talrito.caloriecount.android.password", ""), "UTF-8"), URLEncoder.encode(url,
									"UTF-8"));

					i.putExtra("url", "https://caloriecount.talrito.com/cc/iphone/login.php").putExtra("post", parameters);
					// If SaneWebViewActivity is already in the task, the activities above it are
					// cleared instead of stacking another copy.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					mActivity.startActivity(i);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});

		LinearLayout btnAchievements = (LinearLayout) mRootView.findViewById(R.id.btnAchievements);
		btnAchievements.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// The tap does nothing when the week has no achievements list.
				if (data != null && data.achievements != null)
				mActivity.launchFragment(data.achievements, 2);
			}
		});
		
		lsvGoals.setAdapter(new GoalListAdapter(mActivity, data.goals));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes items added by the activity or other fragments, so only the calendar menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_calendar, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case android.R.id.home:
			if (mActivity != null)
				mActivity.toggle();
			break;
		case R.id.menu_calendar:
			mActivity.displayDialog();
			break;
		default:
			break;
		}

		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(menuitem);
	}

	/**
	 * The result arrives later through the handler, which may finish the activity, show a toast,
	 * or call bindData.
	 */
	private void getData(String id) {
		API.calcamp_profile(id, new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				// deal with full membership being required

				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;
					Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
				} else {

					JSONObject json = response.getJson();
					// The profile check runs only when all three fields are present and non-empty;
					// otherwise the flow goes straight to the error and binding checks below.
					if (json != null && !JSONUtility.CheckIfJSONisEmpty(json, "last_weight")
							&& !JSONUtility.CheckIfJSONisEmpty(json, "height")
							&& !JSONUtility.CheckIfJSONisEmpty(json, "start_date")) {
						try {

							// If hasUserFullInfo rejects this weight and height, the user goes to
							// UpdateProfileActivity and this activity finishes; the return stops
							// binding into it. A JSONException from a non-numeric value is
							// printed, and the flow falls through to binding.
							if (!UserController.hasUserFullInfo(response.getJson().getDouble("last_weight"), response
									.getJson().getInt("height"))) {

								Toast.makeText(mActivity.getApplicationContext(), R.string.require_more_info,
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent(mActivity.getApplicationContext(),
										UpdateProfileActivity.class);
								mActivity.startActivity(intent);
								mActivity.finish();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (response.hasErrors()) {
						// Inside the handler this unqualified getActivity() resolves to the
						// override below, not to Fragment.getActivity.
						Toast.makeText(getActivity(), response.errorString(), Toast.LENGTH_SHORT).show();
					} else if (response.getClass() == CalCampProfileResponse.class) {
						CalCampProfileResponse week = (CalCampProfileResponse) response;
						bindData(week.getData());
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

	/**
	 * Uses two row layouts, one for completed days with full details and one for incomplete days
	 * showing only the day name.
	 */
	private class ReportListAdapter extends ArrayAdapter<CalCampReportItem> {

		/**
		 * Built when the adapter is constructed and uses mActivity, so the adapter must be created
		 * after onCreate.
		 */
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		private static final int COMPLETED = 0;
		private static final int INCOMPLETE = 1;

		public ReportListAdapter(Context context, CalCampReportItem[] objects) {
			super(context, R.layout.calcamp_report_details_panel, objects);

		}

		@Override
		public int getItemViewType(int position) {
			// Returns 0 or 1, within the count of 2 below, so the list recycles a row only into
			// another row of the same type.
			return getItem(position).isDayCompleted() ? COMPLETED : INCOMPLETE;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);
			if (convertView == null) {
				// 0 is COMPLETED.
				if (type == 0) {
					convertView = inflater.inflate(R.layout.row_calcamp, null);
				} else {
					convertView = inflater.inflate(R.layout.row_calcamp_inactive, null);
				}
			}

			CalCampReportItem item = getItem(position);

			View retval = convertView;

			TextView tv = (TextView) retval.findViewById(R.id.txtDayoftheweek);
			// Set for both row types; the remaining fields exist only in the completed layout.
			tv.setText(String.format("%1$s", item.day));

			if (type == 0) {
				TextView tv1 = (TextView) retval.findViewById(R.id.calcamp_feeditem_timeAgo);
				String timeago = ConversionUtil.timeAgo(item.postedTime);
				tv1.setText(timeago);

				TextView tv2 = (TextView) retval.findViewById(R.id.calcamp_feeditem_text);
				tv2.setText(item.text);

				// A recycled row may still show a previous grade, so an empty grade clears the
				// text.
				if (item.grade != null && !item.grade.equals("")) {
					TextView tv3 = (TextView) retval.findViewById(R.id.calcamp_feeditem_grade);
					tv3.setText(String.format("%1$s | ", item.grade));
				} else {
					((TextView) retval.findViewById(R.id.calcamp_feeditem_grade)).setText("");
				}

				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_caloriecount);
				// Renders e.g. a count of 1200 as "1200 cals. | ".
				tv.setText(String.format("%1$s cals. | ", item.calorieCount));

				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_goalcount);
				tv.setText(String.format("%1$s", item.goalCount));

				tv = (TextView) retval.findViewById(R.id.calcamp_feeditem_likes);
				tv.setClickable(false);
				tv.setText(String.format("%1$s", item.likeCount));

				tv2 = (TextView) retval.findViewById(R.id.calcamp_feeditem_comments);
				tv2.setClickable(false);
				tv2.setText(String.format("%1$s", item.commentCount));

				// feedimages must not be null; each image view is shown or hidden on every bind so
				// recycled rows do not keep old pictures, e.g. one image shows the first view and
				// hides the second.
				if (item.feedimages.length > 0) {
					ImageView imgPicture1 = (ImageView) retval.findViewById(R.id.imgPicture1);
					imgPicture1.setVisibility(ImageView.VISIBLE);
					ImageLoader.getInstance().displayImage(item.feedimages[0], imgPicture1);
				} else {
					retval.findViewById(R.id.imgPicture1).setVisibility(ImageView.GONE);
				}
				if (item.feedimages.length > 1) {
					ImageView imgPicture2 = (ImageView) retval.findViewById(R.id.imgPicture2);
					imgPicture2.setVisibility(ImageView.VISIBLE);
					ImageLoader.getInstance().displayImage(item.feedimages[1], imgPicture2);
				} else {
					retval.findViewById(R.id.imgPicture2).setVisibility(ImageView.GONE);
				}

			}
			// Incomplete rows return with only the day name filled.
			return convertView;
		}

	}
}
