package com.talrito.CalorieCount.api;

import org.json.JSONObject;

/**
 * Simply echo back the data sent.
 */
public class EchoResponse extends APIResponse {

	/**
	 * Keeps the received JSON as is; no fields are parsed from it.
	 */
	public EchoResponse(JSONObject json) {
		super();
		this.json = json;
	}
	
	@Override
	public String apiMethod() {
		return "echo";
	}
}
