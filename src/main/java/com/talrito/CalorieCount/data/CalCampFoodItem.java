/*
 * Serializable public-field row holding a food's text, calories and grade plus image and
 * large-image arrays, optionally flagged as a header.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class CalCampFoodItem implements Serializable {
	private static final long serialVersionUID = -6937711547565583226L;

	public String text;
	public int calories;
	public Boolean isHeader = false;
	public String grade;
	public String[] images;
	public String[] largeimages;
}
