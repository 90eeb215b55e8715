/*
 * Mutable record of one logged food entry: name, food id, calories, grams and grade.
 */
package com.talrito.CalorieCount;

public class LoggedItem{
	public String name;
	public String foodId;
	public int calories;
	public int grams;
	public String grade;
}
