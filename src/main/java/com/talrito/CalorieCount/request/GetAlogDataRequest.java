package com.talrito.CalorieCount.request;

import android.content.Context;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetAlogDataResponse;
import com.talrito.CalorieCount.data.ActivityLogData;
import com.talrito.CalorieCount.data.ActivityLogDayData;
import com.talrito.CalorieCount.data.ActivityLogEntryData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Retrieves the daily exercise log for a user.
 * 
 * @apiname get_alog_data
 */
public class GetAlogDataRequest {
	// the number of days tolerated in the cache before a cache miss occurs
	private static final int cacheTolerance = 2;
	// the number of days added to the request
	private static final int requestPadding = 7;
	
	private static final String TAG = "GetAlogDataRequest";
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	/**
	 * The cache and logData are static, so every instance shares them.
	 */
	private static final CacheByDate<ActivityLogDayData> cache = new CacheByDate<ActivityLogDayData>(cacheTolerance, ActivityLogDayData.class);

	private static ActivityLogData logData = null;

	private APIMethodInvocation invocation;

    private Date startDate = null, endDate = null;

	private APIResponseHandler responseHandler = null;
	
	public void setTZ(boolean enable)
	{
		invocation.put("tz", String.valueOf(enable));
	}

	public GetAlogDataRequest(APIResponseHandler handler) {
		responseHandler = handler;
		
		// requestDataForCache replaces this handler with one that carries the padded date range.
		CacheHandler cacheHandler = new CacheHandler(handler);
		
        invocation = new APIMethodInvocation("get_alog_data", APIMethodType.get, cacheHandler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	/**
	 * Retrieves data from the cache.  This signature reminds the caller
	 * that unpredictable results can occur as in a cache miss data will not be returned
	 * so we can only return false in this case.
	 * @return True if the cache was able to intercept and return the request.
	 */
	public Boolean send(Boolean fromCache/*pass in true if data is from cache and false if not */) {
		// Both dates must be set; otherwise nothing is fetched and false is returned.
		if (startDate == null)
			return false;
		if (endDate == null)
			return false;
		
		// With fromCache false, a fetch always starts before the cache check. So the handler can
		// be called both here and again when the fetch completes.
		if (!fromCache) {
			boolean online = CalorieCountApplication.hasNetworkConnection();
			requestDataForCache(); // does not attempt to process this from the cache
			if (!online)
				return cache.containsDateRange(startDate, endDate);
		}
		
		if (cache.containsDateRange(startDate, endDate))
		{
			ActivityLogData newLogItem = new ActivityLogData();
			newLogItem.copyValues(logData);
			newLogItem.setActivityDayList(cache.getValues(startDate, endDate));
			responseHandler.handleResponse(new GetAlogDataResponse(newLogItem));
			return true;
		}
		else
			return false;
	}

	/**
	 * This does not attempt to deliver a cache response base on the assumption
	 * that the cache has already been missed the last time send was called.
	 * Pads the requested range by a week on each side so the next request
	 * for data is not triggered for a while.
	 */
	public void requestDataForCache() {
		CacheHandler cacheHandler = new CacheHandler(responseHandler);
		
		// With requestPadding 7, a request for the 10th–12th fetches the 3rd–19th.
		Date _earliestDate = CacheByDate.addDays(startDate, -requestPadding);
		Date _latestDate = CacheByDate.addDays(endDate, requestPadding);
		
		cacheHandler.setEarliestDate(_earliestDate);
		cacheHandler.setLatestDate(_latestDate);

		if (CalorieCountApplication.hasNetworkConnection()) {
            invocation.put("date_start", sdf.format(_earliestDate));
            invocation.put("date_end", sdf.format(_latestDate));
            invocation.setResponseHandler(cacheHandler);

            API.queueAuthorizedCallWithoutDuplication(invocation);
        } else {
				// Offline, log data comes from the local database, and the padded range is marked
				// cached. send(true) then answers with whatever days are already stored.
				logData = new ActivityLogData();
				CalorieCountApplication.getDatabaseHelper().getUserData(logData);
				
				cache.mark(_earliestDate, _latestDate);
				send(true);
        }
    }
	
	public static void addEntryToCache(Date date, ActivityLogEntryData newItem) {
		// Only a day already in the cache is updated, in place and without a database write.
		// Otherwise newItem is dropped.
		ActivityLogDayData logDay = GetAlogDataRequest.getDayDataFromCache(date);
		if (logDay != null) {
			ArrayList<ActivityLogEntryData> entryList = logDay.getActivityEntryList();
			if (entryList != null) {
				entryList.add(newItem);
			} else {
				ArrayList<ActivityLogEntryData> newList = new ArrayList<ActivityLogEntryData>();
				newList.add(newItem);
				logDay.setActivityEntryList(newList);
			}
		}
		
	}
	
	public static void clearDateFromCache(Date date) {
		cache.removeDate(date);
	}
	
	public static void clearCache() {
		cache.clearCache();
	}
	public static void addDateToCache(Date date, ActivityLogDayData logDay) {
		cache.put(date, logDay);
	}
	
	public static ActivityLogDayData getDayDataFromCache(Date date) {
		ActivityLogDayData logDay = null;
		// Returns null when no value is stored for that day.
		ArrayList<ActivityLogDayData> logDayList = cache.getValues(date, date);
		if (logDayList != null)
			if (logDayList.size() != 0)
				logDay = logDayList.get(0);
		return logDay;
	}
	
	public void setDateStart(Date dateStart) {
        this.startDate = dateStart;
    }
	
	public void setDateEnd(Date dateEnd) {
        this.endDate = dateEnd;
    }
	
	public void setShowAll(boolean showAll){
		invocation.put("show_all", String.valueOf(showAll));
	}
	
	/**
	 * Wrapper class for caching intermediate response. 
	 */
	private class CacheHandler implements APIResponseHandler {
		
		private APIResponseHandler responseHandler = null;
		private Date earliestDate = null;
		private Date latestDate = null;
		
		public CacheHandler(APIResponseHandler responseHandler) {
			this.responseHandler = responseHandler;
		}

		@Override
		public void handleResponse(APIResponse response) {
            // Error and unrelated responses pass straight through; only GetAlogDataResponse fills
            // the cache.
            if (response instanceof ErrorResponse) {
                responseHandler.handleResponse(response);
            } else if (response instanceof GetAlogDataResponse) {
                ActivityLogData activityLogData = ((GetAlogDataResponse) response).getActivityLogData();
					GetAlogDataRequest.logData = activityLogData;

					// Convert the days array into a map of dates -> days
					ArrayList<ActivityLogDayData> daysArray = activityLogData.getActivityDayList();
					for (ActivityLogDayData day : daysArray)
					{
						// Each day is stored under its own date. The whole padded range is then
						// marked, so days the server left out still count as cached.
						cache.put(day.getDate(), day);
					}
					
					// Cache the fact that these days are now is the cache even if no
					// data was included for them.
					cache.mark(earliestDate, latestDate);

					// Answers from the cache without starting another fetch, and reaches the outer
					// instance's handler.
					send(true);
            } else {
                responseHandler.handleResponse(response);
            }
        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return responseHandler.getActivity();
        }

        @Override
        public Context getContext() {
            // Needs the wrapped handler to return an activity.
            return responseHandler.getActivity().getApplicationContext();
        }
		
		public void setEarliestDate(Date date)
		{
			this.earliestDate = date;
		}
		
		public void setLatestDate(Date date)
		{
			this.latestDate = date;
		}
	}
	
}
