/*
 * Holds a food log as a list of per-day records on top of AbstractLogData; the list starts empty
 * and the setter replaces it whole.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;

public class FoodLogData extends AbstractLogData
{
	private ArrayList<FoodLogDayData> foodDayList;
	
	public FoodLogData()
	{
		super();
		this.foodDayList = new ArrayList<FoodLogDayData>();
	}
		
	public ArrayList<FoodLogDayData> getFoodDayList()
	{
		return foodDayList;
	}
	
	public void setFoodDayList(ArrayList<FoodLogDayData> foodDayList)
	{
		this.foodDayList = foodDayList;
	}
}
