/*
 * Serves a date range of weight-log days from a static date cache that every instance shares. The
 * cache is filled from the get_wlog_data call or, offline, from the local database. A caller sets
 * both dates, then calls send. send(false) first refreshes the cache for the range widened by a
 * week on each side. The handler stores the returned days, marks the widened range and calls
 * send(true), which answers only once the cache holds the whole range. Each reply copies the last
 * stored log summary and attaches the cached days for the requested range.
 */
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
import com.talrito.CalorieCount.api.GetWlogDataResponse;
import com.talrito.CalorieCount.data.WeightLogData;
import com.talrito.CalorieCount.data.WeightLogDayData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GetWlogDataRequest {
	private final static int cacheTolerance = 2;
	/**
	 * Days added before the start and after the end on each refresh, so a request for the 10th to
	 * the 12th fetches the 3rd to the 19th.
	 */
	private final static int requestPadding = 7;
	
	private final static String TAG = "GetWlogDataRequest";
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final static CacheByDate<WeightLogDayData> cache = new CacheByDate<WeightLogDayData>(cacheTolerance, WeightLogDayData.class);
	/**
	 * Last log summary received, shared by every instance; send copies its values into each reply.
	 */
	private static WeightLogData logData = null;
	private APIMethodInvocation invocation;
	private Date startDate = null, endDate = null;
	private APIResponseHandler responseHandler = null;
	
	public GetWlogDataRequest(APIResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		
		CacheHandler cacheHandler = new CacheHandler(responseHandler);
		invocation = new APIMethodInvocation("get_wlog_data", APIMethodType.get, cacheHandler);		
		invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	public void send(Boolean useCache) {
		// Without both dates there is no range to serve, so no reply is sent.
		if((startDate == null) || (endDate == null)) return;
		if(!useCache) {
			boolean online = CalorieCountApplication.hasNetworkConnection();
			requestDataForCache();
			// Offline, requestDataForCache has already answered through send(true).
			if(!online) return;
		}
		// If any day of the range is missing, nothing is answered now; an online refresh calls
		// send(true) again once its days are cached.
		if(!cache.containsDateRange(startDate, endDate)) return;
		
		// Each reply gets its own copy rather than the shared logData object.
		WeightLogData newLogData = new WeightLogData();
		newLogData.copyValues(logData);
		newLogData.setDays(cache.getValues(startDate, endDate));
		
		responseHandler.handleResponse(new GetWlogDataResponse(newLogData));
	}
	
	// Cache handling inner class
	private class CacheHandler implements APIResponseHandler {
		private APIResponseHandler responseHandler = null;
		private Date earliestDate = null;
		private Date latestDate = null;
		
		public CacheHandler(APIResponseHandler responseHandler) {
			this.responseHandler = responseHandler;
		}
		
		@Override
		public void handleResponse(APIResponse response) {
			if(response instanceof ErrorResponse) {
				responseHandler.handleResponse(response);
			}
			else if(response instanceof GetWlogDataResponse) {
				GetWlogDataResponse tResponse = (GetWlogDataResponse)response;
				WeightLogData weightLogData = tResponse.getWeightLogData();
				logData = weightLogData;
				ArrayList<WeightLogDayData> daysArray = weightLogData.getDays();
				
				for(WeightLogDayData day : daysArray) {
					cache.put(day.getDate(), day);
				}
				
				// Marks the padded range that requestDataForCache stored in this handler through
				// the setters.
				cache.mark(earliestDate, latestDate);
				send(true);
			}
			else {
				responseHandler.handleResponse(response);
			}
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return responseHandler.getActivity();
		}

		@Override
		public Context getContext() {
			return responseHandler.getActivity().getApplicationContext();
		}
		
		public void setEarliestDate(Date earliestDate) {
			this.earliestDate = earliestDate;
		}
		
		public void setLatestDate(Date latestDate) {
			this.latestDate = latestDate;
		}
	}
	
	public void requestDataForCache() {
		// Each refresh builds its own handler carrying the padded range and installs it on the
		// invocation in place of the one set in the constructor.
		CacheHandler handler = new CacheHandler(responseHandler);
		Date earliestDate = CacheByDate.addDays(startDate, -requestPadding);
		Date latestDate = CacheByDate.addDays(endDate, requestPadding);
		handler.setEarliestDate(earliestDate);
		handler.setLatestDate(latestDate);

		if(CalorieCountApplication.hasNetworkConnection()) {
			invocation.put("date_start", sdf.format(earliestDate));
			invocation.put("date_end", sdf.format(latestDate));
			invocation.setResponseHandler(handler);
			API.queueAuthorizedCallWithoutDuplication(invocation);
		}
		else {
			// Offline, the summary comes from the local database, the padded range is marked, and
			// send(true) answers from whatever days the cache already holds.
			WeightLogData tempLogData = new WeightLogData();
			CalorieCountApplication.getDatabaseHelper().getUserData(tempLogData);
			logData = tempLogData;
			cache.mark(earliestDate, latestDate);
			this.send(true);
		}
	}
	
	public static void clearDateFromCache(Date date) {
		cache.removeDate(date);
	}
	
	public static void clearCache() {
		cache.clearCache();
	}
	
	/**
	 * These static helpers let other requests change the shared cache after local edits.
	 */
	public static void addDateToCache(Date date, WeightLogDayData data) {
		cache.put(date, data);
	}
	
	public void setDateStart(Date startDate) {
		this.startDate = startDate;
	}
	
	public void setDateEnd(Date endDate) {
		this.endDate = endDate;
	}
	
	public void setDataPoints(int dataPoints) {
		invocation.put("data_points", String.valueOf(dataPoints));
	}
}
