/*
 * Publishes daily reference amounts for nutrients as static doubles, plus a DEFAULT of zero.
 */
package com.talrito.CalorieCount.data;

/**
 * The fields are static but not final, so any code can reassign them and every reader sees the
 * change.
 */
public class RDA {

	// The following are the recommended daily values of common vitamin/minerals
	public static double DEFAULT = 0;
	/**
	 * Magnitudes differ widely between entries, from 1.5 for THIAMIN to 5000 for VIT_A, so each
	 * value is only comparable with amounts of the same nutrient.
	 */
	public static double CARBOHYDRATES = 300;
	public static double CHOLESTEROL = 300;
	public static double SATURATED_FAT = 20;
	public static double TOTAL_FAT = 65;
	public static double SODIUM = 2400;
	public static double SUGARS = 40;
	public static double CALCIUM = 1000;
	public static double FIBER = 25;
	public static double IRON = 18;
	public static double MANGANESE = 3;
	public static double MAGNESIUM = 400;
	public static double NIACIN = 20;
	public static double PANTOTHERIC_ACID = 10;
	public static double PHOSPHORUS = 1000;
	public static double POTASSIUM = 3500;
	public static double PROTEIN = 50;
	public static double RIBOFLAVIN = 2;
	public static double SELENIUM = 60;
	public static double THIAMIN = 1.5;
	public static double VIT_A = 5000;
	public static double VIT_B6 = 2;
	public static double VIT_B12 = 6;
	public static double VIT_C = 60;
	public static double VIT_K = 80;
	public static double VIT_D = 5;
	public static double VIT_E = 30;
	public static double ZINC = 15;
	
}
