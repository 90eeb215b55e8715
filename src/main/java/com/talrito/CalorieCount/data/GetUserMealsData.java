/*
 * Holds a user's meal list result: a meal count, a status string and the meal entries.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;

public class GetUserMealsData {
	
	private int totalMeals = 0;
	
	private String status = "";
	
	/**
	 * Starts null rather than empty, so readers must check it before iterating.
	 */
	private ArrayList<GetUserMealsData_Meal> mealData = null;

	public int getTotalMeals() {
		return totalMeals;
	}

	public void setTotalMeals(int totalMeals) {
		this.totalMeals = totalMeals;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<GetUserMealsData_Meal> getMealData() {
		return mealData;
	}

	public void setMealData(ArrayList<GetUserMealsData_Meal> mealData) {
		this.mealData = mealData;
	}

}
