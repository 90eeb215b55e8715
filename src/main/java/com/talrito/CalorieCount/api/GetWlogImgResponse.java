/*
 * Exposes the size, width, height and img fields of a get_wlog_img reply, giving "" for absent
 * strings and -1 for absent dimensions.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class GetWlogImgResponse extends APIResponse {

	public GetWlogImgResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "get_wlog_img";
	}
	
	public String getSize() {
		return json.optString("size", "");
	}
	
	public int getWidth() {
		return json.optInt("width", -1);
	}
	
	public int getHeight() {
		return json.optInt("height", -1);	
	}
	
	public String getImg() {
		return json.optString("img", "");
	}

}
