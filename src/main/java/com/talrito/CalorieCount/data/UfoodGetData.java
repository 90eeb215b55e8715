/*
 * Adds a ufood id to FoodGetData; the id reads -1 until setUfoodId is called.
 */
package com.talrito.CalorieCount.data;

public class UfoodGetData extends FoodGetData
{
  private static final long serialVersionUID = -4939153340037534767L;
  
	private int ufoodId = -1;
	public void setUfoodId(int value)
	{
		ufoodId = value;
	}
	public int getUfoodId()
	{
		return ufoodId;
	}
}
