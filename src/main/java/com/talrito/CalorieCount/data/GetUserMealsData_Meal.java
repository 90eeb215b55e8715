/*
 * Carries one meal entry from a user's meal list: text id, name, date added and grade, numeric
 * points and grams, and integer time and calories.
 */
package com.talrito.CalorieCount.data;

public class GetUserMealsData_Meal {
	
	/**
	 * Text fields start as empty strings, not null, so an unset one reads as "" until a setter
	 * changes it.
	 */
	private String mealId = "";
	
	private String mealName = "";
	
	private String mealDateAdded = "";
	
	private String mealGrade = "";
	
	/**
	 * Points and grams are doubles while time and calories below are ints, so fractional values
	 * survive only for these two.
	 */
	private double mealPoints = 0;
	
	private double mealGrams = 0;

	private int mealTime = 0;
	
	private int mealCalories = 0;

	public String getMealGrade() {
		return mealGrade;
	}

	public void setMealGrade(String mealGrade) {
		this.mealGrade = mealGrade;
	}

	public String getMealId() {
		return mealId;
	}

	public void setMealId(String mealId) {
		this.mealId = mealId;
	}

	public double getMealPoints() {
		return mealPoints;
	}

	public void setMealPoints(double mealPoints) {
		this.mealPoints = mealPoints;
	}

	public int getMealTime() {
		return mealTime;
	}

	public void setMealTime(int mealTime) {
		this.mealTime = mealTime;
	}

	public String getMealName() {
		return mealName;
	}

	public void setMealName(String mealName) {
		this.mealName = mealName;
	}
	
	public String getMealDateAdded() {
		return mealDateAdded;
	}

	public void setMealDateAdded(String dateAdded) {
		this.mealDateAdded = dateAdded;
	}
	
	public void setMealGrams(double mealFoodGrams) {
		
		mealGrams = mealFoodGrams;
		
	}
	
	public double getMealGrams() {
	
		return mealGrams;
		
	}

	public void setMealCalories(int mealFoodCalories) {
		mealCalories = mealFoodCalories;
	}

	public int getMealCalories() {
		return mealCalories;
	}
}
