package com.talrito.CalorieCount.data;

/**
 * A food group the server suggests for a search.
 */
public class FoodSearchGroupSuggestData
{
	private int foodGroup;
	public void setFoodGroup(int foodGroup) { this.foodGroup = foodGroup; }

	private String foodGroupName;
	public void setFoodGroupName(String foodGroupName) { this.foodGroupName = foodGroupName; }

	private double matchPercent;
	public void setMatchPercent(double matchPercent) { this.matchPercent = matchPercent; }
}
