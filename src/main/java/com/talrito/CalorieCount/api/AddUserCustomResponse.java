package com.talrito.CalorieCount.api;

import org.json.JSONObject;

/**
 * Reply of add_user_custom; only its errors are read.
 */
public class AddUserCustomResponse extends APIResponse {

	public AddUserCustomResponse(JSONObject json) {
		this.json = json;
	}

	@Override
	public String apiMethod() {
		return "add_user_custom";
	}
}
