/*
 * Holds one day of an activity log: its date, a row count, several calorie and minute totals, and
 * the day's entry list. A new instance is dated at construction time, has zero rows and an empty
 * entry list, and keeps -1 in each calorie and minute total until a setter fills it.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;
import java.util.Date;

public class ActivityLogDayData
{
	private Date date;
	/**
	 * totalRows is set on its own; nothing here keeps it equal to the size of activityEntryList.
	 */
	private int totalRows;
	private int calories;
	private int logCals;
	private int logMins;
	private int otherCals;
	private int otherMins;
	private ArrayList<ActivityLogEntryData> activityEntryList;
	
	public ActivityLogDayData()
	{
		this.date = null;
		this.totalRows = -1;
		this.calories = -1;
		this.logCals = -1;
		this.logMins = -1;
		this.otherCals = -1;
		this.otherMins = -1;
		this.activityEntryList = null;
		
		// These three assignments override the placeholders just above, so after construction only
		// the five calorie and minute fields still hold -1.
		this.activityEntryList = new ArrayList<ActivityLogEntryData>();
		this.totalRows = 0;
		this.date = new Date();
	}
	
	public Date getDate()
	{
		return date;
	}
	
	public void setDate(Date date)
	{
		this.date = date;
	}
	
	public int getTotalRows()
	{
		return totalRows;
	}
	
	public void setTotalRows(int totalRows)
	{
		this.totalRows = totalRows;
	}
	
	public int getCalories()
	{
		return calories;
	}
	
	public void setCalories(int calories)
	{
		this.calories = calories;
	}
	
	public int getLogMins()
	{
		return logMins;
	}
	
	public void setLogMins(int logMins)
	{
		this.logMins = logMins;
	}
	
	public int getLogCals()
	{
		return logCals;
	}
	
	public void setLogCals(int logCals)
	{
		this.logCals = logCals;
	}
	
	public int getOtherMins()
	{
		return otherMins;
	}
	
	public void setOtherMins(int otherMins)
	{
		this.otherMins = otherMins;
	}
	
	public int getOtherCals()
	{
		return otherCals;
	}
	
	public void setOtherCals(int otherCals)
	{
		this.otherCals = otherCals;
	}
	
	public ArrayList<ActivityLogEntryData> getActivityEntryList()
	{
		return activityEntryList;
	}
	
	public void setActivityEntryList(ArrayList<ActivityLogEntryData> activityEntryList)
	{
		this.activityEntryList = activityEntryList;
	}
}
