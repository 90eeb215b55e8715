/*
 * Turns a food-log response into a FoodLogData tree of days and their food entries, or returns a
 * FoodLogData given to the constructor without reading any JSON. The JSON constructor stores the
 * object in the inherited json field. getFoodLogData then walks that object top-down: user profile
 * fields first, then each element of the days array, then each day's entries array. Every call
 * builds a fresh object from json, and nothing parsed is cached.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.FoodLogData;
import com.talrito.CalorieCount.data.FoodLogDayData;
import com.talrito.CalorieCount.data.FoodLogEntryData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response wrapper for the "get_flog_data" call. It can either parse its JSON or hand back a
 * FoodLogData supplied up front.
 */
public class GetFlogDataResponse extends APIResponse
{
	private static final String TAG = GetFlogDataResponse.class.getSimpleName();

	// preset data returned instead of parsing json
	private FoodLogData foodLogData = null;

	public GetFlogDataResponse(FoodLogData foodLogData) {
		super();
		this.foodLogData = foodLogData;
	}

	public GetFlogDataResponse( JSONObject json)
	{
		super();
		this.json = json;
	}

	/**
	 * Required keys read with get* throw when missing, and the exception is swallowed. These
	 * include units, gender, start_date, days, date, complete, entries, meal_images and
	 * meal_notes. Parsing simply stops at the first such key and the partly filled object is
	 * returned; for example, a missing days key leaves the profile fields set but no day list.
	 */
	public FoodLogData getFoodLogData()
	{
		if(foodLogData != null) {
			return foodLogData;
		} else {
		
			// Dates are plain yyyy-MM-dd in the default time zone, and Locale.US keeps parsing
			// independent of the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			FoodLogData foodLog = new FoodLogData();
			try {
				foodLog.setDailyCals(json.optInt("daily_cals"));
				String tempDate = json.getString("goal_date");
				
				if (tempDate == null)
					foodLog.setGoalDate(null);
				else
				{
					tempDate = tempDate.trim();
					// A JSON null read through getString can come back as the text "null". That
					// text and blank strings both mean no goal date, rather than a parse failure
					// that would end parsing.
					if (tempDate.equals("") || tempDate.equals("null"))
						foodLog.setGoalDate(null);
					else
						foodLog.setGoalDate(sdf.parse(tempDate));
				}

				// optDouble without a fallback yields NaN when the key is absent, so a missing
				// last_weight, goal_weight or start_weight shows up as NaN. Missing optInt fields
				// become 0.
				foodLog.setLastWeight(json.optDouble("last_weight"));
				foodLog.setDietType(json.optInt("diet_type"));
				foodLog.setGoalWeight(json.optDouble("goal_weight"));
				foodLog.setStartWeight(json.optDouble("start_weight"));
				foodLog.setUnits(json.getString("units"));
				foodLog.setHeight(json.optInt("height"));
				foodLog.setActivityLevel(json.optInt("activity_level"));
				foodLog.setAge(json.optInt("age"));
				foodLog.setGender(json.getString("gender"));
				// Unlike goal_date, start_date has no blank check: an empty or malformed value
				// throws ParseException and ends parsing before any day is read.
				foodLog.setStartDate(sdf.parse(json.getString("start_date")));
				
				ArrayList<FoodLogDayData> days = new ArrayList<FoodLogDayData>();
				
				JSONArray jsonDays = json.getJSONArray("days");
				for (int i = 0; i < jsonDays.length(); i++)
				{
					JSONObject jsonDay = jsonDays.getJSONObject(i);
					FoodLogDayData day = new FoodLogDayData();
					day.setLogCals(jsonDay.optInt("log_cals"));
					day.setTotalRows(jsonDay.optInt("total_rows"));
					day.setDate(sdf.parse((jsonDay.getString("date"))));
					day.setComplete(jsonDay.getBoolean("complete"));
					
					JSONArray jsonEntries = jsonDay.getJSONArray("entries");
					ArrayList<FoodLogEntryData> entries = new ArrayList<FoodLogEntryData>();
					
					for (int j = 0; j < jsonEntries.length(); j++)
					{
						JSONObject jsonEntry = jsonEntries.getJSONObject(j);
						FoodLogEntryData entry = new FoodLogEntryData();
						entry.setFlogId(jsonEntry.optInt("flog_id"));
						entry.setIsFavorited(jsonEntry.getBoolean("is_favorited"));
						entry.setUserDefined(jsonEntry.getBoolean("user_defined"));
						entry.setFoodId(jsonEntry.optString("food_id"));
						entry.setMealtime(jsonEntry.optInt("mealtime"));
						// Nutrient fields fall back to 0 explicitly, so an entry carrying only
						// calories 250 gets 250 calories and 0.0 for every nutrient.
						entry.setPoints(jsonEntry.optDouble("points", 0.0d));
						entry.setGrade(jsonEntry.getString("grade"));
						entry.setDescription(jsonEntry.getString("description"));
						entry.setGrams(jsonEntry.optInt("grams", 0));
						entry.setCalories(jsonEntry.optInt("calories", 0));
						entry.setFat(jsonEntry.optDouble("fat", 0.0d));
						entry.setFatSaturated(jsonEntry.optDouble("fat_saturated", 0.0d));
						entry.setFatTrans(jsonEntry.optDouble("fat_trans", 0.0d));
						entry.setCholesterol(jsonEntry.optDouble("cholesterol", 0.0d));
						entry.setSodium(jsonEntry.optDouble("sodium", 0.0d));
						entry.setCarbs(jsonEntry.optDouble("carbs", 0.0d));
						entry.setSugars(jsonEntry.optDouble("sugars", 0.0d));
						entry.setFiber(jsonEntry.optDouble("fiber", 0.0d));
						entry.setProtein(jsonEntry.optDouble("protein", 0.0d));
						entry.setAlcohol(jsonEntry.optDouble("alcohol", 0.0d));
						entry.setCalcium(jsonEntry.optDouble("calcium", 0.0d));
						entry.setIron(jsonEntry.optDouble("iron", 0.0d));
						entry.setManganese(jsonEntry.optDouble("manganese", 0.0d));
						entry.setMagnesium(jsonEntry.optDouble("magnesium", 0.0d));
						entry.setNiacin(jsonEntry.optDouble("niacin", 0.0d));
						entry.setPantoAcid(jsonEntry.optDouble("panto_acid", 0.0d));
						entry.setPhosphorus(jsonEntry.optDouble("phosphorus", 0.0d));
						entry.setPotassium(jsonEntry.optDouble("potassium", 0.0d));
						entry.setRiboflavin(jsonEntry.optDouble("riboflavin", 0.0d));
						entry.setSelenium(jsonEntry.optDouble("selenium", 0.0d));
						entry.setThiamin(jsonEntry.optDouble("thiamin", 0.0d));
						entry.setVitA(jsonEntry.optDouble("vit_a", 0.0d));
						entry.setVitB6(jsonEntry.optDouble("vit_b6", 0.0d));
						entry.setVitB12(jsonEntry.optDouble("vit_b12", 0.0d));
						entry.setVitC(jsonEntry.optDouble("vit_c", 0.0d));
						entry.setVitD(jsonEntry.optDouble("vit_d", 0.0d));
						entry.setVitE(jsonEntry.optDouble("vit_e", 0.0d));
						entry.setZinc(jsonEntry.optDouble("zinc", 0.0d));
						entry.setServingSize(jsonEntry.optDouble("serving_size", 0.0d));

						entries.add(entry);
					}
					
					day.setFoodEntryList(entries);
					// Images and notes are kept as raw JSONObjects keyed as the server sends them.
					// Both keys are required: a day lacking either is not added, and the loop
					// stops there.
					day.setImages(jsonDay.getJSONObject("meal_images"));
					day.setNotes(jsonDay.getJSONObject("meal_notes"));
					days.add(day);
				}
			
				foodLog.setFoodDayList(days);
			} catch (JSONException e) {
			} catch (ParseException e) {
			}

			return foodLog;
		}
	}

	@Override
	public String apiMethod()
	{
		return "get_flog_data";
	}
}
