/*
 * Wraps the log_food_tag reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogFoodTagResponse extends APIResponse {

	public LogFoodTagResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_food_tag";
	}
}
