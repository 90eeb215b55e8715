/*
 * Lists the supporters of one user, whose id comes in the fragment arguments, in a pull-to-refresh
 * list that loads more pages as its last row comes into view. updateData marks a load as in
 * progress and calls API.camp_supporters with the currentPage field. SupportersResponseHandler
 * clears that mark, turns each entry of the reply's "supporters" array into a CalCampPostBase and
 * appends them through SupportersAdapter. An empty page sets mLastPageLoaded, after which
 * scrolling requests nothing more.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampPostBase;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalorieCampSupportersFragment extends AbstractFragment {

	private SupportersAdapter listAdapter;
	private PullToRefreshListView lsvRefresh;
	private ListView lsvCalCampSupporters;
	private ViewGroup mLoadingFooter;
	private ViewGroup mRootView;
	private String mUserId;
	private int currentPage = 0;
	/**
	 * Set while a request is pending; together with mLastPageLoaded, it keeps the scroll listener
	 * from sending more requests.
	 */
	private boolean mLoading = false;
	private boolean mLastPageLoaded = false;

	/**
	 * Holds only the most recently parsed page, since both the handler and SupportersAdapter.add
	 * overwrite it.
	 */
	private CalCampPostBase[] supporters = new CalCampPostBase[0];

	/**
	 * The "userid" argument is read back in onCreateView.
	 */
	public static CalorieCampSupportersFragment newInstance(String userid) {
		CalorieCampSupportersFragment fragment = new CalorieCampSupportersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userid",userid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup)	inflater.inflate(R.layout.fragment_calcamp_supporters,container,false);
		mUserId = getArguments().getString("userid");
		listAdapter = new SupportersAdapter(mActivity);
		mLoadingFooter = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.footer_lazyloading, null);
		lsvRefresh = (PullToRefreshListView) mRootView.findViewById(R.id.lsvCalCampSupporters);
		lsvRefresh.setRefreshing(false);
		lsvRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips the request while one is pending or after an empty page has marked the
				// end.
				if (mLoading || mLastPageLoaded) {
					return;
				}
				updateData(currentPage++);
			}
		});
		// A pull also moves on to the next page rather than reloading page 0, and mLoading and
		// mLastPageLoaded do not hold it back.
		lsvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateData(currentPage++);
			}
		});
		lsvCalCampSupporters = lsvRefresh.getRefreshableView();
		View header = mActivity.getLayoutInflater().inflate(R.layout.header_supporters, null);
		lsvCalCampSupporters.addHeaderView(header);
		lsvCalCampSupporters.addFooterView(mLoadingFooter,null,true);
		lsvCalCampSupporters.setAdapter(listAdapter);
		// The first load happens here, from page 0.
		currentPage = 0;
		// Clearing the end flag lets a rebuilt view page through the list again.
		mLastPageLoaded = false;
		updateData(currentPage);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Detaching and clearing the adapter when the view is torn down means a rebuilt view
		// starts empty and loads again from page 0.
		lsvCalCampSupporters.setAdapter(null);
		listAdapter.clear();
		super.onDestroyView();
	}

	/**
	 * The request uses the currentPage field, not page. Since currentPage++ finishes before the
	 * body runs, the field already holds the next page: the first load sends 0, and the first
	 * scroll passes 0 but sends 1.
	 */
	public void updateData(final int page) {
		mLoadingFooter.setVisibility(View.VISIBLE);
		mLoading = true;
		API.camp_supporters(mUserId, currentPage, new SupportersResponseHandler());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch(menuitem.getItemId()) {
			case R.id.menu_done:
				// Done acts like the Back button.
				mActivity.onBackPressed();
				break;
			case android.R.id.home:
				mActivity.toggle();
				break;
		}
		return super.onOptionsItemSelected(menuitem);
	}

	private final class SupportersResponseHandler implements APIResponseHandler {
		@Override public void handleResponse(APIResponse response) {
			// The loading flag and refresh indicator are reset before anything else, so a failed
			// reply does not block later loads; errors are shown as a toast.
			mLoading = false;
			lsvRefresh.onRefreshComplete();
			if (response instanceof ErrorResponse) {
				ErrorResponse e = (ErrorResponse) response;
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
				mLoadingFooter.setVisibility(View.GONE);
			} else {
				JSONObject json  = response.getJson();
				JSONArray jsonArray;
				try {
					jsonArray = json.getJSONArray("supporters");
					// An empty array marks the end of the list.
					if (jsonArray.length() == 0) {
						mLastPageLoaded = true;
					}
					if (jsonArray != null && jsonArray.length() > 0) {
						supporters = new CalCampPostBase[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							CalCampPostBase post = new CalCampPostBase();
							// Missing fields become empty strings, and picid is used as the avatar
							// URL for the image loader.
							post.memberName=jsonItem.optString("username","");
							post.memberId=jsonItem.optString("userid", "");
							post.avatarUrl=jsonItem.optString("picid", "");
							supporters[i] = post;
						}
						listAdapter.add(supporters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mLoadingFooter.setVisibility(View.GONE);
			}
		}
		@Override public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}
		@Override public Context getContext() {
			return mActivity.getApplicationContext();
		}
	}


	private class SupportersAdapter extends ArrayAdapter<CalCampPostBase> {
		private LayoutInflater inflater;
		public SupportersAdapter(Context context) {
			super(context, R.layout.calcamp_supporters_item);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Rows are reused: a new row gets a ViewBinder stored as its tag, and a recycled row takes
		 * that binder back, so findViewById runs only once per inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval;
			ViewBinder binder;
			retval = convertView;
			if (retval == null) {
				retval = inflater.inflate(R.layout.row_calcamp_supporters, null);
				binder = new ViewBinder();
				binder.initialize(retval);
			} else {
				binder = (ViewBinder) retval.getTag();
			}
			CalCampPostBase item = getItem(position);
			binder.bind(item);
			return retval;
		}

		/**
		 * Appends each item one by one and also points the fragment's supporters field at items.
		 */
		public void add(CalCampPostBase[] items) {
			supporters = items;
			for(CalCampPostBase item : items) {
				add(item);
			}
			notifyDataSetChanged();
		}

		private class ViewBinder {

			private ImageView image;
			private TextView name;

			public ViewBinder() {
			}

			public void initialize(View retval) {
				retval.setTag(this);
				name = (TextView) retval.findViewById(R.id.calcamp_feeditem_name);
				image = (ImageView) retval.findViewById(R.id.calcamp_feeditem_image);
			}

			/**
			 * Sets the member name and passes avatarUrl, the row's ImageView and options to
			 * mImageLoader.displayImage.
			 */
			public void bind(CalCampPostBase item) {
				name.setText(item.memberName);
				mImageLoader.displayImage(item.avatarUrl,image,options);
			}
		}
	}
}
