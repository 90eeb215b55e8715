/*
 * Wraps the log_meal_add reply and reads the u_key value it returns, empty when absent.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogMealAddResponse extends APIResponse {

	public LogMealAddResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_meal_add";
	}
	
	public String getUniqueKey() {
		return json.optString("u_key");
	}
}
