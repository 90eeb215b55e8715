/*
 * Shared constants: integer codes named DB_*, named boolean pairs, item kind codes, meal time
 * codes, string keys named INTENT_*, and mode values for adding custom foods and for searching
 * foods.
 */
package com.talrito.CalorieCount.data;

public class FoodLogConstants 
{
	/**
	 * The DB_* codes are distinct ints from 1 through 6, so any one of them can be told apart from
	 * the rest wherever they are compared.
	 */
	public static final int DB_SCAN_BARCODE = 1;
	public static final int DB_CUSTOM_FOOD = 2;	
	public static final int DB_STORE_USER_MEALS = 3;
	public static final int DB_DELETE_MEAL = 4;
  public static final int DB_IMPORT_CSV = 5;
	public static final int DB_STORE_MEAL_BY_ID = 6;
	/**
	 * Each boolean pair is only true and false under two names, so passing the wrong member of a
	 * pair still compiles without complaint.
	 */
	public static final boolean FOOD_HAS_ID = true;
	public static final boolean FOOD_HAS_NO_ID = false;
	
	public static final int IS_FOOD = 1;
	public static final int IS_MEAL = 2;
	
	public static final boolean IS_CUSTOM_FOOD = true;
	public static final boolean IS_NOT_CUSTOM_FOOD = false;
	
	public static final boolean HAS_FOOD_DATA = true;
	public static final boolean NO_FOOD_DATA = false;
	
	/**
	 * Meal times run from 1 to 4; FoodGetData defaults to breakfast, while the -1 that entry
	 * classes start with falls outside this range.
	 */
	public static final int MEAL_TIME_BREAKFAST = 1;
	public static final int MEAL_TIME_LUNCH = 2;
	public static final int MEAL_TIME_DINNER = 3;
	public static final int MEAL_TIME_SNACK = 4;
	
	public static final String INTENT_START_BARCODE_SCAN = "startScan";
	public static final String INTENT_BARCODE_MANUAL_ENTRY = "manualUpcEntry";
	public static final String INTENT_UPC = "upc";
	public static final String INTENT_HAS_FOOD_DATA = "hasFoodData";
	public static final String INTENT_FOOD_DATA = "foodData";
	public static final String INTENT_FOOD_ID = "foodId";
	public static final String INTENT_FOOD_HAS_NO_ID = "foodHasNoId";
	public static final String INTENT_FOOD_CALORIES = "foodCalories";
	public static final String INTENT_FOOD_GRAMS = "foodGrams";
	public static final String INTENT_FOOD_MEAL_TIME = "foodMealTime";
	public static final String INTENT_IS_ERROR_FOOD = "isErrorFood";
	public static final String INTENT_MEAL_ID = "mealId";
	public static final String INTENT_IS_CUSTOM_FOOD = "isCustomFood";
	public static final String INTENT_HAS_FOOD_ID = "hasFoodId";
	public static final String INTENT_IS_MEAL = "isMeal";
	public static final String INTENT_MEAL_GET_DATA = "mealGetData";
	public static final String INTENT_IS_MEAL_FOOD = "isMealFood";
	public static final String INTENT_IS_REGULAR_FOOD = "isRegularFood";
	public static final String INTENT_SPEECH_RECIPE_DATA = "speechRecipeData";
	public static final String INTENT_SPEECH_INGREDIENT_DATA = "speechIngredientData";
	public static final String INTENT_INGREDIENT_FOOD_NAME = "ingredientFoodName";
	public static final String INTENT_VOICE_LOGGER = "voiceLogger";
	public static final String INTENT_SPOKEN_TEXT = "spokenText";
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_CALORIES = "calories";

	/**
	 * These mode and key fields are static but not final, so they are not compile-time constants:
	 * they cannot serve as switch case labels, and any assignment changes them for every user of
	 * the class.
	 */
	public static String INTENT_ADD_CUSTOM_FOOD_MODE = "addCustomFoodMode";
	public static int ADD_CUSTOM_FOOD_MODE_CALORIES = 1;
	public static int ADD_CUSTOM_FOOD_MODE_CUSTOM = 2;
	
	/**
	 * Search modes are 1 for normal, 2 for favorites and 3 for custom, and are passed under the
	 * key INTENT_FOOD_SEARCH_MODE.
	 */
	public static String INTENT_FOOD_SEARCH_MODE = "foodSearchMode";
	public static int FOOD_SEARCH_MODE_NORMAL = 1;
	public static int FOOD_SEARCH_MODE_FAVORITES = 2;
	public static int FOOD_SEARCH_MODE_CUSTOM = 3;
	
	public static String INTENT_FOOD_ISUSERDEF = "isUserDef";
}
