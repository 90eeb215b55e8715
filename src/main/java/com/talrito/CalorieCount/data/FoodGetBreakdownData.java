/*
 * Holds one food's calorie breakdown as five shares plus the image string, each set and read
 * separately; Serializable, so it can go through Java serialization such as TattooDB.put.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

/**
 * Shares of a food's calories by source, with the chart image the server drew.
 */
public class FoodGetBreakdownData implements Serializable
{
	/**
	 * Fixed so serialized copies stay readable after compatible class changes; a new value makes
	 * earlier stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2748316460952093482L;

	private double fat;
	public double getFat() { return this.fat; }
	public void setFat(double fat) { this.fat = fat; }

	private double protein;
	public double getProtein() { return this.protein; }
	public void setProtein(double protein) { this.protein = protein; }

	private double carbs;
	public double getCarbs() { return this.carbs; }
	public void setCarbs(double carbs) { this.carbs = carbs; }

	private double alcohol;
	public double getAlcohol() { return this.alcohol; }
	public void setAlcohol(double alcohol) { this.alcohol = alcohol; }

	private double other;
	public double getOther() { return this.other; }
	public void setOther(double other) { this.other = other; }

	private String img;
	public String getImg() { return this.img; }
	public void setImg(String img) { this.img = img; }
}
