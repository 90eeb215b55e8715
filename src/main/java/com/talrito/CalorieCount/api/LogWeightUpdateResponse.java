/*
 * Wraps the log_weight_update reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogWeightUpdateResponse extends APIResponse {

	public LogWeightUpdateResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_weight_update";
	}
}
