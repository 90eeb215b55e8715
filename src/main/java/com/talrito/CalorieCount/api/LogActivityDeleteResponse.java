/*
 * Wraps the log_activity_delete reply, adding only its method name to the base response.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class LogActivityDeleteResponse extends APIResponse {

	public LogActivityDeleteResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "log_activity_delete";
	}

}
