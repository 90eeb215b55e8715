/*
 * Holds the profile values that every log type shares: units, body data, start and goal points,
 * last weight, diet type and daily calorie target, each behind a plain getter and setter pair.
 * Subclasses add their days. copyValues moves the whole profile from one log object to another, so
 * a new log can start from values already received.
 */
package com.talrito.CalorieCount.data;

import java.util.Date;

/**
 * The user's profile values that every log reply carries next to its days.
 */
public abstract class AbstractLogData
{
	private String units;
	public String getUnits() { return this.units; }
	public void setUnits(String units) { this.units = units; }

	private int height;
	public int getHeight() { return this.height; }
	public void setHeight(int height) { this.height = height; }

	private String gender;
	public String getGender() { return this.gender; }
	public void setGender(String gender) { this.gender = gender; }

	private int age;
	public int getAge() { return this.age; }
	public void setAge(int age) { this.age = age; }

	private int activityLevel;
	public int getActivityLevel() { return this.activityLevel; }
	public void setActivityLevel(int activityLevel) { this.activityLevel = activityLevel; }

	private double startWeight;
	public double getStartWeight() { return this.startWeight; }
	public void setStartWeight(double startWeight) { this.startWeight = startWeight; }

	private Date startDate;
	public Date getStartDate() { return this.startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }

	private double goalWeight;
	public double getGoalWeight() { return this.goalWeight; }
	public void setGoalWeight(double goalWeight) { this.goalWeight = goalWeight; }

	private Date goalDate;
	public Date getGoalDate() { return this.goalDate; }
	public void setGoalDate(Date goalDate) { this.goalDate = goalDate; }

	private double lastWeight;
	public double getLastWeight() { return this.lastWeight; }
	public void setLastWeight(double lastWeight) { this.lastWeight = lastWeight; }

	private int dietType;
	public int getDietType() { return this.dietType; }
	public void setDietType(int dietType) { this.dietType = dietType; }

	/**
	 * Whole calories only, so a fractional target must be rounded by the caller before
	 * setDailyCals.
	 */
	private int dailyCals;
	public int getDailyCals() { return this.dailyCals; }
	public void setDailyCals(int dailyCals) { this.dailyCals = dailyCals; }

	/**
	 * Takes over the profile values of another log, e.g. the last one the server sent.
	 */
	public void copyValues(AbstractLogData other)
	{
		// Covers all twelve profile fields, so a field added to this class stays unset on copies
		// unless it is also added here. The two Date fields copy the reference, so both logs share
		// the same Date objects and a setTime on one changes the other.
		this.units = other.units;
		this.height = other.height;
		this.gender = other.gender;
		this.age = other.age;
		this.activityLevel = other.activityLevel;
		this.startWeight = other.startWeight;
		this.startDate = other.startDate;
		this.goalWeight = other.goalWeight;
		this.goalDate = other.goalDate;
		this.lastWeight = other.lastWeight;
		this.dietType = other.dietType;
		this.dailyCals = other.dailyCals;
	}
}
