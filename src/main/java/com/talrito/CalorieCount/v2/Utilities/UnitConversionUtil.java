/*
 * Converts weights and heights between English and metric units and builds display strings. Every
 * public method treats a null or empty units string as "EN". Any other value, compared
 * case-insensitively, selects metric. The conversion direction follows the target units: "EN"
 * means the input is metric and is converted to English, and anything else means the reverse.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.util.ConversionUtil;

import java.text.MessageFormat;

public class UnitConversionUtil {
	
	private final static double CM_TO_IN_CONVERSION = .393700787;	
	private static final double KG_TO_LB_CONVERSION = 2.20462262;

	public static double ConvertWeightByUnits(String units, double weight){
		
			// Null or empty units default to English pounds.
			String outputWeightUnits = StringUtil.isEmptyOrNull(units)? "EN" : units; 
			double conversionWeight = 0; 
		    if(outputWeightUnits.equalsIgnoreCase("EN")) 
		    {
		    	// Input is kilograms here; 70 kg * 2.20462262 = 154.32.
		    	conversionWeight = weight*KG_TO_LB_CONVERSION; 
		      //convert to pounds 
		    } 
		    else 
		    { 
		    	conversionWeight = weight/KG_TO_LB_CONVERSION;  
		      //convert to kilograms 
		    } 		    
		// Rounds to one decimal place: 154.3236 * 10 = 1543.236, which rounds to 1543, then / 10.0
		// gives 154.3.
		return Math.round(conversionWeight*10)/10.0;
	}
	
	public static int ConvertHeightByUnits(String units, int height)
	{
		String outputHeightUnits = StringUtil.isEmptyOrNull(units)? "EN" : units; 
		int conversionHeight = 0; 
	    if(outputHeightUnits.equalsIgnoreCase("EN")) 
	    {
	    	// Input is centimetres: 180 * 0.3937 = 70.87, rounded to the long 71, then passed to
	    	// ConversionUtil.parseInt for the int result.
	    	conversionHeight=ConversionUtil.parseInt(Math.round((((double)height)*CM_TO_IN_CONVERSION))); 
	      //convert to inches 
	    } 
	    else 
	    { 
	    	// Input is inches: 71 / 0.3937 = 180.34, which rounds to 180.
	    	conversionHeight= ConversionUtil.parseInt(Math.round((((double)height)/CM_TO_IN_CONVERSION)));
	      //convert to centimeters 
	    } 
		return conversionHeight;	    
	}
	
	/**
	 * For English units the height must already be in inches. For example 71 gives 5 feet and 11
	 * inches, so "5 ft 11 in". MessageFormat applies locale number grouping, so large values may
	 * show separators.
	 */
	public static String getHeightDisplayByUnits(String units, int height)
	{
		String outputHeightUnits = StringUtil.isEmptyOrNull(units)? "EN" : units; 
		String s = "";
		int intinches = 0;
		int intfeet = 0;
		if (outputHeightUnits.equalsIgnoreCase("EN"))
		{
			intinches = UnitConversionUtil.getHeightInches(height);
			intfeet = UnitConversionUtil.getHeightFeet(height);
			s = MessageFormat.format("{0} ft {1} in", intfeet, intinches );  
		}
		else
		{
			s = MessageFormat.format("{0} cm", height );  
		}
		return s;
	}
	
	/**
	 * Integer truncation toward zero, so 71 / 12 gives 5.
	 */
	private static int getHeightFeet(int height)
	{
		Double raw = (double) height;
		int infeet = (int)(raw/12);		
		
		return infeet;
	}
	
	/**
	 * Remainder inches: 71 - 60 = 11.
	 */
	private static int getHeightInches(int height)
	{
		int feet = UnitConversionUtil.getHeightFeet(height) * 12;
		return height - feet;
	}
	
	/**
	 * String.valueOf keeps the double's own form, so 70 shows as "70.0 kg" with no rounding.
	 */
	public static String getWeightDisplayByUnits(String units, double weight)
	{
		String outputWeightUnits = StringUtil.isEmptyOrNull(units)? "EN" : units; 
		String s = "";
		if(outputWeightUnits.equalsIgnoreCase("EN")) 
	    {
	    	s = String.valueOf(weight) + " lbs";
	    } 
	    else 
	    { 
	    	s = String.valueOf(weight) + " kg"; 
	    } 		    
		return s;	
	}
	
	/**
	 * English 180 stays 180.0 lbs; metric 705 becomes 70.5 kg.
	 */
	public static double getWeightByUnits(String units, int progressBar)
	{
		String outputWeightUnits = StringUtil.isEmptyOrNull(units)? "EN" : units; 
		double weight = (double) 0;
	    if(outputWeightUnits.equalsIgnoreCase("EN")) 
	    {
	    	// If english units selected then progress bar value represents pounds.
	    	weight = (double)progressBar;
	    } 
	    else 
	    { 
	    	// If metric units selected then progress bar value represents kg * 10
	    	weight = (double)progressBar/10; 
	    } 		    
		return weight;		
	}
}
