package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.ActivityLogData;
import com.talrito.CalorieCount.data.ActivityLogDayData;
import com.talrito.CalorieCount.data.ActivityLogEntryData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the getAlogData API call is made, this will parse the returned JSON data
 * and provide us with a ActivityLogData object to display to the user.
 */
public class GetAlogDataResponse extends APIResponse {
	@SuppressWarnings("unused")
	private static final String TAG = "GetAlogDataResponse";

	/**
	 * When set, it is returned as-is and json is not parsed.
	 */
	private ActivityLogData activityLogData = null;

	/**
	 * Wraps log data already in hand. getActivityLogData then skips JSON parsing.
	 */
	public GetAlogDataResponse(ActivityLogData activityLogData) {
		super();
		this.activityLogData = activityLogData;
	}

	public GetAlogDataResponse(JSONObject json) {
		this.json = json;
	}

	/**
	 * Get the ActivityLogData object from the server
	 * 
	 * @return A ActivityLogData object with the information the server passed back
	 */
	public ActivityLogData getActivityLogData() {
		ActivityLogData activityLog;
		
		if(activityLogData != null) {
			activityLog = activityLogData;
		} else {
			// Locale.US keeps the yyyy-MM-dd parse independent of the device locale. A new
			// formatter per call is never shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			
			activityLog = new ActivityLogData();
			try {
				activityLog.setDailyCals(json.optInt("daily_cals"));
				// goal_date is required: getString throws when the key is missing. Android's
				// org.json returns a JSON null as the text "null".
				String tempDate = json.getString("goal_date");
				if(tempDate == null) {
					activityLog.setGoalDate(null);
				} else {
					tempDate = tempDate.trim();
					// A blank or "null" goal date means no goal date, rather than a
					// ParseException.
					if(tempDate.equals("") || tempDate.equals("null")) {
						activityLog.setGoalDate(null);
					} else {
						activityLog.setGoalDate(sdf.parse(tempDate));
					}
				}
				activityLog.setLastWeight(json.optDouble("last_weight"));
				activityLog.setDietType(json.optInt("diet_type"));
				activityLog.setGoalWeight(json.optDouble("goal_weight"));
				activityLog.setStartWeight(json.optDouble("start_weight"));
				activityLog.setUnits(json.getString("units"));
				activityLog.setHeight(json.optInt("height"));
				activityLog.setActivityLevel(json.optInt("activity_level"));
				activityLog.setAge(json.optInt("age"));
				activityLog.setGender(json.getString("gender"));
				// start_date has no such guard. A blank or "null" value throws ParseException and
				// ends parsing.
				activityLog.setStartDate(sdf.parse(json.getString("start_date")));
				
				// Now, loop through all the days and activities and build the data
				ArrayList<ActivityLogDayData> days = new ArrayList<ActivityLogDayData>();
				JSONArray jsonDays = json.getJSONArray("days");
				for(int i = 0; i < jsonDays.length(); i++) {
					JSONObject jsonDay = jsonDays.getJSONObject(i);
					ActivityLogDayData day = new ActivityLogDayData();
					
					day.setOtherCals(jsonDay.optInt("other_cals"));
					day.setLogCals(jsonDay.optInt("log_cals"));
					day.setCalories(jsonDay.optInt("calories"));
					day.setTotalRows(jsonDay.optInt("total_rows"));
					day.setOtherMins(jsonDay.optInt("other_mins"));
					day.setLogMins(jsonDay.optInt("log_mins"));
					// One unparsable day date stops the whole loop, and no days are set at all.
					day.setDate(sdf.parse(jsonDay.getString("date")));
					
					// Now, add all the activity entries for the day
					JSONArray jsonEntries = jsonDay.getJSONArray("entries");
					ArrayList<ActivityLogEntryData> entries = new ArrayList<ActivityLogEntryData>();
					for(int j = 0; j < jsonEntries.length(); j++) {
						JSONObject jsonEntry = jsonEntries.getJSONObject(j);
						ActivityLogEntryData entry = new ActivityLogEntryData();
						
						// The minutes key is "min", not "mins".
						entry.setMins(jsonEntry.optInt("min"));
						entry.setCalories(jsonEntry.optInt("calories"));
						entry.setActivityId(jsonEntry.optInt("activity_id"));
						entry.setDescription(jsonEntry.getString("description"));
						entry.setAlogId(jsonEntry.optInt("alog_id"));
						// user_defined is required in every entry.
						entry.setUserDefined(jsonEntry.getBoolean("user_defined"));
						
						entries.add(entry);
					}
					
					// Set the entries for the day
					day.setActivityEntryList(entries);
	
					// Now add this day to the list of days
					days.add(day);
				}
				
				// Now, add the days to the activityLog
				activityLog.setActivityDayList(days);
			} catch (JSONException e) {
			} catch (ParseException e) {
			}
		}
		
		// After a JSON or date error, the partly filled log is returned; later fields keep their
		// defaults.
		return activityLog;
	}

	@Override
	public String apiMethod() {
		return "get_alog_data";
	}

}
