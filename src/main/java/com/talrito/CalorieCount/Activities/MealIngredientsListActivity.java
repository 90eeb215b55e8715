/*
 * Shows the foods that make up one meal as a list whose rows open the food's detail screen when
 * tapped; the meal arrives in the intent as a serialized MealGetData. onCreate builds the adapter
 * over the meal's food list, or shows a toast and finishes the activity if no meal data came in.
 * The adapter writes each row's food id and a kind tag (isCustomFood, isRegularFood or
 * isErrorFood) into that row's TextViews. The click listener reads those same views back to decide
 * whether and how to open ViewFoodActivity, so the tag strings must match on both sides. The
 * header date label is refreshed on create, on resume and after each date step.
 */
package com.talrito.CalorieCount.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.data.MealGetData;
import com.talrito.CalorieCount.data.MealGetData_Food;

import java.util.ArrayList;

public class MealIngredientsListActivity  extends AbstractCalorieCountLegacyActivity {

	private static final String TAG = "MealIngredientsListActivity";
	/**
	 * Meal slot forwarded to ViewFoodActivity as foodMealTime; a missing extra yields 0, and -1
	 * remains only if reading the extra throws.
	 */
	private int mealTime = -1;
	ArrayList<MealGetData_Food> mealIngredientsList = null;
    private MealFoodsArrayAdapter mealFoodsArrayAdapter = null;
	private ProgressDialog mLoadingDialog = null;
	private ListView mealIngredientsListView = null;

	private MealGetData mealData = null;

    @Override
    protected String getAnalyticsName() { return "meal_ingredients"; }
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_list);	
        navcontroller.addDates();
		navcontroller.initialize();
		// Indeterminate loading dialog; both branches below dismiss it through hideProgressDialog
		// before onCreate returns.
		mLoadingDialog = ProgressDialog.show(getDialogContext(), "Loading", "Loading Your Meal Ingredients", true);

		try
		{
		  // Any exception here is swallowed and leaves mealTime at its initial -1.
		  mealTime = getIntent().getIntExtra("foodMealTime", 0);
		} catch (Exception e)
		{

		}

		((TextView)this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
		// The whole meal arrives serialized in the intent; null sends control to the error branch.
		mealData = (MealGetData) getIntent().getSerializableExtra("mealGetData");
		if (mealData != null) {
			mealIngredientsList = new ArrayList<MealGetData_Food>();
			mealIngredientsList = mealData.getMealGetData_FoodList();
            // The adapter is built over the meal's own food list, so its rows follow that list.
            mealFoodsArrayAdapter = new MealFoodsArrayAdapter(this, R.layout.meal_ingredients_list,mealIngredientsList);
            mealIngredientsListView = (ListView)findViewById(R.food_meal_list.lvMealsList);
            // The listener depends on the hidden id and tag views that getView fills in for each
            // row.
            mealIngredientsListView.setOnItemClickListener(new MealIngredientClickedListener());
            mealIngredientsListView.setAdapter(mealFoodsArrayAdapter);
            getCurrentSelectedDate();
            hideProgressDialog();
		}
		else
		{
			Toast toast = Toast.makeText(this, "Sorry! Having difficulties showing ingredients. Try Again.", Toast.LENGTH_SHORT);
    		toast.show();
    		hideProgressDialog();
    		// Finishing is required here because the list view and adapter were never set up in
    		// this branch.
    		this.finish(); // Close this activity
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		((TextView)this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
	}

    /**
     * Can be called repeatedly; it dismisses only a dialog that exists and is still showing.
     */
    private void hideProgressDialog() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
        	mLoadingDialog.dismiss();
    }

    public void onClickDecrementDate(View sender)
    {
    	// Steps the shared selected date back one, then refreshes the header label to match.
    	this.decrementCurrentSelectedDate();
    	getCurrentSelectedDate();
		((TextView)this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
    }

    public void onClickIncrementDate(View sender)
    {
      // Steps the shared selected date forward one, then refreshes the header label to match.
      this.incrementCurrentSelectedDate();
      getCurrentSelectedDate();
      ((TextView)this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
    }

    /**
     * Any key that is not a positive integer counts as custom: null, empty, a key containing
     * "null" and a value of zero or less all return true. For example "123" returns false, while
     * "0" or "null" returns true.
     */
    private boolean isCustomFood(String strFoodId){
    	boolean isCustom = false;
    	if (strFoodId!=null){
	    if (strFoodId.length()>0){
	      if (!(strFoodId.contains("null"))){
			if (Integer.parseInt(strFoodId)>0){
			 isCustom = false;
			} else {
		     isCustom = true;
			}
	      } else {
		      isCustom = true;
	      }
      	} else {
	 	      isCustom = true;
		}
    } else {
 	      isCustom = true;
	}
    	return isCustom;
    }

	/**
	 * Binds each MealGetData_Food to a row and stores the values the click listener needs later in
	 * that row's own TextViews.
	 */
	private class MealFoodsArrayAdapter extends ArrayAdapter<MealGetData_Food>{
        private ArrayList<MealGetData_Food> objects = null;



        public MealFoodsArrayAdapter(Context context, int textViewResourceId, ArrayList<MealGetData_Food> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        @Override
        public int getCount() {
            // A null backing list reports zero rows instead of reaching ArrayAdapter's count.
            return objects != null? super.getCount(): 0;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
                // Defines the xml file for the row
                int layout = R.layout.meal_ingredients_list;
                View row = convertView;

                // Reuses a recycled row when one is given; otherwise it inflates a new row without
                // attaching it to the parent.
                if(row == null) {
                    // Gets a new layout inflater
                    LayoutInflater inflater = (LayoutInflater)getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

                    row = inflater.inflate(layout, null);
                }

        		TextView tvMealFoodName = (TextView)row.findViewById(R.id.mealIngredients_resultDescription);
        		TextView tvMealFoodGrade = (TextView)row.findViewById(R.id.mealIngredients_resultGrade);
        		TextView tvMealFoodCalories = (TextView)row.findViewById(R.id.mealIngredients_resultDescription2);
        		TextView tvMealFoodId = (TextView)row.findViewById(R.id.mealIngredients_resultfoodId);
        		TextView tvIsMealFoodCustom = (TextView)row.findViewById(R.id.mealIngredients_resultIsFoodCustom);

                MealGetData_Food mealData = objects.get(position);

                if (mealData!= null)
                {
        			tvMealFoodName.setText(mealData.getMealFoodDescription());
        			// The grade field is always blank for ingredients.
        			tvMealFoodGrade.setText("");
        			// The click listener parses the number back out of this text by splitting on
        			// the space, so the "N calories" shape matters; for example, 250 becomes "250
        			// calories".
        			tvMealFoodCalories.setText(Integer.toString(mealData.getMealFoodCalories()) + " calories");

                	boolean isError = false;
        			String foodKey = mealData.getMealFoodKey();
        			// A food key that is not a positive integer means the row must be identified
        			// by its unique key instead.
        			if (isCustomFood(foodKey))
        			{
            			// The unique key must itself be a positive integer for the row to be
            			// usable; every other case marks the row as an error.
            			String strUKey = mealData.getMealFoodUniqueKey();
            			if (strUKey!=null)
            			{
                			if (strUKey.length() != 0) {
                 				if (!(strUKey.contains("null")))
                				{
                					int uKey = Integer.parseInt(strUKey);
                					if (uKey > 0) {
                						tvMealFoodId.setText(strUKey);
                						tvIsMealFoodCustom.setText("isCustomFood");
                					} else {
                						isError = true;
                					}
                				}
                				else
                				{
                					isError = true;
                				}
                			}
               			 	else
                    		{
                				isError = true;
                    		}
            			}
            			else
            			{
            				isError = true;
            			}
        			}
        			else {
                			// Regular foods are identified by their food key, which isCustomFood
                			// has already parsed as a positive number.
                			tvMealFoodId.setText(foodKey);
            				tvIsMealFoodCustom.setText("isRegularFood");
        			}
        			// The error tag overrides any earlier tag and makes the click listener ignore
        			// taps on this row.
        			if (isError) {
        				tvIsMealFoodCustom.setText("isErrorFood");
        			}
                }
        		return row;
        }
 }

	// Opens the food view for the tapped ingredient.
	private class MealIngredientClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tvFoodId = (TextView)view.findViewById(R.id.mealIngredients_resultfoodId);
			TextView tvIsCustFood = (TextView)view.findViewById(R.id.mealIngredients_resultIsFoodCustom);
			TextView tvMealFoodCalories = (TextView)view.findViewById(R.id.mealIngredients_resultDescription2);
			int calories = 0; // Default, if we can't parse the data.
			// Recovers calories from the row text: "250 calories" splits into "250" and "calories"
			// and yields 250, while unparsable text leaves 0.
			String[] strCaloriesArray = tvMealFoodCalories.getText().toString().split(" ");
			if (strCaloriesArray != null){
				String cals = strCaloriesArray[0];
				if (cals != null){
				  try {
				   calories = Integer.parseInt(cals);
				  } catch (Exception e)
				  {
					  e.printStackTrace();
					  // There was an error in parsing the data; calories will be 0, but that's fine
				  }
				}
			}
			String isCustFood = tvIsCustFood.getText().toString();
			// Rows tagged as errors open nothing, and they return before the id is parsed.
			if (isCustFood.equals("isErrorFood")) {
				return;
			}
			// For custom and regular rows, getView wrote a positive integer key into this view.
			int foodId = Integer.parseInt(tvFoodId.getText().toString());
			Intent intent = new Intent(MealIngredientsListActivity.this, ViewFoodActivity.class);
			// CLEAR_TOP reuses an existing ViewFoodActivity in the task and closes the activities
			// above it, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("foodMealTime", mealTime);
			intent.putExtra("calories", calories);
			// Custom foods pass the id as an int foodLogEntryId along with the user-defined flag;
			// regular foods pass it as a String foodId.
			if (isCustFood.equals("isCustomFood")){
				intent.putExtra(FoodLogConstants.INTENT_FOOD_ISUSERDEF, true);
				intent.putExtra("foodLogEntryId", foodId);
				intent.putExtra("fromCustomSearch", true);
				navcontroller.navigate(intent);
			} else if (isCustFood.equals("isRegularFood")){
				intent.putExtra("foodId", String.valueOf(foodId));
				navcontroller.navigate(intent);
			}
		}
	}

}
