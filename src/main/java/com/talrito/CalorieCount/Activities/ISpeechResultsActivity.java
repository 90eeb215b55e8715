/*
 * Shows the ingredients parsed from a spoken meal description as a list, with calories for each
 * row and a total, and logs them all to the food diary for the selected date and meal. onCreate
 * reads the parsed recipe, the meal and the spoken text from the launching intent and fills the
 * adapter. It then applies a food chosen for one row, which arrives as extras keyed by "position",
 * "hasFoodId" and "foodId". Tapping a row opens the food detail screen, and tapping a row's match
 * count opens the ingredient match list; both send the recipe, spoken text and matchesPosition
 * through addSpeechExtras. Logging sends one add request per ingredient and then opens the food
 * log, while AddFoodToLogHandler reports failed replies.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.SpeechParseRecipeData;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Ingredients;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Search_Ary;
import com.talrito.CalorieCount.request.LogFoodAddRequest;

import java.util.ArrayList;

public class ISpeechResultsActivity extends AbstractCalorieCountLegacyActivity {
    private static final String TAG = "ISpeechResultsActivity"; // for debugging only

    @Override
    protected String getAnalyticsName() {
        return "voice_search_more_results";
    }

    /**
     * Meal codes used across this screen: 1 breakfast, 2 lunch, 3 dinner, 4 snack; any other value
     * shows "[Meal]" on the button.
     */
    private int mealTime = -1;
    private Button mealButton;
    private AlertDialog mealSelectorDialog = null;
    private ListView resultsView = null;
	/**
	 * Replaced in onCreate by the intent's "speechRecipeData" extra, which may be null; updateData
	 * and addSpeechExtras both check for that.
	 */
	private SpeechParseRecipeData                   mSpeechParseRecipeData          = new SpeechParseRecipeData();
	/**
	 * When a recipe is present, updateData points this at the recipe's own list, not the list the
	 * adapter was built on. The adapter then holds the same element objects, so edits to an
	 * element show in both, but adding or removing items here does not reach the adapter.
	 */
	private ArrayList<SpeechParseRecipeData_Ingredients> ingredientsList             = new ArrayList<SpeechParseRecipeData_Ingredients>();
	private SpeechResultsArrayAdapter               speechResultsArrayAdapter        = null;
    String spokenText = null;
    String foodId=null;
    boolean hasFoodId=false;
    private AddFoodToLogHandler addFoodToLogHandler = null;
    /**
     * Index of the ingredient row last opened, or -1 for none; sent on as the "position" extra
     * only when it is 0 or more.
     */
    private int matchesPosition = -1;
    private String foodDescription="";



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception e){
            // keeping the soft keyboard hidden is optional
        }

        setContentView(R.layout.ispeech_results);

        navcontroller.initialize();
        navcontroller.addDates();
        // mealButton must be set here, before updateMealSelectorButton runs below, because that
        // method writes straight into it.
        mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayMealSelectiorDialog();
            }
        });

        addFoodToLogHandler = new AddFoodToLogHandler(this);

		// Grab our recipe from the last screen.
		mSpeechParseRecipeData = (SpeechParseRecipeData)getIntent().getSerializableExtra( "speechRecipeData" );

        // A missing extra gives 0, which the meal button shows as "[Meal]".
        mealTime = getIntent().getIntExtra("foodMealTime", 0);
        getCurrentSelectedDate(); // Get the date that is currently selected. One may have come from the parent screen

        // Put the date in the screen
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());

        updateMealSelectorButton();

        EditText etSpeechText = (EditText)findViewById(R.ispeech_results.etSpeechText);
        spokenText = getIntent().getStringExtra("spokenText");
        if(spokenText != null){
            etSpeechText.setText(spokenText);
        }
        // The adapter must exist before updateData, which calls its addAll; updateTotalCals in
        // updateData also needs the layout set above.
        ingredientsList  = new ArrayList<SpeechParseRecipeData_Ingredients>();
        resultsView       = (ListView)findViewById( R.ispeech_results.lvResults );
        resultsView.setOnItemClickListener( new IngredientSelectedListener() );
        speechResultsArrayAdapter = new SpeechResultsArrayAdapter(this, R.layout.ispeech_results_row, ingredientsList);
        resultsView.setAdapter(speechResultsArrayAdapter);
        updateData();
        updateDisplay();


        // capture data from intent
        Intent i = getIntent();

        // These extras describe a food chosen for one ingredient row; with no "hasFoodId" the list
        // stays as parsed.
        matchesPosition     = i.getIntExtra("position", -1);
        hasFoodId           = i.getBooleanExtra("hasFoodId", false);
        foodDescription     = i.getStringExtra("ingredientFoodName");

        if(hasFoodId){

            // a food was chosen for one of the ingredients
            foodId=i.getStringExtra("foodId");

            // The position must index ingredientsList; the default of -1 skips the update.
            if(matchesPosition > -1){

                SpeechParseRecipeData_Ingredients   sr  = ingredientsList.get(matchesPosition);

                if(sr != null){

                    sr.setIngredientFoodId(foodId);
                    // Grams are truncated when stored, so 85.9 becomes 85; a value of 0 or less
                    // keeps the parsed grams or calories.
                    double foodGrams = i.getDoubleExtra("foodGrams", 0);
                    double foodCalories = i.getDoubleExtra("foodCalories", 0);

                    // The literal text "null" counts as no name, so the ingredient keeps its
                    // parsed name.
                    if((foodDescription != null) && (foodDescription.length() > 0) && !foodDescription.equals("null")){
                        sr.setIngredientName(foodDescription);
                    }else{
                        foodDescription = null;
                    }

                    if(foodGrams > 0){
                        sr.setIngredientGrams( (int)foodGrams);
                    }

                    if(foodCalories > 0){
                        sr.setIngredientCalories(foodCalories);
                    }
                    // The total is recomputed because this ingredient's calories may have just
                    // changed.
                    updateTotalCals();
                }
            }
        }
    }

    private  class IngredientSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(	AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    long id ) {
            TextView tvFoodId = (TextView)view.findViewById(R.ispeech_results_row.resultfoodId);

            String ingrFoodId;

            Log.e("ISpeechResultsActivity", "matchesPosition = "+matchesPosition);

            // For the row that received a chosen food, the returned foodId is used in place of the
            // row's hidden food id view.
            if( hasFoodId && (position == matchesPosition)){

                // use the food chosen for this ingredient
                ingrFoodId=foodId;
            }else{
                ingrFoodId = tvFoodId.getText().toString();
            }

            // Stored so addSpeechExtras sends this row's index as "position".
            matchesPosition=position;

            // An empty id, as getView writes for an ingredient with no food id, makes the tap do
            // nothing; the text "null" is sent as food 0.
            if((ingrFoodId != null) && (ingrFoodId.length() > 0)){

                if (ingrFoodId.equals("null")) {
                    // handle the case in which the foodId is "null"

                    ingrFoodId = "0";
                }

                // The id must be all digits, for example "1234" gives 1234; it is turned back into
                // a string for the "foodId" extra.
                int food_Id = Integer.parseInt(ingrFoodId);
                showViewFoodActivity(food_Id);
            }
		}
	}

    private void showViewFoodActivity(int foodId) {
        Intent intent = new Intent(this, ViewFoodActivity.class);
        intent.putExtra("foodMealTime", mealTime);

        intent.putExtra("foodId", String.valueOf(foodId));
        intent.putExtra("voiceLogger", true);

        // No ingredient is passed, so only the recipe, position and spoken text go along.
        addSpeechExtras( null, intent );

        navcontroller.navigate(intent);
    }

    private void showIngredientListActivity(SpeechParseRecipeData_Ingredients ingrData) {
        Intent intent = new Intent(this, RecipeIngredientsListActivity.class);

        intent.putExtra("foodMealTime", mealTime);

        // Unlike the detail screen, the match list also gets the ingredient itself as
        // "speechIngredientData".
        addSpeechExtras( ingrData, intent );

        navcontroller.navigate(intent);

    }

    /**
     * Puts each speech extra on the intent only when it is present, so the next screen receives
     * just the values this screen has.
     */
    private void addSpeechExtras( SpeechParseRecipeData_Ingredients ingrData, Intent i ) {
        if( null != mSpeechParseRecipeData ) {
            i.putExtra( "speechRecipeData", mSpeechParseRecipeData );
        }

        if( null != ingrData ) {
            i.putExtra( "speechIngredientData", ingrData );
        }

        if( matchesPosition > -1 ) {
            i.putExtra( "position", matchesPosition );
        }


        if( null != spokenText ) {
            i.putExtra( "spokenText", spokenText );
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the header on every return, so it shows whatever date is selected at that
        // moment.
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());
    }

    public void tryAgain() {
        Intent intent = new Intent(this, ISpeechVoiceLoggerActivity.class);
        intent.putExtra("foodMealTime", mealTime);
        navcontroller.navigate(intent, true);
    }

    private void logItems(){

        //
        // here we log the items in the ingredients list
        //

        if(ingredientsList != null){

            for(int i=0; i < ingredientsList.size(); i++) {

                boolean isCustomFood = false;
                String ingrFoodId="";
                SpeechParseRecipeData_Ingredients irData = ingredientsList.get(i);

                if(irData != null){

                    ingrFoodId = irData.getIngredientFoodId();

                    // An ingredient with no food id is logged as a custom entry under id "0" with
                    // only its name and calories.
                    if (ingrFoodId == null) {
                        ingrFoodId = "0";
                        isCustomFood = true;
                    }


                    // An empty food id skips the ingredient entirely, so it is not logged.
                    if (ingrFoodId.length() > 0) {


                        // handle the foodId=="null" cases by making the foodid="0" and isCustomFood=true
                        if (ingrFoodId.contains("null")) {
                            ingrFoodId = "0";
                            isCustomFood = true;
                        }

                        int foodWeight = irData.getIngredientGrams();

                        // Calories are truncated to a whole number, so 212.8 is sent as 212.
                        int calories = (int) irData.getIngredientCalories();
                        Log.e(TAG, "calories = " + calories);
                        String desc = irData.getIngredientName();

                        Log.e(TAG, "desc = " + desc);
                        if(desc == null){
                            desc = "";
                        }
                        // A name stored as the text "null" is logged as an empty description.
                        if (desc.equals("null")) {
                            desc = "";
                        }

                        if (isCustomFood) {

                            Log.e(TAG, "foodId = 0 or Null");

                            // A custom entry carries only the description and the calories, with
                            // no weight or food id.
                            LogFoodAddRequest addRequest=new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, desc, addFoodToLogHandler);
                            addRequest.setCalories(calories);
                            addRequest.send();

                        } else {


                            // A known food is logged by its id and weight in grams, with a
                            // FoodGetData attached to carry the description.
                            LogFoodAddRequest addRequest=new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, foodWeight, ingrFoodId, addFoodToLogHandler);
                            FoodGetData food = new FoodGetData();
                            food.setDescription(desc);
                            food.setGrade(" ");
                            food.setFoodId(ingrFoodId);
                            addRequest.setFood(food);

                            addRequest.send();

                        }

                    }
                }
            }

            // Called once after the loop has sent every request, also when the list is empty;
            // replies are handled later by addFoodToLogHandler.
            showFoodLogScreen();

        }
    }

    public void showSpeechEditActivity(){

        Intent intent = new Intent(this, ISpeechEditActivity.class);

        intent.putExtra("foodMealTime", mealTime);
        // The spoken text is passed on only when one came with this screen.
        if (spokenText != null) {
            intent.putExtra("spokenText", spokenText);
        }

        navcontroller.navigate(intent);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The four meal buttons set the code, relabel the action button and close the dialog,
            // which displayMealSelectiorDialog must have created first.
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
            case R.ispeech_results.ivEdit:
                showSpeechEditActivity();

                break;
            case R.ispeech_results.btnTryAgain:
                tryAgain();

                break;
            case R.ispeech_results.btnLogItems:
                logItems();
                break;
        }
    }

    public void onClickViewIngredient(View v) {
        switch(v.getId()) {
             case R.ispeech_results_row.matchesCount:
                 {

                     // read the ingredient position stored in the row
                     TextView tvPosition = (TextView)v.findViewById(R.ispeech_results_row.ingredientPosition);
                     // The index comes back from the hidden position text that getView wrote into
                     // the row.
                     matchesPosition = Integer.parseInt(tvPosition.getText().toString());
                     Log.e("ISpeechResultsActivity", "storing matchesPosition  = "+matchesPosition);

                     SpeechParseRecipeData_Ingredients ind = ingredientsList.get(matchesPosition);

                     if(ind != null){

                         showIngredientListActivity(ind);
                     }

                 }
                break;
        }
    }


    @Override
    public void onClickDecrementDate(View v) {
        decrementCurrentSelectedDate();
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());
    }

    @Override
    public void onClickIncrementDate(View v) {
        incrementCurrentSelectedDate();
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());
    }

    private void updateMealSelectorButton() {
        Button button = mealButton;
        if(mealTime == 1) {
            button.setText("Breakf.");
        } else if(mealTime == 2) {
            button.setText("Lunch");
        } else if(mealTime == 3) {
            button.setText("Dinner");
        } else if(mealTime == 4) {
            button.setText("Snack");
        } else {
            button.setText("[Meal]");
        }
    }

    private void displayMealSelectiorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View twoButtons = inflater.inflate(R.layout.food_meal_selector, null);
        builder.setTitle("Meal Time");
        // The only dialog button is "Cancel", which just closes it; a meal choice is handled by
        // view id in onClick.
        builder.setPositiveButton("Cancel", null);
        builder.setView(twoButtons);
        mealSelectorDialog = builder.create();
        mealSelectorDialog.show();
    }

    private void updateDisplay() {

        speechResultsArrayAdapter.notifyDataSetChanged();
    }
    private void updateData() {
        if(null != mSpeechParseRecipeData) {

            // The recipe's ingredients are copied into the adapter one by one through its addAll.
            ingredientsList = mSpeechParseRecipeData.getIngredientsList();

            if(ingredientsList != null){

                // Add all of the ingredients from the recipe retrieved to the arrayAdapter
                speechResultsArrayAdapter.addAll(ingredientsList);
            }
        }

        updateTotalCals();
    }
    /**
     * Sums truncated calories for each ingredient, so 100.7 and 50.6 give "150 cals." rather than
     * 151; null entries are skipped.
     */
    private void updateTotalCals() {
        int overallCals = 0;
        if(ingredientsList != null){
            for(int i=0; i < ingredientsList.size(); i++){
                SpeechParseRecipeData_Ingredients ingrData = ingredientsList.get(i);
                if(ingrData != null){
                    overallCals += (int)ingrData.getIngredientCalories();
                }
            }
        }
        TextView tvTotalCals = (TextView)findViewById( R.ispeech_results.tvTotalCals );
        tvTotalCals.setText( Integer.toString(overallCals) + " cals." );
    }
    private void showFoodLogScreen() {
        Intent intent = new Intent(this, com.talrito.CalorieCount.v2.Activities.FoodActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing food log screen forward and closes the
        // screens stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navcontroller.navigate(intent);
    }

    /**
     * Handles the reply to each add request sent by logItems; successful replies need no action
     * here.
     */
    private class AddFoodToLogHandler implements APIResponseHandler {
    	public Context getContext() { return activity; }
        private AbstractCalorieCountActivity activity = null;

        public AddFoodToLogHandler(AbstractCalorieCountActivity _activity) {
            this.activity = _activity;
        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }

        @Override
        public void handleResponse(APIResponse r) {

            Log.e(TAG, "JSON ==> " + r.toString());
            if(r instanceof ErrorResponse) {
                ErrorResponse er = (ErrorResponse)r;
                // Expired credentials lead to login instead of a message.
                if(er.needsNewCredentials()) {
                    login();
                } else if(!er.networkError() || CalorieCountApplication.hasNetworkConnection()) {
                    // the entry was neither logged nor queued: the log screen, already shown, says so
                    Toast.makeText(activity.getApplicationContext(), er.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if(r instanceof API.OfflineResponse) {
                // An offline reply opens the food log screen again.
                showFoodLogScreen();
            }
        }
    }

    //
    // class to implement SpeechResultsArrayAdapter
    //
    private class SpeechResultsArrayAdapter extends ArrayAdapter<SpeechParseRecipeData_Ingredients> {

       /**
        * The same list that was passed to super, so get(position) reads the entries that
        * ArrayAdapter holds.
        */
       private ArrayList<SpeechParseRecipeData_Ingredients> objects = null;

       public SpeechResultsArrayAdapter(Context context, int textViewResourceId, ArrayList<SpeechParseRecipeData_Ingredients> objects) {
          super(context, textViewResourceId, objects);
          this.objects = objects;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {

          View view = convertView;

          // A recycled row is reused and only inflated when none is given.
          if (view == null) {

             LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
             view = li.inflate(R.layout.ispeech_results_row, null);

          }

          TextView tvMatches                = (TextView)view.findViewById(R.ispeech_results_row.tvMatches);
          TextView tvIngredientName         = (TextView)view.findViewById(R.ispeech_results_row.resultDescription);
          TextView tvIngredientDetails      = (TextView)view.findViewById(R.ispeech_results_row.resultDescription2);
          TextView tvIngredientId           = (TextView)view.findViewById(R.ispeech_results_row.resultfoodId);
          TextView tvIngredientPosition     = (TextView)view.findViewById(R.ispeech_results_row.ingredientPosition);

          SpeechParseRecipeData_Ingredients ingredientData = objects.get(position);

          if (ingredientData != null) {

             // store the ingredient position
              tvIngredientPosition.setText(Integer.toString(position));

              ArrayList<SpeechParseRecipeData_Search_Ary> search_aryList = new ArrayList<SpeechParseRecipeData_Search_Ary>();

              search_aryList = ingredientData.getSearch_aryList();
             if(search_aryList != null){

                 String ingrFoodId = ingredientData.getIngredientFoodId();

                 if (ingrFoodId == null){
                     ingrFoodId = "";
                 }
                 tvIngredientId.setText(ingrFoodId);

                 int matches_Count = search_aryList.size();

                 // A nonzero count is shown one higher, so 3 search results show "   4", while 0
                 // shows "   0".
                 if(matches_Count > 0){
                     // the count shown is one more than the search results
                     matches_Count++;
                 }

                 tvMatches.setText("   " + Integer.toString(matches_Count));

                 ingredientData.getIngredientName();
                tvIngredientName.setText(ingredientData.getIngredientName());

                int calories = (int)ingredientData.getIngredientCalories();

                String servings = ingredientData.getIngredientAmount();

                // A missing amount is shown as "1" serving.
                if(servings == null){
                    servings = "1";
                }
                tvIngredientDetails.setText(servings + " serving(s), " + Integer.toString(calories) + " cals.");
             }
          }

           return view;
        }

        /**
         * Adds each element through add, so the adapter's own list and its change notice are
         * updated; a null list adds nothing.
         */
        public void addAll(ArrayList<SpeechParseRecipeData_Ingredients> _objects) {

            if (_objects != null)
                for (int i = 0; i < _objects.size(); i++)
                    add(_objects.get(i));
            else
                return;
        }
    }
}
