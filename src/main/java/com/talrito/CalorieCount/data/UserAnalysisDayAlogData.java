/*
 * Per-day activity-log summary: a row count, calories, and minutes and calories split into log and
 * other parts.
 */
package com.talrito.CalorieCount.data;

public class UserAnalysisDayAlogData
{
  /**
   * -1 means the count has not been set yet, while every double total starts at 0.
   */
  private int totalRows = -1;
  public int getTotalRows() { return this.totalRows; }
  public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
  
  private double calories = 0;
  public double getCalories() { return this.calories; }
  public void setCalories(double calories) { this.calories = calories; }
  
  private double logMins = 0;
  public double getLogMins() { return this.logMins; }
  public void setLogMins(double logMins) { this.logMins = logMins; }

  private double logCals = 0;
  public double getLogCals() { return this.logCals; }
  public void setLogCals(double logCals) { this.logCals = logCals; }
  
  private double otherMins = 0;
  public double getOtherMins() { return this.otherMins; }
  public void setOtherMins(double otherMins) { this.otherMins = otherMins; }

  private double otherCals = 0;
  public double getOtherCals() { return this.otherCals; }
  public void setOtherCals(double otherCals) { this.otherCals = otherCals; }
}
