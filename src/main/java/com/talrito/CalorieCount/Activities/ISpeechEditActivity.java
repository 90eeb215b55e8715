/*
 * Lets the user correct a spoken transcription, sends it to the parse_recipe API, and then opens a
 * results screen or a no-results screen. onCreate fills the EditText from the "spokenText" extra,
 * sets up the meal button and raises the soft keyboard. Tapping btnManualEntry copies the edited
 * text into enteredSpeechText and checks it with isTextValid. Valid text goes to parseRecipe;
 * invalid text goes straight to the no-results screen. ParseRecipeHandler routes the reply, and
 * both launchers forward mealTime and the current text.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.ParseRecipeResponse;
import com.talrito.CalorieCount.data.SpeechParseRecipeData;

public class ISpeechEditActivity extends AbstractCalorieCountLegacyActivity
                                         implements View.OnClickListener {
    private static final String TAG = "SpeechEditActivity";

    /**
     * Uses the same values as updateMealSelectorButton: 1 to 4 for breakfast, lunch, dinner and
     * snack. onCreate replaces it with the "foodMealTime" extra, which defaults to 0.
     */
    private int mealTime = -1;
    private Button mealButton;
    private AlertDialog mealSelectorDialog = null;
    private ParseRecipeHandler mParseRecipeHandler = null;
    /**
     * Starts as the "spokenText" extra, which may be null, and is overwritten with the field's
     * contents on each submit. The launchers forward it as "spokenText".
     */
    private String enteredSpeechText = "";
    private EditText etSpeechText = null;

    @Override
    protected String getAnalyticsName() {
        return "voice_search_edit_result";
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ispeech_edit);
        navcontroller.initialize();
        navcontroller.addDates();

        mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
            public void onClick(View v) {
                ISpeechEditActivity.this.displayMealSelectiorDialog();
            }
        });

        //Initialize binding variables
        enteredSpeechText = getIntent().getStringExtra("spokenText");
        // Must exist before any click reaches parseRecipe, which hands it to the API.
        mParseRecipeHandler = new ParseRecipeHandler(this);
        mealTime = getIntent().getIntExtra("foodMealTime", 0);

        getCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
        updateMealSelectorButton();

        //Setup UI elements
        etSpeechText = (EditText) findViewById(R.speech_edit.etSpeechTranscription);
        // The extra may be missing, so the field keeps its layout text in that case.
        if(enteredSpeechText != null)
            etSpeechText.setText(enteredSpeechText);
	 showKeyboard();
    }

    private void showKeyboard(){
	    if(etSpeechText != null) {
		    // The 200 ms delay lets onCreate return before focus, input type and keyboard requests
		    // run.
		    etSpeechText.postDelayed(new Runnable() {
			    @Override
			    public void run() {
				    etSpeechText.requestFocus();
				    etSpeechText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
				    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    if (imm != null) {
					 // toggleSoftInput runs first, then showSoftInput with SHOW_FORCED for this
					 // field.
					 imm.toggleSoftInput(0, 0);
					 imm.showSoftInput(etSpeechText, InputMethodManager.SHOW_FORCED);
				    }
			    }
		    }, 200);
	    }
    }

    private void hideKeyboard(){
        if(etSpeechText != null) {
           etSpeechText.requestFocus();
	    // Focus is taken at once, while the hide request waits 200 ms and uses the field's window
	    // token.
	    etSpeechText.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    if(imm != null && etSpeechText != null)
				imm.hideSoftInputFromWindow(etSpeechText.getWindowToken(), 0);
		    }
	    }, 200);
        }
    }

    public void parseRecipe(String text) {
        // Null or empty text makes no call. Whitespace-only text is rejected earlier, in
        // isTextValid.
        if(text != null && text.length()>0) {
            API.parse_recipe(1, text, true, mParseRecipeHandler);
        }
    }

    private boolean isTextValid(String text){
    	boolean error = false;
    	// Example: null, "" and "   " (which trims to length 0) all return false, while " egg "
    	// returns true.
    	if(text == null){
    		error = true;
    	}else{
    		if(text.length() == 0){
    			error = true;
    		}else{
    			if(text.trim().length() == 0){
    				error = true;
    			}
    		}
    	}
    	
    	if(error){
    		return false;
    	}else{
    		return true;
    	}
    }


   

    /**OnClick methods **/
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.mealSelector_breakfast:
                mealTime = 1;
                updateMealSelectorButton();
                // This dismiss assumes displayMealSelectiorDialog has already created the dialog;
                // the same holds for the three cases below.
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
            case R.speech_edit.btnManualEntry: //parse recipe
	            //if enteredSpeechText is not null and valid 
	            EditText etSpeech = (EditText) findViewById(R.speech_edit.etSpeechTranscription);
	            // Read at click time, so the parse call and both launchers use the edited text
	            // rather than the original extra.
	            enteredSpeechText = etSpeech.getText().toString();
           	if(isTextValid(enteredSpeechText)){ //then make the API call
           		hideKeyboard();
           		parseRecipe(enteredSpeechText); 
           	}else{ //show a activity who says no results for the given text
	    		hideKeyboard();
           		// Invalid text goes to the no-results screen without an API call.
           		showISpeechNoResultsForTextActivity(); 
           	}
                break;
            default:
                break;
        }
    }

    public void onClickDecrementDate(View sender) {
        decrementCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    public void onClickIncrementDate(View sender) {
        incrementCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    private void updateMealSelectorButton() {
        Button button = mealButton;
        // Example: mealTime 4 shows "Snack", and the default 0 shows "[Meal]".
        if(mealTime == 1)
            button.setText("Breakf.");
        else if(mealTime == 2)
            button.setText("Lunch");
        else if(mealTime == 3)
            button.setText("Dinner");
        else if(mealTime == 4)
            button.setText("Snack");
        else
            button.setText("[Meal]");
    }

    public void onResume() {
        super.onResume();

        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    public void onPause() {
        super.onPause();
    }

    /**Meal selector dialog **/
    private void displayMealSelectiorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.food_meal_selector, null);

        builder.setTitle("Meal Time");
        builder.setPositiveButton("Cancel", null);
        builder.setView(layout);

        mealSelectorDialog = builder.create();
        mealSelectorDialog.show();
    }


   private class ParseRecipeHandler implements APIResponseHandler {
   	public Context getContext() { return activity; }

        private AbstractCalorieCountActivity activity = null;

        public ParseRecipeHandler(AbstractCalorieCountActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleResponse(APIResponse response) {
            Log.e(TAG, "JSON => "+ response.toString());
            // Only ParseRecipeResponse and ErrorResponse are handled; any other response type
            // leaves the user on this screen.
            if (response instanceof ParseRecipeResponse) {
            	Log.e(TAG, "pe");
            	String responseText = response.toString();
            	// A parse failure is detected by matching text in the reply's string form, and
            	// this check comes before any data in the reply is read.
            	if(responseText != null&&responseText.contains("Unable to parse any recipe ingredients")){
            		//MOVE TO NO RESULTS FOR SPOKEN TEXT ACTIVITY
            		showISpeechNoResultsForTextActivity();
            	}else{
            		ParseRecipeResponse mParseRecipeResponse = (ParseRecipeResponse) response;
                    SpeechParseRecipeData mParseRecipeData = mParseRecipeResponse.getParseRecipeData();
                    // Null recipe data opens nothing, so the user stays here and can edit and
                    // submit again.
                    if (mParseRecipeData != null) {
                    	showISpeechResultsActivity(mParseRecipeData);
                    }
            	}
            	
            } else if(response instanceof ErrorResponse){
                // Any error reply is shown as the no-results screen.
                Log.e(TAG, "Error Response");
                //handle error response
		        showISpeechNoResultsForTextActivity();
            }
        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }


    }


    /**Following are the launcher methods **/
    
    //launches ISpeechResultsActivity 
    private void showISpeechResultsActivity(SpeechParseRecipeData recipeData){
    	Intent intent = new Intent(this, ISpeechResultsActivity.class);
		intent.putExtra("foodMealTime", mealTime); 
		intent.putExtra("speechRecipeData", recipeData);
		intent.putExtra("spokenText", enteredSpeechText);
		// Passes the parsed recipe with the meal slot and the text that produced it.
		navcontroller.navigate(intent, true);
    }
    
    //launches ISpeechNoResultsForText
    private void showISpeechNoResultsForTextActivity(){
    	Intent intent = new Intent(this, ISpeechNoResultsForTextActivity.class);
    	intent.putExtra("foodMealTime", mealTime);
    	// "spokenText" is added only when the text is non-null.
    	if(enteredSpeechText != null)
    		intent.putExtra("spokenText", enteredSpeechText);
        navcontroller.navigate(intent, true);
    }

}
