package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.ActivityData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of activity_search: "activities", an array of activity objects (see parseActivity).
 * Local search results are wrapped without JSON.
 */
public class ActivitySearchResponse extends APIResponse {

	/**
	 * When set, returned as the activities and json is not parsed.
	 */
	private ArrayList<ActivityData> activities = null;

	public ActivitySearchResponse(JSONObject json) {
		this.json = json;
	}

	public ActivitySearchResponse(ArrayList<ActivityData> activities) {
		super();
		this.activities = activities;
	}

	@Override
	public String apiMethod() {
		return "activity_search";
	}

	public ArrayList<ActivityData> getActivities() {
		if (activities != null)
			return activities;
		ArrayList<ActivityData> list = new ArrayList<ActivityData>();
		JSONArray items = json.optJSONArray("activities");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null)
				list.add(parseActivity(item));
		}
		return list;
	}

	/**
	 * One activity: activity_id, activity_group_id, description, description2 and met.
	 */
	static ActivityData parseActivity(JSONObject json) {
		ActivityData activity = new ActivityData();
		activity.setActivityId(json.optInt("activity_id"));
		activity.setActivityGroupId(json.optInt("activity_group_id"));
		activity.setDescription(json.optString("description", ""));
		activity.setDescription2(json.optString("description2", ""));
		activity.setMet(json.optDouble("met", 0));
		return activity;
	}
}
