/*
 * Holds one logged activity: a log id, an activity id, a user-defined flag, a description, minutes
 * and calories. Until set, each numeric field reads -1 and the description reads null, so -1
 * stands apart from a real zero.
 */
package com.talrito.CalorieCount.data;

public class ActivityLogEntryData
{
	private int alogId;
	private boolean userDefined;
	private int activityId;
	private String description;
	private int mins;
	private int calories;
	
	public ActivityLogEntryData()
	{
		super();
		this.alogId = -1;
		this.userDefined = false;
		this.activityId = -1;
		// The description starts null, not empty, so a caller must check it before calling string
		// methods on it.
		this.description = null;
		this.mins = -1;
		this.calories = -1;
	}
	
	public int getAlogId()
	{
		return alogId;
	}
	
	public void setAlogId(int alogId)
	{
		this.alogId = alogId;
	}
	
	public boolean isUserDefined()
	{
		return userDefined;
	}
	
	public void setUserDefined(boolean userDefined)
	{
		this.userDefined = userDefined;
	}
	
	public int getActivityId()
	{
		return activityId;
	}
	
	public void setActivityId(int activityId)
	{
		this.activityId = activityId;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public int getMins()
	{
		return mins;
	}
	
	public void setMins(int mins)
	{
		this.mins = mins;
	}
	
	public int getCalories()
	{
		return calories;
	}
	
	public void setCalories(int calories)
	{
		this.calories = calories;
	}
}
