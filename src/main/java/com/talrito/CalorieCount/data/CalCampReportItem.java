/*
 * Extends the post base into one day's report entry, adding calorie counts, social counts, images,
 * goals, activities, comments and foods, along with two derived checks.
 */
package com.talrito.CalorieCount.data;

import org.json.JSONObject;

public class CalCampReportItem extends CalCampPostBase {
	private static final long serialVersionUID = -3483134582848512389L;
	
	public String Id;
	public boolean isAboutArticle;
	public JSONObject articleContent;
	public JSONObject articleDefaults;
	public int calorieCount;
	public int netCalorieCount;
	public int day;
	public int likeCount;
	public int commentCount;
	public int goalCount;
	public int pointCount;
	public String[] badgeUrls;
	public int[] achievements;
	public String grade;
	public String[] feedimages;
	public String[] feedlargeimages;
	public CalCampGoal[] goals;
	public CalCampActivityItem[] activities;
	public CalCampPostBase[] comments;
	public CalCampFoodItem[] foods;
	public int followerCount;
	public Boolean alreadyLiked = false;
	
	/**
	 * Returns true only when netCalorieCount lies in -1000 to 1000 inclusive; for example 1000
	 * gives true, while 1001 or -1001 gives false.
	 */
	public Boolean shouldDisplayNet()
	{
		if(this.netCalorieCount < -1000 || this.netCalorieCount > 1000)
		{
			return false;
		}
		else
		{
		    return true;
		}
	}
	
	/**
	 * A day counts as completed when Id is non-null and not blank after trimming; an Id of "  "
	 * gives false.
	 */
	public Boolean isDayCompleted()
	{
		if (this.Id != null && !this.Id.trim().isEmpty()) {
			return true;
		}else{
			return false;
		} 
	}
}
