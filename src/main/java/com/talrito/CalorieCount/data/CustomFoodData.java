/*
 * Holds one custom food: a string food log id, a description, a meal time code, calories and the
 * date it was added. The id starts as the string "-1" and the ints as -1, while the description
 * and date start null.
 */
package com.talrito.CalorieCount.data;

import java.util.Date;

public class CustomFoodData 
{
	/**
	 * The id is a String, so the unset marker is "-1" and comparisons must use equals rather than
	 * ==.
	 */
	private String foodLogId;
	private String description;
	private int mealtime;
	private int calories;
	private Date dateAdded;
	
	public CustomFoodData()
	{
		this.foodLogId = "-1";
		this.description = null;
		this.mealtime = -1;
		this.calories = -1;
		this.dateAdded = null;
	}
	
	public String getFoodLogId()
	{
		return foodLogId;
	}
	
	public void setFoodLogId(String foodLogId)
	{
		this.foodLogId = foodLogId;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public int getMealtime()
	{
		return mealtime;
	}
	
	public void setMealtime(int mealtime)
	{
		this.mealtime = mealtime;
	}
	
	public int getCalories()
	{
		return calories;
	}
	
	public void setCalories(int calories)
	{
		this.calories = calories;
	}
	
	public Date getDateAdded()
	{
		return dateAdded;
	}
	
	public void setDateAdded(Date dateAdded)
	{
		this.dateAdded = dateAdded;
	}
}
