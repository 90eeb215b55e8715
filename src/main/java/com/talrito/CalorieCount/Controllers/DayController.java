/*
 * Adds meal-time state to a controller, tracking whether breakfast, lunch, dinner or snack is
 * selected; it is set from the launching intent, from an int code or directly. Codes 1 to 4 map to
 * those meals in order and any other code maps to snack, while the two convertMealEnumToIntent
 * methods map back. Setting the meal from an int also records the raw code in
 * CalorieCountApplication, which setting it from the enum does not.
 */
package com.talrito.CalorieCount.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.AddFoodFragment;

public abstract class DayController<T> extends CalorieCountController<T>
{
	public enum MealTime { breakfast, lunch, dinner, snack };
	/**
	 * Stays breakfast until initialize or a setter replaces it.
	 */
	protected MealTime mealTime = MealTime.breakfast;	
	protected AddFoodFragment mFragment;
	
	protected DayController(AbstractCalorieCountActivity activity)
	{
		super(activity);
	}

	/**
	 * Returns the enum constant's name, such as "lunch".
	 */
	public String getMealTimeDisplay()
	{
		return mealTime.toString();
	}
	
	public MealTime getMealTime()
	{
		return mealTime;
	}
	public AddFoodFragment getAddFoodFragment()
	{
		return mFragment;
	}
	public void setAddFoodFragment(AddFoodFragment fragment)
	{
		mFragment = fragment;
	}
	public void setMealTime(MealTime mealTime)
	{
		this.mealTime = mealTime;
	}
	
	public void setMealTime(int meal)
	{
		mealTime = convertIntentMealToEnum(meal);
	}
	public void changeMeal(MealTime mealTime)
	{	
		this.mealTime = mealTime;	
	}
	
	/**
	 * Reads the "foodMealTime" extra, which defaults to 0 when absent and so maps to snack. With
	 * no intent at all, the current meal is kept.
	 */
	public void initialize()
	{		
		Intent intent = activity.getIntent();
		if (intent != null)
		{
			int meal = intent.getIntExtra("foodMealTime", 0);
			mealTime = convertIntentMealToEnum(meal);
		}
	}
	
	public android.app.AlertDialog createMealSelectiorDialog()
	{
		final AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	
		final View view = inflater.inflate(R.layout.food_meal_selector, null);
		builder.setTitle("Meal Time");
		// Cancel sits on the positive button with no listener, so tapping it only closes the
		// dialog. The dialog is returned without being shown.
		builder.setPositiveButton("Cancel", null);
		builder.setView(view);
		return builder.create();
	}
	
	/**
	 * Convert int value from intent to the MealTime enum
	 * @param intentMeal
	 * @return MealTime matching the int value on the intent
	 */
	private MealTime convertIntentMealToEnum(int intentMeal)
	{
		// Stores the raw code before mapping, even an out-of-range one such as 0.
		CalorieCountApplication.setCurrentMealTime(intentMeal);
		MealTime meal;
		
		switch(intentMeal)
		{	
		case 1:
			meal = MealTime.breakfast;
			break;
		case 2:
			meal = MealTime.lunch;
			break;
		case 3:
			meal = MealTime.dinner;
			break;
		case 4:
			meal = MealTime.snack;
			break;
		default:
			meal = MealTime.snack;
			break;
		}
		
		return meal;
	}
	
	/**
	 * Convert MealTime enum to Intent value
	 * @return int value represnting the meal enum
	 */
	protected int convertMealEnumToIntent()
	{
		// Starts at snack's code; every enum value has its own case, so it is only a fallback.
		// Codes 1 to 4 survive a round trip unchanged, but 0 becomes snack and comes back as 4.
		int result = 4;
		
		switch(mealTime)
		{	
			case breakfast:
				result = 1;
				break;
			case lunch:
				result = 2;
				break;
			case dinner:
				result = 3;
				break;
			case snack:
				result = 4;
				break;
		}
	
		return result;
	}
	

	/**
	 * Convert MealTime enum to Intent value
	 * @return int value represnting the meal enum
	 */
	public static int convertMealEnumToIntent(MealTime mealTime)
	{
		// Static twin of the method above for callers without a controller; it uses the same
		// codes.
		int result = 4;
		
		switch(mealTime)
		{	
			case breakfast:
				result = 1;
				break;
			case lunch:
				result = 2;
				break;
			case dinner:
				result = 3;
				break;
			case snack:
				result = 4;
				break;
		}
	
		return result;
	}
}
