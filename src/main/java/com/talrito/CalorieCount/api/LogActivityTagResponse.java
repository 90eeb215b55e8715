/*
 * Wraps the log_activity_tag reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogActivityTagResponse extends APIResponse {

	public LogActivityTagResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_activity_tag";
	}
}
