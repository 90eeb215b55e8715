/*
 * Extends the base nutrient record with a vitamin K value as a double and a whole-number gram
 * total, both starting at zero.
 */
package com.talrito.CalorieCount.data;

public class NutrientsData_Meal extends NutrientsData {
	
	private static final long serialVersionUID = 7490751717652645314L;
	
	private double vitK = 0;
	
	private int grams = 0;

	public void setVitK(double vit_k) {
		vitK = vit_k;
	}

	public double getVitK() {
		return vitK;
	}
	
	public void setGrams(int total_grams) {
		grams = total_grams;
	}
	
	public int getGrams() {
		return grams;
	}
}
