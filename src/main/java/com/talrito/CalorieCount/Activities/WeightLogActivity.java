/*
 * Shows the weight log for the currently selected date and lets the user add or change that day's
 * weight. Each reload (on resume and after each date change) sends a one-day data request and the
 * shared graph image request, and inner handler classes receive the replies on this activity. The
 * data handler stores the reply through updateData, which picks the day's entry, and then renders
 * it with updateDisplay. onClickScale works only once data has arrived. Its dialog's positive
 * button calls updateWeightLog, which sends the chosen weight, and the update handler then reloads
 * the log.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.ImageDownloader;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetWlogDataResponse;
import com.talrito.CalorieCount.api.GetWlogImgResponse;
import com.talrito.CalorieCount.api.LogWeightUpdateResponse;
import com.talrito.CalorieCount.data.WeightLogData;
import com.talrito.CalorieCount.data.WeightLogDayData;
import com.talrito.CalorieCount.request.GetWlogDataRequest;
import com.talrito.CalorieCount.request.GetWlogImgRequest;
import com.talrito.CalorieCount.request.LogWeightUpdateRequest;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;

import java.util.ArrayList;

public class WeightLogActivity extends AbstractCalorieCountLegacyActivity {

	static final String TAG = "WeightLogActivity";

    private ImageDownloader loader;

    // local UI data
    private TextView currentDateTextView = null;
    private TextView totalLossTextView = null;
    private TextView trendTextView = null;
    private TextView targetTextView = null;
    private TextView currentWeightTextView = null;

    private ImageView weightLogGraphImageView = null;

    /**
     * Replaced on each onClickScale; updateWeightLog reads both spinners through this field, so it
     * must hold the dialog whose button was pressed.
     */
    private AlertDialog addWeightDialog = null;


    /**
     * Stays null until the first successful data reply, and onClickScale does nothing while it is
     * null.
     */
    private WeightLogData weightLogData = null;
    /**
     * Null when the selected date has no entry; that choice switches the dialog between Add and
     * Update and makes updateDisplay show "---" for the current weight.
     */
    private WeightLogDayData weightLogDayData = null;


	private GetWeightLogHandler getWeightLogHandler = null;
	private GetWeightLogImageHandler getWeightLogImageHandler = null;
	private SetWeightLogEntryHandler setWeightLogEntryHandler = null;


    /**
     * Built once in onCreate and re-sent on every reload and every weight update, with no date set
     * on it here.
     */
    private GetWlogImgRequest graphRequest = null;

    @Override
    protected String getAnalyticsName() {
        return "weight_log";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weight_log);

        loader = new ImageDownloader(this, false);

		navcontroller.initialize();
        navcontroller.addDates();

        currentDateTextView = (TextView) findViewById(R.id.header_currentlySelectedDate);

        totalLossTextView = (TextView) findViewById(R.id.weightLog_summary_totalLoss);
        trendTextView = (TextView) findViewById(R.id.weightLog_summary_trend);
        targetTextView = (TextView) findViewById(R.id.weightLog_summary_target);
        currentWeightTextView = (TextView) findViewById(R.id.weightLog_currentWeight);

        weightLogGraphImageView = (ImageView) findViewById(R.id.weightLog_weightGraph);


        getWeightLogHandler = new GetWeightLogHandler(this);
        getWeightLogImageHandler = new GetWeightLogImageHandler(this);
        setWeightLogEntryHandler = new SetWeightLogEntryHandler(this);
        
        
        // The graph request keeps this handler and the MEDIUM size for the activity's lifetime, so
        // each send reuses the same settings.
        graphRequest = new GetWlogImgRequest(getWeightLogImageHandler);
        graphRequest.setSize(GetWlogImgRequest.Size.MEDIUM);
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // Reloading here refreshes the selected date's data and graph each time the activity comes
        // back to the front, not only on first creation.
        retrieveWeightLog();
	}

	@Override
	public void onStop() {
		// detach the graph drawable from the view
	    try {
	        // If the view has no drawable yet, getDrawable returns null and the resulting
	        // exception is caught and printed, so super.onStop still runs; clearing the callback
	        // keeps the drawable from calling back into this view after stop.
	        if (weightLogGraphImageView != null) {
    	        weightLogGraphImageView.getDrawable().setCallback(null);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    super.onStop();
	}
	
	@Override
    public void onClickDecrementDate(View sender) {
        // The date changes before the reload so that retrieveWeightLog reads the new selected
        // date.
        decrementCurrentSelectedDate();
        // reload
        retrieveWeightLog();
    }
    
    @Override
    public void onClickIncrementDate(View sender) {
        incrementCurrentSelectedDate();
        // reload
        retrieveWeightLog();
    }
	
	public void onClickScale(View sender) {
		if (weightLogData != null) {

	        addWeightDialog = null;

	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        View dialogView = inflater.inflate(R.layout.weight_log_add_weight, null);
	        builder.setView(dialogView);

	        double curWeight;
	        // No entry for the date means an Add dialog pre-filled with the last weight; a last
	        // weight of 0.0 is taken as none recorded and falls back to the start weight.
	        if (weightLogDayData == null) {
	            builder.setTitle("Add Weight");
	            builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                   updateWeightLog();
	                }
	            });

	            // set corresponding values in add dialog
	            curWeight = weightLogData.getLastWeight();
	            if (curWeight == 0.0) {
	                curWeight = weightLogData.getStartWeight();
	            }
	        } else {
	            builder.setTitle("Update Weight");
	            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                   updateWeightLog();
	                }
	            });

	            // set corresponding values in add dialog
	            curWeight = weightLogDayData.getWeight();
	        }

	        // round to tenths first so e.g. 150.7 is not shown as 150.6
	        long weightTenths = Math.round(curWeight * 10.0);
	        // Example: 150.66 gives 1506.6, which rounds to 1507, so the whole part is 150 and the
	        // fraction digit is 7.
	        int weightWhole = (int) (weightTenths / 10);
	        int weightFraction = (int) (weightTenths % 10);

	        builder.setNegativeButton("Cancel", null);

	        addWeightDialog = builder.create();

	        Spinner weightWholeSpinner = (Spinner) dialogView.findViewById(R.id.weightLog_addWeight_weightWhole);
	        // The list starts at 0, so a spinner position equals the whole weight; both
	        // setSelection here and updateWeightLog rely on that, and the catch covers a position
	        // the spinner rejects.
	        ArrayAdapter<String> weightWholeAdapter = new ArrayAdapter<String>(this, R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0, 999));
	        weightWholeSpinner.setAdapter(weightWholeAdapter);
	        try {
    	        weightWholeSpinner.setSelection(weightWhole);
	        } catch (IndexOutOfBoundsException e) {
	            // we'll pick the first element
	        }
	        
	        
	        Spinner weightFractionSpinner = (Spinner) dialogView.findViewById(R.id.weightLog_addWeight_weightFraction);
	        // Position n is treated as n tenths, both here and in updateWeightLog, so the resource
	        // array's order must follow that.
	        weightFractionSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.add_weight_fractions, R.layout.cc_simple_spinner_item));
            try {
                weightFractionSpinner.setSelection(weightFraction);
            } catch (IndexOutOfBoundsException e) {
                // we'll pick the first element
            }

            // Only the label changes: null or "EN" shows lbs and any other value shows kg, while
            // the numbers stay as stored.
            String units = weightLogData.getUnits();
            if (units == null) {
                ((TextView) dialogView.findViewById(R.id.weightLog_addWeight_units)).setText("lbs");
            } else if (units.equals("EN")) {
                ((TextView) dialogView.findViewById(R.id.weightLog_addWeight_units)).setText("lbs");
            } else {
                ((TextView) dialogView.findViewById(R.id.weightLog_addWeight_units)).setText("kg");
            }
            
            addWeightDialog.show();
		}
	}
	
	
	/**
	 * Runs only while isInFront, and it needs weightLogData, so it is called only after
	 * updateData. Example: start 180 and last 172.5 give 7.5 with "Total Loss" and "Losing"; start
	 * 170 and last 172 give -2, shown as 2 with "Total Gain" and "Gaining".
	 */
	private void updateDisplay() {
		if (isInFront) {
		    currentDateTextView.setText(getCurrentSelectedDateString());
	        
            double totalLoss = weightLogData.getStartWeight() - weightLogData.getLastWeight();
            totalLossTextView.setText(DisplayDecimalFormat.format(Math.abs(totalLoss)));
    		if (totalLoss == 0.0) {
                bindText(R.id.weightLog_totalLabel, "Total Loss");
    			trendTextView.setText("---");
    		} else if (totalLoss > 0) {
                bindText(R.id.weightLog_totalLabel, "Total Loss");
    			trendTextView.setText("Losing");
    		} else {
    		    bindText(R.id.weightLog_totalLabel, "Total Gain");
    			trendTextView.setText("Gaining");
    		}
    		
    		
            targetTextView.setText(DisplayDecimalFormat.format(weightLogData.getGoalWeight()));
            if (weightLogDayData != null) {
                currentWeightTextView.setText(DisplayDecimalFormat.format(weightLogDayData.getWeight()));
            } else {
                currentWeightTextView.setText("---");
            }
		}
	}


	/**
	 * The request spans a single day, so the first element of days is used as that day's record; a
	 * null or empty list leaves weightLogDayData null.
	 */
	private void updateData(WeightLogData weightLogData) {
        this.weightLogData = weightLogData;

        ArrayList<WeightLogDayData> tempDayDataList = this.weightLogData.getDays();
        if (tempDayDataList != null && tempDayDataList.size() > 0) {
            weightLogDayData = tempDayDataList.get(0);
        } else {
            weightLogDayData = null;
        }

        if (weightLogDayData != null) {
        }

	}

	private void updateWeightLogImage(String url) {
        // The transparent drawable is what the loader is given to use besides the downloaded
        // image.
        loader.loadDrawable(url, weightLogGraphImageView, R.drawable.transparent);
	}
	
	
	private void retrieveWeightLog() {
		// Start and end are both the selected date, so the reply covers only that day.
		GetWlogDataRequest request = new GetWlogDataRequest(getWeightLogHandler);
		
		request.setDateStart(getCurrentSelectedDate());
		request.setDateEnd(getCurrentSelectedDate());
		
		boolean noCacheResult = false;
		request.send(noCacheResult);
		
		// Both requests go out together and their replies are handled independently by separate
		// handlers, so either may arrive first.
		graphRequest.send();
	}
	
	private void updateWeightLog() {
        // Reads spinner positions back as values, matching onClickScale's mapping: whole position
        // 150 and fraction position 7 give 150.7.
        int weightWhole = ((Spinner) addWeightDialog.findViewById(R.id.weightLog_addWeight_weightWhole)).getSelectedItemPosition();
        int weightFraction = ((Spinner) addWeightDialog.findViewById(R.id.weightLog_addWeight_weightFraction)).getSelectedItemPosition();

        double newWeight = weightWhole + (weightFraction / 10.0);

        LogWeightUpdateRequest updateRequest = new LogWeightUpdateRequest(getCurrentSelectedDate(), newWeight, setWeightLogEntryHandler);
		updateRequest.setForce(true);
		// The new weight is sent for the selected date; when the update handler gets a success or
		// offline reply it calls retrieveWeightLog, which sends the graph request again.
		updateRequest.send();
		// also update the image
		graphRequest.send();
	}
	
	
	
	
	/**
	 * Each handler keeps the activity for getActivity and getContext and, as an inner class, calls
	 * the activity's methods such as login directly.
	 */
	private class GetWeightLogHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

        private AbstractCalorieCountActivity activity = null;

        public GetWeightLogHandler(AbstractCalorieCountActivity currentActivity) {
            activity = currentActivity;
        }

        @Override
        public void handleResponse(APIResponse response) {

            // Credential errors lead to login and network errors to a network notice; any other
            // error is dropped here without a message.
            if (response instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse) response;
                if (error.needsNewCredentials()) {
                    login();
                } else if (error.networkError()) {
                    displayNetworkError();
                }

            } else if (response instanceof API.OfflineResponse) {
                Log.d(TAG, "offline response");
            } else if (response instanceof GetWlogDataResponse) {
                GetWlogDataResponse tResponse = (GetWlogDataResponse) response;

                // A profile missing last weight or height sends the user to UpdateProfileActivity
                // and finishes this screen, so nothing is stored or displayed.
                boolean userHasFullAccount = UserController.hasUserFullInfo(tResponse.getWeightLogData().getLastWeight(),
                        tResponse.getWeightLogData().getHeight());

                if (userHasFullAccount == false) {
                    Toast.makeText(getApplicationContext(), R.string.require_more_info,
                            Toast.LENGTH_LONG).show();

                    // Navigate Profile input page
                    Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                    navcontroller.navigate(intent);
                    // Finish current page
                    finish();
                } else {
                    // updateDisplay reads the fields that updateData sets, so updateData must run
                    // first.
                    setLastRecordedWeight(tResponse.getWeightLogData().getLastWeight());
                    setUnits(tResponse.getWeightLogData().getUnits());
                    updateData(tResponse.getWeightLogData());
                    updateDisplay();
                }

            }
        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }

    }

    /**
     * Handles replies to the shared graph request, and unlike the data handler it shows a toast
     * for errors other than credential or network ones and for offline replies.
     */
    private class GetWeightLogImageHandler implements APIResponseHandler {
    	public Context getContext() { return activity; }

        private AbstractCalorieCountActivity activity = null;

        public GetWeightLogImageHandler(AbstractCalorieCountActivity currentActivity) {
            activity = currentActivity;
        }

        @Override
        public void handleResponse(APIResponse response) {

            if (response instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse) response;
                if (error.needsNewCredentials()) {
                    login();
                } else if (error.networkError()) {
                    displayNetworkErrorAlert(WeightLogActivity.this);
                } else {
                    Toast.makeText(WeightLogActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (response instanceof API.OfflineResponse) {
                Toast.makeText(WeightLogActivity.this, "Can't retrieve weight log graph. Please check your data connection.", Toast.LENGTH_SHORT).show();
            } else {
                // Any reply that is neither an error nor offline is treated as a graph image
                // reply, and its image string is handed to the loader.
                GetWlogImgResponse tResponse = (GetWlogImgResponse) response;
                if (tResponse != null) {
                    updateWeightLogImage(tResponse.getImg());
                }
            }

        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }
    }

    /**
     * Errors give feedback only, while a success or an offline reply triggers a full reload so the
     * display and graph show the new entry.
     */
    private class SetWeightLogEntryHandler implements APIResponseHandler {
    	public Context getContext() { return activity; }

        private AbstractCalorieCountActivity activity = null;

        public SetWeightLogEntryHandler(AbstractCalorieCountActivity currentActivity) {
            activity = currentActivity;
        }

        @Override
        public void handleResponse(APIResponse response) {

            if (response instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse) response;
                if (error.needsNewCredentials()) {
                    login();
                } else if (error.networkError()) {
                    displayNetworkError();
                } else {
                    // Errors other than credential or network ones show the server's message for a
                    // long toast, and the data is not reloaded.
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }

            } else if (response instanceof API.OfflineResponse) {
                Log.d(TAG, "offline response");
                retrieveWeightLog();
            } else if (response instanceof LogWeightUpdateResponse) {
                retrieveWeightLog();
            }
        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }

    }

}
