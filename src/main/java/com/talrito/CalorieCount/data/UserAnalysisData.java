/*
 * Top-level analysis result: the overall UserAnalysisAnalysisData, a list of UserAnalysisDayData
 * days and premium-service details.
 */
package com.talrito.CalorieCount.data;

import com.talrito.CalorieCount.api.PurchaseManager;

import java.util.ArrayList;

public class UserAnalysisData extends AbstractLogData
{
  private UserAnalysisAnalysisData analysis = null;
  public UserAnalysisAnalysisData getAnalysis() { return this.analysis; }
  public void setAnalysis(UserAnalysisAnalysisData analysis){ this.analysis = analysis; }
  
  private ArrayList<UserAnalysisDayData> days = null;
  public ArrayList<UserAnalysisDayData> getDays() { return days; }
  public void setDays(ArrayList<UserAnalysisDayData> days) { this.days = days; }
  
  private String premiumServiceType = "";
  public String getPremiumServiceType(){ return premiumServiceType; }
  public void setPremiumServiceType(String value){ premiumServiceType = value; };
  
  private Boolean premiumService = false;
  public Boolean isPremium()
  {
    return premiumService;
  }
  /**
   * Besides storing the flag, passes it to PurchaseManager.setIsPremium, so each call also changes
   * the app-wide premium state.
   */
  public void setIsPremium(Boolean value)
  {
    premiumService = value;
    PurchaseManager.setIsPremium(value);
  }
  
  /**
   * Replaces the null field default with an empty list, so getDays is non-null unless setDays
   * stores null.
   */
  public UserAnalysisData()
  {
    this.days = new ArrayList<UserAnalysisDayData>();
  }
}
