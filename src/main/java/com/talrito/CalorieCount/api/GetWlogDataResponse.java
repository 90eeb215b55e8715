/*
 * Supplies a WeightLogData either from a ready object passed to the constructor or by parsing a
 * get_wlog_data reply. getWeightLogData returns the supplied object when there is one; otherwise
 * it parses the stored JSON again on each call, filling profile fields and then one
 * WeightLogDayData per entry of days. Dates use the yyyy-MM-dd pattern in the US locale.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.WeightLogData;
import com.talrito.CalorieCount.data.WeightLogDayData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWlogDataResponse extends APIResponse {
	
	@SuppressWarnings("unused")
	private static final String TAG = "GetWlogDataResponse";
	
	/**
	 * Set only by the object constructor; replies built from JSON leave it null and take the
	 * parsing branch.
	 */
	private WeightLogData weightLogData = null;
	
	public GetWlogDataResponse(WeightLogData weightLogData) {
		this.weightLogData = weightLogData;
	}
	
	public GetWlogDataResponse(JSONObject response) {
		this.json = response;
	}
	
	public WeightLogData getWeightLogData() {
		if (weightLogData != null) {
			return weightLogData;
		}
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			WeightLogData wd = new WeightLogData();
			// A JSON or date-parse failure stops parsing and returns wd with only the fields set
			// before it; days is attached only if every day parses.
			try {
				String units = json.getString("units");
				wd.setUnits(units);
	
				// Absent numbers give 0 from optInt and NaN from optDouble, while units, gender
				// and start_date are required.
				int height = json.optInt("height");
				wd.setHeight(height);
	
				String gender = json.getString("gender");
				wd.setGender(gender);
	
				int age = json.optInt("age");
				wd.setAge(age);
	
				int activityLevel = json.optInt("activity_level");
				wd.setActivityLevel(activityLevel);
	
				double startWeight = json.optDouble("start_weight");
				wd.setStartWeight(startWeight);
	
				Date startDate = sdf.parse(json.getString("start_date"));
				wd.setStartDate(startDate);
	
				double goalWeight = json.optDouble("goal_weight");
				wd.setGoalWeight(goalWeight);
				
				// goal_date can be empty or the string "null"
				String tempDate = json.getString("goal_date");
				if(tempDate == null){
					wd.setGoalDate(null);
				}else{
					tempDate = tempDate.trim();
					// A blank value or the text null leaves the goal date unset; anything else
					// must parse.
					if(tempDate.equals("") || tempDate.equals("null")){
						wd.setGoalDate(null);
					}else {
						wd.setGoalDate(sdf.parse(tempDate));
					}
				}
				
				double lastWeight = json.optDouble("last_weight");
				wd.setLastWeight(lastWeight);
	
				int dietType = json.optInt("diet_type");
				wd.setDietType(dietType);
	
				int dailyCals = json.optInt("daily_cals");
				wd.setDailyCals(dailyCals);
	
				ArrayList<WeightLogDayData> wldd_al = new ArrayList<WeightLogDayData>();
				JSONArray days = json.getJSONArray("days");
				for (int i=0;i<days.length();i++) {
					JSONObject jo = days.getJSONObject(i);
					WeightLogDayData wldd = new WeightLogDayData();
					
					wldd.setDate(sdf.parse(jo.getString("date")));
					// Each day needs a date and weight; trend defaults to 0 and comments to empty.
					wldd.setWeight(jo.getDouble("weight"));
					wldd.setTrend(jo.optDouble("trend",0));
					wldd.setComments(jo.optString("comments",""));
					
					wldd_al.add(wldd);
				}
				wd.setDays(wldd_al);
			} catch (JSONException e) {
			} catch (ParseException e) {}
			return wd;
		}
	}
	
	@Override
	public String apiMethod() {
		return "get_wlog_data";
	}

}
