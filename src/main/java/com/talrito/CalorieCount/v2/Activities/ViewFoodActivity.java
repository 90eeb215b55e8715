/*
 * Shows either one food or one meal in the fragment container and offers a favorite or unfavorite
 * item in the action bar. onCreate reads the foodType extra, stores the matching id in mObjectId
 * and places TempViewFoodFragment or ViewMealsFragment. mMenuMode decides which menu item
 * onCreateOptionsMenu builds. AddFavoriteToMenu and AddUnFavoriteFromMenu change that mode and
 * invalidate the menu so it is rebuilt. Tapping favorite opens AddFavoriteActivity with the id.
 * Tapping unfavorite calls the API and, on success, switches the menu back to the favorite item.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.AddFavoriteActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Fragments.TempViewFoodFragment;
import com.talrito.CalorieCount.v2.Fragments.ViewMealsFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ViewFoodActivity extends AbstractWithDateActivity {
	public static final String TAG = "ViewFoodActivity";
	
	/**
	 * The value of this extra is FOOD_FOOD or FOOD_MEAL. It picks both the fragment and which id
	 * extra onCreate reads.
	 */
	public static final String INTENT_FOOD_FOODTYPE = "foodType";
	public static final String INTENT_FOOD_FOODID = "foodId";
	public static final String INTENT_MEAL_ID = "mealId";
	public static final int FOOD_FOOD = 100;
	public static final int FOOD_MEAL = 200;

	/**
	 * These strings serve as menu item titles and are also how onOptionsItemSelected tells the two
	 * items apart.
	 */
	public static final String FOOD_FAVORITE = "FOOD_FAVORITE";
	public static final String FOOD_UNFAVORITE = "FOOD_UNFAVORITE";

	/**
	 * Picks the single item onCreateOptionsMenu adds; None and Meals add no item.
	 */
	public enum MenuMode {
		None,
		Favorite,
		UnFavorite,
		Meals
	}
	
	private MenuMode mMenuMode = MenuMode.None;
	/**
	 * Id of the food or meal on screen, taken from the intent; it is passed to the fragment,
	 * AddFavoriteActivity and remove_favorite.
	 */
	private String mObjectId = "-1";

	
	@Override
	protected String getAnalyticsName() {
		return "food_view";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_default_fragment_holder);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.fragment_datechanger);
		if (!getIntent().getExtras().containsKey(INTENT_FOOD_FOODTYPE))
			finish();

		// A foodType matching neither constant places no fragment and leaves mMenuMode at None.
		switch (getIntent().getExtras().getInt(INTENT_FOOD_FOODTYPE)) {
			case FOOD_FOOD: {
				mObjectId = getIntent().getStringExtra(INTENT_FOOD_FOODID);
				TempViewFoodFragment foodfragment = TempViewFoodFragment.newInstance(mObjectId);
				
				getSupportFragmentManager().beginTransaction()
	                   .replace(R.id.fragment_container, foodfragment)
	                   .commit();
				break;
			}
			case FOOD_MEAL:	{
				// Meals mode keeps the options menu empty while a meal is shown.
				mMenuMode = MenuMode.Meals;
				mObjectId = getIntent().getStringExtra(INTENT_MEAL_ID);
				ViewMealsFragment mealfragment = ViewMealsFragment.newInstance(mObjectId);
				
				getSupportFragmentManager().beginTransaction()
	                   .replace(R.id.fragment_container, mealfragment)
	                   .commit();
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first means each rebuild holds at most the one item for the current mode.
		menu.clear();
		switch (mMenuMode) {
			case Favorite: {
				menu.add(FOOD_FAVORITE).setIcon(R.drawable.menu_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			}
			case UnFavorite: {
				menu.add(FOOD_UNFAVORITE).setIcon(R.drawable.menu_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
			}
		}
		return true;
	}
	
	/**
	 * Setting the mode and then invalidating makes the framework call onCreateOptionsMenu again,
	 * which now shows the favorite item with the menu_fav_off icon.
	 */
	public void AddFavoriteToMenu() {
		mMenuMode = MenuMode.Favorite;
		this.invalidateOptionsMenu();
	}
	
	public void AddUnFavoriteFromMenu() {
		mMenuMode = MenuMode.UnFavorite;
		this.invalidateOptionsMenu();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Favorite opens AddFavoriteActivity with favoriteType 1 and the current id, unfavorite
    	// calls removeFavorite, and home finishes the activity. Every case then continues to the
    	// superclass.
    	if (item.getTitle() == FOOD_FAVORITE) {
			Intent intent = new Intent(this, AddFavoriteActivity.class);
			intent.putExtra("favoriteType", 1);
			intent.putExtra("foodId", mObjectId);
			startActivity(intent);
    	} else if (item.getTitle() == FOOD_UNFAVORITE) {
    		removeFavorite();
        } else if (item.getItemId() == android.R.id.home) {
        	finish();
        }
        return super.onOptionsItemSelected(item);
    }
	
	private void removeFavorite() {
		// Removes mObjectId as a "food" favorite. An ErrorResponse is shown as a long toast; any
		// other response brings back the add-favorite item.
		API.remove_favorite(mObjectId, "food", new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse)response;
					Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
				} else {
					AddFavoriteToMenu();
				}
			}

			// The API layer gets this activity and its application context from these two methods.
			@Override
			public AbstractCalorieCountActivity getActivity() {
				return ViewFoodActivity.this;
			}

			@Override
			public Context getContext() {
				return ViewFoodActivity.this.getApplicationContext();
			}
		});
	}
}
