/*
 * Shows the activities saved under one favorite tag and lets the user open one of them for adding.
 * newInstance stores the tag in the fragment arguments. onCreateView builds the list with an empty
 * adapter, then sends a user-tags request for the "activity" type filtered by that tag. When a
 * GetUserTagsResponse arrives, updateFavoritesResults turns each returned object into an
 * ActivityData and replaces the adapter's contents. Tapping a row pushes ActivityAddFragment for
 * that row's activity id onto the back stack.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Controllers.ActivityArrayAdapter;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.data.ObjectData;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.v2.Utilities.IntUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/*
 * ActivityFavoriteDetailFragment
 * 
 * Fragment that lists the activities saved under one favorite tag; selecting one opens it for adding.
 * 
 */

public class ActivityFavoriteDetailFragment extends AbstractDateFragment {

	// UI Elements
	private ViewGroup mRootView;
	private ListView mLsvFood;
	private ActivityArrayAdapter customAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected below are
		// never called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Removes items added by the host activity or by earlier fragments, so after inflating
		// menu_none this screen shows no action items.
		menu.clear();
		inflater.inflate(R.menu.menu_none, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// The home button toggles the host activity through toggle(); any other item falls through
		// to the superclass result.
		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.toggle();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The tag is kept in the arguments bundle under "tag" so it survives fragment re-creation;
	 * onCreateView reads it back with the same key.
	 */
	public static ActivityFavoriteDetailFragment newInstance(String tag) {
		ActivityFavoriteDetailFragment fragment = new ActivityFavoriteDetailFragment();
		Bundle data = new Bundle();
		data.putString("tag", tag);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_ingredient, null);

		// The adapter starts empty and is filled only when the asynchronous tag request answers.
		customAdapter = new ActivityArrayAdapter(mActivity, R.layout.food_search_result, new ArrayList<ActivityData>());

		mLsvFood = (ListView) mRootView.findViewById(R.id.lsvFood);
		mLsvFood.setAdapter(customAdapter);

		mLsvFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter's objects list directly; positions match list indexes here
				// because this list has no header view.
				ActivityData food = customAdapter.objects.get(position);
				android.support.v4.app.Fragment fragment = ActivityAddFragment.newInstance(food.getActivityId());
				mActivity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_container, fragment)
						.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.addToBackStack(ActivityAddFragment.class.getSimpleName()).commitAllowingStateLoss();

			}

		});

		// The request is sent on every onCreateView, so coming back here through the back stack
		// fetches the list again. Responses of any other type are ignored.
		GetUserTagsRequest request = new GetUserTagsRequest("activity", new APIResponseHandler() {

			@Override
			public void handleResponse(APIResponse response) {

				if (response instanceof GetUserTagsResponse) {
					GetUserTagsResponse gutr = (GetUserTagsResponse) response;
					updateFavoritesResults(gutr.getObjectsData());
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
		// The fragment must be created through newInstance, otherwise getArguments() returns null.
		request.setTag(getArguments().getString("tag"));
		request.send();

		return mRootView;

	}

	private void updateFavoritesResults(ArrayList<ObjectData> objectList) {
		ArrayList<ActivityData> results = new ArrayList<ActivityData>();
		// Each ObjectData becomes one ActivityData, in the same order. The id is set only when the
		// object id is non-empty and tryParse returns non-null, so "42" gives id 42 while an empty
		// id leaves ActivityData's default. The description is always copied from the object name.
		for (int i = 0; i < objectList.size(); i++) {
			ObjectData tempObject = objectList.get(i);
			ActivityData tempResult = new ActivityData();
			if (!StringUtil.isEmptyOrNull(tempObject.getObjectId()) && IntUtil.tryParse(tempObject.getObjectId()) != null) {
				tempResult.setActivityId(Integer.valueOf(tempObject.getObjectId()));
			}

			tempResult.setDescription(tempObject.getObjectName());
			results.add(tempResult);
		}
		// Clearing first means a repeated response replaces the rows instead of appending to them.
		customAdapter.clear();
		customAdapter.addAll(results);
	}

}
