package com.talrito.CalorieCount.data;

/**
 * A manufacturer the server suggests for a search.
 */
public class FoodSearchManuSuggestData
{
	private int manuId;
	public void setManuId(int manuId) { this.manuId = manuId; }

	private String manuName;
	public void setManuName(String manuName) { this.manuName = manuName; }

	private double matchPercent;
	public void setMatchPercent(double matchPercent) { this.matchPercent = matchPercent; }
}
