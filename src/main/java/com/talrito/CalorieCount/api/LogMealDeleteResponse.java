/*
 * Wraps the log_meal_delete reply and reads its status string, which is empty when the reply lacks
 * one.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogMealDeleteResponse extends APIResponse {

	public LogMealDeleteResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_meal_delete";
	}
	
	public String getMealDeleteStatus() {
		return json.optString("status");
	}
}
