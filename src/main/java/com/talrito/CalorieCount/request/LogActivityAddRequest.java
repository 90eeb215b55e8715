/*
 * Logs an activity for a day through the log_activity_add call and updates that day in the cached
 * activity log, so the change shows before the server replies. Offline, it builds the entry
 * itself, estimating calories from the activity's MET value and the last logged weight, then
 * recomputes the day totals and replaces the cached day. Online, it appends a provisional entry to
 * the cache. Both paths queue the call, and only the online path counts the entry toward the
 * ratings prompt.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.RatingsNag;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.data.ActivityLogDayData;
import com.talrito.CalorieCount.data.ActivityLogEntryData;
import com.talrito.CalorieCount.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogActivityAddRequest {
	private APIMethodInvocation invocation;
	private Date date = null;
	/**
	 * A value of -1 marks minutes, activity id and calories as not set.
	 */
	private int minutes = -1;
	private int activityId = -1;
	private int calories = -1;
	private String description = "";
	private ActivityData activityData;
	
	public LogActivityAddRequest(Date date, int minutes, APIResponseHandler responseHandler) {
		invocation = new APIMethodInvocation("log_activity_add", APIMethodType.post, responseHandler);
		invocation.put("userid", APIMethodInvocation.getCachedUserid());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		invocation.put("date", sdf.format(date));
		invocation.put("min", String.valueOf(minutes));
		this.date = date;
		this.minutes = minutes;
	}
	
	public void setActivityData(ActivityData value) {
		activityData = value;
	}

	/**
	 * Truncates toward zero, so 99.9 becomes 99, and only stores the value; the int overload also
	 * adds it to the call.
	 */
	public void setCalories(double value) {
		this.calories = (int)value;
	}
	
	public void send() {
		if(!CalorieCountApplication.hasNetworkConnection()) {
			// Starts from the cached day, or from an empty day if none is cached.
			ActivityLogDayData tempDayData = GetAlogDataRequest.getDayDataFromCache(date);
			
			if(tempDayData == null) {
				tempDayData = new ActivityLogDayData();
			}
			
			ActivityLogEntryData tempLogEntry = new ActivityLogEntryData();
			
			
			System.out.println("activity add - activity id [" + activityId + "]");
			if(activityId != -1) {
				tempLogEntry.setActivityId(activityId);
				DatabaseHelper dbHelper = CalorieCountApplication.getDatabaseHelper();
				ActivityData activityData = dbHelper.getActivity(activityId);
				String units = dbHelper.getUnits();
				// Calories are hours × MET × weight in kg: 30 minutes at MET 8 for 70 kg gives 0.5
				// × 8 × 70 = 280.
				double cals = (double)minutes / (double)60;
				cals = cals * activityData.getMet();
				
				if(units == null) {
					cals = cals * dbHelper.getLastLoggedWeight();
				}
				else if(units.equalsIgnoreCase("si")) {
					cals = cals * dbHelper.getLastLoggedWeight();
				}
				else {
					cals = cals * (dbHelper.getLastLoggedWeight() * 0.4535923700);
				}
				
				tempLogEntry.setCalories((int)Math.round(cals));
				tempLogEntry.setDescription(activityData.getDescription());
			}
			else {
				// Without an activity id, the caller's calories and description are used as given.
				tempLogEntry.setCalories(calories);
				tempLogEntry.setDescription(description);
			}
			
			if(this.minutes != -1) {
				tempLogEntry.setMins(minutes);
			}
			else {
				// Minutes of -1 come only from the caller and mark the entry as user-defined.
				tempLogEntry.setUserDefined(true);
			}
			
			if(tempDayData.getActivityEntryList() == null) {
				tempDayData.setActivityEntryList(new ArrayList<ActivityLogEntryData>());
			}
		
			tempDayData.getActivityEntryList().add(tempLogEntry);
			
			// The day total is summed over every entry, including the new one, and all of it is
			// counted as logged calories.
			int cals = 0;
			for(ActivityLogEntryData data : tempDayData.getActivityEntryList()) {
				cals += data.getCalories();
			}
			
			tempDayData.setCalories(cals);
			tempDayData.setLogCals(cals);
			tempDayData.setOtherCals(0);
			System.out.println("setting log calories [" + cals + "]");
			
			// Clearing before adding replaces the cached day rather than merging with it.
			GetAlogDataRequest.clearDateFromCache(date);
			GetAlogDataRequest.addDateToCache(date, tempDayData);
			
			// The call is queued even while offline.
			API.queueAuthorizedCall(invocation); 
		}
		else {
			if(date != null) {
				ActivityLogEntryData newItem = new ActivityLogEntryData();
				newItem.setActivityId(activityId);
				newItem.setMins(minutes);
				newItem.setCalories(calories);
				
				// Without activity data, the provisional entry shows placeholder text until the
				// log is reloaded.
				if(this.activityData == null) {
					newItem.setDescription("re-loading activity log ...");
				}
				else {
					newItem.setDescription(this.activityData.getDescription());
				}
				
				GetAlogDataRequest.addEntryToCache(date, newItem);
			}
			
			API.queueAuthorizedCall(invocation);

			// increment logged activity count
			RatingsNag nag = new RatingsNag();
			nag.incrementLoggedCount();
		}
	}
	
	/**
	 * Each setter keeps the local field and the call parameter in step.
	 */
	public void setActivityId(int activityId) {
		this.activityId = activityId;
		invocation.put("activity_id", String.valueOf(activityId));
	}
	
	public void setCalories(int calories) {
		this.calories = calories;
		invocation.put("calories", String.valueOf(calories));
	}
	
	public void setDescription(String description) {
		this.description = description;
		invocation.put("description",  String.valueOf(description));
	}
}
