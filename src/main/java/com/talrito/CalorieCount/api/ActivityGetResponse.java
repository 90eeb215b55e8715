package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.ActivityData;

import org.json.JSONObject;

/**
 * Reply of activity_get: the activity's fields at the top level, as in one activity_search item.
 */
public class ActivityGetResponse extends APIResponse {

	public ActivityGetResponse(JSONObject json) {
		this.json = json;
	}

	@Override
	public String apiMethod() {
		return "activity_get";
	}

	public ActivityData getActivity() {
		return ActivitySearchResponse.parseActivity(json);
	}
}
