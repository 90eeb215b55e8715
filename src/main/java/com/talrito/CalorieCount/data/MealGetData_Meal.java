/*
 * Holds the summary of one fetched meal: id, name, grade and owning user id as text, points and
 * grams as doubles, and time as an int.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class MealGetData_Meal implements Serializable {

	private static final long serialVersionUID = 135213226896625182L;
	
	/**
	 * Text fields start null, so callers must check them before use.
	 */
	private String mealId = null;
	
	private String mealName = null;
	
	private String mealGrade = null;
	
	private String mealUserId = null;
	
	/**
	 * Numeric fields start at zero, so an unset value and a real zero read the same.
	 */
	private double mealPoints = 0.0;
	
	private double mealGrams = 0.0;

    private int mealTime = 0;
	
	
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
	
	
	public void setMealUserId(String userId) {
		
		mealUserId = userId;
		
	}
	
	public String getMealUserId() {
		
		return mealUserId;
		
	}
	
	public void setMealGrams(double grams) {
		
		mealGrams = grams;
		
	}
	
	public double getMealGrams() {
		
		return mealGrams;
		
	}


}
