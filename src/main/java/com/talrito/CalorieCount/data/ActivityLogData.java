/*
 * Holds an activity log as a list of per-day records on top of AbstractLogData; the list starts
 * empty and the setter replaces it whole rather than merging.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;

public class ActivityLogData extends AbstractLogData
{
	private ArrayList<ActivityLogDayData> activityDayList;
	
	public ActivityLogData()
	{
		super();
		this.activityDayList = new ArrayList<ActivityLogDayData>();
	}
	
	public ArrayList<ActivityLogDayData> getActivityDayList()
	{
		return activityDayList;
	}
	
	public void setActivityDayList(ArrayList<ActivityLogDayData> activityDayList)
	{
		this.activityDayList = activityDayList;
	}
}
