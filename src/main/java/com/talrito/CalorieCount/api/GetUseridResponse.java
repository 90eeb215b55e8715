/*
 * Wraps a get_userid reply and exposes the userid string it carries.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GetUseridResponse extends APIResponse {
	@SuppressWarnings("unused")
	private static final String TAG = "GetUseridResponse";
	
	public GetUseridResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "get_userid";
	}
	
	/**
	 * Returns null when the reply has no userid.
	 */
	public String getUserid() {
		String userid = null;
		try {
			userid = json.getString("userid");
		} catch (JSONException e) {}
		return userid;
	}
}
