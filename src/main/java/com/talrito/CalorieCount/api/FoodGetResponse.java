/*
 * Turns the JSON object of a food_get reply into one FoodGetData, filling it in this order: basic
 * fields, the macronutrient breakdown, the good and bad comment lists, the nutrient table and the
 * serving weights. The constructor only stores the JSON in the inherited json field, and
 * getFoodGetData builds a new object from it on each call. Required keys are read with get*
 * methods, so a missing one throws a JSONException. That exception is swallowed, and the caller
 * gets an object filled in only up to the failing key.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.NutrientsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the foodGet API call is made, this will parse the returned JSON data
 * and provide us with a FoodGetData object to display to the user.
 */
public class FoodGetResponse extends APIResponse {
	@SuppressWarnings("unused")
	private static final String TAG = "FoodGetResponse";
	
	/**
	 * Holds the reply for later parsing; nothing is read until getFoodGetData runs.
	 */
	public FoodGetResponse(JSONObject json) {
		this.json = json;
	}

	@Override
	public String apiMethod() {
		return "food_get";
	}

	/**
	 * Get the FoodGetData object holding the food data retrieved from the server
	 * 
	 * @return A FoodGetData object holding the food information from the server 
	 */
	public FoodGetData getFoodGetData() {
		// Created before the try so a half-parsed object is still returned; every setter call made
		// before a failure stays in effect.
		FoodGetData foodGet = new FoodGetData();

		try {			
			// Basic (non-nutrient) data
			foodGet.setFoodId(json.optString("food_id"));
			// optInt gives 0 when food_group is absent, while description, description2, manu_name
			// and grade below are mandatory and stop parsing when missing.
			foodGet.setFoodGroup(json.optInt("food_group"));
			foodGet.setFGroup(json.optString("fgroup", ""));
			foodGet.setFGroupVal(json.optString("fgroup_val", ""));
			foodGet.setDescription(json.getString("description"));
			foodGet.setDescription2(json.getString("description2"));
			foodGet.setManuId(json.optInt("manu_id", 0));
			foodGet.setManuName(json.getString("manu_name"));
			foodGet.setGrade(json.getString("grade"));
			// optDouble without a default yields NaN when the key is absent, as do the breakdown
			// shares and the serving amount below.
			foodGet.setConfidence(json.optDouble("confidence"));
			
			// Nutrients - Breakdown
			FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
			// A missing breakdown object throws here, so the comments, nutrients and servings are
			// never set either.
			JSONObject jsonBreakdown = json.getJSONObject("breakdown");
			breakdown.setFat(jsonBreakdown.optDouble("fat"));
			breakdown.setProtein(jsonBreakdown.optDouble("protein"));
			breakdown.setCarbs(jsonBreakdown.optDouble("carbs"));
			breakdown.setAlcohol(jsonBreakdown.optDouble("alcohol"));
			breakdown.setOther(jsonBreakdown.optDouble("other"));
			breakdown.setImg(jsonBreakdown.getString("img"));
			foodGet.setBreakdown(breakdown);
			
			// Good comments
			ArrayList<String> goodComments = new ArrayList<String>();
			JSONArray jsonGoodComments = json.getJSONArray("good_comments");
			for(int i = 0; i < jsonGoodComments.length(); i++) {
				goodComments.add(jsonGoodComments.getString(i));
			}
			foodGet.setGoodComments(goodComments);
			
			// Bad comments
			ArrayList<String> badComments = new ArrayList<String>();
			JSONArray jsonBadComments = json.getJSONArray("bad_comments");
			for(int i = 0; i < jsonBadComments.length(); i++) {
				badComments.add(jsonBadComments.getString(i));
			}
			foodGet.setBadComments(badComments);
			
			// Nutrients
			NutrientsData nutrients = new NutrientsData();
			JSONObject jsonNutrients = json.getJSONObject("nutrients");
			// Each nutrient defaults to zero when absent, so a missing value reads as zero rather
			// than unknown; only the nutrients object itself is required.
			nutrients.setCalories(jsonNutrients.optInt("calories", 0));
			nutrients.setFat(jsonNutrients.optDouble("fat", 0.0));
			nutrients.setFatSaturated(jsonNutrients.optDouble("fat_saturated", 0.0));
			nutrients.setFatTrans(jsonNutrients.optDouble("fat_trans", 0.0));
			nutrients.setFatPoly(jsonNutrients.optDouble("fat_poly", 0.0));
			nutrients.setFatMono(jsonNutrients.optDouble("fat_mono", 0.0));
			nutrients.setCholesterol(jsonNutrients.optDouble("cholesterol", 0.0));
			nutrients.setSodium(jsonNutrients.optDouble("sodium", 0.0));
			nutrients.setCarbs(jsonNutrients.optDouble("carbs", 0.0));
			nutrients.setSugars(jsonNutrients.optDouble("sugars", 0.0));
			nutrients.setFiber(jsonNutrients.optDouble("fiber", 0.0));
			nutrients.setProtein(jsonNutrients.optDouble("protein", 0.0));
			nutrients.setAlcohol(jsonNutrients.optDouble("alcohol", 0.0));
			nutrients.setCalcium(jsonNutrients.optDouble("calcium", 0.0));
			nutrients.setIron(jsonNutrients.optDouble("iron", 0.0));
			nutrients.setManganese(jsonNutrients.optDouble("manganese", 0.0));
			nutrients.setMagnesium(jsonNutrients.optDouble("magnesium", 0.0));
			nutrients.setNiacin(jsonNutrients.optDouble("niacin", 0.0));
			nutrients.setPantoAcid(jsonNutrients.optDouble("panto_acid", 0.0));
			nutrients.setPhosphorus(jsonNutrients.optDouble("phosphorus", 0.0));
			nutrients.setPotassium(jsonNutrients.optDouble("potassium", 0.0));
			nutrients.setRiboflavin(jsonNutrients.optDouble("riboflavin", 0.0));
			nutrients.setSelenium(jsonNutrients.optDouble("selenium", 0.0));
			nutrients.setThiamin(jsonNutrients.optDouble("thiamin", 0.0));
			nutrients.setVitA(jsonNutrients.optDouble("vit_a", 0.0));
			nutrients.setVitB6(jsonNutrients.optDouble("vit_b6", 0.0));
			nutrients.setVitB12(jsonNutrients.optDouble("vit_b12", 0.0));
			nutrients.setVitC(jsonNutrients.optDouble("vit_c", 0.0));
			nutrients.setVitD(jsonNutrients.optDouble("vit_d", 0.0));
			nutrients.setVitE(jsonNutrients.optDouble("vit_e", 0.0));
			nutrients.setZinc(jsonNutrients.optDouble("zinc", 0.0));
			foodGet.setNutrients(nutrients);
			
			// Serving sizes
			ArrayList<FoodGetServingData> servings = new ArrayList<FoodGetServingData>();
			// Servings come from the weights key, using the msre_desc and gm_wgt field names.
			JSONArray jsonServings = json.getJSONArray("weights");
			for(int i = 0; i < jsonServings.length(); i++) {
				JSONObject jsonServing = jsonServings.getJSONObject(i);
				FoodGetServingData serving = new FoodGetServingData();
				serving.setAmount(jsonServing.optDouble("amount"));
				serving.setDesc(jsonServing.getString("msre_desc"));
				// getBoolean throws if hidden is missing or not a boolean, and since setServings
				// runs after the loop, one bad serving leaves the food with no servings set at
				// all.
				serving.setHidden(jsonServing.getBoolean("hidden"));
				// optInt truncates a fractional gram weight, so 28.35 becomes 28.
				serving.setGrams(jsonServing.optInt("gm_wgt"));
				serving.setLoggedCount(jsonServing.optInt("logged_count", 0));
				// Reads the same amount key as an int, so for an amount of 1.5, setAmount gets 1.5
				// and setFamount gets 1.
				serving.setFamount(jsonServing.optInt("amount", 0));
				
				servings.add(serving);
			}
			foodGet.setServings(servings);
		} catch(JSONException e) {
		}
				
		return foodGet;
	}


}
