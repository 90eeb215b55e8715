/*
 * Holds one search hit as set from the server's reply; only the id, grade and the two descriptions
 * can be read back, while group, manufacturer, points and logged count are setter-only.
 */
package com.talrito.CalorieCount.data;

/**
 * One food of a search result.
 */
public class FoodSearchItemData
{
	/**
	 * A String, unlike the int ids of the food group and the manufacturer.
	 */
	private String foodId;
	public String getFoodId() { return this.foodId; }
	public void setFoodId(String foodId) { this.foodId = foodId; }

	private int foodGroupId;
	public void setFoodGroupId(int foodGroupId) { this.foodGroupId = foodGroupId; }

	private String foodGroupName;
	public void setFoodGroupName(String foodGroupName) { this.foodGroupName = foodGroupName; }

	private int manuId;
	public void setManuId(int manuId) { this.manuId = manuId; }

	private String manuName;
	public void setManuName(String manuName) { this.manuName = manuName; }

	private double points;
	public void setPoints(double points) { this.points = points; }

	private String grade;
	public String getGrade() { return this.grade; }
	public void setGrade(String grade) { this.grade = grade; }

	private String description;
	public String getDescription() { return this.description; }
	public void setDescription(String description) { this.description = description; }

	private String description2;
	public String getDescription2() { return this.description2; }
	public void setDescription2(String description2) { this.description2 = description2; }

	private int loggedCount;
	public void setLoggedCount(int loggedCount) { this.loggedCount = loggedCount; }

	/**
	 * The second line of a result row: description2, empty when the server sent none.
	 */
	public String getSubDescription()
	{
		// The literal text "null" counts as missing just like a real null, so description2 "null"
		// yields "" while "Raw, 100 g" is returned unchanged.
		return (description2 == null || description2.equals("null")) ? "" : description2;
	}
}
