/*
 * Turns the JSON object of a food_search_upc reply into a FoodGetData, the same type a food_get
 * reply yields. Unlike the food_get parser, it reads every key with opt* methods, so absent fields
 * fall back to empty strings, zero, false or NaN instead of stopping the parse. Each missing
 * section has its own rule: the breakdown is left unset, each comment list gets one empty string,
 * and nutrients and servings are set empty. Any exception that is still thrown is printed, and the
 * object built so far is returned.
 */
package com.talrito.CalorieCount.api;

import android.util.Log;

import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.NutrientsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class implements food_search_upc API call, so we can search for a food using a barcode
 * scan. This will return a FoodGetData object.
 */
public class FoodSearchUpcResponse extends APIResponse {
	
	private static final String TAG = "FoodSearchUpcResponse";

	/**
	 * Only stores the reply; parsing happens in getFoodSearchUpcData.
	 */
	public FoodSearchUpcResponse(JSONObject json) {
		this.json = json;
	}
	
	@Override
	public String apiMethod() {
		return "food_search_upc";
	}

	/**
	 * Gets a FoodGetData object, retrieved from the search.
	 * 
	 * @return A FoodGetData object holding the food information from the server
	 */
	public FoodGetData getFoodSearchUpcData() {
		// Created outside the try so a partly filled object is returned even if an exception is
		// caught.
		FoodGetData foodGet = new FoodGetData();

		try {
			Log.e(TAG, "Parsing food_search_upc response");
			// Basic (non-nutrient) data
			foodGet.setFoodId(json.optString("food_id"));
			// Defaults to false when the reply omits nutrients_available.
			foodGet.setNutrientsAvailable(json.optBoolean("nutrients_available", false));
			foodGet.setFoodGroup(json.optInt("food_group"));
			// optString returns an empty string for a missing key, so an absent description gives
			// "" here.
			String desc = json.optString("description");
			if(desc == null) {
				desc = "";
			}
			foodGet.setDescription(desc);
			String desc2 = json.optString("description2");
			if(desc2 == null) {
				desc2 = "";
			}
			foodGet.setDescription2(desc2);
			foodGet.setManuId(json.optInt("manu_id", 0));
			String manuName = json.optString("manu_name");
			if(manuName == null) {
				manuName = "";
			}
			foodGet.setManuName(manuName);
			String grade = json.optString("grade");
			if(grade == null) {
				grade = "";
			}
			foodGet.setGrade(grade);
			// Left as NaN when confidence is absent, since no default is given.
			foodGet.setConfidence(json.optDouble("confidence"));
			
			// Nutrients - Breakdown
			FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
			// optJSONObject returns null for a missing or non-object breakdown, and in that case
			// setBreakdown is never called.
			JSONObject jsonBreakdown = json.optJSONObject("breakdown");
			if(jsonBreakdown != null) {
				breakdown.setFat(jsonBreakdown.optDouble("fat", 0.0));
				breakdown.setProtein(jsonBreakdown.optDouble("protein", 0.0));
				breakdown.setCarbs(jsonBreakdown.optDouble("carbs", 0.0));
				breakdown.setAlcohol(jsonBreakdown.optDouble("alcohol", 0.0));
				breakdown.setOther(jsonBreakdown.optDouble("other", 0.0));
				String img = jsonBreakdown.optString("img");
				if(img == null) {
					img = "";
				}
				breakdown.setImg(img);
				foodGet.setBreakdown(breakdown);
			}
			
			// Good comments
			ArrayList<String> goodComments = new ArrayList<String>();
			JSONArray jsonGoodComments = json.optJSONArray("good_comments");
			if(jsonGoodComments != null) {
				for(int i = 0; i < jsonGoodComments.length(); i++) {
					String goodComment = jsonGoodComments.optString(i);
					if(goodComment == null) {
						goodComment = "";
					}
					goodComments.add(goodComment);
				}
			} else {
				// An absent array yields a one-element list holding an empty string, whereas an
				// empty array yields an empty list, so code that shows these comments sees one
				// blank entry in the first case.
				goodComments.add("");
			}
			foodGet.setGoodComments(goodComments);
			
			// Bad comments
			ArrayList<String> badComments = new ArrayList<String>();
			JSONArray jsonBadComments = json.optJSONArray("bad_comments");
			if(jsonBadComments != null) {
				for(int i = 0; i < jsonBadComments.length(); i++) {
					String badComment = jsonBadComments.optString(i);
					if(badComment == null) {
						badComment = "";
					}
					badComments.add(badComment);
				}
			} else {
				// Same placeholder rule as for the good comments.
				badComments.add("");
			}
			foodGet.setBadComments(badComments);
			
			// Nutrients
			NutrientsData nutrients = new NutrientsData();
			// When this object is absent, the NutrientsData is still set below with whatever
			// values its constructor gives.
			JSONObject jsonNutrients = json.optJSONObject("nutrients");
			if(jsonNutrients != null) {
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
			}
			
			// Even if jsonNutrients is null, we still set it
			foodGet.setNutrients(nutrients);
			
			// Serving sizes
			ArrayList<FoodGetServingData> servings = new ArrayList<FoodGetServingData>();
			// Unlike food_get, servings come from the servings key, with the desc, grams and
			// famount field names.
			JSONArray jsonServings = json.optJSONArray("servings");
			if(jsonServings != null) {
				for(int i = 0; i < jsonServings.length(); i++) {
					FoodGetServingData serving = new FoodGetServingData();
					// Elements that are not objects are skipped, so the list can be shorter than
					// the array; for example, three elements of which one is a string yield two
					// servings.
					JSONObject jsonServing = jsonServings.optJSONObject(i);
					if(jsonServing != null) {
						serving.setAmount(jsonServing.optDouble("amount"));
						serving.setDesc(jsonServing.optString("desc"));
						// optBoolean defaults hidden to false, so a serving with no flag is
						// treated as not hidden.
						serving.setHidden(jsonServing.optBoolean("hidden"));
						serving.setGrams(jsonServing.optInt("grams"));
						serving.setLoggedCount(jsonServing.optInt("logged_count", 0));
						// famount is its own key here, read as an int with default 0 and separate
						// from the double amount.
						serving.setFamount(jsonServing.optInt("famount", 0));
						
						servings.add(serving);
					}
				}
			}
			// We always set servings, even if jsonServings is null
			foodGet.setServings(servings);
			
		} catch(Exception e) {
			// Catches any exception, including a NullPointerException when json is null, and
			// prints its stack trace instead of passing it to the caller.
			e.printStackTrace();
		}
				
		return foodGet;
	}
	
}
