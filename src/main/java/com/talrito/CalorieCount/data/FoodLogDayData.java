/*
 * Holds one day of a food log: its date, a row count, a completion flag, logged calories, the
 * entry list, and JSON notes and images. A new day is dated at construction time, with zero rows,
 * an empty entry list and logCals of -1. findInFoodLog looks entries up by food id, and the JSON
 * getters never hand back null.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class FoodLogDayData
{
  private Date date;
  private int totalRows;
  private boolean complete;
  private int logCals;
  private ArrayList<FoodLogEntryData> foodEntryList;
  private JSONObject dayNotes;
  private JSONObject dayImages;

  public FoodLogDayData()
  {
    this.date = null;
    this.totalRows = -1;
    this.complete = false;
    this.logCals = -1;
    this.foodEntryList = null;

    this.foodEntryList = new ArrayList<FoodLogEntryData>();
    this.totalRows = 0;
    this.date = new Date();
  }

  public Date getDate()
  {
    return date;
  }

  public void setDate(Date date)
  {
    this.date = date;
  }

  public int getTotalRows()
  {
    return totalRows;
  }

  public void setTotalRows(int totalRows)
  {
    this.totalRows = totalRows;
  }

  public boolean isComplete()
  {
    return complete;
  }

  public void setComplete(boolean complete)
  {
    this.complete = complete;
  }

  public int getLogCals()
  {
    return logCals;
  }

  public void setLogCals(int logCals)
  {
    this.logCals = logCals;
  }

  public ArrayList<FoodLogEntryData> getFoodEntryList()
  {
    return foodEntryList;
  }

  public void setFoodEntryList(ArrayList<FoodLogEntryData> foodEntryList)
  {
    this.foodEntryList = foodEntryList;
  }

  /**
   * Returns the first entry whose food id matches, ignoring case, or null if none does; the unset
   * id "-1" is never searched. foodId must be non-null, and so must each entry's id, or this
   * throws.
   */
  public FoodLogEntryData findInFoodLog(String foodId)
  {
    if(this.foodEntryList != null && !foodId.equalsIgnoreCase("-1"))
    {
      for(FoodLogEntryData foodData : this.foodEntryList)
      {
        if(foodData.getFoodId().equalsIgnoreCase(foodId))
        {
          return foodData;
        }
      }
    }

    return null;
  }

  public void setNotes(JSONObject act) {
    this.dayNotes = act;
  }
  public void setImages(JSONObject act) {
    this.dayImages = act;
  }

  /**
   * Never returns null: if no notes were set, it returns a new empty JSONObject, so anything
   * written into that object is not kept on this day.
   */
  public JSONObject getNotes() {
    if (this.dayNotes != null) {
      return this.dayNotes;
    }
    return new JSONObject();
  }
  /**
   * Uses the same fallback as getNotes: without stored images, each call returns a new empty
   * JSONObject that is not kept.
   */
  public JSONObject getImages() {
    if (this.dayImages != null) {
      return this.dayImages;
    }
    return new JSONObject();
  }

}
