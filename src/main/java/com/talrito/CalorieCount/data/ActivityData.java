/*
 * Plain holder of one catalog activity, filled through its setters; activityGroupId is stored but
 * has no getter, so nothing reads it through this class.
 */
package com.talrito.CalorieCount.data;

/**
 * An activity of the catalog; met is the calories burned per hour and weight unit.
 */
public class ActivityData
{
	private int activityId;
	public int getActivityId() { return this.activityId; }
	public void setActivityId(int activityId) { this.activityId = activityId; }

	private int activityGroupId;
	public void setActivityGroupId(int activityGroupId) { this.activityGroupId = activityGroupId; }

	private String description;
	public String getDescription() { return this.description; }
	public void setDescription(String description) { this.description = description; }

	private String description2;
	public String getDescription2() { return this.description2; }
	public void setDescription2(String description2) { this.description2 = description2; }

	/**
	 * A double here, whereas ObjectData keeps its activity met as an int, so fractional rates
	 * survive only in this class.
	 */
	private double met;
	public double getMet() { return this.met; }
	public void setMet(double met) { this.met = met; }
}
