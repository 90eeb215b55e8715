/*
 * Holds one food search result: an optional spelling suggestion, group and manufacturer suggestion
 * lists, and the matched items. Getters return the live lists rather than copies, so adding to
 * them changes this object.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;

public class FoodSearchData {

	/**
	 * Null until a suggestion is set.
	 */
	private String spellSuggest = null;
	
	private ArrayList<FoodSearchGroupSuggestData> groupSuggest = new ArrayList<FoodSearchGroupSuggestData>();
	
	private ArrayList<FoodSearchManuSuggestData> manuSuggest = new ArrayList<FoodSearchManuSuggestData>();
	
	private ArrayList<FoodSearchItemData> items = new ArrayList<FoodSearchItemData>();

	public String getSpellSuggest() {
		return spellSuggest;
	}

	public void setSpellSuggest(String spellSuggest) {
		this.spellSuggest = spellSuggest;
	}

	public ArrayList<FoodSearchGroupSuggestData> getGroupSuggest() {
		return groupSuggest;
	}

	public void setGroupSuggest(ArrayList<FoodSearchGroupSuggestData> groupSuggest) {
		this.groupSuggest = groupSuggest;
	}

	public ArrayList<FoodSearchManuSuggestData> getManuSuggest() {
		return manuSuggest;
	}

	public void setManuSuggest(ArrayList<FoodSearchManuSuggestData> manuSuggest) {
		this.manuSuggest = manuSuggest;
	}

	public ArrayList<FoodSearchItemData> getItems() {
		return items;
	}

	public void setItems(ArrayList<FoodSearchItemData> items) {
		this.items = items;
	}
	
	/**
	 * Gives one id per item in list order, so three items fill indexes 0 to 2; a null list,
	 * reachable only through setItems(null), yields a zero-length array rather than null.
	 */
	public String[] getResultIds() {
		
		String[] results;
		
		// Return an empty[] if there are no items.
		if(items == null) {
			
			results = new String[0];
			
		} else {
			
			results = new String[items.size()];
			
			int arrayCounter = 0;
			for(FoodSearchItemData item: items) {
				
				results[arrayCounter++] = item.getFoodId();
				
			}
		
		}
				
		return results;
		
	}
	
}
