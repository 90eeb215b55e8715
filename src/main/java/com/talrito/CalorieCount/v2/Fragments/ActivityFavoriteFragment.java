/*
 * Lists the user's favorite activity tags, each paired with how many activities it holds, in a
 * pull-to-refresh list. onCreateView wires up the list and calls loadData at once, and pulling
 * down calls loadData again. loadData sends a tag-count request for the "activity" type.
 * updateFavoriteResult parses the JSON answer into name/value pairs (the tag name, and the count
 * as a string) that replace the adapter's contents. Tapping a row opens
 * ActivityFavoriteDetailFragment for that tag's name.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.GetUserTagsCountResponse;
import com.talrito.CalorieCount.request.GetUserTagsCountRequest;
import com.talrito.CalorieCount.v2.Adapters.FavoriteAdapter;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ActivityFavoriteFragment
 * 
 * Fragment that lists the user's favorite activity tags with their counts; selecting a tag opens its activities.
 * 
 */

public class ActivityFavoriteFragment extends AbstractDateFragment {

	// UI Elements
	private ListView mLsvAddFood;
	/**
	 * Holds BasicNameValuePair items whose name is the tag and whose value is the count as text.
	 */
	private ArrayAdapter<BasicNameValuePair> mAdapter;
	private PullToRefreshListView lsvRefresh;
	private ViewGroup mRootView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Drops items added by the host activity or by earlier fragments, so menu_none leaves this
		// screen with no action items.
		menu.clear();
		inflater.inflate(R.menu.menu_none, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// The home button toggles the host activity; any other item is left to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.toggle();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * No arguments are needed, because all data is fetched in onCreateView.
	 */
	public static ActivityFavoriteFragment newInstance() {
		ActivityFavoriteFragment fragment = new ActivityFavoriteFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_favorite_activity_list, null);

		lsvRefresh = (PullToRefreshListView) mRootView.findViewById(R.id.lsvAddActivities);

		// The refreshable view is the inner ListView. The adapter and the click listener go on it,
		// while the refresh listeners go on the wrapper.
		mLsvAddFood = lsvRefresh.getRefreshableView();
		mAdapter = new FavoriteAdapter(mActivity, new ArrayList<BasicNameValuePair>());
		mLsvAddFood.setAdapter(mAdapter);
		mLsvAddFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list's header row, so adapter items start at 1
				if (position >= 1) {
					// The clicked tag's name becomes the detail fragment's argument. Passing a
					// null back-stack name still lets back return to this list.
					android.support.v4.app.Fragment detailfragment = ActivityFavoriteDetailFragment.newInstance(((BasicNameValuePair) mAdapter.getItem(position - 1)).getName());
					mActivity.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_container, detailfragment)
							.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.addToBackStack(null)
							.commitAllowingStateLoss();
				}
			}
		});

		lsvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		// This callback does nothing, so reaching the end of the list loads nothing more.
		lsvRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});
		loadData();

		return mRootView;
	}

	private void loadData() {

		// Only a GetUserTagsCountResponse changes the list; any other response type leaves it as
		// it is.
		GetUserTagsCountRequest Request = new GetUserTagsCountRequest("activity", new APIResponseHandler() {

			@Override
			public void handleResponse(APIResponse response) {
				if (response instanceof GetUserTagsCountResponse) {
					GetUserTagsCountResponse gutr = (GetUserTagsCountResponse) response;
					updateFavoriteResult(gutr.getJson());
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
		Request.send();

		lsvRefresh.onRefreshComplete();

	}

	private void updateFavoriteResult(JSONObject data) {
		try {
			// Clearing before parsing makes each response replace the list. If parsing throws
			// partway, the entries added before the failure stay.
			mAdapter.clear();
			JSONArray tags = data.optJSONArray("tags");

			if (tags != null && data.length() > 0) {
				for (int i = 0; i < tags.length(); i++) {
					// A missing "tag" gives an empty name and a missing "count" gives 0; for
					// example {"tag":"run","count":3} becomes the pair ("run", "3").
					BasicNameValuePair temp = new BasicNameValuePair(tags.getJSONObject(i).optString("tag", ""), String.valueOf(tags.getJSONObject(i).optInt("count", 0)));
					mAdapter.add(temp);
				}
			}

		} catch (JSONException e) {
			// A JSONException, raised when an element of tags is not an object, is printed and
			// ends the loop early.
			e.printStackTrace();
		}
	}

}
