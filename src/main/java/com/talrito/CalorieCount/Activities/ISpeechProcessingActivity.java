/*
 * Shows a spinning logo while a speech result is turned into recipe data, then moves to the
 * results screen or the no-results screen. onCreate registers this activity with
 * ISpeechRecordActivity.recordingTask, which later calls processSpeechResult or
 * processSpeechError. A usable text result is sent through API.parse_recipe. The reply comes back
 * to ParseRecipeHandler, which chooses the next screen from the response type and content. Speech
 * failures are posted to a RefreshHandler instead of navigating inline. mealTime and spokenText
 * are stored in fields so that whichever screen comes next receives them.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.ParseRecipeResponse;
import com.talrito.CalorieCount.data.SpeechParseRecipeData;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Ingredients;

import org.ispeech.SpeechResult;

public class ISpeechProcessingActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener  {

	private static final String TAG="ISpeechProcessingActivity";
	
	
	/**
	 * Message codes for RefreshHandler. Only SPEECH_ERROR is sent within this class.
	 */
	private static final int SPEECH_ERROR = 1;
	private static final int NETWORK_ERROR = 2;
	
	private int mealTime=-1;
	private AlertDialog mealSelectorDialog=null;
	/**
	 * Created in onCreate with this activity, and passed to every parse request as its callback.
	 */
	private ParseRecipeHandler mParseRecipeHandler=null;
	private Button mealButton;
	private String spokenText=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ispeech_processing);
		
		navcontroller.initialize();
		navcontroller.addDates();
		// mealButton has to exist before updateMealSelectorButton runs below, because that method
		// dereferences it with no null check.
		mealButton = navcontroller.addAction("[meal]",new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					displayMealSelectiorDialog();
				}
		});
		
		// let the running recording task deliver its result to this activity
		if(ISpeechRecordActivity.recordingTask!=null)
			ISpeechRecordActivity.recordingTask.setProcessingActivityReference(this);
		
		
		mParseRecipeHandler = new ParseRecipeHandler(this);
		
		// get the meal time from the intent		
		mealTime = getIntent().getIntExtra("foodMealTime", 0);
		
		// Set currently selected date
		
		getCurrentSelectedDate();
		
		((TextView) findViewById(R.id.header_currentlySelectedDate)).setText( getCurrentSelectedDateString() );
		
		// update the text & style of the meal time button
		updateMealSelectorButton();
		
		// start loading spinner
		startAnimation();
		Log.e(TAG,"iSpeechProcessingActivity onCreate");
	}
	
	/**
	 * Animates the rotating image
	 */
	private void startAnimation() {
		ImageView ivLogo = (ImageView) findViewById(R.ispeech_processing.spinningLogo);
		
		Animation rotate = AnimationUtils.loadAnimation( this, R.anim.logo_rotate );
		
		// Infinite repeat keeps the logo spinning until this activity goes away. Nothing here
		// stops the animation.
		rotate.setRepeatCount( Animation.INFINITE );
		
		ivLogo.startAnimation(rotate);
	}

	
	/*
	 * Handles all onClick events
	 */
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.mealSelector_breakfast:
			mealTime = 1;
			updateMealSelectorButton();
			// Depends on displayMealSelectiorDialog having run first; until then
			// mealSelectorDialog is null.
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
		}
	}

	/*
	 * Switch date to the previous day
	 */
	@Override
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		
		((TextView) findViewById(R.id.header_currentlySelectedDate)).setText( getCurrentSelectedDateString() );
	}

	/*
	 * Switch date the next day
	 */
	@Override
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		
		((TextView) findViewById(R.id.header_currentlySelectedDate)).setText( getCurrentSelectedDateString() );
	}
	
	/**
	 * Updates the meal selector button to reflect the selected meal type.
	 */
	private void updateMealSelectorButton() {
		Button btn = mealButton;
		
		// Example: with no foodMealTime extra, mealTime is 0, which matches no branch and gives
		// "[Meal]". A dinner pick sets 3 and gives "Dinner".
		if( mealTime == 1 ) {
			btn.setText("Breakf.");
		} else if( mealTime == 2 ) {
			btn.setText("Lunch");
		} else if( mealTime == 3 ) {
			btn.setText("Dinner");
		} else if( mealTime == 4 ) {
			btn.setText("Snack");
		} else {
			btn.setText("[Meal]");
		}
	}
	

    @Override
    public void onResume() {
    	super.onResume();
    	((TextView) findViewById(R.id.header_currentlySelectedDate)).setText( getCurrentSelectedDateString() );

    }    
	
	/**
	 * Displays the meal selector dialog
	 */
	private void displayMealSelectiorDialog() {
		
		AlertDialog.Builder mealSelectorDialogBuilder = new AlertDialog.Builder( getDialogContext() );
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		final View textEntryView = inflater.inflate(R.layout.food_meal_selector, null);
		
		mealSelectorDialogBuilder.setTitle("Meal Time");
		
		mealSelectorDialogBuilder.setPositiveButton("Cancel", null);
		
		mealSelectorDialogBuilder.setView(textEntryView);
		
		mealSelectorDialog = mealSelectorDialogBuilder.create();
		
		mealSelectorDialog.show();
		
	}	
	
	
	private void showISpeechResultsActivity(SpeechParseRecipeData recipeData) {
		Intent nextActivity = null;
		
		nextActivity=new Intent(this,ISpeechResultsActivity.class);
		nextActivity.putExtra("foodMealTime",mealTime);
		nextActivity.putExtra("speechRecipeData",recipeData);
		// spokenText is the field filled in by processSpeechResult, so the results screen gets the
		// same text that was parsed.
		nextActivity.putExtra("spokenText",spokenText);
		

		navcontroller.navigate(nextActivity,true);
	}
	
	
	private void showISpeechNoResultsActivity() {
		Intent nextActivity = null;
		
		nextActivity=new Intent(this,ISpeechNoResultsActivity.class);
		// Unlike the results intent, no spokenText is attached here.
		nextActivity.putExtra("foodMealTime",mealTime);
		
		navcontroller.navigate(nextActivity,true);
	}

	
	private void parseRecipe( String foodText, float mConfidence) {
		
		// perform recipe parse		
		API.parse_recipe( 1, foodText, true, mParseRecipeHandler);
		
	}
	
	public void processSpeechError(){
		// Goes through a new RefreshHandler, as in processSpeechResult, so the no-results screen
		// is opened from a message rather than directly in this call.
		new RefreshHandler().sendEmptyMessage(SPEECH_ERROR);

	}
	
	/**
	 * Treats three cases as failure: a null result, null text, and empty text. Example: the text
	 * "two eggs" has length 8, so it is parsed and no error message is posted. An empty string has
	 * length 0 and sends SPEECH_ERROR.
	 */
	public void processSpeechResult(SpeechResult result) {
		boolean error_occured=false;
		Log.e(TAG,"recognition complete");
		
		if (result!=null) { // if it was processed sucessfully
		
				// Saved in a field, not a local, because showISpeechResultsActivity reads it once
				// the parse reply arrives.
				spokenText = result.getText();
				// Get ResultString and Confidence from the result object
				if (spokenText!=null) {
					if (spokenText.length()>0) { // make sure there are results
						Log.e(TAG,"Text Result:" + result.getText());
						Log.e(TAG, "Text Conf:" + result.getConfidence());
						
						parseRecipe(spokenText, result.getConfidence()); 
					}else{
						error_occured=true;
						Log.e(TAG,"spokenText.length() is 0");
					}
				}else{
					error_occured=true;
					Log.e(TAG,"spokenText is null");
				}
		
		
		}else{ // it wasnt processed
			error_occured=true;
			Log.e(TAG,"result is null");
		}
		
		// Exactly one outcome per call: either a parse request was sent or one SPEECH_ERROR
		// message is posted.
		if(error_occured){
			new RefreshHandler().sendEmptyMessage(SPEECH_ERROR);

		}
	}
	
	/*
	 * ParseRecipeHandler - handles recipe parser response
	 */
	private class ParseRecipeHandler implements APIResponseHandler {
		/**
		 * Both getContext and getActivity return the activity given to the constructor, which is
		 * this ISpeechProcessingActivity.
		 */
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;
		
		public ParseRecipeHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleResponse(APIResponse response) {

			Log.e(TAG, "JSON => " + response.toString());

			// A ParseRecipeResponse can still mean failure. The check below looks for the server's
			// no-ingredients message in the response text and sends the user to the no-results
			// screen instead.
			if (response instanceof ParseRecipeResponse) {
				String responseString = response.toString();

				if( responseString != null && responseString.contains("Unable to parse any recipe ingredients") ) {
					Log.e(TAG, "Unable to parse ingredients");
					showISpeechNoResultsActivity();
				} else {
				
					ParseRecipeResponse mParseRecipeResponse = (ParseRecipeResponse) response;
	
					SpeechParseRecipeData mParseRecipeData = mParseRecipeResponse.getParseRecipeData();
	
					// When getParseRecipeData returns null, neither result screen is opened from
					// this branch.
					if (mParseRecipeData != null) {
						
						// This log reads the first ingredient, so it is skipped for an empty
						// ingredient list.
						if (!mParseRecipeData.getIngredientsList().isEmpty()) {
							Log.e(TAG, "total matches = "
									+ ((SpeechParseRecipeData_Ingredients) mParseRecipeData.getIngredientsList()
											.get(0)).getSearch_aryList().size());
						}
						showISpeechResultsActivity(mParseRecipeData);
					}
				}
			} else if(response instanceof ErrorResponse){

				ErrorResponse errorResponse = (ErrorResponse) response;

				Log.e(TAG, errorResponse.toString());

				// A network failure shows a toast and calls finish, returning to the previous
				// screen. Any other error goes to the no-results screen.
				if( errorResponse.networkError() ) {
					Toast.makeText( ISpeechProcessingActivity.this, "No network connection, please try again later.", Toast.LENGTH_SHORT).show();
					
					finish();
					
				} else {
					Log.e(TAG, "errorResponse = " + errorResponse.getMessage());


					showISpeechNoResultsActivity();
				}
			} else {
				// Any response type other than the two handled above also ends on the no-results
				// screen.
				Log.e(TAG, "Response not an instance of ParseRecipeResponse");
				showISpeechNoResultsActivity();
			}
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return this.activity;
		}
		
	}
		

	

	/*
	 * RefreshHandler - used to asynchonously handle messages
	 */
	private class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// SPEECH_ERROR opens the no-results screen. NETWORK_ERROR only shows a toast and
			// leaves this screen open. Other codes are ignored.
			switch (msg.what) {

			case SPEECH_ERROR:
				showISpeechNoResultsActivity();
				break;
			case NETWORK_ERROR:
				Toast.makeText( ISpeechProcessingActivity.this, "No network connection, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};



}
