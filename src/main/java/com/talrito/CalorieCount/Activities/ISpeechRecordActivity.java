/*
 * Records a spoken food entry for the chosen date and meal. On creation, if a data connection
 * exists, it starts an ISpeechRecordTask and a ten-second countdown task that fills a progress
 * bar. When the countdown ends normally, the handler stops the recording and, 200 ms later, opens
 * ISpeechProcessingActivity with the meal time; the back key instead turns off speech processing
 * and goes to the food log screen. The fields time and backButtonPressed and the static
 * recordingTask are shared by the UI thread, the background countdown and the handler, and setting
 * time to 0 is how both the back key and the done button cut the countdown short.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.Tasks.ISpeechRecordTask;

public class ISpeechRecordActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {
	private static final String TAG = "ISpeechRecordActivity";
	/**
	 * Static, so every instance of this activity shares it and it holds the last task started
	 * until another replaces it.
	 */
	public static ISpeechRecordTask recordingTask = null;
	private Button mealButton;
	/**
	 * Meal code: 1 is breakfast, 2 lunch, 3 dinner and 4 snack; any other value shows the [Meal]
	 * label.
	 */
	private int mealTime = -1;
	private AlertDialog mealSelectorDialog = null;
	private ProgressBar mProgressBar = null;
	private final int ONE_SEC = 1000;
	private TextView tvTime = null;
	/**
	 * Seconds left in the countdown; the background loop writes it, the UI thread sets it to 0 to
	 * end early, and the label reads it.
	 */
	private int time = -1;

	private static final int STOP_RECORDING = 2;
	private static final int UPDATE_PROGRESS = 1;
	private static final int SHOW_PROCESSING_ACTIVITY = 3;
	private static final int SHOW_FOOD_LOG_ACTIVITY = 4;
	private ProgressHandler progressHandler = null;
	private ProgressUpdateTask progressUpdateTask = null;

	private boolean backButtonPressed = false;

	/**
	 * Messages run on the thread that created the handler, which is the UI thread via
	 * startProgressBar, so stopping, finishing and navigation happen there. Any exception while
	 * handling a message shows a toast and closes the activity rather than crashing.
	 */
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case UPDATE_PROGRESS:
					Log.e(TAG, "inside handler");
					tvTime.setText(Integer.toString(time) + " sec(s)");
					mProgressBar.incrementProgressBy(10);
					time--;
					break;

				// Stops the recording before finishing; the navigation message posted 200 ms later
				// then runs from the finishing activity.
				case STOP_RECORDING:
					if (recordingTask != null)
						recordingTask.stopRecording();
					finish();
					break;

				case SHOW_PROCESSING_ACTIVITY:
					showISpeechProcessingActivity();
					break;
				case SHOW_FOOD_LOG_ACTIVITY:
					showFoodLogScreen();
					break;

				}
			} catch (Exception ex) {
				Log.e("ispeech", "problem handling speech activity", ex);
				Toast.makeText(ISpeechRecordActivity.this,
						"Something went wrong :( please try voice logging again.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	public class ProgressUpdateTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Reads the shared time field, not the published value. Because time is decremented before
		 * each one-second sleep, the label shows 9 after the first second and 0 after the tenth,
		 * and ten increments of 10 fill the bar to its max of 100.
		 */
		protected void onProgressUpdate(Integer... progress) {
			tvTime.setText(Integer.toString(time) + " sec(s)");
			mProgressBar.incrementProgressBy(10);
		}

		protected void onPostExecute(Void result) {
			// When back was pressed, onKeyDown has already queued the stop and the food log
			// navigation, so this skips the processing path to avoid navigating twice.
			boolean finishedRecording = !backButtonPressed;
			if (finishedRecording) {
				progressHandler.sendEmptyMessage(STOP_RECORDING);
				progressHandler.sendEmptyMessageDelayed(
						SHOW_PROCESSING_ACTIVITY, 200);
			}
		}

		@Override
		protected void onPreExecute() {
			/* Let's record for 10 seconds */
			time = 10;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// time may be set to 0 elsewhere to end the countdown early
			while (time > 0) {
				time--;
				SystemClock.sleep(ONE_SEC);
				publishProgress(time);
			}
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ispeech_record);
		navcontroller.initialize();
		navcontroller.addDates();

		mealButton = navcontroller.addAction("[meal]",
				new View.OnClickListener() {
					public void onClick(View view) {
						displayMealSelectiorDialog();
					}
				});

		// Defaults to 0, which shows [Meal] until the user picks a meal.
		mealTime = getIntent().getIntExtra("foodMealTime", 0);

		getCurrentSelectedDate();
		((TextView) findViewById(R.id.header_currentlySelectedDate))
		.setText(getCurrentSelectedDateString());
		updateMealSelectorButton();

		// Without a connection neither recording nor countdown starts, so progressHandler and
		// progressUpdateTask stay null; onKeyDown and the done button check for that.
		if (hasDataConnection()) {
			startISpeechRecording();
			startProgressBar();
		} else {
			displayNetworkErrorAlert(getDialogContext());
		}

	}

	/**
	 * Setting time to 0 makes the countdown loop exit after its current sleep. Without a handler,
	 * meaning no connection at startup, the default back behaviour runs instead.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			time = 0; // fast forward progressbar
			if (recordingTask != null) {
				// This flag is set only when a recording task exists, and it is what makes
				// onPostExecute skip the processing screen.
				backButtonPressed = true;
				recordingTask.setProcessSpeech(false);
			}

			if (progressHandler != null) {
				progressHandler.sendEmptyMessage(STOP_RECORDING);
				progressHandler
						.sendEmptyMessageDelayed(SHOW_FOOD_LOG_ACTIVITY, 200);
				return true;
			}
			break;

		}
		return super.onKeyDown(keycode, event);
	}

	private void startProgressBar() {
		mProgressBar = (ProgressBar) findViewById(R.ispeech_record.progressBar);
		mProgressBar.setMax(100);

		tvTime = (TextView) findViewById(R.ispeech_record.tvTime);

		// The handler is created before the countdown starts, so onPostExecute always has one to
		// post to.
		progressHandler = new ProgressHandler();
		progressUpdateTask = new ProgressUpdateTask();
		progressUpdateTask.execute();
	}

	private void startISpeechRecording() {
		// Replaces the static field, so the back key and the handler act on this recording.
		recordingTask = new ISpeechRecordTask(this);
		recordingTask.startRecord();
	}

	private void showISpeechProcessingActivity() {
		Intent iscan = new Intent(this, ISpeechProcessingActivity.class);
		// Carries the selected meal code forward, including 0 if none was chosen.
		iscan.putExtra("foodMealTime", mealTime);
		navcontroller.navigate(iscan, true);
	}

	private void showFoodLogScreen() {
		Intent originTabActivity = new Intent(this, com.talrito.CalorieCount.v2.Activities.FoodActivity.class);
		navcontroller.navigate(originTabActivity, true);
	}

	@Override
	public void onClick(View v) {
		// Each meal case dismisses mealSelectorDialog, which exists only after
		// displayMealSelectiorDialog has run.
		switch (v.getId()) {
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
		case R.ispeech_record.btnDone:
			time = 0; // fast forward progressbar
			// While the countdown exists, its onPostExecute moves on to processing.
			if (progressUpdateTask != null)
				break;
			// The handler is null when onCreate found no connection and never started the
			// countdown, so there is no recording to process.
			if (progressHandler == null) {
				displayNetworkErrorAlert(getDialogContext());
				break;
			}
			progressHandler.sendEmptyMessage(STOP_RECORDING);
			progressHandler.sendEmptyMessageDelayed(SHOW_PROCESSING_ACTIVITY,
					200);
			break;

		}

	}

	@Override
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		((TextView) findViewById(R.id.header_currentlySelectedDate))
				.setText(getCurrentSelectedDateString());
	}

	@Override
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		((TextView) findViewById(R.id.header_currentlySelectedDate))
				.setText(getCurrentSelectedDateString());
	}

	private void updateMealSelectorButton() {
		Button button = this.mealButton;
		if (mealTime == 1) {
			button.setText("Breakf.");
		} else if (mealTime == 2) {
			button.setText("Lunch");
		} else if (mealTime == 3) {
			button.setText("Dinner");
		} else if (mealTime == 4) {
			button.setText("Snack");
		} else {
			button.setText("[Meal]");
		}
	}

	/**
	 * Rewrites the date header on every resume so it matches the current selected date.
	 */
	public void onResume() {
		super.onResume();

		((TextView) findViewById(R.id.header_currentlySelectedDate))
				.setText(getCurrentSelectedDateString());
	}

	private void displayMealSelectiorDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getDialogContext());
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.food_meal_selector, null);

		dialogBuilder.setTitle("Meal Time");
		// The only button is labelled Cancel but sits in the positive slot with no listener, so it
		// just closes the dialog; picking a meal closes the dialog through onClick.
		dialogBuilder.setPositiveButton("Cancel", null);
		dialogBuilder.setView(layout);
		mealSelectorDialog = dialogBuilder.create();
		mealSelectorDialog.show();
	}
}
