/*
 * Screen for starting voice food logging. It shows the selected date and a meal-time button in the
 * navigation bar, and routes taps to one of three places: a meal picker dialog, a sneak-preview
 * info screen or the record screen. The chosen meal time lives in mealTime, which is seeded from
 * the foodMealTime extra, updated by the picker and forwarded as foodMealTime to whichever screen
 * opens next. Both forward paths first require a data connection and otherwise show a network
 * error alert.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.talrito.CalorieCount.R;

import org.ispeech.SpeechRecognizer;

public class ISpeechVoiceLoggerActivity extends AbstractCalorieCountLegacyActivity implements OnClickListener {

    SpeechRecognizer recognizer = null;
    private Button mealButton;
    /**
     * Meal code: 1 breakfast, 2 lunch, 3 dinner, 4 snack. It stays -1 until onCreate replaces it
     * with the foodMealTime extra, or 0 when that extra is absent; any value outside 1..4 shows
     * the [Meal] label.
     */
    private int mealTime = -1;
    private AlertDialog mealSelectorDialog = null;

    @Override
    protected String getAnalyticsName() { return "voice_search"; }

    /**
     * The what code of the delayed message that RefreshHandler turns into the sneak-preview
     * navigation.
     */
    private final int SNEAK_PREVIEW = 1;

    public ISpeechVoiceLoggerActivity(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = R.layout.ispeech_voice_logger;
        setContentView(layout);

        navcontroller.initialize();
       	navcontroller.addDates();

    	// The returned button is kept so updateMealSelectorButton can relabel it; it is assigned
    	// before the updateMealSelectorButton call at the end of onCreate, which would otherwise
    	// hit a null button.
    	mealButton = navcontroller.addAction("[meal]", new OnClickListener() {
			public void onClick(View v) {
				displayMealSelectiorDialog();
			}
    	});

    	mealTime = getIntent().getIntExtra("foodMealTime", 0);

    	getCurrentSelectedDate();
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());

        updateMealSelectorButton();
    }

    /**
     * Dispatches by view id. The four meal ids come from the picker dialog's layout: each stores
     * its code, relabels the nav button and closes the dialog held in mealSelectorDialog, so the
     * picker must have been shown before those branches run.
     */
    public void onClick(View v){
        switch(v.getId()){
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
            case R.ispeech_voice_logger.SneakPreviewBar:
                if (hasDataConnection()) {
                    // A Handler built here binds to the UI thread's looper, so the preview screen
                    // opens 200 ms later on the same thread, after this click handling has
                    // returned.
                    RefreshHandler rh = new RefreshHandler();
                    rh.sendEmptyMessageDelayed(SNEAK_PREVIEW, 200);
                } else {
                    displayNetworkErrorAlert(this.getDialogContext());
                }
                break;
            case R.ispeech_voice_logger.btnRecord:
                if (hasDataConnection()) {
                    // The record screen receives the current mealTime, so a meal picked here
                    // carries into the recording.
                    showISpeechRecordActivity();
                } else {
                    displayNetworkErrorAlert(this.getDialogContext());
                }
                break;

        }
    }


	public void onClickDecrementDate(View sender){
    	decrementCurrentSelectedDate();
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    public void onClickIncrementDate(View sender){
    	incrementCurrentSelectedDate();
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    /**
     * Maps the code to a label. For example, mealTime 3 gives Dinner, while 0 from a missing extra
     * falls through to [Meal].
     */
    private void updateMealSelectorButton()
    {
        if(mealTime == 1)
        {
            mealButton.setText("Breakf.");
        }
        else if(mealTime == 2)
        {
            mealButton.setText("Lunch");
        }
        else if(mealTime == 3)
        {
            mealButton.setText("Dinner");
        }
        else if(mealTime == 4)
        {
            mealButton.setText("Snack");
        }
        else
        {
            mealButton.setText("[Meal]");
        }
    }

      @Override
      public void onResume() 
      {
          // Refreshes the header date on every return to this screen, since another screen may
          // have changed the selected date.
          super.onResume();
          ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
      }

      
      @Override
      public void onPause() {
          super.onPause();      
      }

     /**
      * Builds a new dialog on each call and keeps it in mealSelectorDialog so onClick can dismiss
      * it. Its only button is labelled Cancel and closes the dialog without touching mealTime.
      */
     private void displayMealSelectiorDialog()
     {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.getDialogContext());
         LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View layout = inflater.inflate(R.layout.food_meal_selector, null);
         builder.setTitle("Meal Time");
         builder.setPositiveButton("Cancel",  null);
         builder.setView(layout);
         mealSelectorDialog = builder.create();
         mealSelectorDialog.show();

     }


    private class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case SNEAK_PREVIEW:
                    showISpeechSneakPreviewInfoActivity();
                    break;
            }
        }

    }

    /**
     * Both forward navigations pass mealTime under foodMealTime, the same key this screen reads
     * when it opens.
     */
    private void showISpeechRecordActivity() {
        Intent intent = new Intent(this, ISpeechRecordActivity.class);
        intent.putExtra("foodMealTime", mealTime);
        navcontroller.navigate(intent);

    }

    private void showISpeechSneakPreviewInfoActivity() {
        Intent intent = new Intent(this, ISpeechSneakPreviewInfoActivity.class);
        intent.putExtra("foodMealTime", mealTime);
        navcontroller.navigate(intent);
    }

}
