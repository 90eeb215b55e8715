/*
 * Turns a camp_user JSON reply into a CalCampWeek. The constructor parses once and keeps the
 * result, which getData returns. parse needs a "reports" array and hands it to
 * CalCampFeedResponse.parse for the days. It borrows CalCampReportResponse.parseGoals for goals
 * and fills achievements and other weeks with the local helpers, which return empty arrays when
 * their keys are absent.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.CalCampGoal;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.data.CalCampWeek;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Get a Camp User Profile. Response to call: camp_user
 */
public class CalCampProfileResponse extends  APIResponse {
	
	/**
	 * Set once in the constructor; it is null when parse failed.
	 */
	private CalCampWeek item;
	
	@Override
	public String apiMethod() {
		return "camp_user";
	}

	public CalCampProfileResponse(JSONObject data) {
		super();
		this.json = data;
		this.item=parse(data);
	}
	
	public CalCampWeek getData() {
		return this.item;
	}
	
	/**
	 * Returns null when "reports" is missing or not an array, because getJSONArray throws before
	 * the item is created and the exception is swallowed.
	 */
	public static CalCampWeek parse(JSONObject data){
			CalCampWeek item=null;
			try {
			JSONArray reports=data.getJSONArray("reports");
	        item=new CalCampWeek();
			item.memberName=data.optString("username", "");
			item.avatarUrl=data.optString("img", "");
			item.followerCount=data.optInt("supporters_count", 0);
			item.achievementCount=data.optInt("achievements_count", 0);
			item.availablePointCount=data.optInt("earndit_available_points", 0);
			item.weekNumber=data.optInt("week_level", 1);
			item.achievements=parseAchievements(data);
			CalCampReportItem[] items=CalCampFeedResponse.parse(reports);
			item.days=items;
			CalCampGoal[] goals=CalCampReportResponse.parseGoals(data);
			item.goals=goals;
			item.otherWeeks=parseOtherWeeks(data);
			
			}catch (JSONException e) {
		}
		return item;
		
		
	}

	/**
	 * A non-integer entry leaves its slot at 0, since the failed getInt is ignored.
	 */
	public static int[] parseAchievements(JSONObject data){
		int[] achievements;
		JSONArray array=data.optJSONArray("achievements");
		if(array!=null&&array.length()>0){
		achievements=new int[array.length()];
		for(int i=0;i<array.length();i++){
			try {
				achievements[i]=array.getInt(i);
		} catch (Exception e) {
		}
			}
		}else{
			achievements = new int[0];
		}
		return achievements;
		
	}

	/**
	 * Each week keeps only its id and a "start to end" description, which is " to " when both
	 * dates are missing. A non-object element leaves a null slot.
	 */
	public static CalCampWeek[] parseOtherWeeks(JSONObject data){
		CalCampWeek[] result;
		JSONArray weeks=data.optJSONArray("weeks");
		if(weeks!=null&&weeks.length()>0){
			result=new CalCampWeek[weeks.length()];
				for(int i=0;i<weeks.length();i++){
				CalCampWeek week=new CalCampWeek();
				JSONObject o=null;
				try {
				o=weeks.getJSONObject(i);
				} catch (JSONException e) {
				}
				if(o!=null) {
			    week.id=o.optString("id", "");
			    week.description = o.optString("date_start", "") + " to " + o.optString("date_end", "");
				result[i]=week;
				}
				}
			}else {
				result=new CalCampWeek[0];
			}
			return result;
	}
}
