/*
 * Holds a parsed recipe result: serving count, count of items missing, total grams, status and
 * grade text, points, overall nutrients and the ingredient list.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeechParseRecipeData implements Serializable {

	private static final long serialVersionUID = -7214111116447557609L;
	
	/**
	 * Numeric fields start at zero and text fields at empty strings.
	 */
	private int servings = 0;
	
	private int itemsMissing = 0;
	
	private int grams = 0;
	
	private String status = "";
	
	private String grade = "";
	
	/**
	 * Points is a double, unlike the int counts above.
	 */
	private double points = 0;
	
	/**
	 * Nutrients and the ingredient list start as fresh empty objects rather than null, so a result
	 * with nothing set can still be read without null checks, unless a setter stores null.
	 */
	private NutrientsData nutrients = new NutrientsData();
	
	private ArrayList<SpeechParseRecipeData_Ingredients> ingredientsList = new ArrayList<SpeechParseRecipeData_Ingredients>();
	

	public ArrayList<SpeechParseRecipeData_Ingredients> getIngredientsList() {
		return ingredientsList;
	}

	public void setIngredientsList(
			ArrayList<SpeechParseRecipeData_Ingredients> ingredientsList) {
		this.ingredientsList = ingredientsList;
	}

	public int getServings() {
		return servings;
	}

	public void setServings(int servings) {
		this.servings = servings;
	}

	public int getGrams() {
		return grams;
	}

	public void setGrams(int grams) {
		this.grams = grams;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public NutrientsData getNutrients() {
		return nutrients;
	}

	public void setNutrients(NutrientsData nutrients) {
		this.nutrients = nutrients;
	}

	public void setItemsMissing(int items_missing) {
		itemsMissing = items_missing;
	}
	
	public int getItemsMissing() {
		return itemsMissing;
	}

}
