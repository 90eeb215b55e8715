/*
 * Mutable holder for a privacy level's id, display text and default flag.
 */
package com.talrito.CalorieCount;

public class PrivacyLevel {
	public String id = "0";
	public String text = "";
	public Boolean isDefault = false;
	
}
