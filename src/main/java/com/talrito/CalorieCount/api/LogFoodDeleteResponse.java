/*
 * Wraps the log_food_delete reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogFoodDeleteResponse extends APIResponse {

	public LogFoodDeleteResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_food_delete";
	}
}
