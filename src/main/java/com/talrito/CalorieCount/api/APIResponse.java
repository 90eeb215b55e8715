/*
 * Base for parsed API replies: holds the reply's JSON and reads server error alerts from it, while
 * the static response() factory picks the subclass that parses a reply by API method name. Before
 * choosing, response() saves the reply's "units" field to credential preferences for every
 * non-null reply, whatever the method. hasErrors and errorString both read the "error" array
 * inside the "alerts" object, so they agree on whether errors exist.
 */
package com.talrito.CalorieCount.api;

import android.content.SharedPreferences;

import com.talrito.CalorieCount.CalorieCountApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class APIResponse
{
	private static final String TAG = "APIResponse";

	/**
	 * Not assigned in this class and may be null; hasErrors, errorString and toString each check
	 * for that.
	 */
	protected JSONObject json;
	
	public abstract String apiMethod();
	
	public JSONObject getJson() {
		return json;
	}
	/**
	 * True only when alerts exists and its error array is non-empty; a null json, missing keys or
	 * an empty array give false.
	 */
	public Boolean hasErrors() {
		Boolean hasErrors = false;
		if (json == null) {
			return hasErrors;
		}
		JSONObject alerts = json.optJSONObject("alerts");
		if (alerts != null) {
			JSONArray errors = alerts.optJSONArray(APIConstants.error);
			if (errors != null && errors.length() > 0) {
				hasErrors = true;
			}
		}
		return hasErrors;
	}
	/**
	 * Each error object's message is followed by ". ", so "Bad date" and "No food" give "Bad date.
	 * No food. ". Entries that are not objects are skipped, and a missing message adds just ". ".
	 * Returns "" when there are no errors.
	 */
	public String errorString() {
		if (json == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		JSONObject alerts = json.optJSONObject("alerts");
		if (alerts != null) {
			JSONArray errors = alerts.optJSONArray(APIConstants.error);
			if (errors != null && errors.length() > 0) {
				 for (int i=0;i<errors.length();i++) {
					JSONObject error = errors.optJSONObject(i);
					if (error != null) {
						String errorString = error.optString("message", "");
						builder.append(errorString + ". ");
					}
				 }
			}		
		}
		return builder.toString();
	}

	public static APIResponse response(String method, JSONObject json)
	{
		if (json != null) {
			// A reply without units stores "EN", replacing whatever was saved before.
			String units = json.optString(APIConstants.units, "EN");
			SharedPreferences.Editor editor = CalorieCountApplication.getInstance().getCredentialPreferences().edit();
			editor.putString(APIConstants.units, units);
			// commit writes synchronously, so the value is saved before the factory returns.
			editor.commit();
		}
		// Names are tested top to bottom and the first match wins; names with no branch fall
		// through to EchoResponse, as several listed names such as update_user also do. A null
		// method throws NullPointerException at the first equals, while a null json is passed on
		// to the chosen constructor.
		return 
			method.equals(APIConstants.activity_search) ? new ActivitySearchResponse(json) :
			method.equals(APIConstants.activity_get) ? new ActivityGetResponse(json) : 
			method.equals(APIConstants.add_user_custom) ? new AddUserCustomResponse(json) : 
			method.equals(APIConstants.echo) ? new EchoResponse(json) : 
			method.equals(APIConstants.food_get) ? new FoodGetResponse(json) : 
			method.equals(APIConstants.food_search) ? new FoodSearchResponse(json) : 
			method.equals(APIConstants.get_alog_data) ? new GetAlogDataResponse(json) : 
			method.equals(APIConstants.get_flog_data) ? new GetFlogDataResponse(json) : 
			method.equals(APIConstants.get_bmr) ? new GetBmrResponse(json) : 
			method.equals(APIConstants.get_user_analysis) ? new GetUserAnalysisResponse(json) : 
			method.equals(APIConstants.get_user_tags) ? new GetUserTagsResponse(json) : 
			method.equals(APIConstants.get_user_tags_count) ? new GetUserTagsCountResponse(json) : 
			method.equals(APIConstants.get_userid) ? new GetUseridResponse(json) : 
			method.equals(APIConstants.get_user) ? new GetUserResponse(json) : 
			method.equals(APIConstants.get_wlog_data) ? new GetWlogDataResponse(json) : 
			method.equals(APIConstants.get_wlog_img) ? new GetWlogImgResponse(json) : 
			method.equals(APIConstants.log_activity_add) ? new LogActivityAddResponse(json) : 
			method.equals(APIConstants.log_activity_tag) ? new LogActivityTagResponse(json) : 
			method.equals(APIConstants.log_activity_delete) ? new LogActivityDeleteResponse(json) : 
			method.equals(APIConstants.log_food_add) ? new LogFoodAddResponse(json) : 
			method.equals(APIConstants.log_food_delete) ? new LogFoodDeleteResponse(json) : 
			method.equals(APIConstants.log_food_tag) ? new LogFoodTagResponse(json) : 
			method.equals(APIConstants.log_weight_delete) ? new LogWeightDeleteResponse(json) : 
			method.equals(APIConstants.log_weight_update) ? new LogWeightUpdateResponse(json) : 
			method.equals(APIConstants.tag_object_add) ? new TagObjectAddResponse(json) : 
			method.equals(APIConstants.tag_object_delete) ? new TagObjectDeleteResponse(json) : 
			method.equals(APIConstants.get_popular_tags) ? new GetPopularTagsResponse(json) :
			method.equals(APIConstants.get_analysis_limits) ? new GetAnalysisLimitsResponse(json) : 
			method.equals(APIConstants.ufood_get) ? new UfoodGetResponse(json) : 
			method.equals(APIConstants.update_user) ? new EchoResponse(json) :
			method.equals(APIConstants.food_search_upc) ? new FoodSearchUpcResponse(json) :
			method.equals(APIConstants.get_user_meals) ? new GetUserMealsResponse(json) :
			method.equals(APIConstants.meal_get) ? new MealGetResponse(json) : 
			method.equals(APIConstants.log_meal_add) ? new LogMealAddResponse(json) : 
			method.equals(APIConstants.log_meal_delete) ? new LogMealDeleteResponse(json) :
			method.equals(APIConstants.parse_recipe) ? new ParseRecipeResponse(json) :
			
			method.equals(APIConstants.calcamp_feed) ? new CalCampFeedResponse(json) :
			method.equals(APIConstants.calcamp_profile) ? new CalCampProfileResponse(json) :
			method.equals(APIConstants.calcamp_report) ? new CalCampReportResponse(json) :
			
			// the following responses are not parsed further
			method.equals(APIConstants.calcamp_report_new) ? new EchoResponse(json) :
			method.equals(APIConstants.log_day_complete) ? new EchoResponse(json) :
			method.equals(APIConstants.log_water_add) ? new EchoResponse(json) :
			method.equals(APIConstants.get_water_data) ? new EchoResponse(json) :
			method.equals(APIConstants.calcamp_achievements) ? new EchoResponse(json) :
			method.equals(APIConstants.calcamp_feed_like) ? new EchoResponse(json) :
			method.equals(APIConstants.calcamp_feed_comment) ? new EchoResponse(json) :
			
			// default is the echo response
			new EchoResponse(json);
	}
	
	public String toString() {
		return json == null ? "json is null, response defined some other way." : json.toString();
	}
}
