/*
 * Holds one set of nutrient amounts as plain fields with getters and setters and no logic of its
 * own. Every field is a primitive, calories an int and the rest doubles, so a fresh object reads
 * zero for anything not set. Nothing here ties the fields together: callers fill them one by one
 * from whatever source they parse.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

/**
 * Nutrient amounts of a food, meal, log entry or analysis. Serializable because foods travel in
 * intents and are stored by TattooDB.
 */
public class NutrientsData implements Serializable
{
	/**
	 * Fixed so that objects already serialized, such as ones TattooDB has stored, still read back
	 * after compatible changes; a new value makes TattooDB.get log the failure and return null for
	 * them.
	 */
	private static final long serialVersionUID = 3407127618924163551L;

	/**
	 * Whole calories only: a fractional value must be rounded before setCalories, while the other
	 * amounts keep their fractions.
	 */
	private int calories;
	public int getCalories() { return this.calories; }
	public void setCalories(int calories) { this.calories = calories; }

	private double fat;
	public double getFat() { return this.fat; }
	public void setFat(double fat) { this.fat = fat; }

	/**
	 * The fat parts are separate fields, not derived from fat, and nothing checks that saturated,
	 * poly, mono and trans add up to it.
	 */
	private double fatSaturated;
	public double getFatSaturated() { return this.fatSaturated; }
	public void setFatSaturated(double fatSaturated) { this.fatSaturated = fatSaturated; }

	private double fatPoly;
	public double getFatPoly() { return this.fatPoly; }
	public void setFatPoly(double fatPoly) { this.fatPoly = fatPoly; }

	private double fatMono;
	public double getFatMono() { return this.fatMono; }
	public void setFatMono(double fatMono) { this.fatMono = fatMono; }

	private double fatTrans;
	public double getFatTrans() { return this.fatTrans; }
	public void setFatTrans(double fatTrans) { this.fatTrans = fatTrans; }

	private double cholesterol;
	public double getCholesterol() { return this.cholesterol; }
	public void setCholesterol(double cholesterol) { this.cholesterol = cholesterol; }

	private double sodium;
	public double getSodium() { return this.sodium; }
	public void setSodium(double sodium) { this.sodium = sodium; }

	private double carbs;
	public double getCarbs() { return this.carbs; }
	public void setCarbs(double carbs) { this.carbs = carbs; }

	/**
	 * Sugars and fiber likewise stand apart from carbs; carbs 10 with sugars 12 is stored as
	 * given.
	 */
	private double sugars;
	public double getSugars() { return this.sugars; }
	public void setSugars(double sugars) { this.sugars = sugars; }

	private double fiber;
	public double getFiber() { return this.fiber; }
	public void setFiber(double fiber) { this.fiber = fiber; }

	private double protein;
	public double getProtein() { return this.protein; }
	public void setProtein(double protein) { this.protein = protein; }

	private double alcohol;
	public double getAlcohol() { return this.alcohol; }
	public void setAlcohol(double alcohol) { this.alcohol = alcohol; }

	/**
	 * From here on the minerals and vitamins; the class fixes no unit for them, so values use
	 * whatever units the code that fills and reads them agrees on.
	 */
	private double calcium;
	public double getCalcium() { return this.calcium; }
	public void setCalcium(double calcium) { this.calcium = calcium; }

	private double iron;
	public double getIron() { return this.iron; }
	public void setIron(double iron) { this.iron = iron; }

	private double manganese;
	public double getManganese() { return this.manganese; }
	public void setManganese(double manganese) { this.manganese = manganese; }

	private double magnesium;
	public double getMagnesium() { return this.magnesium; }
	public void setMagnesium(double magnesium) { this.magnesium = magnesium; }

	private double niacin;
	public double getNiacin() { return this.niacin; }
	public void setNiacin(double niacin) { this.niacin = niacin; }

	private double pantoAcid;
	public double getPantoAcid() { return this.pantoAcid; }
	public void setPantoAcid(double pantoAcid) { this.pantoAcid = pantoAcid; }

	private double potassium;
	public double getPotassium() { return this.potassium; }
	public void setPotassium(double potassium) { this.potassium = potassium; }

	private double phosphorus;
	public double getPhosphorus() { return this.phosphorus; }
	public void setPhosphorus(double phosphorus) { this.phosphorus = phosphorus; }

	private double riboflavin;
	public double getRiboflavin() { return this.riboflavin; }
	public void setRiboflavin(double riboflavin) { this.riboflavin = riboflavin; }

	private double selenium;
	public double getSelenium() { return this.selenium; }
	public void setSelenium(double selenium) { this.selenium = selenium; }

	private double thiamin;
	public double getThiamin() { return this.thiamin; }
	public void setThiamin(double thiamin) { this.thiamin = thiamin; }

	private double vitA;
	public double getVitA() { return this.vitA; }
	public void setVitA(double vitA) { this.vitA = vitA; }

	private double vitB6;
	public double getVitB6() { return this.vitB6; }
	public void setVitB6(double vitB6) { this.vitB6 = vitB6; }

	private double vitB12;
	public double getVitB12() { return this.vitB12; }
	public void setVitB12(double vitB12) { this.vitB12 = vitB12; }

	private double vitC;
	public double getVitC() { return this.vitC; }
	public void setVitC(double vitC) { this.vitC = vitC; }

	private double vitD;
	public double getVitD() { return this.vitD; }
	public void setVitD(double vitD) { this.vitD = vitD; }

	private double vitE;
	public double getVitE() { return this.vitE; }
	public void setVitE(double vitE) { this.vitE = vitE; }

	/**
	 * A new field must be Serializable as well, or writeObject throws and TattooDB.put only logs
	 * the value as not stored.
	 */
	private double zinc;
	public double getZinc() { return this.zinc; }
	public void setZinc(double zinc) { this.zinc = zinc; }
}
