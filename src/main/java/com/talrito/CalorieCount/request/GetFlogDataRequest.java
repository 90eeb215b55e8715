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
import com.talrito.CalorieCount.api.GetFlogDataResponse;
import com.talrito.CalorieCount.data.FoodLogData;
import com.talrito.CalorieCount.data.FoodLogDayData;
import com.talrito.CalorieCount.data.FoodLogEntryData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Retrieves the daily food log for a user.
 * 
 * @apiname get_flog_data
 */
public class GetFlogDataRequest {
	// the number of days tolerated in the cache before a cache miss occurs
	private static final int cacheTolerance = 2;
	// the number of days added to the request
	private static final int requestPadding = 7;
	
	private static final String TAG = "GetFlogDataRequest";
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	/**
	 * The cache and logData are static and shared by every instance.
	 */
	private static final CacheByDate<FoodLogDayData> cache = new CacheByDate<FoodLogDayData>(cacheTolerance, FoodLogDayData.class);

	private static FoodLogData logData = null;
	
	private APIMethodInvocation invocation;

    private Date startDate = null, endDate = null;
    
	private APIResponseHandler responseHandler = null;
	
	public void setTZ(boolean enable)
	{
		invocation.put("tz", String.valueOf(enable));
	}
	
	public GetFlogDataRequest(APIResponseHandler handler) {
		responseHandler = handler;
		
		// requestDataForCache replaces this handler with one that carries the padded date range.
		CacheHandler cacheHandler = new CacheHandler(handler);
		
        invocation = new APIMethodInvocation("get_flog_data", APIMethodType.get, cacheHandler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	/**
	 * Retrieves data from the cache.  This signature reminds the caller
	 * that unpredictable results can occur as in a cache miss data will not be returned
	 *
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
			// offline, requestDataForCache has already answered from the stored days
			if (!online)
				return true;
		}
		
		if (cache.containsDateRange(startDate, endDate))
		{
			FoodLogData newLogItem = new FoodLogData();
			newLogItem.copyValues(logData);
			newLogItem.setFoodDayList(cache.getValues(startDate, endDate));
			responseHandler.handleResponse(new GetFlogDataResponse(newLogItem));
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
                // The data is filled into a local object first, so logData is only replaced once
                // loading returns. The padded range is then marked cached and answered from stored
                // days.
                FoodLogData tempLogData = new FoodLogData();
                CalorieCountApplication.getDatabaseHelper().getUserData(tempLogData);
                logData = tempLogData;

                cache.mark(_earliestDate, _latestDate);
                send(true);
		}
       }
	
	public static void addEntryToCache(Date date, FoodLogEntryData newItem) {
		// Only a day already in the cache is updated, in place and without a database write.
		// Otherwise newItem is dropped.
		FoodLogDayData logDay = GetFlogDataRequest.getDayDataFromCache(date);
		if (logDay != null) {
			ArrayList<FoodLogEntryData> entryList = logDay.getFoodEntryList();
			if (entryList != null) {
				entryList.add(newItem);
			} else {
				ArrayList<FoodLogEntryData> newList = new ArrayList<FoodLogEntryData>();
				newList.add(newItem);
				logDay.setFoodEntryList(newList);
			}
		}
		
	}
	
	public static void clearDateFromCache(Date date) {
		cache.removeDate(date);
	}
	public static void addDateToCache(Date date, FoodLogDayData logDay) {
		cache.put(date, logDay);
	}
	
	public static FoodLogDayData getDayDataFromCache(Date date) {
		FoodLogDayData logDay = null;
		// Returns null when no value is stored for that day.
		ArrayList<FoodLogDayData> logDayList = cache.getValues(date, date);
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
            // Error and unrelated responses pass straight through; only GetFlogDataResponse fills
            // the cache.
            if (response instanceof ErrorResponse) {
                responseHandler.handleResponse(response);
            } else if (response instanceof GetFlogDataResponse) {
                FoodLogData foodLogData = ((GetFlogDataResponse) response).getFoodLogData();
				GetFlogDataRequest.logData = foodLogData;
            	
				// Convert the days array into a map of dates -> days
				ArrayList<FoodLogDayData> daysArray = foodLogData.getFoodDayList();
				for (FoodLogDayData day : daysArray)
				{
					// Each day is stored under its own date. The padded range is then marked so
					// that days the server left out still count as cached.
					cache.put(day.getDate(), day);
				}
				
				// Cache the fact that these days are now is the cache even if no
				// data was included for them.
				cache.mark(earliestDate, latestDate);
				
				// Answers from the cache without another fetch, and reaches the outer instance's
				// handler.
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
	
	public static void clearCache()
	{
		cache.clearCache();
	}
	
}
