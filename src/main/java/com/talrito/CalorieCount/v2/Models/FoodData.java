/*
 * Holds one food's description, grade, serving list and nutrient amounts, plus the portion weight
 * and serving details used to scale them. Stored calories are multiplied by getFactor, which here
 * is the weight divided by 100. A caller must therefore set the weight, through the nine-argument
 * constructor or setWeight, before reading scaled calories. Only calories and fat calories are
 * scaled; the other nutrient getters return the stored values unchanged. MealData reuses these
 * protected fields and swaps in its own factor.
 */
package com.talrito.CalorieCount.v2.Models;

import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import org.json.JSONArray;

public class FoodData implements Cloneable {

	protected String _description = StringUtil.empty();
	protected String _description2 = StringUtil.empty();
	protected String _grade = StringUtil.empty();
	/**
	 * Holds the same reference the constructor received, and clone copies that reference too, so a
	 * change to the array shows in every copy.
	 */
	protected JSONArray _servings = new JSONArray();

	protected double _servingsize = 0;
	protected String _servingtype = StringUtil.empty();
	protected double _weight = 0;
	protected double _originalweight = 0;
	
	protected double _calories = 0;
	protected double _fat = 0;
	protected double _fat_saturated = 0;
	protected double _fat_poly = 0;
	protected double _fat_mono = 0;
	protected double _cholesterol = 0;
	protected double _sodium = 0;
	protected double _carbs = 0;
	protected double _protein = 0;	
	protected double _vit_a = 0;
	protected double _vit_c = 0;
	protected double _calcium = 0;
	protected double _iron = 0;
	protected double _fiber = 0;
	protected double _sugars = 0;

	
	/**
	 * Leaves weight, original weight and serving size at 0 and the serving type empty. getFactor
	 * then returns 0, so getCalories returns 0 until setWeight is called.
	 */
	public FoodData(String description, String description2, String grade, JSONArray servings, double calories, double fat, double fat_saturated,  double fat_poly, double fat_mono, double cholesterol, double sodium, double carbs, double protein,
			double vit_a, double vit_c, double calcium, double iron,double fiber, double sugars) {
		_description = description; _description2 = description2; _grade = grade;
		_servings = servings;
		_calories = calories; _fat = fat; _fat_saturated = fat_saturated; _fat_poly = fat_poly; _fat_mono = fat_mono; _cholesterol = cholesterol;
		_sodium = sodium; _carbs = carbs; _protein = protein;
		_vit_a = vit_a; _vit_c = vit_c; _calcium = calcium; _iron = iron; _fiber = fiber; _sugars = sugars;
	}
	
	
	/**
	 * Takes only calories from the arguments and zeroes every other nutrient, then fills in the
	 * portion fields through the setters.
	 */
	public FoodData(String description, String description2, String grade, JSONArray servings, double calories, double gm_wegt, double amount, String serving_desc, double originalWeight) {
		_description = description; _description2 = description2; _grade = grade;
		_servings = servings;
		_calories = calories; _fat = 0; _fat_saturated = 0; _fat_poly = 0; _fat_mono = 0; _cholesterol = 0;
		_sodium = 0; _carbs = 0; _protein = 0;
		_vit_a = 0; _vit_c = 0; _calcium = 0; _iron = 0; _fiber = 0; _sugars = 0;

		setWeight(gm_wegt);
		setServingSize(amount);
		setServingType(serving_desc);
		setOriginalWeight(originalWeight);
	}
	
	
	public void setSugars(double sugars) {
		_sugars = sugars;
	}

	public double getSugars() {
		return _sugars;
	}
	
	
	public void setFiber(double fiber) {
		_fiber = fiber;
	}

	public double getFiber() {
		return _fiber;
	}
		
	

	public void setServingSize(double size) {
		_servingsize = size;
	}
	
	public double getServingSize() {
		return _servingsize;
	}
	
	
	public void setWeight(double weight) {
		_weight = weight;
	}
	
	public double getWeight() {
		return _weight;
	}
	
	/**
	 * Math.round returns a long, so the string has no decimal part: a weight of 40.6 gives "41".
	 */
	public String getWeightString() {
		return String.valueOf(Math.round(getWeight()));
	}
	
	
	public void setOriginalWeight(double weight) {
		_originalweight = weight;
	}
	
	public double getOriginalWeight() {
		return _originalweight;
	}

	
	public void setServingType(String servingtype) {
		_servingtype = servingtype;
	}

	public String getServingtype() {
		return _servingtype;
	}
	

	/**
	 * Treats stored nutrient values as amounts per 100 weight units, so a weight of 40 gives 0.4.
	 */
	public double getFactor() {
		return _weight / 100;
	}
	
	
	public String getDescription() {
		return _description;
	}
	
	public String getDescription2() {
		return _description2;
	}
	
	public String getGrade() {
		return _grade;
	}
	
	public JSONArray getServings() {
	  return _servings;
	}
	
	/**
	 * With a stored value of 250 and a weight of 40, this returns 250 × 0.4 = 100.
	 */
	public double getCalories() {
		return _calories * getFactor();
	}
	
	
	public String getCaloriesString() {
		return String.valueOf(Math.round(getCalories()));
	}
	
	
	/**
	 * Multiplies the factor-scaled fat by 9 calories per unit of fat: fat 10 at weight 40 gives 10
	 * × 0.4 × 9 = 36. Inside MealData the same call uses that class's factor.
	 */
	public String getFatCaloriesString() {
		return String.valueOf(Math.round(getFat() * getFactor() * 9));
	}
	
	
	public double getFat() {
		return _fat;
	}
	
	public double getFat_saturated() {
		return _fat_saturated;
	}
	
	public double getFat_poly() {
		return _fat_poly;
	}

	public double getFat_mono() {
		return _fat_mono;
	}
	
	public double getCholesterol() {
		return _cholesterol;
	}
	
	public double getSodium() {
		return _sodium;
	}
	
	public double getCarbs() {
		return _carbs;
	}
	
	public double getProtein() {
		return _protein;
	}

	public double getVit_a() {
		return _vit_a;
	}
	
	public double getVit_c() {
		return _vit_c;
	}
	
	public double getCalcium() {
		return _calcium;
	}

	public double getIron() {
		return _iron;
	}
	
	/**
	 * Object.clone makes a shallow field copy, so the servings JSONArray is shared. The cast holds
	 * because the copy has the runtime class of this object.
	 */
	@Override
	public FoodData clone() throws CloneNotSupportedException {
	    return (FoodData)super.clone();
	}	
}
