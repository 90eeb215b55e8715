package com.talrito.CalorieCount.api;

import org.json.JSONObject;

/**
 * Handles the data returned by get_bmr
 */
public class GetBmrResponse extends APIResponse {

	public GetBmrResponse(JSONObject json) {
		this.json = json;
	}
	
	@Override
	public String apiMethod() {
		return "get_bmr";
	}

	/**
	 * Gets the BMR from the response
	 * 
	 * @return bmr, or 0 if it could not be read
	 */
	public float getBmr() {
		float bmr = 0.0f;
		try {
			// A missing or non-numeric bmr, or a null json, leaves 0. The double is narrowed to
			// float.
			bmr = (float) json.getDouble("bmr");
		} catch(Exception e) {
		}
		return bmr;
	}

}
