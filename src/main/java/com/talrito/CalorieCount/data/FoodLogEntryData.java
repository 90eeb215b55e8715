/*
 * Holds one food log entry on top of NutrientsData, adding a log id, favorite and user-defined
 * flags, a food id, meal time, points, grade, description, grams, and serving size and type. A new
 * entry uses -1 for the log id and meal time and "-1" for the food id. Every other string starts
 * empty except grade, which starts null, and hasServingSize reports whether both serving fields
 * are filled in.
 */
package com.talrito.CalorieCount.data;

import com.talrito.CalorieCount.v2.Utilities.StringUtil;

public class FoodLogEntryData extends NutrientsData
{
  private static final long serialVersionUID = -5051100787533160614L;
  private int flogId;
  private boolean is_favorited;
  private boolean userDefined;
  private String foodId;
  private int mealtime;
  private double points;
  private String grade;
  private String description;
  private int grams;
  private double servingsize;
  private String servingtype;

  public FoodLogEntryData()
  {
    super();
    this.flogId = -1;
    this.is_favorited = false;
    this.userDefined = false;
    // "-1" is the value FoodLogDayData.findInFoodLog refuses to search for, so an entry without an
    // id is never found there.
    this.foodId = "-1";
    this.mealtime = -1;
    this.points = 0;
    this.grade = null;
    this.description = "";
    this.grams = 0;
    // A size of 0 makes hasServingSize false for a new entry until a nonzero size and a type are
    // both set.
    this.servingsize = 0;
    this.servingtype = "";
  }

  public int getFlogId()
  {
    return flogId;
  }

  public void setFlogId(int flogId)
  {
    this.flogId = flogId;
  }

  public boolean isFavorited()
  {
    return is_favorited;
  }

  public boolean isUserDefined()
  {
    return userDefined;
  }

  public void setIsFavorited(boolean isfavorited)
  {
    this.is_favorited = isfavorited;
  }

  public void setUserDefined(boolean userDefined)
  {
    this.userDefined = userDefined;
  }

  public String getFoodId()
  {
    return foodId;
  }

  public void setFoodId(String foodId)
  {
    this.foodId = foodId;
  }

  public int getMealtime()
  {
    return mealtime;
  }

  public void setMealtime(int mealtime)
  {
    this.mealtime = mealtime;
  }

  public double getPoints()
  {
    return points;
  }

  public void setPoints(double points)
  {
    this.points = points;
  }

  public String getGrade()
  {
    return grade;
  }

  public void setGrade(String grade)
  {
    this.grade = grade;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public int getGrams()
  {
    return grams;
  }

  public void setGrams(int grams)
  {
    this.grams = grams;
  }

  public void setServingSize(double size) {
    this.servingsize = size;
  }

  public double getServingSize() {
    return this.servingsize;
  }

  public void setServingType(String type) {
    this.servingtype = type;
  }

  public String getServingType() {
    return this.servingtype;
  }

  /**
   * A serving size counts only when the size is not 0.0 and StringUtil.isEmptyOrNull reports the
   * type as not empty; a size of 1.5 with a type gives true, and a size of 0.0 gives false
   * whatever the type, while negative sizes still count.
   */
  public boolean hasServingSize() {
    
    if ((this.servingsize == 0.0) || (StringUtil.isEmptyOrNull(this.servingtype))) {
      return false;
    } else return true;

  }

}
