/*
 * Wraps the log_weight_delete reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogWeightDeleteResponse extends APIResponse {

	public LogWeightDeleteResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_weight_delete";
	}
}
