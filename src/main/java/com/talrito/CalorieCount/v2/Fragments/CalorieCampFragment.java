/*
 * Shows a paged social feed in a pull-to-refresh list, with a header of navigation buttons and
 * today's calorie totals. Feed pages come from API.calcamp_feed for the current filter. Page 0 may
 * be shown from CacheUtil first and then refreshed in the background, and later pages are appended
 * as the last row becomes visible. The refresh, scroll, menu and resume paths all share
 * currentPage, and each either resets it or post-increments it. The chosen filter is kept in state
 * preferences, and the daily totals go to CacheUtil and to a broadcast for StatsWidgetProvider.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampFeedResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserAnalysisResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.data.UserAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisDayData;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.v2.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Activities.WeightLogActivity;
import com.talrito.CalorieCount.v2.Adapters.CalCampFeedListAdapter;
import com.talrito.CalorieCount.v2.Utilities.CacheUtil;
import com.talrito.CalorieCount.v2.Widgets.StatsWidgetProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.Date;

public class CalorieCampFragment extends AbstractFragment {

	/**
	 * Preference key under which setFilter stores and getFilter reads the selected feed filter.
	 */
	public static final String CALORIECAMPFILTER = "CalorieCampFilter";

	private ActivityState activityState;
	private PullToRefreshListView lsvRefresh;
	private ListView lsvCalCampFeed;
	private CalCampFeedListAdapter listAdapter;
	/**
	 * Next page to request. Callers pass currentPage++, so the request uses the current value and
	 * the field moves on: after a reset to 0 the first load asks for page 0 and the next scroll
	 * asks for page 1.
	 */
	private int currentPage = 0;
	private String mFilter;
	private ViewGroup mLoadingFooter;
	private ViewGroup mRootView;
	/**
	 * Static, so items passed to setItems outlive this instance and seed the ActivityState of
	 * later instances in onCreate and onResume.
	 */
	private static CalCampReportItem[] cachedItems;

	public static CalorieCampFragment newInstance() {
		CalorieCampFragment fragment = new CalorieCampFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		activityState = new ActivityState(getActivity());
		// Restores items that an earlier instance stored through setItems.
		if (cachedItems!=null) {
			activityState.items=cachedItems;
		}
		// Holds this value only until onResume replaces it with the stored preference.
		mFilter = getString(R.string.calcamp_filter_everyone);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup)	inflater.inflate(R.layout.fragment_calcamp_feed, null);
		// Before Honeycomb the root gets an explicit background colour; later versions keep the
		// layout's own background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mRootView.setBackgroundColor(mActivity.getResources().getColor(R.color.background_splash_blue));
		}
		listAdapter = new CalCampFeedListAdapter(mActivity, this, R.layout.calcamp_feed_item);
		lsvRefresh = (PullToRefreshListView) mRootView.findViewById(R.id.lsvCalCampFeed);
		// A pull restarts paging: the adapter is emptied and page 0 is fetched from the network,
		// with the cache skipped.
		lsvRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 0;
				listAdapter.clear();
				updateData(mFilter, currentPage++,false);
			}
		});
		// Each time the last row becomes visible, the next page is requested, and updateData's
		// handler appends it.
		lsvRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				updateData(mFilter, currentPage++,false);
			}
		});
		mLoadingFooter = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.footer_lazyloading, null);
		
		// HEADER stuff
		View actionbar = mActivity.getLayoutInflater().inflate(R.layout.header_navigation_actionbar, null);
		(actionbar.findViewById(R.id.nav_actionbar_food)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,FoodActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}
		});
		(actionbar.findViewById(R.id.nav_actionbar_activity)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,ActivityLogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}
		});
		(actionbar.findViewById(R.id.nav_actionbar_weight)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WeightLogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}
		});
		(actionbar.findViewById(R.id.nav_actionbar_water)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WaterLogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}
		});

		
		lsvCalCampFeed = lsvRefresh.getRefreshableView();
		// Header and footer are added before setAdapter, as older ListView versions require. The
		// header is not selectable, and the footer is the lazy-loading indicator that updateData
		// shows and hides.
		lsvCalCampFeed.addHeaderView(actionbar,null,false);
		lsvCalCampFeed.addFooterView(mLoadingFooter,null,true);
		lsvCalCampFeed.setAdapter(listAdapter);

		return mRootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The static cache may have been filled by setItems after onCreate ran, so it is checked
		// again here.
		if (activityState.items==null && cachedItems!=null) {
			activityState.items = cachedItems;
		}
		// Midnight today in local time, the day whose totals updateStats shows.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		final Date date = calendar.getTime();
		updateStats(date);

		// Each resume restarts the feed from page 0. onPause detached and cleared the adapter, so
		// it is attached again here.
		currentPage = 0;
		
		lsvCalCampFeed.setAdapter(listAdapter);

		mFilter = getFilter();
		// Resume is the only caller that lets the cached page 0 be shown first.
		updateData(mFilter, currentPage++,true);
	}
	

	@Override
	public void onPause() {
		// Detaching and clearing here means onResume rebuilds the list from page 0 instead of
		// appending to stale rows.
		lsvCalCampFeed.setAdapter(null);
		listAdapter.clear();
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Drops items added by the host activity or other fragments, so only this menu shows.
		menu.clear();
	    inflater.inflate(R.menu.menu_calcamp, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch(menuitem.getItemId()) {
			case R.id.menu_filter_friends:
			case R.id.menu_filter_everyone:
			case R.id.menu_filter_supporters:
				// The filter sent to the API is the lowercased menu title. It is stored for later
				// resumes, and page 0 is fetched again without the cache.
				mFilter = menuitem.getTitle().toString().toLowerCase();
				currentPage = 0;
				listAdapter.clear();
				setFilter(mFilter);
				updateData(mFilter, currentPage++,false);
				break;
			// The home button is passed on to the activity's toggle().
			case android.R.id.home:
				mActivity.toggle();
				break;
		}
		return super.onOptionsItemSelected(menuitem);
	}

	/**
	 * Opens the detail view for an item in fragment_container. Adding it to the back stack lets
	 * Back return to the feed, and commitAllowingStateLoss lets the commit go ahead even after the
	 * activity has saved its state.
	 */
	public void loadDetailFragment(CalCampReportItem item) {
		CalorieCampDetailFragment fragment = CalorieCampDetailFragment.newInstance(item);
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, fragment)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(null)
			.commitAllowingStateLoss();
	}

	/**
	 * Uses the same transaction pattern as loadDetailFragment to open the comment form for the
	 * given item id.
	 */
	public void addComment(String itemId) {
		AddCalCampCommentFragment fragment = AddCalCampCommentFragment.newInstance(itemId);
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/**
	 * Stores the items on this instance and in the static cache that later instances read.
	 */
	public void setItems(CalCampReportItem[] items) {
		activityState.items=items;
		cachedItems=items;
	}

	/**
	 * Shows any cached analysis for the date at once, then requests that single day, with start
	 * and end both set to date, and redraws when the reply arrives. Error replies are ignored, so
	 * the cached or zero values stay on screen.
	 */
	public void updateStats(final Date date) {
		// now get analysis
		GetUserAnalysisResponse cached = GetUserAnalysisRequest.getCachedAnalysis(date);
		if (cached!=null) {
			updateConsumptionBar(cached, date);
		}

		final GetUserAnalysisRequest request = new GetUserAnalysisRequest(new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				if (!(response instanceof ErrorResponse)) {
					if (response instanceof GetUserAnalysisResponse) {
						GetUserAnalysisResponse analResponse = (GetUserAnalysisResponse) response;
						updateConsumptionBar(analResponse,date);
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
		request.setDateStart(date);
		request.setDateEnd(date);
		request.send();
	}

	/**
	 * Derives the four header numbers from the first day of the analysis and stores the response
	 * again as the cache for the date. Example: a daily target of 2000, 1500 eaten and 300 in
	 * logged activity give net 1200 and remaining 800. With no days, remaining equals the target
	 * and the others stay 0; with no analysis data, all four are 0.
	 */
	private void updateConsumptionBar(GetUserAnalysisResponse analResponse, Date date) {
		GetUserAnalysisRequest.setCache(analResponse, date);

		int ci = 0;
		int co = 0;
		int net = 0;
		int rem = 0;
		UserAnalysisData analysisData = analResponse.getUserAnalysisData();
		if (analysisData != null) {
			int target = analysisData.getDailyCals();
			rem = target;
			if (!analysisData.getDays().isEmpty()) {
				UserAnalysisDayData day = analysisData.getDays().get(0);
				ci = day.getCalories();
				co = (int) day.getAlogData().getLogCals();
				net = ci - co;
				rem = target - net;
			}
		}

		((TextView) mRootView.findViewById(R.id.nav_actionbar_stat_food)).setText("+"+ ConversionUtil.toString(ci));
		((TextView) mRootView.findViewById(R.id.nav_actionbar_stat_activity)).setText("-"+ ConversionUtil.toString(co));
		((TextView) mRootView.findViewById(R.id.nav_actionbar_stat_total)).setText(ConversionUtil.toString(net));
		((TextView) mRootView.findViewById(R.id.nav_actionbar_stat_remaining)).setText(ConversionUtil.toString(rem));
		// The same totals go to CacheUtil, and a broadcast with ACTION_WIDGET_UPDATE asks
		// StatsWidgetProvider to refresh.
		CacheUtil.CacheStat(ci,co,net,rem);

		Intent statIntent = new Intent(mActivity,StatsWidgetProvider.class);
		statIntent.setAction(StatsWidgetProvider.ACTION_WIDGET_UPDATE);
		mActivity.sendBroadcast(statIntent);
	}

	/**
	 * Fetches one feed page and appends it to the adapter, showing the footer while it loads. If
	 * useCache is set, the page is 0 and a feed is cached for the stored filter, the cached items
	 * are shown at once and the network reply only refreshes the cache; otherwise the reply is
	 * appended. Only page 0 replies are cached, keyed by getFilter().
	 */
	public void updateData(String filter, final int page, boolean useCache) {
		mLoadingFooter.setVisibility(View.VISIBLE);
		if (useCache && page==0 && CacheUtil.isCalCampCached(getFilter())) {
			CalCampFeedResponse feed = (CalCampFeedResponse) CacheUtil.getCachedCalCamp();
			listAdapter.add(feed.getItems());
			lsvRefresh.onRefreshComplete();
			mLoadingFooter.setVisibility(View.GONE);
			API.calcamp_feed(filter, page, new APIResponseHandler() {
				@Override public void handleResponse(APIResponse response) {
					if (response instanceof CalCampFeedResponse) {
						if (page==0) {
							// cache this if it's page 0
							CacheUtil.CacheCalCamp(getFilter(), response.getJson());
						}
					}
				}
				@Override public AbstractCalorieCountActivity getActivity() {
					return mActivity;
				}
				@Override public Context getContext() {
					return mActivity.getApplicationContext();
				}
			});
		} else {
			API.calcamp_feed(filter, page, new APIResponseHandler() {
				@Override public void handleResponse(APIResponse response) {
					if (response instanceof CalCampFeedResponse) {
						if (page==0) {
							// cache this if it's page 0
							CacheUtil.CacheCalCamp(getFilter(), response.getJson());
						}
						CalCampFeedResponse feed = (CalCampFeedResponse) response;
						listAdapter.add(feed.getItems());
					}
					// The refresh indicator and footer are reset for every reply, including
					// errors, which add no items.
					lsvRefresh.onRefreshComplete();
					mLoadingFooter.setVisibility(View.GONE);
				}
				@Override public AbstractCalorieCountActivity getActivity() {
					return mActivity;
				}
				@Override public Context getContext() {
					return mActivity.getApplicationContext();
				}
			});
		}
	}

	private void setFilter(String filter) {
		// shared preferences we're using for storing view state
		SharedPreferences appSettings = CalorieCountApplication.getInstance()
				.getStatePreferences();
		SharedPreferences.Editor prefEditor = appSettings.edit();

		prefEditor.putString(CALORIECAMPFILTER, filter);
		prefEditor.commit();
	}

	/**
	 * Returns "everyone" when no filter has been stored yet.
	 */
	private String getFilter() {
		return CalorieCountApplication.getInstance().getStatePreferences()
				.getString(CALORIECAMPFILTER, "everyone");
	}


	/**
	 * Holder for the items given to setItems; the constructor does not keep the Context passed to
	 * it.
	 */
	private class ActivityState {
		public CalCampReportItem[] items;
		@SuppressWarnings("unused")
		public ActivityState(Context context) {}
	}

}
