/*
 * Reads the get_user_tags_count reply into a map from each tag to its count.
 */
package com.talrito.CalorieCount.api;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserTagsCountResponse extends APIResponse {
	
	@SuppressWarnings("unused")
	private static final String TAG = "GetUserTagsCountResponse";

	/**
	 * A missing tags array or a malformed entry stops the loop and returns the counts read so far,
	 * possibly none; a repeated tag keeps its last count.
	 */
	public HashMap<String, Integer> getTagCounts(){
		HashMap<String, Integer> tagCounts = new HashMap<String, Integer>();
		try {
			JSONArray jsonTags = json.getJSONArray("tags");
			for (int i = 0; i < jsonTags.length(); i++){
				JSONObject jsonTag = jsonTags.getJSONObject(i);
				tagCounts.put(jsonTag.getString("tag"), jsonTag.getInt("count"));
			}
		}
		catch (JSONException e) {}
		return tagCounts;
	}
	
	public GetUserTagsCountResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "get_user_tags_count";
	}

}
