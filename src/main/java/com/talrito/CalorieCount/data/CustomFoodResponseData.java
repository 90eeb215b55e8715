/*
 * Collects custom foods alongside a separate total; add appends to the list, while total changes
 * only through its setter, so it need not match the list size.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;

public class CustomFoodResponseData 
{
	private int total;
	private ArrayList<CustomFoodData> customFoodList;
	
	public CustomFoodResponseData()
	{
		this.total = 0;
		this.customFoodList = null;
		
		this.customFoodList = new ArrayList<CustomFoodData>();
	}
	
	public int getTotal()
	{
		return total;
	}
	
	public void setTotal(int total)
	{
		this.total = total;
	}
	
	public ArrayList<CustomFoodData> getCustomFoodList()
	{
		return customFoodList;
	}
	
	public void setCustomFoodList(ArrayList<CustomFoodData> customFoodList)
	{
		this.customFoodList = customFoodList;
	}
	
	/**
	 * Appends to whatever list is current; after setCustomFoodList(null) this throws a
	 * NullPointerException.
	 */
	public void add(CustomFoodData customFoodData)
	{
		this.customFoodList.add(customFoodData);
	}
}
