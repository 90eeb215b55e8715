/*
 * Describes one food inside a fetched meal: a key, a unique key, description and manufacturer
 * name, plus gram weight and calories.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class MealGetData_Food implements Serializable {

	private static final long serialVersionUID = -8025200414083974315L;
	
	/**
	 * Starts at -1, not 0, so an unset id can be told apart from an id of 0.
	 */
	private int mealFoodManufacturerId = -1;
	
	/**
	 * Text fields start null, unlike GetUserMealsData_Meal whose text starts empty, so readers
	 * must check them before calling methods on them.
	 */
	private String mealFoodKey = null;
	
	private String mealFoodUniqueKey = null;
	
	private String mealFoodDescription = null;
	
	private String mealFoodManufacturerName = null;
	
	/**
	 * Grams keep fractions as a double while calories are a whole-number int.
	 */
	private double mealFoodGrams = 0.0;
	
	private int mealFoodCalories = 0;
	

	
	public String getMealFoodKey() {
		return mealFoodKey;
	}

	
	public void setMealFoodKey(String mealFoodKey) {
		this.mealFoodKey = mealFoodKey;
	}
	
	public int getMealFoodManufacturerId() {
		return mealFoodManufacturerId;
	}

	
	public void setMealFoodManufacturerId(int mealFoodManufacturerId) {
		this.mealFoodManufacturerId = mealFoodManufacturerId;
	}

	
	public String getMealFoodUniqueKey() {
		return mealFoodUniqueKey;
	}

	
	public void setMealFoodUniqueKey(String mealFoodUniquKey) {
		this.mealFoodUniqueKey = mealFoodUniquKey;
	}

	
	public String getMealFoodDescription() {
		return mealFoodDescription;
	}

	
	public void setMealFoodDescription(String mealFoodDescription) {
		this.mealFoodDescription = mealFoodDescription;
	}

	
	public String getMealFoodManufacturerName() {
		return mealFoodManufacturerName;
	}

	
	public void setMealFoodManufacturerName(String mealFoodManufacturerName) {
		this.mealFoodManufacturerName = mealFoodManufacturerName;
	}

	
	public double getMealFoodGrams() {
		return mealFoodGrams;
	}

	
	public void setMealFoodGrams(double mealFoodGrams) {
		this.mealFoodGrams = mealFoodGrams;
	}

	
	public int getMealFoodCalories() {
		return mealFoodCalories;
	}

	
	public void setMealFoodCalories(int mealFoodCalories) {
		this.mealFoodCalories = mealFoodCalories;
	}


}
