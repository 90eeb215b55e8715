/*
 * Plain public-field record of one nutrient's thresholds: a name plus five value and percent
 * pairs, running from min through lower limit, middle and upper limit to max.
 */
package com.talrito.CalorieCount.data;

public class AnalysisLimitData
{
	/**
	 * Holds only string constants for nutrientName; some differ from their field names, such as
	 * Carbs, VitC and VitA, so compare against the constant, not the field name.
	 */
	final public static class NutrientNames
	{
		public static final String Protein = "Protein";
		public static final String Iron = "Iron";
		public static final String Fats = "Fats";
		public static final String SaturatedFats = "Saturated Fats";
		public static final String Cholesterol = "Cholesterol";
		public static final String Calcium = "Calcium";
		public static final String Carbs = "Carbohydrates";
		public static final String Fiber = "Fiber";
		public static final String Sodium = "Sodium";
		public static final String VitC = "Vitamin C";
		public static final String VitA = "Vitamin A";
	}
	
	public String nutrientName;
	public double minValue;
	public double minPercent;
	public double lowerLimitValue;
	public double lowerLimitPercent;
	public double middleValue;
	public double middlePercent;
	public double upperLimitValue;
	public double upperLimitPercent;
	public double maxValue;
	public double maxPercent;
}
