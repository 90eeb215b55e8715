/*
 * Wraps a FoodData as a meal entry whose scaling factor is the current weight divided by the
 * original weight, not by 100. The copy constructor carries every field over, including the
 * portion fields that the long constructor leaves at zero.
 */
package com.talrito.CalorieCount.v2.Models;

import org.json.JSONArray;

public class MealData extends FoodData implements Cloneable {

	
	
	
	
	/**
	 * The nutrient constructor takes no portion values, so weight, original weight, serving size
	 * and type are copied afterwards with setters; servings still refer to the same JSONArray.
	 */
	public MealData(FoodData food) {
		super(food._description, food._description2, food._grade, food._servings, food._calories, food._fat, food._fat_saturated, food._fat_poly, food._fat_mono, food._cholesterol,
				food._sodium, food._carbs, food._protein,
				food._vit_a, food._vit_c, food._calcium, food._iron, food._fiber, food._sugars);

		super.setWeight(food._weight);
		super.setOriginalWeight(food._originalweight);
		super.setServingSize(food._servingsize);
		super.setServingType(food._servingtype);		
	}
	
	
	public MealData(String description, String description2, String grade, JSONArray servings, double calories, double fat, double fat_saturated, double fat_poly, double fat_mono, double cholesterol, double sodium, double carbs, double protein,
			double vit_a, double vit_c, double calcium, double iron, double fiber, double sugars) {
		super(description, description2, grade, servings, calories, fat, fat_saturated, fat_poly, fat_mono, cholesterol, sodium, carbs, protein, vit_a, vit_c, calcium, iron, fiber, sugars);
	}
	
	
	/**
	 * With an original weight of 200 and a weight of 50, the factor is 0.25, so stored calories of
	 * 400 read as 100. An original weight of 0 makes this double division give Infinity or NaN
	 * instead of throwing.
	 */
	@Override
	public double getFactor() {
		return _weight / _originalweight;
	}
	
	/**
	 * getCalories calls getFactor dynamically, so this returns the meal-scaled value, rounded.
	 */
	@Override
	public String getCaloriesString() {
		return String.valueOf(Math.round(getCalories()));
	}
	
	@Override
	public String getFatCaloriesString() {
		return String.valueOf(Math.round(getFat() * getFactor() * 9));
	}
	
	
	@Override
	public MealData clone() throws CloneNotSupportedException {
	    return (MealData)super.clone();
	}	
	
	
}
