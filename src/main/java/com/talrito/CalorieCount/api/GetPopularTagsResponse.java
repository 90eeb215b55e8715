/*
 * Builds a map from tag text to its count out of the tags array of a popular-tags response.
 */
package com.talrito.CalorieCount.api;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPopularTagsResponse extends APIResponse {

	private static final String TAG = "GetUserTagsCountResponse";
	
	public GetPopularTagsResponse( JSONObject json) {
		super();
		this.json = json;
	}

	/**
	 * Each array element needs both tag and count, and the first element missing either ends the
	 * loop while keeping the tags already read. A repeated tag keeps the later count; for example,
	 * {tag:a,count:2} then {tag:a,count:5} gives a=5.
	 */
	public HashMap<String,Integer> getTagCounts() {
		
		HashMap<String,Integer> tagCounts = new HashMap<String,Integer>();
		
		try {
			JSONArray jsonTags = json.getJSONArray("tags");
			
			for(int i=0; i < jsonTags.length(); i++) {
			    JSONObject jsonTag = jsonTags.getJSONObject(i);
	
			    String tag = jsonTag.getString("tag");
			    int count = jsonTag.getInt("count");
			    
			    tagCounts.put(tag, Integer.valueOf(count));
			}

		} catch(JSONException e) {
		}
		
		return tagCounts;
	}
	
	@Override
	public String apiMethod() {
		return "get_popular_tags";
	}

}
