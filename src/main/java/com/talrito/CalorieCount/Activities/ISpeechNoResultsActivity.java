/*
 * Shows the screen reached when a spoken food entry gave no results, and lets the user change the
 * selected date and meal before going on. The meal arrives as the foodMealTime extra and is kept
 * in mealTime. Both tryAgain and showSpeechEditActivity pass it forward, so a meal picked here
 * carries over to the next screen. Meal picks come back through onClick from the dialog that
 * displayMealSelectiorDialog builds. The date header is rewritten after each date change and on
 * each resume.
 */
package com.talrito.CalorieCount.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrito.CalorieCount.R;

public class ISpeechNoResultsActivity extends AbstractCalorieCountLegacyActivity {

	private static final String TAG="ISpeechNoResultsActivity";
	
	/**
	 * Meal code: 1 breakfast, 2 lunch, 3 dinner, 4 snack. Any other value shows the placeholder
	 * label. The initial -1 is overwritten in onCreate, where a missing extra gives 0, so the
	 * button reads "[Meal]".
	 */
	private int mealTime=-1;
	private AlertDialog mealSelectorDialog=null;
	
	@Override
	protected String getAnalyticsName() {
		return "voice_search_no_results";
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ispeech_no_results);
		
		mealTime = getIntent().getIntExtra("foodMealTime", 0);
		
		// get currently selected date
		getCurrentSelectedDate();
		((TextView) findViewById(R.id.header_currentlySelecteDate)).setText( getCurrentSelectedDateString() );
		
		
		updateMealSelectorButton();
		
	}

    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	((TextView) findViewById(R.id.header_currentlySelecteDate)).setText( getCurrentSelectedDateString() );
    }    
    
	/*
	 * Launches the ISpeechVoiceLoggerActivity
	 */
	public void tryAgain() {
		Intent i= new Intent(this,ISpeechVoiceLoggerActivity.class);
		// CLEAR_TOP brings an existing ISpeechVoiceLoggerActivity to the front and removes the
		// activities above it. The finish call below then also removes this screen, so the user
		// does not come back to it with Back.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("foodMealTime",mealTime);
		startActivity(i);
		finish();
	}
	
	/**
	 * Switch the current date to the previous date
	 * 
	 * @param sender	
	 */
	@Override
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		
    	((TextView) findViewById(R.id.header_currentlySelecteDate)).setText( getCurrentSelectedDateString() );
	}

	/**
	 * Switch the current date to the next date
	 * 
	 * @param sender
	 */
	@Override
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		
    	((TextView) findViewById(R.id.header_currentlySelecteDate)).setText( getCurrentSelectedDateString() );
	}
	
	/**
	 * Updates the meal selector button to reflect the selected meal type.
	 */
	private void updateMealSelectorButton() {
		Button btn = (Button) findViewById(R.id.mealSelectorButton);
		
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
		
		// Kept in a field because the meal clicks arrive later in onClick, which must dismiss this
		// same dialog. Each opening replaces the previous instance.
		mealSelectorDialog = mealSelectorDialogBuilder.create();
		
		mealSelectorDialog.show();
		
	}
	
	public void showSpeechEditActivity() {
		Intent nextActivity = null;
		
		nextActivity=new Intent(this,ISpeechEditActivity.class);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nextActivity.putExtra("foodMealTime",mealTime);
		// Sends an empty spokenText. ISpeechNoResultsForTextActivity.tryAgain instead forwards the
		// text the user had edited.
		nextActivity.putExtra("spokenText","");
		
		navcontroller.navigate(nextActivity);
	}
	
	/**
	 * Handles all onClick events
	 */
	@Override
	public void onClick(View sender) {
		// Dispatches on the clicked view's id. Ids that match no case are ignored.
		switch( sender.getId() ) {
			case R.id.mealSelectorButton:
				displayMealSelectiorDialog();
				break;
			case R.id.mealSelector_breakfast:
				mealTime = 1;
				updateMealSelectorButton();
				// This assumes displayMealSelectiorDialog has already run, because
				// mealSelectorDialog stays null until the dialog has been opened once.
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
			case R.ispeech_no_results.ivEdit:
				showSpeechEditActivity();
				break;
			case R.ispeech_no_results.btnTryAgain:
				tryAgain();
				break;
				
		}
	}
	
}
