/*
 * Nutrient values from NutrientsData plus the overall analysis figures: row counts, points, a
 * letter grade, total grams and a breakdown object. Row counts start at -1, and grade and
 * breakdown start at null, so an unset count reads differently from a real zero.
 */
package com.talrito.CalorieCount.data;

public class UserAnalysisAnalysisData extends NutrientsData
{
  private static final long serialVersionUID = -5821197289209158251L;

  private int totalRows = -1;
  public int getTotalRows() { return this.totalRows; }
  public void setTotalRows(int totalRows) { this.totalRows = totalRows; }
  
  private int gradeRows = -1;
  public int getGradeRows() { return this.gradeRows; }
  public void setGradeRows(int gradeRows) { this.gradeRows = gradeRows; }

  private double points = 0;
  public double getPoints() { return this.points; }
  public void setPoints(double points) { this.points = points; }

  /**
   * Null until setGrade is called; callers have to check it before use.
   */
  private String grade = null;
  public String getGrade() { return this.grade; }
  public void setGrade(String grade) { this.grade = grade;}
  
  private double grams = 0;
  public double getGrams() { return this.grams; }
  public void setGrams(double grams) { this.grams = grams; }
  
  private UserAnalysisBreakdownData breakdown = null;
  public UserAnalysisBreakdownData getBreakdown() { return this.breakdown; }
  public void setBreakdown(UserAnalysisBreakdownData breakdown) {this.breakdown = breakdown; }
}
