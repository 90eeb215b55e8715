/*
 * One day of analysis: nutrient values from NutrientsData plus the date, row count, completion
 * flag, grams, a nutrient breakdown and the day's activity-log summary. Date, breakdown and
 * alogData start as null, and totalRows starts at -1, so callers check these before use.
 */
package com.talrito.CalorieCount.data;

import java.util.Date;

public class UserAnalysisDayData extends NutrientsData
{
  private static final long serialVersionUID = -6793079792750347024L;

  private Date date = null;
  public Date getDate() { return this.date; }
  public void setDate(Date date) { this.date = date; }
  
  private int totalRows = -1;
  public int getTotalRows() { return this.totalRows; }
  public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
  
  private boolean complete = false;
  public boolean isComplete() { return this.complete; }
  public void setComplete(boolean complete) { this.complete = complete; }
  
  private double grams = 0;
  public double getGrams() { return this.grams; }
  public void setGrams(double grams) { this.grams = grams; }
  
  private UserAnalysisBreakdownData breakdown = null;
  public UserAnalysisBreakdownData getBreakdown() { return this.breakdown; }
  public void setBreakdown(UserAnalysisBreakdownData breakdown) { this.breakdown = breakdown; }
  
  /**
   * Activity-log figures for the same day, held as a separate UserAnalysisDayAlogData.
   */
  private UserAnalysisDayAlogData alogData = null;
  public UserAnalysisDayAlogData getAlogData() { return this.alogData; }
  public void setAlogData(UserAnalysisDayAlogData alogData) { this.alogData = alogData; }
  
  
}
