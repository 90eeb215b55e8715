/*
 * Holds one food's name, its servings and its energy per 100 g, plus the serving the user chose,
 * and derives weight, calories and display text from them. setDefaultServing seeds the chosen
 * fields. The getters prefer those fields, fall back to the default serving and then to fixed
 * defaults. The meal time is fetched lazily from the application on first read.
 */
package com.talrito.CalorieCount.Activities;

import com.talrito.CalorieCount.CalorieCountApplication;

import java.text.DecimalFormat;

public class FoodMeta {
	public String name;
	public FoodServing[] servings;
	private FoodServing defaultServing;
	private int mealTime = -1;
	public double energyKCal = 0;
        public int chosenWeight = 0;
        public int originalWeight = 0;
	public String chosenServingSize = null;
	public double chosenAmount = 1;  // Amount of servings

	/**
	 * Copies the serving's weight, amount and label into the chosen fields and keeps the weight as
	 * originalWeight. The weight is truncated, so 150.7 becomes 150.
	 */
	public void setDefaultServing(final FoodServing value) {
		this.defaultServing = value;
                this.chosenWeight = (int) value.weight;
                this.chosenAmount = value.amount;
                this.originalWeight = (int) value.weight;
                this.chosenServingSize = value.servingString;
	}

	public int getWeight() {
		return((this.chosenWeight > 0) ? this.chosenWeight : (this.defaultServing == null) ? 100 : (int) this.defaultServing.weight);
	}

	/**
	 * Any value other than 1, 2 or 3 reads as Snack, and abbreviate only shortens Breakfast.
	 */
	public String getMealTimeDescription(final Boolean abbreviate) {
	    this.getMealTime();
	    String retval = "Snack";

            if (this.mealTime == 1) {
	        retval = (abbreviate.booleanValue()) ? "Breakf." : "Breakfast";
            } else if (this.mealTime == 2) {
	        retval = "Lunch";
	    } else if (this.mealTime == 3) {
	        retval = "Dinner";
            }

	    return(retval);
	}

	public String getServingDescription() {
		return((this.chosenServingSize != null)
			? ("grams".equals(this.chosenServingSize)
					? String.format("%s grams", Integer.valueOf(this.chosenWeight))
	                		: String.format("%s %s"
	                			, AbstractCalorieCountLegacyActivity.DisplayDecimalFormat.format(this.chosenAmount)
	                			, this.chosenServingSize
	                		)
			)
                	: (this.defaultServing == null) ? "" : this.defaultServing.getServingDescription())
		;
	}

	public double getCalories() {
		// defaultServing can still be null when no serving has been selected yet.
		final double retval = (this.defaultServing == null) 
		                        ? this.energyKCal 
		                        : (this.chosenWeight > 0)
        		                        ? this.calcCalories()
                        		        : this.defaultServing.calcCalories(this.energyKCal)
                        ;
		
		return(retval);
	}

    private double calcCalories() {
        // energyKCal is per 100 g. For example, weight 200 over amount 2 with 250 kcal gives 100 ×
        // 2.5 = 250.0 per serving, rounded to two decimals.
        double retval = (this.chosenWeight / this.chosenAmount) * (this.energyKCal / 100);
        retval = ((double) Math.round(retval * 100)) / 100;
        return(retval);
    }

    /**
     * Scales per-serving calories by the amount and rounds to a whole number, so 250.0 × 2 shows
     * "500".
     */
    public String getCaloriesDescription() {
        DecimalFormat DisplayDecimalFormat = new DecimalFormat("#");
        return(DisplayDecimalFormat.format(this.getCalories() * this.chosenAmount));
    }

    public int getMealTime() {
        // A value of -1 marks the meal time as unset. Only then is the application's current meal
        // time fetched and cached.
        if (this.mealTime < 0) {
            this.mealTime = CalorieCountApplication.getCurrentMealTime();
        }

        return(this.mealTime);
    }

    public void setMealTime(final int value) {
        this.mealTime = value;
    }

	public void addBasicServing() {
            final FoodServing serving = new FoodServing();
            serving.amount = 1;
            serving.servingString = "Serving";
            serving.weight = 100;
            this.servings = new FoodServing[] { serving };
	}
}
