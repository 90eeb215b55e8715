/*
 * Weight log on top of AbstractLogData, stored as a list of WeightLogDayData days; the list starts
 * empty and setDays replaces the reference.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;

public class WeightLogData extends AbstractLogData
{
  private ArrayList<WeightLogDayData> days = new ArrayList<WeightLogDayData>();
  public ArrayList<WeightLogDayData> getDays() { return this.days; }
  public void setDays(ArrayList<WeightLogDayData> days ){ this.days = days; } 
}
