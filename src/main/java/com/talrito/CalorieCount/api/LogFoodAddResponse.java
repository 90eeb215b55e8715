/*
 * Wraps the log_food_add reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogFoodAddResponse extends APIResponse {

	public LogFoodAddResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_food_add";
	}
}
