/*
 * Lists the ingredients of a speech-parsed recipe and forwards a tapped ingredient to
 * ISpeechResultsActivity. onCreate reads the recipe data, ingredient data, meal time, match
 * position and spoken text from the launching intent. It then builds the adapter over an empty
 * list, fills it through updateData and refreshes it with updateDisplay. The meal button opens a
 * selector dialog, and onClick handles that dialog's meal ids by setting mealTime and relabelling
 * the button. A row tap gathers the row's calories, grams, food id and name and sends them, with
 * the kept intent extras, to the results screen.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.SpeechParseRecipeData;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Ingredients;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Search_Ary;

import java.util.ArrayList;

public class RecipeIngredientsListActivity extends AbstractCalorieCountLegacyActivity {

	@Override
	protected String getAnalyticsName() {return "recipe_ingredients";}

	private static final String TAG = "RecipeIngredientsListActivity";

	private Button mealButton;
	/**
	 * Meal code: 1 is breakfast, 2 lunch, 3 dinner and 4 snack. Any other value, including the
	 * intent default of 0, shows "[Meal]".
	 */
	private int mealTime = -1;
	/**
	 * Holds the most recently created selector dialog so that onClick can dismiss it after a meal
	 * is picked.
	 */
	private AlertDialog mealSelectorDialog = null;

	private SpeechParseRecipeData_Ingredients mIngredientData = new SpeechParseRecipeData_Ingredients();
	private ListView ingredientsListView = null;
	/**
	 * The adapter keeps the list it was built with. Reassigning this field in updateData does not
	 * rebind the adapter, so new rows only reach the screen through addAll.
	 */
	private ArrayList<SpeechParseRecipeData_Search_Ary> search_aryList = new ArrayList<SpeechParseRecipeData_Search_Ary>();
	private IngredientsArrayAdapter ingredientsArrayAdapter = null;

	private String spokenText = null;
	private SpeechParseRecipeData mSpeechParseRecipeData = new SpeechParseRecipeData();
	/**
	 * A value of -1 means no position was supplied. The position is forwarded only when it is
	 * greater than -1.
	 */
	private int matchesPosition = -1;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_ingredients_list);

        navcontroller.initialize();
        navcontroller.addDates();
        // The returned button is kept so that updateMealSelectorButton can relabel it. For that
        // reason the button must be assigned before that method first runs.
        mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
			public void onClick(View v) { displayMealSelectiorDialog(); }
		});
   
        // extract data from intent
    	Intent callerIntent = getIntent();
    	matchesPosition = callerIntent.getIntExtra("position", -1);
    	mSpeechParseRecipeData = (SpeechParseRecipeData) callerIntent.getSerializableExtra("speechRecipeData");    	
    	mIngredientData = (SpeechParseRecipeData_Ingredients) callerIntent.getSerializableExtra("speechIngredientData");
    	mealTime = callerIntent.getIntExtra("foodMealTime", 0);
    	getCurrentSelectedDate();

    	// display the currently selected date
    	TextView currentlySelectedDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
    	currentlySelectedDateTextView.setText(getCurrentSelectedDateString());
    	
    	updateMealSelectorButton();

    	// set up the ingredients list
    	search_aryList = new ArrayList<SpeechParseRecipeData_Search_Ary>();
    	// The adapter is attached before any data is loaded. updateData then adds rows to the
    	// adapter's own list rather than replacing it.
    	ingredientsListView = (ListView)this.findViewById(R.recipe_ingredients_list.lvResults);
    	ingredientsListView.setOnItemClickListener(new IngredientSelectedListener());
    	ingredientsArrayAdapter = new IngredientsArrayAdapter(this, R.layout.recipe_ingredients_row, search_aryList);
    	ingredientsListView.setAdapter(ingredientsArrayAdapter);

    	spokenText = callerIntent.getStringExtra("spokenText");

    	// Fill first, then notify, so the list view redraws with the ingredient rows.
    	updateData();
    	updateDisplay();
    } 
    
    /**
     * Extras are added only when they carry a value. hasFoodId is always true here, because this
     * path is reached only with a non-empty food id.
     */
    private void showSpeechResultsActivity(String foodId, String foodName, double cal, double grams) {

    	Intent recogDataIntent = new Intent(this, ISpeechResultsActivity.class);
    	recogDataIntent.putExtra("foodMealTime", mealTime);
    	recogDataIntent.putExtra("hasFoodId", true);
    	recogDataIntent.putExtra("foodId", foodId);
    	recogDataIntent.putExtra("foodCalories", cal);
    	recogDataIntent.putExtra("foodGrams", grams);
    	if (matchesPosition > -1)
    		recogDataIntent.putExtra("position", matchesPosition);
    	if (mSpeechParseRecipeData != null)
    		recogDataIntent.putExtra("speechRecipeData", mSpeechParseRecipeData);
    	if (foodName != null)
    		recogDataIntent.putExtra("ingredientFoodName", foodName);
    	if (spokenText != null)
    		recogDataIntent.putExtra("spokenText", spokenText);

    	navcontroller.navigate(recogDataIntent, Boolean.valueOf(true));
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// display the currently selected date
    	TextView currentlySelectedDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
    	currentlySelectedDateTextView.setText(getCurrentSelectedDateString());
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /* (non-Javadoc) ***** onClick ****
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
     public void onClick(View sender) {
     	// Each meal id sets its code, relabels the button and closes the dialog. Any other id is
     	// ignored.
     	switch (sender.getId()) {
		case R.id.mealSelector_breakfast:
			mealTime = 1;
			updateMealSelectorButton();
			mealSelectorDialog.dismiss();
			break;
     	case R.id.mealSelector_lunch:
     		mealTime = 2;
     		updateMealSelectorButton();
			mealSelectorDialog.dismiss();
			break;
		case R.id.mealSelector_dinner:
			mealTime = 3;
			updateMealSelectorButton();
			mealSelectorDialog.dismiss();
			break;
		case R.id.mealSelector_snack:
			mealTime = 4;
			updateMealSelectorButton();
			mealSelectorDialog.dismiss();
			break;
		default:
			break;
		}
     }
     
     // step the selected date and refresh the date header
     @Override
 	public void onClickDecrementDate(View sender)
 	{
 		// Steps the shared selected date back one step, then refreshes the header text from the
 		// new value.
 		decrementCurrentSelectedDate();
 		TextView currentlySelectedDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
     	currentlySelectedDateTextView.setText(getCurrentSelectedDateString());
 	}
 	
 	@Override
 	public void onClickIncrementDate(View sender)
 	{
 		// Same as decrement, but moves the selected date forward.
 		incrementCurrentSelectedDate();
 		TextView currentlySelectedDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
     	currentlySelectedDateTextView.setText(getCurrentSelectedDateString());
 	}
    
    private void updateMealSelectorButton() {
    	Button button = this.mealButton;
    	if (mealTime == 1)
    		button.setText("Breakf.");
    	else if (mealTime == 2)
    		button.setText("Lunch");
    	else if (mealTime == 3)
    		button.setText("Dinner");
    	else if (mealTime == 4)
    		button.setText("Snack");
    	else
    		button.setText("[Meal]");
    }
    
    /**
     * The dialog content is the inflated meal selector layout. Its "Cancel" button has no
     * listener, so pressing it only closes the dialog.
     */
    private void displayMealSelectiorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		
		View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.food_meal_selector, null);
		
		builder.setTitle("Meal Time");
		builder.setPositiveButton("Cancel", null);
		builder.setView(dialogView);
		mealSelectorDialog = builder.create();
		mealSelectorDialog.show();
	}
    
    private void updateDisplay() {
    	ingredientsArrayAdapter.notifyDataSetChanged();
    }
    
    private void updateData() {
    	if (mIngredientData != null) {
    		// Replaces the field with the ingredient data's own list. A null list leaves the
    		// display and the count untouched.
    		search_aryList = mIngredientData.getSearch_aryList();
    		if (search_aryList != null) {
    			ingredientsArrayAdapter.addAll(search_aryList);
    			
    			TextView tvCount = (TextView)findViewById(R.recipe_ingredients_list.tvTotalCount);
    			int count = search_aryList.size();
    			// A non-empty list shows one more than its size: 3 entries display "(4)". An empty
    			// list displays "(0)".
    			if (count > 0)
    				count++;
    			tvCount.setText("(" + Integer.toString(count) + ")");
    		}
    	}
    }
 
    private class IngredientsArrayAdapter extends ArrayAdapter<SpeechParseRecipeData_Search_Ary> {

    	/**
    	 * The same list instance that was passed to super, so getSearchItem indexes exactly the
    	 * rows that add() appended.
    	 */
    	private ArrayList<SpeechParseRecipeData_Search_Ary> objects = null;

    	public IngredientsArrayAdapter(Context context, int textViewResourceId,
    			ArrayList<SpeechParseRecipeData_Search_Ary> objects) {
    		super(context, textViewResourceId, objects);
    		this.objects = objects;
    	}

    	public SpeechParseRecipeData_Search_Ary getSearchItem(int position) {
    		return objects.get(position);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Reuses a recycled row when one is given, and inflates a new row only when none is.
    		View view = convertView;
    		if (view == null) {
    			LayoutInflater vi = (LayoutInflater)RecipeIngredientsListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			view = vi.inflate(R.layout.recipe_ingredients_row, null);
    		}

    		TextView tvIngredientName = (TextView)view.findViewById(R.recipe_ingredients_row.resultDescription);
    		TextView tvIngredientManu = (TextView)view.findViewById(R.recipe_ingredients_row.resultDescription2);
    		TextView tvFoodId = (TextView)view.findViewById(R.recipe_ingredients_row.resultfoodId);

    		// Null fields are written as empty strings, so a recycled row does not keep text from
    		// its previous item.
    		SpeechParseRecipeData_Search_Ary search_aryData = objects.get(position);
    		if (search_aryData != null) {
    			String foodId = search_aryData.getSearch_aryFoodId();
    			if (foodId == null) foodId = "";
    			tvFoodId.setText(foodId);

    			String ingredientName = search_aryData.getSearch_aryDescription();
    			if (ingredientName == null) ingredientName = "";
    			tvIngredientName.setText(ingredientName);

    			String manuName = search_aryData.getSearch_aryManufacturerName();
    			if (manuName == null) manuName = "";
    			tvIngredientManu.setText(manuName);
    		}

    		return view;
    	}

    	/**
    	 * Appends entries one at a time through add. A null array adds nothing.
    	 */
    	public void addAll(ArrayList<SpeechParseRecipeData_Search_Ary> array) {
    		if (array != null) {
    			for (int index=0; index<array.size(); index++) {
    				add(array.get(index));
    			}
    		}
    	}
    }
    
    private class IngredientSelectedListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// These stay 0 when the adapter or the item at this position is missing.
			double cals = 0.0d;
			double their_g = 0.0d;

			// extract calories and grams
			IngredientsArrayAdapter adp = (IngredientsArrayAdapter)parent.getAdapter();
			if (adp != null) {
				SpeechParseRecipeData_Search_Ary onedata = adp.getSearchItem(position);
				if (onedata != null) {
					cals = onedata.getSearch_aryCalories();
					their_g = onedata.getSearch_aryGrams();
				}
			}

			// extract food id and ingredient food name
			TextView tvFoodId = (TextView)view.findViewById(R.recipe_ingredients_row.resultfoodId);
			// The food id is read back from the row's hidden text. A null id was rendered as "",
			// and an empty id makes the tap do nothing.
			String foodId = tvFoodId.getText().toString();

			TextView tvIngredientName = (TextView)view.findViewById(R.recipe_ingredients_row.resultDescription);
			String foodName = tvIngredientName.getText().toString();

			if (foodId != null && foodId.length() > 0) {
				showSpeechResultsActivity(foodId, foodName, cals, their_g);
			}
		} 
    }

}
