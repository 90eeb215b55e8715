/*
 * Serializable serving option holding an amount, a description, a hidden flag, a gram weight, a
 * logged count and famount, and computing calories from the grams in one unit of amount.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class FoodGetServingData implements Serializable
{
	private static final long serialVersionUID = -3390146800004246586L;
	private double amount;
	private String desc;
	private boolean hidden;
	private int grams;
	private int loggedCount;
	private int famount;
	
	public FoodGetServingData()
	{
		this.amount = 0.0;
		this.desc = null;
		this.hidden = false;
		this.grams = 0;
		this.loggedCount = 0;
		this.famount = 0;
	}
	
	//returns the number of grams a default serving qty represents (amount)
	//this normalizes this quantity so that to homogenize it's calculation with the rest of servings
	public double getNormalizedGrams()
	{
		// Divides in double, so with the default amount of 0.0 this yields Infinity or NaN rather
		// than throwing; for example, 240 grams over an amount of 2 gives 120.
		return ((double)this.getGrams())/(this.getAmount());
	}
	
	public double calcCalories(double kcalsPer100G)
	{
		// Scales kcal per 100 g by grams per unit: 120 g per unit at 250 kcal per 100 g gives 120
		// * 2.5 = 300.
		return  getNormalizedGrams() * (kcalsPer100G/100);
	}
	
	public double getAmount()
	{
		return amount;
	}
	
	public void setAmount(double amount)
	{
		this.amount = amount;
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public int getGrams()
	{
		return grams;
	}
	
	public void setGrams(int grams)
	{
		this.grams = grams;
	}
	
	public int getLoggedCount()
	{
		return loggedCount;
	}
	
	public void setLoggedCount(int loggedCount)
	{
		this.loggedCount = loggedCount;
	}
	
  public int getFamount() {
    return famount;
  }
  
  public void setFamount(int famount) {
    this.famount = famount;
  }
}
