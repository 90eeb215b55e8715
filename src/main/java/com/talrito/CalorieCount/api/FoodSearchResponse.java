package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.FoodSearchData;
import com.talrito.CalorieCount.data.FoodSearchGroupSuggestData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.data.FoodSearchManuSuggestData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the foodSearch API call is made, this will parse the returned JSON data
 * and provide us with a FoodSearchData object to display to the user.
 */
public class FoodSearchResponse extends APIResponse {
	@SuppressWarnings("unused")
	private static final String TAG = "FoodSearchResponse";
	/**
	 * When set, this list is returned as the items and json is not parsed.
	 */
	private ArrayList<FoodSearchItemData> foodList = null;
	
	/**
	 * Wraps items already in hand. getFoodSearchData then skips JSON parsing.
	 */
	public FoodSearchResponse(ArrayList<FoodSearchItemData> foodList) {
		super();
		this.foodList = foodList;
	}

	public FoodSearchResponse(JSONObject json) {
		this.json = json;
	}

	@Override
	public String apiMethod() {
		return "food_search";
	}

	/**
	 * Get a FoodSearchData object that holds the information received from the server.
	 * 
	 * @return A FoodSearchData object that holds the information received from the server
	 */
	public FoodSearchData getFoodSearchData() {
		FoodSearchData foodSearch = new FoodSearchData();

		// The prebuilt list takes precedence. On that path, spell, group and manu suggestions stay
		// unset.
		if(foodList != null) {
			// Copy over the information in items to the food search data object
			foodSearch.setItems(foodList);
		} else {
			try {
				// spell_suggest is optional here, as in getSpellSuggest. If it is missing, an
				// empty string is set.
				foodSearch.setSpellSuggest(json.optString("spell_suggest"));
				
				// Loop through the group_suggest
				ArrayList<FoodSearchGroupSuggestData> groupArray = new ArrayList<FoodSearchGroupSuggestData>();
				JSONArray jsonGroupArray = json.getJSONArray("group_suggest");
				for(int i = 0; i < jsonGroupArray.length(); i++) {
					JSONObject jsonGroup = jsonGroupArray.getJSONObject(i);
					FoodSearchGroupSuggestData group = new FoodSearchGroupSuggestData();
					group.setFoodGroup(jsonGroup.optInt("food_group"));
					group.setFoodGroupName(jsonGroup.getString("food_group_name"));
					group.setMatchPercent(jsonGroup.optDouble("match_percent"));
					
					groupArray.add(group);
				}
				foodSearch.setGroupSuggest(groupArray);
				
				// Loop through the manu_suggest
				ArrayList<FoodSearchManuSuggestData> manuArray = new ArrayList<FoodSearchManuSuggestData>();
				JSONArray jsonManuArray = json.getJSONArray("manu_suggest");
				for(int i = 0; i < jsonManuArray.length(); i++) {
					JSONObject jsonManu = jsonManuArray.getJSONObject(i);
					FoodSearchManuSuggestData manu = new FoodSearchManuSuggestData();
					manu.setManuId(jsonManu.optInt("manu_id"));
					manu.setManuName(jsonManu.getString("manu_name"));
					manu.setMatchPercent(jsonManu.optDouble("match_percent"));
					
					manuArray.add(manu);
				}
				foodSearch.setManuSuggest(manuArray);
				
				// Loop through the items
				ArrayList<FoodSearchItemData> items = new ArrayList<FoodSearchItemData>();
				// Items come after both suggestion lists. A failure in either list leaves items
				// unset.
				JSONArray jsonItems = json.getJSONArray("items");
				for(int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					FoodSearchItemData item = new FoodSearchItemData();
					// "-1" marks an item that arrived without a food_id.
					item.setFoodId(jsonItem.optString("food_id", "-1"));
					item.setFoodGroupId(jsonItem.optInt("food_group_id"));
					item.setFoodGroupName(jsonItem.getString("food_group_name"));
					item.setManuId(jsonItem.optInt("manu_id", 0));
					item.setManuName(jsonItem.getString("manu_name"));
					item.setPoints(jsonItem.optDouble("points", 0.0));
					item.setGrade(jsonItem.getString("grade"));
					item.setDescription(jsonItem.getString("description"));
					item.setDescription2(jsonItem.getString("description2"));
					// The logged count comes from "tagEntryCount", not "logged_count" as in
					// servings.
					item.setLoggedCount(jsonItem.optInt("tagEntryCount", 0));
					
					items.add(item);
				}
				foodSearch.setItems(items);
			} catch(JSONException e) {
			}
		}
		
		return foodSearch;
	}

	/**
	 * Get the spell suggestion from the foodSearch request
	 * @return Spell suggestion string, or an empty string if none was sent
	 */
	public String getSpellSuggest() {
		// optString returns "" when the key is absent.
		return json.optString("spell_suggest");
	}
}
