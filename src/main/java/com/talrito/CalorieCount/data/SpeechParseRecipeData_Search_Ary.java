/*
 * Serializable holder for one search result of a parsed recipe: calories, grams, food id,
 * manufacturer name and description, plus a list of SpeechParseRecipeData_Weights entries. Numbers
 * start at zero, strings at empty and the list empty, so getters return non-null values until a
 * setter stores null.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeechParseRecipeData_Search_Ary implements Serializable
{
 	/**
 	 * A fixed serialVersionUID keeps stored instances readable while the field layout stays
 	 * compatible.
 	 */
 	private static final long serialVersionUID = -7371445502874708915L;
    private double search_aryCalories = 0.0;
    private double search_aryGrams = 0.0;
    private String search_aryFoodId = "";
    private String search_aryManufacturerName = "";
    private String search_aryDescription = "";
    /**
     * setWeightsList stores the given reference and getWeightsList returns this same list, so a
     * caller that adds to the returned list changes this object.
     */
    private ArrayList<SpeechParseRecipeData_Weights> weightsList = new ArrayList<SpeechParseRecipeData_Weights>();
	public double getSearch_aryCalories() {
		return search_aryCalories;
	}
	public void setSearch_aryCalories(double search_aryCalories) {
		this.search_aryCalories = search_aryCalories;
	}
	public double getSearch_aryGrams() {
		return search_aryGrams;
	}
	public void setSearch_aryGrams(double search_aryGrams) {
		this.search_aryGrams = search_aryGrams;
	}
	public String getSearch_aryFoodId() {
		return search_aryFoodId;
	}
	public void setSearch_aryFoodId(String search_aryFoodId) {
		this.search_aryFoodId = search_aryFoodId;
	}
	public String getSearch_aryManufacturerName() {
		return search_aryManufacturerName;
	}
	public void setSearch_aryManufacturerName(String search_aryManufacturerName) {
		this.search_aryManufacturerName = search_aryManufacturerName;
	}
	public String getSearch_aryDescription() {
		return search_aryDescription;
	}
	public void setSearch_aryDescription(String search_aryDescription) {
		this.search_aryDescription = search_aryDescription;
	}
	public ArrayList<SpeechParseRecipeData_Weights> getWeightsList() {
		return weightsList;
	}
	public void setWeightsList(
			ArrayList<SpeechParseRecipeData_Weights> weightsList) {
		this.weightsList = weightsList;
	}
    
}
