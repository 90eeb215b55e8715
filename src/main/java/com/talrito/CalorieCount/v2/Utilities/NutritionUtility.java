/*
 * Formats nutrient amounts for display. Most methods treat value as an amount per 100 units of
 * food and scale it by the food weight. The WithRatio variants multiply by a caller-supplied
 * factor instead. Results are rounded to one decimal place or a whole number, then given a unit or
 * percent suffix.
 */
package com.talrito.CalorieCount.v2.Utilities;

import java.text.DecimalFormat;

public class NutritionUtility {
	
	public static String adjustNutritionalDisplayValue(double value, double weight, String unit)
	{
		// Scales a per-100 amount to the actual weight, for example value 12.34 at weight 150
		// gives 18.51.
		double displayValue = (weight * value)/100;
		// The "#.#" pattern keeps at most one fractional digit and drops a trailing zero, so 18.51
		// becomes "18.5" and 20.0 becomes "20". It uses DecimalFormat's default half-even
		// rounding.
		DecimalFormat oneDForm = new DecimalFormat("#.#");
		String ret = String.valueOf(oneDForm.format(displayValue));
		ret = ret + unit;
		return ret;
	}	
	public static String adjustNutritionalDisplayValueZeroDecimal(double value, double weight, String unit)
	{
		double displayValue = (weight * value)/100;
		// Math.round returns a long, which is boxed to Double and cut to int, so 18.51 becomes
		// "19".
		String ret = String.valueOf(Double.valueOf(Math.round(displayValue)).intValue());
		ret = ret + unit;
		return ret;
	}
	
	public static String adjustNutritionalDisplayValueWithRatio(double value, double factor, String unit)
	{
		double displayValue = value * factor;
		DecimalFormat oneDForm = new DecimalFormat("#.#");
		String ret = String.valueOf(oneDForm.format(displayValue));
		ret = ret + unit;
		return ret;
	}
	
	public static String adjustNutritionalDisplayValueZeroDecimalWithRatio(double value, double factor, String unit)
	{
		double displayValue = value * factor;
		String ret = String.valueOf(Double.valueOf(Math.round(displayValue)).intValue());
		ret = ret + unit;
		return ret;
	}
	
	public static String adjustNutritionalPercentageDisplayValue(double amount, double foodWeight, double rda)
	{
		// No multiplication by 100 is needed here, because value per 100 units times weight / 100,
		// expressed as a percent, cancels out. For example 480 per 100 at weight 50 with rda 2400
		// gives 24000 / 2400 = "10%". An rda of 0 yields Infinity or NaN before rounding.
		double displayValue = ((foodWeight * amount)/rda);
		String ret = String.valueOf(Math.round(displayValue));
		ret = ret + "%";
		return ret;
	}
	
	public static String adjustNutritionalPercentageDisplayValueWithRatio(double amount, double factor, double rda)
	{
		// The factor replaces weight / 100, so the 100 comes back here: factor 0.5, amount 480,
		// rda 2400 gives 24000 / 2400 = "10%".
		double displayValue = ((factor * amount * 100)/rda);
		String ret = String.valueOf(Math.round(displayValue));
		ret = ret + "%";
		return ret;
	}
}
