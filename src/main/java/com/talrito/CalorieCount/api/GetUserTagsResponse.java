package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.ObjectData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserTagsResponse extends APIResponse{
	@SuppressWarnings("unused")
	private static final String TAG = "GetUserTagsResponse";
	
	public GetUserTagsResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "get_user_tags";
	}
	
	/**
	 * Count reported by the server, 0 when absent.
	 */
	public int getTotalObjects(){
		return json.optInt("total_objects", 0);
	}
	
	/**
	 * Missing numbers become -1 and a missing object_id becomes "-1". A JSON error ends
	 * the loop, returning only the objects finished before it. An object whose date does not
	 * parse keeps no date.
	 */
	public ArrayList<ObjectData> getObjectsData(){
		// Locale.US keeps date parsing independent of the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		ArrayList<ObjectData> objects = new ArrayList<ObjectData>();
		try {
			JSONArray jsonObjects = json.getJSONArray("objects");
			for (int i = 0; i < jsonObjects.length(); i++){
				JSONObject jsonObject = jsonObjects.getJSONObject(i);
				ObjectData object = new ObjectData();
				object.setObjectType(jsonObject.optString("object_type",""));
				object.setObjectId(jsonObject.optString("object_id","-1"));
				object.setObjectName(jsonObject.optString("object_name",""));
				object.setNotes(jsonObject.optString("notes",""));
				object.setServingDesc(jsonObject.optString("serving_desc",""));
				object.setServingGrams(jsonObject.optInt("serving_grams", -1));
				object.setActivityMins(jsonObject.optInt("activity_mins", -1));
				object.setActivityMet(jsonObject.optInt("serving_met", -1));
				// An absent date_added yields "", which fails to parse and leaves the date unset.
				try {
					object.setDateAdded(sdf.parse(jsonObject.optString("date_added","")));
				} catch (ParseException e) {
				}
				
				// Every object must carry a tags array, even an empty one.
				JSONArray jsonTags = jsonObject.getJSONArray("tags");
				ArrayList<String> tags = new ArrayList<String>();
				for (int j = 0; j < jsonTags.length(); j++){
					tags.add(jsonTags.getString(j));
				}
				object.setTags(tags);
				objects.add(object);
			}
		} catch (JSONException e) {
		}
		return objects;
	}
}
