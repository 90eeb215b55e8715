/*
 * Keeps a list of recent search strings, newest first and capped at thirty. Adding a search trims
 * it, updates a case-insensitive match in place or appends a new entry, then re-sorts by time and
 * drops the oldest beyond the cap. Each entry tracks how many times it was searched.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RecentSearchData implements java.io.Serializable {

	private ArrayList<RecentSearchItem> recentSearches = new ArrayList<RecentSearchItem>();

	public ArrayList<RecentSearchItem> getSearches() {
		return recentSearches;
	}

	public void add(String search) {

		// Validate and clean (trim) the search
		if (search == null) {
			return;
		}

		search = cleanInput(search);

		// Add this search value to the list
		Boolean found = false;
		for (RecentSearchItem item : recentSearches) {
			// Matching ignores case, so "Apple" after "apple" updates the one entry, replacing its
			// stored spelling and raising its count.
			if (item.Value.equalsIgnoreCase(search)) {

				item.Value = search;
				item.update();

				found = true;
			}
		}

		if (!found) {

			RecentSearchItem newItem = new RecentSearchItem();

			newItem.Value = search;
			newItem.update();

			recentSearches.add(newItem);

		}

		// Sort the list (newest first)
		sortList();

		// Make sure the list is not too big
		trimList();

	}

	private void trimList() {

		// Runs after sorting, so removing from the end drops the oldest searches; with 31 entries
		// one is removed.
		while (recentSearches.size() > 30) {

			recentSearches.remove(recentSearches.size() - 1);

		}

	}

	private void sortList() {

		Collections.sort(recentSearches, new Comparator<RecentSearchItem>() {

			@Override
			public int compare(RecentSearchItem lhs, RecentSearchItem rhs) {

				if (lhs.DateSearched > rhs.DateSearched) {
					return -1;
				} else if (lhs.DateSearched < rhs.DateSearched) {
					return 1;
				} else {
					return 0;
				}

			}

		});

	}

	private String cleanInput(String search) {

		return search.trim();
	}

	public class RecentSearchItem implements java.io.Serializable {

		public String Value;
		public long DateSearched;
		public int Count = 0;

		public void update() {
			this.Count++;
			this.DateSearched = new Date().getTime();
		}

	}

}
