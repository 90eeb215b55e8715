package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.MealGetData;
import com.talrito.CalorieCount.data.MealGetData_Food;
import com.talrito.CalorieCount.data.MealGetData_Meal;
import com.talrito.CalorieCount.data.NutrientsData_Meal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provides a JSON decoder that builds a MealGetData object
 * from a JSON response from the meal_get call.
 */

public class MealGetResponse extends APIResponse {

	@SuppressWarnings("unused")
	private static final String TAG = "MealGetResponse";
	
	public MealGetResponse(JSONObject response) {
		this.json = response;
	}
	
	@Override
	public String apiMethod() {
		return "meal_get";
	}
		
	/**
	 * Builds meal data from the meal_get reply. Absent sections are skipped and their setters
	 * never called. Any exception is printed and swallowed, returning whatever was set before it.
	 */
	public MealGetData getMealsData() {
		MealGetData mgd = new MealGetData();
		
		try {
			// Get current Meal
			MealGetData_Meal mealData = new MealGetData_Meal();
			
			// meal id
			String mealId = json.optString("meal_id");
			if(mealId == null) mealId = "";
			mealData.setMealId(mealId);
			
			// user id
			String mealUserId = json.optString("userid");
			if(mealUserId == null) mealUserId = "";
			mealData.setMealUserId(mealUserId);
			
			// grams
			mealData.setMealGrams(json.optDouble("grams",0));
			
			// meal name
			String mealName = json.optString("meal_name");
			if(mealName == null) mealName = "";
			mealData.setMealName(mealName);
			
			// time of day
			mealData.setMealTime(json.optInt("mealtime"));
			
			// letter grade
			String grade = json.optString("grade");
			if (grade == null) grade = "";
			// A grade value of false is stored as an empty grade.
			if(!grade.equals("false"))
			mealData.setMealGrade(grade);
			else mealData.setMealGrade("");
			
			ArrayList<MealGetData_Food> al_mealFoods = new ArrayList<MealGetData_Food>();
			JSONArray currentMealFoods = json.optJSONArray("foods");
			
			if(currentMealFoods != null) {				
				for(int i=0;i<currentMealFoods.length();i++) {
					// Array entries that are not objects are skipped.
					JSONObject currentFood = currentMealFoods.optJSONObject(i);
					
					if(currentFood != null) {
						// Create new MealGetData_Food to parse into
						MealGetData_Food mf = new MealGetData_Food();
						
						// food grams
						mf.setMealFoodGrams(currentFood.optDouble("grams",0));
						// calories
						String foodCals = currentFood.optString("calories");
						if(foodCals == null) foodCals = "0";
						if(foodCals.length() == 0) foodCals = "0";
						// Absent or empty calories become 0. Decimal values, such as "12.5", are
						// rounded to the nearest whole number.
						int intFoodCal = (int) Math.round(Double.parseDouble(foodCals));
						mf.setMealFoodCalories(intFoodCal);
						// unique key
						String mealFoodUKey = currentFood.optString("u_key");
						if(mealFoodUKey == null) mealFoodUKey = "";
						mf.setMealFoodUniqueKey(mealFoodUKey);
						// food key
						String mealFoodKey = currentFood.optString("food_key");
						if(mealFoodKey == null) mealFoodKey = "";
						mf.setMealFoodKey(mealFoodKey);
						// description
						String mealFoodDesc = currentFood.optString("description");
						if(mealFoodDesc == null) mealFoodDesc = "";
						mf.setMealFoodDescription(mealFoodDesc);
						// manufacturer name
						String mealFoodManuName = currentFood.optString("manu_name");
						if(mealFoodManuName == null) mealFoodManuName = "";
						mf.setMealFoodManufacturerName(mealFoodManuName);
						// manufacturer id
						mf.setMealFoodManufacturerId(currentFood.optInt("manufacturer"));
						
						// Add MealFood to list
						al_mealFoods.add(mf);
					}
				}
				
				// The food list is set only when a foods array exists, even if every entry was
				// skipped.
				mgd.setMealGetData_FoodList(al_mealFoods);
			}

			// Attached after the foods, so a failure while parsing foods leaves no meal set.
			mgd.setMealGetData_Meal(mealData);
			
			// Get nutrient breakdown for foods
			
			FoodGetBreakdownData fgbd = new FoodGetBreakdownData();
			JSONObject jo_breakdown = json.optJSONObject("breakdown");
			// Without a breakdown object, setBreakdown is never called.
			if(jo_breakdown != null) {
				// fat
				fgbd.setFat(jo_breakdown.optDouble("fat",0));
				// protein
				fgbd.setProtein(jo_breakdown.optDouble("protein",0));
				// carbs
				fgbd.setCarbs(jo_breakdown.optDouble("carbs",0));
				// alcohol
				fgbd.setAlcohol(jo_breakdown.optDouble("alcohol",0));
				// other
				fgbd.setOther(jo_breakdown.optDouble("other",0));
				// image (as a string)
				String img = jo_breakdown.optString("img");
				if(img == null) img = "";
				fgbd.setImg(img);
				
				// Add to object model
				
				mgd.setBreakdown(fgbd);
			}
			
			// Good Comments
			
			ArrayList<String> al_goodComments = new ArrayList<String>();
			JSONArray jo_good_comments = json.optJSONArray("good_comments");
			if(jo_good_comments != null) {
				for (int j = 0; j < jo_good_comments.length(); j++) {
					String good_comment = jo_good_comments.optString(j);
					if(good_comment == null) good_comment = "";
					al_goodComments.add(good_comment);
				}
			} else al_goodComments.add("");
			
			mgd.setGoodCommentsList(al_goodComments);
	
			// Bad Comments
			
			ArrayList<String> al_badComments = new ArrayList<String>();
			JSONArray jo_bad_comments = json.optJSONArray("bad_comments");
			if (jo_bad_comments != null) {
				for (int j = 0; j < jo_bad_comments.length(); j++) {
					String bad_comment = jo_bad_comments.optString(j);
					if (bad_comment == null) bad_comment = "";
					al_badComments.add(bad_comment);
				}
			} else al_badComments.add("");
			
			mgd.setBadCommentsList(al_badComments);
						
			// Get list of nutrients (fats, vitamins, etc) for overall meal
			
			NutrientsData_Meal nd = new NutrientsData_Meal();
			JSONObject jo_nutrients = json.optJSONObject("nutrients");
			// Without a nutrients object, setNutrients is never called.
			if(jo_nutrients != null) {
				// Note: all of these are doubles unless stated otherwise
				// calories -- int
				nd.setCalories(jo_nutrients.optInt("calories",0));
				// grams -- int
				nd.setGrams(jo_nutrients.optInt("grams",0));
				// fat
				nd.setFat(jo_nutrients.optDouble("fat",0));
				// fat_saturated
				nd.setFatSaturated(jo_nutrients.optDouble("fat_saturated",0));
				// fat_trans
				nd.setFatTrans(jo_nutrients.optDouble("fat_trans",0));				
				// fat_poly
				nd.setFatPoly(jo_nutrients.optDouble("fat_poly",0));
				// fat_mono
				nd.setFatMono(jo_nutrients.optDouble("fat_mono",0));
				// cholesterol
				nd.setCholesterol(jo_nutrients.optDouble("cholesterol",0));
				// sodium
				nd.setSodium(jo_nutrients.optDouble("sodium",0));
				// carbs
				nd.setCarbs(jo_nutrients.optDouble("carbs",0));
				// sugars
				nd.setSugars(jo_nutrients.optDouble("sugars",0));
				// fiber
				nd.setFiber(jo_nutrients.optDouble("fiber",0));
				// protein
				nd.setProtein(jo_nutrients.optDouble("protein",0));
				// alcohol
				nd.setAlcohol(jo_nutrients.optDouble("alcohol",0));
				// calcium
				nd.setCalcium(jo_nutrients.optDouble("calcium",0));
				// iron
				nd.setIron(jo_nutrients.optDouble("iron",0));
				// manganese
				nd.setManganese(jo_nutrients.optDouble("manganese",0));
				// magnesium
				nd.setMagnesium(jo_nutrients.optDouble("magnesium",0));
				// niacin
				nd.setNiacin(jo_nutrients.optDouble("niacin",0));
				// panto_acid
				nd.setPantoAcid(jo_nutrients.optDouble("panto_acid",0));
				// phosphorus
				nd.setPhosphorus(jo_nutrients.optDouble("phosphorus",0));
				// potassium
				nd.setPotassium(jo_nutrients.optDouble("potassium",0));
				// riboflavin
				nd.setRiboflavin(jo_nutrients.optDouble("riboflavin",0));
				// selenium
				nd.setSelenium(jo_nutrients.optDouble("selenium",0));
				// thiamin
				nd.setThiamin(jo_nutrients.optDouble("thiamin",0));
				// vit_a
				nd.setVitA(jo_nutrients.optDouble("vit_a",0));
				// vit_b6
				nd.setVitB6(jo_nutrients.optDouble("vit_b6",0));
				// vit_b12
				nd.setVitB12(jo_nutrients.optDouble("vit_b12",0));
				// vit_c
				nd.setVitC(jo_nutrients.optDouble("vit_c",0));
				// vit_d
				nd.setVitD(jo_nutrients.optDouble("vit_d",0));
				// vit_e
				nd.setVitE(jo_nutrients.optDouble("vit_e",0));
				// Vit_K
				nd.setVitK(jo_nutrients.optDouble("Vit_K",0));
				// zinc
				nd.setZinc(jo_nutrients.optDouble("zinc",0));
				
				// Add to meal object
				
				mgd.setNutrients(nd);
			}
		    
		} catch (Exception e) {
			// Errors are only printed; the caller gets partial data with no signal of failure.
			e.printStackTrace();
		}
		
		return mgd;
	}
}
