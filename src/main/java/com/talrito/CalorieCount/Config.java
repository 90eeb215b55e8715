package com.talrito.CalorieCount;

/**
 * Build-wide switches, fixed at compile time.
 */
public class Config {
	
	/**
	 * Flag to turn on and off fully featured version of the app per store 
	 */
	public final static Boolean fullyFeatured = true;
	
}
