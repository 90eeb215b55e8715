/*
 * Gathers everything about one fetched meal: a summary object, a nutrient breakdown, lists of good
 * and bad comment strings, meal-level nutrients and the foods the meal contains. It only stores
 * references; the setters keep what they are given and the getters hand back the same objects.
 * Every field starts null, so each must be checked before use.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization writes the referenced objects too, so each non-null field's class must itself be
 * serializable.
 */
public class MealGetData implements Serializable {

	private static final long serialVersionUID = 775828772014390198L;
	
	private MealGetData_Meal mealGetData_Meal;
	
	private FoodGetBreakdownData breakdown = null;
	
	private ArrayList<String> goodCommentsList = null;
	
	private ArrayList<String> badCommentsList = null;
	
	private NutrientsData_Meal nutrients = null;
	
	private ArrayList<MealGetData_Food> mealGetData_FoodList = null;

	
	public MealGetData_Meal getMealGetData_Meal() {
		return mealGetData_Meal;
	}

	
	public void setMealGetData_Meal(MealGetData_Meal mealGetData_Meal) {
		this.mealGetData_Meal = mealGetData_Meal;
	}

	
	public FoodGetBreakdownData getBreakdown() {
		return breakdown;
	}

	
	public void setBreakdown(FoodGetBreakdownData breakdown) {
		this.breakdown = breakdown;
	}

	
	public ArrayList<String> getGoodCommentsList() {
		return goodCommentsList;
	}

	
	public void setGoodCommentsList(ArrayList<String> goodCommentsList) {
		this.goodCommentsList = goodCommentsList;
	}

	
	public ArrayList<String> getBadCommentsList() {
		return badCommentsList;
	}

	
	public void setBadCommentsList(ArrayList<String> badCommentsList) {
		this.badCommentsList = badCommentsList;
	}

	
	public NutrientsData_Meal getNutrients() {
		return nutrients;
	}

	
	public void setNutrients(NutrientsData_Meal nutrients) {
		this.nutrients = nutrients;
	}

	
	public ArrayList<MealGetData_Food> getMealGetData_FoodList() {
		return mealGetData_FoodList;
	}

	
	public void setMealGetData_FoodList(
			ArrayList<MealGetData_Food> mealGetData_FoodList) {
		this.mealGetData_FoodList = mealGetData_FoodList;
	}

	
}
