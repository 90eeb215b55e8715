/*
 * Stores recent food searches: the constructor registers this provider's authority and
 * query-saving mode with the Android suggestions base class.
 */
package com.talrito.CalorieCount;

import android.content.SearchRecentSuggestionsProvider;

public class FoodSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.talrito.CalorieCount.FoodSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;
  
    public FoodSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
