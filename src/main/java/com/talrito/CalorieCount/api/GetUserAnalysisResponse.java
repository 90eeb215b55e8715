/*
 * Parses a user-analysis response into a UserAnalysisData holding the profile, an overall nutrient
 * analysis with its macro breakdown, and per-day nutrient and activity figures. As a side effect
 * it registers privacy levels in AppSettings. getUserAnalysisData reads the sections in a fixed
 * order: profile, analysis, days, then premium flags. It calls parsePrivacyLevels only after all
 * of those succeed. A missing required key or a bad date ends parsing at that point; the exception
 * is swallowed and the partly filled object is returned.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.PrivacyLevel;
import com.talrito.CalorieCount.data.UserAnalysisAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisBreakdownData;
import com.talrito.CalorieCount.data.UserAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisDayAlogData;
import com.talrito.CalorieCount.data.UserAnalysisDayData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserAnalysisResponse extends APIResponse
{
	private static final String TAG = GetUserAnalysisResponse.class.getSimpleName();

	public GetUserAnalysisResponse( JSONObject json)
	{
		super();
		this.json = json;
	}

	public UserAnalysisData getUserAnalysisData()
	{
		// Date keys and profile dates use yyyy-MM-dd with Locale.US, and a new formatter is made
		// on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		UserAnalysisData userAnalysis = new UserAnalysisData();

		try {
			userAnalysis.setDailyCals(json.optInt("daily_cals"));
			String tempDate = json.getString("goal_date");
			
			if (tempDate == null)
				userAnalysis.setGoalDate(null);
			else
			{
				tempDate = tempDate.trim();
				// Blank text or the literal "null" means no goal date. Such a value is not handed
				// to the parser, which would throw and abort everything after it.
				if (tempDate.equals("") || tempDate.equals("null"))
					userAnalysis.setGoalDate(null);
				else
					userAnalysis.setGoalDate(sdf.parse(tempDate));
			}

			// Profile numbers without a fallback become 0 for ints and NaN for doubles when
			// absent.
			userAnalysis.setLastWeight(json.optDouble("last_weight"));
			userAnalysis.setDietType(json.optInt("diet_type"));
			userAnalysis.setGoalWeight(json.optDouble("goal_weight"));
			userAnalysis.setStartWeight(json.optDouble("start_weight"));
			userAnalysis.setUnits(json.getString("units"));
			userAnalysis.setHeight(json.optInt("height"));
			userAnalysis.setActivityLevel(json.optInt("activity_level"));
			userAnalysis.setAge(json.optInt("age"));
			userAnalysis.setGender(json.getString("gender"));
			userAnalysis.setStartDate(sdf.parse(json.getString("start_date")));
			
			// The analysis object and its breakdown are required. If either is missing, no
			// analysis, days, premium fields or privacy levels are set.
			JSONObject jsonAnalysis = json.getJSONObject("analysis");
			UserAnalysisAnalysisData analysis = new UserAnalysisAnalysisData();
			// Row counts default to -1, so an absent count can be told apart from a real zero.
			// Nutrient totals default to 0.
			analysis.setTotalRows(jsonAnalysis.optInt("total_rows", -1));
			analysis.setGradeRows(jsonAnalysis.optInt("grade_rows", -1));
			analysis.setPoints(jsonAnalysis.optDouble("points", 0d));
			analysis.setGrade(jsonAnalysis.optString("grade", ""));
			analysis.setGrams(jsonAnalysis.optDouble("grams", 0d));
			analysis.setCalories(jsonAnalysis.optInt("calories", 0));
			analysis.setFat(jsonAnalysis.optDouble("fat", 0d));
			analysis.setFatSaturated(jsonAnalysis.optDouble("fat_saturated", 0d));
			analysis.setFatTrans(jsonAnalysis.optDouble("fat_trans", 0d));
			analysis.setCholesterol(jsonAnalysis.optDouble("cholesterol", 0d));
			analysis.setSodium(jsonAnalysis.optDouble("sodium", 0d));
			analysis.setCarbs(jsonAnalysis.optDouble("carbs", 0d));
			analysis.setSugars(jsonAnalysis.optDouble("sugars", 0d));
			analysis.setFiber(jsonAnalysis.optDouble("fiber", 0d));
			analysis.setProtein(jsonAnalysis.optDouble("protein", 0d));
			analysis.setAlcohol(jsonAnalysis.optDouble("alcohol", 0d));
			analysis.setCalcium(jsonAnalysis.optDouble("calcium", 0d));
			analysis.setIron(jsonAnalysis.optDouble("iron", 0d));
			analysis.setManganese(jsonAnalysis.optDouble("manganese", 0d));
			analysis.setMagnesium(jsonAnalysis.optDouble("magnesium", 0d));
			analysis.setNiacin(jsonAnalysis.optDouble("niacin", 0d));
			analysis.setPantoAcid(jsonAnalysis.optDouble("panto_acid", 0d));
			analysis.setPhosphorus(jsonAnalysis.optDouble("phosphorus", 0d));
			analysis.setPotassium(jsonAnalysis.optDouble("potassium", 0d));
			analysis.setRiboflavin(jsonAnalysis.optDouble("riboflavin", 0d));
			analysis.setSelenium(jsonAnalysis.optDouble("selenium", 0d));
			analysis.setThiamin(jsonAnalysis.optDouble("thiamin", 0d));
			analysis.setVitA(jsonAnalysis.optDouble("vit_a", 0d));
			analysis.setVitB6(jsonAnalysis.optDouble("vit_b6", 0d));
			analysis.setVitB12(jsonAnalysis.optDouble("vit_b12", 0d));
			analysis.setVitC(jsonAnalysis.optDouble("vit_c", 0d));
			analysis.setVitD(jsonAnalysis.optDouble("vit_d", 0d));
			analysis.setVitE(jsonAnalysis.optDouble("vit_e", 0d));
			analysis.setZinc(jsonAnalysis.optDouble("zinc", 0d));
			
			JSONObject jsonBreakdown = jsonAnalysis.getJSONObject("breakdown");
			UserAnalysisBreakdownData breakdown = new UserAnalysisBreakdownData();
			breakdown.setFat(jsonBreakdown.optDouble("fat", 0d));
			breakdown.setProtein(jsonBreakdown.optDouble("protein", 0d));
			breakdown.setCarbs(jsonBreakdown.optDouble("carbs", 0d));
			breakdown.setAlcohol(jsonBreakdown.optDouble("alcohol", 0d));
			breakdown.setOther(jsonBreakdown.optDouble("other", 0d));
			// img is only read at this overall level; per-day breakdowns below carry just the five
			// macro shares.
			breakdown.setImg(jsonBreakdown.optString("img", ""));
			
			analysis.setBreakdown(breakdown);
			userAnalysis.setAnalysis(analysis);
			
			ArrayList<UserAnalysisDayData> days = new ArrayList<UserAnalysisDayData>();
			
			// we could have an empty json array here.
			if (json.get("days") instanceof JSONObject)
			{
				JSONObject jsonDays = json.getJSONObject("days");
				// Days are appended in whatever order keys() yields. A key that is not a valid
				// date throws ParseException and drops every later section.
				Iterator<String> keys = jsonDays.keys();
				while (keys.hasNext())
				{
					String date = keys.next();
					JSONObject jsonDay = jsonDays.getJSONObject(date);
					
					UserAnalysisDayData day = new UserAnalysisDayData();
					day.setDate(sdf.parse(date));
					// A day without total_rows counts as one row, unlike the -1 used for the
					// overall analysis.
					day.setTotalRows(jsonDay.optInt("total_rows", 1));
					day.setComplete(jsonDay.optBoolean("complete", false));
					day.setGrams(jsonDay.optInt("grams", 0));
					day.setCalories(jsonDay.optInt("calories", 0));
					day.setFat(jsonDay.optDouble("fat", 0d));
					day.setFatSaturated(jsonDay.optDouble("fat_saturated", 0d));
					day.setFatTrans(jsonDay.optDouble("fat_trans", 0d));
					day.setCholesterol(jsonDay.optDouble("cholesterol", 0d));
					day.setSodium(jsonDay.optDouble("sodium", 0d));
					day.setCarbs(jsonDay.optDouble("carbs", 0d));
					day.setSugars(jsonDay.optDouble("sugars", 0d));
					day.setFiber(jsonDay.optDouble("fiber", 0d));
					day.setProtein(jsonDay.optDouble("protein", 0d));
					day.setAlcohol(jsonDay.optDouble("alcohol", 0d));
					day.setCalcium(jsonDay.optDouble("calcium", 0d));
					day.setIron(jsonDay.optDouble("iron", 0d));
					day.setManganese(jsonDay.optDouble("manganese", 0d));
					day.setMagnesium(jsonDay.optDouble("magnesium", 0d));
					day.setNiacin(jsonDay.optDouble("niacin", 0d));
					day.setPantoAcid(jsonDay.optDouble("panto_acid", 0d));
					day.setPhosphorus(jsonDay.optDouble("phosphorus", 0d));
					day.setPotassium(jsonDay.optDouble("potassium", 0d));
					day.setRiboflavin(jsonDay.optDouble("riboflavin", 0d));
					day.setSelenium(jsonDay.optDouble("selenium", 0d));
					day.setThiamin(jsonDay.optDouble("thiamin", 0d));
					day.setVitA(jsonDay.optDouble("vit_a", 0d));
					day.setVitB6(jsonDay.optDouble("vit_b6", 0d));
					day.setVitB12(jsonDay.optDouble("vit_b12", 0d));
					day.setVitC(jsonDay.optDouble("vit_c", 0d));
					day.setVitD(jsonDay.optDouble("vit_d", 0d));
					day.setVitE(jsonDay.optDouble("vit_e", 0d));
					day.setZinc(jsonDay.optDouble("zinc", 0d));
					
					// breakdown and alog_data are optional per day. When either is absent, the day
					// still gets a new data object left at that class's own defaults rather than
					// null.
					JSONObject jsonBreakdown1 = jsonDay.optJSONObject("breakdown");
					UserAnalysisBreakdownData breakdown1 = new UserAnalysisBreakdownData();
					if (jsonBreakdown1 != null) {
						breakdown1.setFat(jsonBreakdown1.optDouble("fat", 0d));
						breakdown1.setProtein(jsonBreakdown1.optDouble("protein", 0d));
						breakdown1.setCarbs(jsonBreakdown1.optDouble("carbs", 0d));
						breakdown1.setAlcohol(jsonBreakdown1.optDouble("alcohol", 0d));
						breakdown1.setOther(jsonBreakdown1.optDouble("other", 0d));
					}
					
					day.setBreakdown(breakdown1);
					
					JSONObject jsonAlog = jsonDay.optJSONObject("alog_data");
					UserAnalysisDayAlogData alog = new UserAnalysisDayAlogData();
					if (jsonAlog != null) {
						alog.setTotalRows(jsonAlog.optInt("total_rows", -1));
						alog.setCalories(jsonAlog.optDouble("calories", 0d));
						alog.setLogMins(jsonAlog.optDouble("log_mins", 0d));
						alog.setLogCals(jsonAlog.optDouble("log_cals", 0d));
						alog.setOtherMins(jsonAlog.optDouble("other_mins", 0d));
						alog.setOtherCals(jsonAlog.optDouble("other_cals", 0d));
					}
					
					day.setAlogData(alog);
	
					days.add(day);
				}
			}
			// Reached only if every day parsed, so a single bad day leaves days unset instead of
			// partly filled.
			userAnalysis.setDays(days);
			userAnalysis.setPremiumServiceType(json.optString("premium_service_type", ""));
			userAnalysis.setIsPremium(json.optBoolean("premium_service", false));
			
			// Runs last and only on an otherwise fully parsed response; its JSONException is
			// caught by the same handlers.
			parsePrivacyLevels();

		} catch (JSONException e) {
		} catch (ParseException e) {
		}

		return userAnalysis;
	}
	
	/**
	 * Reads security_ary, an object whose keys are level ids and whose values hold description and
	 * default. Every object-valued level is handed to AppSettings in one call, and non-object
	 * values are skipped. An absent or empty object, or one with no object values, adds nothing.
	 * Each call of getUserAnalysisData passes the levels again.
	 */
	private void parsePrivacyLevels() throws JSONException {
		JSONObject securityArray = json.optJSONObject("security_ary");
		if (securityArray!=null) {
			JSONArray names = securityArray.names();
			// names() is null for an empty object
			if (names == null) {
				return;
			}
			PrivacyLevel level;
			ArrayList<PrivacyLevel> privvies = new ArrayList<PrivacyLevel>();

			for (int i = 0; i < names.length(); i++) {
				String key = names.get(i).toString();
				JSONObject o = securityArray.optJSONObject(key);
				if (o == null) {
					continue;
				}
				
				level = new PrivacyLevel();
				level.id = key;
				level.text = o.optString("description","");
				// Any nonzero default marks the level as default: "default":1 gives true, and a
				// missing key gives false.
				level.isDefault = o.optInt("default",0) != 0;
				
				privvies.add(level);
			}
			if (!privvies.isEmpty()) {
				AppSettings.addPrivacyLevels(privvies.toArray(new PrivacyLevel[0]));
			}
		}

	}


	@Override
	public String apiMethod()
	{
		return "get_user_analysis";
	}
}
