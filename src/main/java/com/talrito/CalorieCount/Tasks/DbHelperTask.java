/*
 * Runs one DatabaseHelper operation, chosen by an integer code, on an AsyncTask background thread.
 * Each constructor records the code, the helper and the payload that operation reads; fields it
 * does not set keep their defaults (fresh objects, empty strings, zero or null). The code is not
 * checked against the constructor used, so callers must pair them: 1 food data with UPC, 2 custom
 * food with key, 3 user meals, 4 meal id, 5 nothing, 6 meal id with meal data.
 */
package com.talrito.CalorieCount.Tasks;

import android.os.AsyncTask;

import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.GetUserMealsData;
import com.talrito.CalorieCount.data.MealGetData;
import com.talrito.CalorieCount.data.UfoodGetData;
import com.talrito.CalorieCount.db.DatabaseHelper;

public class DbHelperTask extends AsyncTask<Void, Void, Integer> {

    private DatabaseHelper mDbHelper = null;
    private FoodGetData data = new FoodGetData();
    private UfoodGetData customFoodData = null;
    private String upc = "";
    private int uKey = 0;
    private int which = -1;
	private GetUserMealsData mGetUserMealsData = new GetUserMealsData();
    private String mMealId = "";
    private MealGetData mMealGetData = new MealGetData();

	
	/**
	 * Enough for code 5, the CSV import, which reads no payload.
	 */
	public DbHelperTask(int choice, DatabaseHelper dbHelper) {
		which = choice;
		mDbHelper = dbHelper;
	}

    public DbHelperTask(int choice, DatabaseHelper dbHelper, FoodGetData mFoodGetData, String UPC) {
        which = choice;
        mDbHelper = dbHelper;
        data = mFoodGetData;
        upc = UPC;
    }

    public DbHelperTask(int choice, DatabaseHelper dbHelper, UfoodGetData cFoodGetData, int ukey) {
        which = choice;
        mDbHelper = dbHelper;
        customFoodData = cFoodGetData;
        uKey = ukey;
    }

    public DbHelperTask(int choice, DatabaseHelper dbHelper, GetUserMealsData getUserMealsData) {
		which = choice;
		mDbHelper = dbHelper;
		mGetUserMealsData = getUserMealsData;
	}

    public DbHelperTask(int choice, DatabaseHelper dbHelper, String mealId) {
        which = choice;
        mDbHelper = dbHelper;
        mMealId = mealId;
    }

    public DbHelperTask(int choice, DatabaseHelper dbHelper, String mealId, MealGetData mealGetData) {
        which = choice;
        mDbHelper = dbHelper;
        mMealId = mealId;
        mMealGetData = mealGetData;
    }
	
	@Override
	protected Integer doInBackground(Void... params) {
		
		// Codes outside 1 to 6 fall through without touching the database. The result is 0 in
		// every case, so it reports no outcome.
		switch(which) {
			case 1:
				mDbHelper.storeFoodDetailsInDb(data, upc);
				break;
            case 2:
                // customFoodData is null unless the UfoodGetData constructor was used.
                mDbHelper.storeCustomFoodDetailsInDb(customFoodData, uKey);
                break;			
			case 3:
                //Stores the user's meals data into the database
				mDbHelper.storeGetUserMealsDataInDb(mGetUserMealsData);
				break;
            case 4:
                //Deletes a meal with the given meal Id
                mDbHelper.deleteMealById(mMealId);
                break;
            case 5:
                //Imports CSV data into the database
                mDbHelper.importCsv();
                break;
            case 6:
                //Stores the meal data into the database
                mDbHelper.storeMealDetailsInDb(mMealId, mMealGetData);
                break;
		}
		
		return 0;
	}

    @Override
	protected void onPostExecute(Integer experiment_id) 
	{
		super.onPostExecute(experiment_id);
	}
	
}
