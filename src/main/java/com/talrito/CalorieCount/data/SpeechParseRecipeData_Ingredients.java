/*
 * Describes one ingredient from a parsed recipe: amount, description, name and food id as text, a
 * parsed flag, calories as a double, grams as an int, and a list of search_ary entries.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeechParseRecipeData_Ingredients implements Serializable {

	private static final long serialVersionUID = 6122298031334372766L;
	
	/**
	 * Text fields start as empty strings, not null, so an ingredient with nothing set reads as
	 * blank text.
	 */
	private String ingredientAmount = "";
	
	private String ingredientDescription = "";
	
	private String ingredientName = "";

	private String ingredientFoodId = "";

    /**
     * Starts false, so an ingredient counts as parsed only after setIngredientParsed(true).
     */
    private boolean ingredientParsed = false;
	
	/**
	 * Calories keep fractions as a double while grams stay a whole number.
	 */
	private double ingredientCalories = 0;
	
	private int ingredientGrams = 0;
	
	/**
	 * Starts as an empty list, so the getter returns a list to iterate even when nothing was set;
	 * it returns the same list, not a copy.
	 */
	private ArrayList<SpeechParseRecipeData_Search_Ary> search_aryList = new ArrayList<SpeechParseRecipeData_Search_Ary>();


    public String getIngredientName() {
        return ingredientName;
    }


    public void setIngredientName(String description) {
        this.ingredientName = description;
    }


    public String getIngredientFoodId() {
        return ingredientFoodId;
    }


    public void setIngredientFoodId(String foodId) {
        this.ingredientFoodId = foodId;
    }


    public double getIngredientCalories() {
        return ingredientCalories;
    }


    public void setIngredientCalories(double ingredientCalories) {
        this.ingredientCalories = ingredientCalories;
    }


    public int getIngredientGrams() {
        return ingredientGrams;
    }


    public void setIngredientGrams(int ingredientGrams) {
        this.ingredientGrams = ingredientGrams;
    }


    public String getIngredientAmount() {
        return ingredientAmount;
    }


    public void setIngredientAmount(String ingredientAmount) {
        this.ingredientAmount = ingredientAmount;
    }


    public String getIngredientDescription() {
        return ingredientDescription;
    }


    public void setIngredientDescription(String ingredientDescription) {
        this.ingredientDescription = ingredientDescription;
    }


    public boolean isIngredientParsed() {
        return ingredientParsed;
    }


    public void setIngredientParsed(boolean ingredientParsed) {
        this.ingredientParsed = ingredientParsed;
    }


	public void setSearch_aryList(
			ArrayList<SpeechParseRecipeData_Search_Ary> search_aryList) {
		
		this.search_aryList = search_aryList;
		
	}


	public ArrayList<SpeechParseRecipeData_Search_Ary> getSearch_aryList() {
		return search_aryList;
	}

}
