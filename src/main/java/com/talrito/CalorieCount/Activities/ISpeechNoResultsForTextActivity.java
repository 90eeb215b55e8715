/*
 * Shows the no-results screen for text the user typed or edited, keeping that text so a retry can
 * resend it. The toolbar is built through navcontroller, whose addAction returns the meal button
 * that updateMealSelectorButton relabels. The meal code from the foodMealTime extra is held in
 * mealTime, changed by picks from the meal dialog, and attached to every intent this screen
 * starts. Date buttons move the shared selected date and refresh the header.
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

public class ISpeechNoResultsForTextActivity extends AbstractCalorieCountLegacyActivity {

	private static final String TAG="ISpeechNoResultsForTextActivity";
	
	private int mealTime=-1;
	private AlertDialog mealSelectorDialog=null;
	private Button mealButton;
	/**
	 * Holds the spokenText extra, or null when the intent had none. tryAgain reads it.
	 */
	String editedText = null;
	
	@Override
	protected String getAnalyticsName() {
		return "voice_search_no_results";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ispeech_no_results_text);
		
		navcontroller.initialize();
		navcontroller.addDates();
		// mealButton must be assigned here before updateMealSelectorButton runs at the end of
		// onCreate, because that method dereferences it with no null check.
		mealButton = navcontroller.addAction("[meal]",new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayMealSelectiorDialog();
			}
		});
		
		// get the meal time from the intent
		mealTime = getIntent().getIntExtra("foodMealTime", 0);
		editedText = getIntent().getStringExtra("spokenText");
		
		// Set currently selected date
		getCurrentSelectedDate();
		((TextView) findViewById(R.id.header_currentlySelectedDate)).setText( getCurrentSelectedDateString() );
		
		// update the text & style of the meal time button
		updateMealSelectorButton();
		
	}

    
    @Override
    public void onResume() {
    	super.onResume();
    	((TextView) findViewById(R.id.header_currentlySelectedDate)).setText( getCurrentSelectedDateString() );
    }    
    
	/*
	 * Launches the ISpeechEditActivity
	 */
	public void tryAgain() {
        Intent i= new Intent(this,ISpeechEditActivity.class);
		// Unlike ISpeechNoResultsActivity.tryAgain, this sets no CLEAR_TOP flag and does not call
		// finish; navigation is left entirely to navcontroller.
		i.putExtra("foodMealTime",mealTime);
		
		// When no text came in, the intent gets no spokenText extra at all rather than an empty
		// one.
		if(editedText != null)
		{
		    //copy forward the edited text
			i.putExtra("spokenText",editedText);
		} 

		navcontroller.navigate(i);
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
	 * Switch date to the next day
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
		
		// Example: a missing extra gives mealTime 0, which matches no branch and leaves the label
		// "[Meal]". After a lunch pick, mealTime is 2 and the label becomes "Lunch".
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
		
		// Stored so that a later meal pick in onClick can dismiss this dialog. It is null until
		// the first opening.
		mealSelectorDialog = mealSelectorDialogBuilder.create();
		
		mealSelectorDialog.show();
		
	}
	
	public void showSpeechEditActivity() {
		Intent nextActivity = null;
		
		nextActivity=new Intent(this,ISpeechEditActivity.class);
		nextActivity.putExtra("foodMealTime",mealTime);
		// Passes an empty spokenText. tryAgain passes editedText instead.
		nextActivity.putExtra("spokenText","");
		
		navcontroller.navigate(nextActivity,true);
	}
	
	/**
	 * Handles all onClick events
	 */
	@Override
	public void onClick(View sender) {
		// There is no case for the meal button, because its listener was attached in onCreate and
		// calls displayMealSelectiorDialog directly.
		switch( sender.getId() ) {
			case R.id.mealSelector_breakfast:
				mealTime = 1;
				updateMealSelectorButton();
				// Depends on mealSelectorDialog being set; meal ids clicked before the dialog was
				// first shown would find it null.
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
			case R.ispeech_no_results_text.ivEdit:
				showSpeechEditActivity();
				break;
			case R.ispeech_no_results_text.btnTryAgain:
				tryAgain();
				break;
				
		}
	}
	
}
