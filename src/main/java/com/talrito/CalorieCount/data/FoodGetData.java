/*
 * Serializable record of one food's details: ids, group code and group strings, names,
 * manufacturer, grade and confidence, a breakdown, good and bad comment lists, nutrients and
 * serving options. It also carries the meal time and amount last logged for the food, which start
 * at breakfast and 0. Most object fields start null; foodId starts as "-1" and the two group
 * strings start empty. getMostPopularServing reads from the servings list, so it only returns
 * something once setServings has filled it.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodGetData implements Serializable {

  private static final long serialVersionUID = -1512665373442085269L;


  /**
   * The nutrientsAvailable flag is kept apart from the nutrients field; it starts false and
   * changes only through its setter, so it can disagree with whether nutrients is null.
   */
  private boolean nutrientsAvailable;
	private String foodId;
	private int foodGroup;
	private String fGroup;
	private String fGroupVal;
	private String description;
	private String description2;
	private int manuId;
	private String manuName;
	private String grade;
	private double confidence;
	private FoodGetBreakdownData breakdown;
	private ArrayList<String> goodComments;
	private ArrayList<String> badComments;
	private NutrientsData nutrients;
	private ArrayList<FoodGetServingData> servings;
	private int lastMealTimeLogged;
	private int lastAmountLogged;
	
	public FoodGetData()
	{
		this.nutrientsAvailable = false;
		// foodId is a String; "-1" marks no id, the same value FoodLogDayData.findInFoodLog
		// refuses to search for.
		this.foodId = "-1";
		this.foodGroup = -1;
    // Unlike the other string fields, the two group strings start empty rather than null, so their
    // getters never return null unless a setter passes null.
    fGroup = "";
    fGroupVal = "";
		this.description = null;
		this.description2 = null;
		this.manuId = -1;
		this.manuName = null;
		this.grade = null;
		this.confidence = 0.0;
		this.breakdown = null;
		this.goodComments = null;
		this.badComments = null;
		this.nutrients = null;
		this.servings = null;
		// The default meal for a new log.
		this.lastMealTimeLogged = FoodLogConstants.MEAL_TIME_BREAKFAST;
		this.lastAmountLogged = 0;
	}
	
	public int getLastMealTimeLogged()
	{
		return lastMealTimeLogged;
	}
	
	public void setLastMealTimeLogged(int lastMealTimeLogged)
	{
		this.lastMealTimeLogged = lastMealTimeLogged;
	}
	
	public int getLastAmountLogged()
	{
		return lastAmountLogged;
	}
	
	public void setLastAmountLogged(int lastAmountLogged)
	{
		this.lastAmountLogged = lastAmountLogged;
	}
	
	public String getFoodId()
	{
		return foodId;
	}
	
	public void setFoodId(String foodId)
	{
		this.foodId = foodId;
	}
	
	public int getFoodGroup()
	{
		return foodGroup;
	}
	
	public void setFoodGroup(int foodGroup)
	{
		this.foodGroup = foodGroup;
	}
	
  public String getFGroup() {
    return fGroup;
  }

  public void setFGroupVal(String val) {
    this.fGroupVal = val;
  }

  public String getFGroupVal() {
    return fGroupVal;
  }

  public void setFGroup(String val) {
    this.fGroup = val;
  }

	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDescription2()
	{
		return description2;
	}
	
	public void setDescription2(String description2)
	{
		this.description2 = description2;
	}
	
	public int getManuId()
	{
		return manuId;
	}
	
	public void setManuId(int manuId)
	{
		this.manuId = manuId;
	}
	
	public String getManuName()
	{
		return manuName;
	}
	
	public void setManuName(String manuName)
	{
		this.manuName = manuName;
	}
	
	public String getGrade()
	{
		return grade;
	}
	
	public void setGrade(String grade)
	{
		this.grade = grade;
	}
	
	public double getConfidence()
	{
		return confidence;
	}
	
	public void setConfidence(double confidence)
	{
		this.confidence = confidence;
	}
	
	public FoodGetBreakdownData getBreakdown()
	{
		return breakdown;
	}
	
	public void setBreakdown(FoodGetBreakdownData breakdown)
	{
		this.breakdown = breakdown;
	}
	
	public ArrayList<String> getGoodComments()
	{
		return goodComments;
	}
	
	public void setGoodComments(ArrayList<String> goodComments)
	{
		this.goodComments = goodComments;
	}
	
	public ArrayList<String> getBadComments()
	{
		return badComments;
	}
	
	public void setBadComments(ArrayList<String> badComments)
	{
		this.badComments = badComments;
	}
	
	public NutrientsData getNutrients()
	{
		return nutrients;
	}
	
	public void setNutrients(NutrientsData nutrients)
	{
		this.nutrients = nutrients;
	}
	
	public ArrayList<FoodGetServingData> getServings()
	{
		return servings;
	}
	
	public void setServings(ArrayList<FoodGetServingData> servings)
	{
		this.servings = servings;
	}
	
	/**
	 * Takes the first element without looking at loggedCount, so the order of the list alone
	 * decides the result; returns null, without throwing, when servings is null or empty.
	 */
	public FoodGetServingData getMostPopularServing()
	{
		if(this.servings != null && !this.servings.isEmpty())
		{
			return servings.get(0);
		}
		
		return null;
	}
	
	public void setNutrientsAvailable(boolean nutrientsAvailable) { this.nutrientsAvailable = nutrientsAvailable; }
	public boolean isNutrientsAvailable() {return nutrientsAvailable; }
}
