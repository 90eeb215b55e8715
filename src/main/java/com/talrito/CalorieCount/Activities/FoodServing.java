/*
 * Holds one serving as a description, a gram weight and an amount, and turns a per-100-gram kcal
 * value into calories for one unit, rounded to two decimals.
 */
package com.talrito.CalorieCount.Activities;

public class FoodServing {
	public String servingString;
	public double weight = 100;
	public double amount = 1;
	
	public String getServingDescription() {
		return String.format("%s %s", amount, servingString);
	}
	
	public double getNormalizedWeight() {
		return weight / amount;
	}
	
	public double calcCalories(double kCal) {
		// For example, 150 grams over an amount of 2 gives 75 grams per unit, and at 200 kcal per
		// 100 grams that is 150.0 calories.
		double value = getNormalizedWeight() * (kCal / 100);
		return Math.round(value * 100) / 100.0D;
	}
}
