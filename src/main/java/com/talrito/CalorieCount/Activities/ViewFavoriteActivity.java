/*
 * Shows a single favorite and records which kind it was opened for, taken from the FAVORITE_TYPE
 * extra in onCreate. It reports itself to analytics as favorite_detail.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Intent;
import android.os.Bundle;

public class ViewFavoriteActivity extends AbstractCalorieCountLegacyActivity {

	/** STATIC TAG.  Used for Log messages. */
    private static final String TAG = ViewFavoriteActivity.class.getName();

    @Override
    protected String getAnalyticsName() {
	return "favorite_detail";
    }
    
    /*
     * Values
     */
    public static final String FAVORITE_TYPE = "favorite-type";
    /**
     * The key and the values 1 and 2 match those in ViewFavoriteListActivity.
     */
    public static final int FAVORITE_TYPE_ACTIVITY = 1;
    public static final int FAVORITE_TYPE_FOOD = 2;
    
    /**
     * Which kind of favorite is shown.
     */
    private int favoriteType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Intent intent = this.getIntent();
    	// If the extra is absent this defaults to 0, which matches neither constant.
    	this.favoriteType = intent.getIntExtra(FAVORITE_TYPE, 0);
    	
    	switch(this.favoriteType) {
    		case FAVORITE_TYPE_ACTIVITY: {
    			break;
    		}
    		case FAVORITE_TYPE_FOOD: {
    			break;
    		}
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    }
}
