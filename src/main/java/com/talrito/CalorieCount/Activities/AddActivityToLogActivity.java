/*
 * Shows one exercise so the user can add it to the log for the selected date, change the duration
 * of an existing log entry, delete that entry, or toggle its favorite tag. onCreate reads intent
 * extras, picks a layout, builds hour and minute spinners in code and, for a positive activity id,
 * asks the server whether the activity is tagged as a favorite. onResume loads the activity's data
 * from the local database or, failing that, from the API. Each spinner change recomputes calories
 * (MET × hours × weight in kg) and switches the visible button between Add, Edit and Delete. An
 * edit is a delete followed by an add, chained through UpdateActivityResponseHandler, and the
 * handlers share the fields activityData, calories and isFavorite.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ActivityGetResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.api.LogActivityAddResponse;
import com.talrito.CalorieCount.api.LogActivityDeleteResponse;
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.api.TagObjectDeleteResponse;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.request.LogActivityAddRequest;
import com.talrito.CalorieCount.request.LogActivityDeleteRequest;
import com.talrito.CalorieCount.request.TagObjectDeleteRequest;

import java.text.DecimalFormat;

public class AddActivityToLogActivity extends AbstractCalorieCountLegacyActivity
{
	public static String TAG = "AddActivityToLogActivity";
	/**
	 * Used only when getUnits() is "EN", to turn the last recorded weight from pounds into
	 * kilograms; for example 150 lb × 0.454 = 68.1 kg.
	 */
	private static final double LB_TO_KG_CONVERSION = 0.454;
	/**
	 * Shows at most one decimal place and drops a trailing zero, so 544.8 stays "544.8" and 300.0
	 * becomes "300".
	 */
	private static DecimalFormat DisplayDecimalFormat = new DecimalFormat("#.#");
	
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog; the two values must stay
	 * distinct.
	 */
	private static final int DIALOG_ADDACTIVITY = 99;
    private static final int ZERO_MINUTE_ACTIVITY_ERROR = 1;
    
    public static String INTENT_EXTRA_ACTIVITY_ID = "activityId";
    public static String INTENT_EXTRA_ALOG_ID = "aLogId";
    public static String INTENT_EXTRA_ACTIVITY_MINUTES = "acitivityMinutes";
    public static String INTENT_EXTRA_LAST_WEIGHT = "lastWeight";
    public static String INTENT_EXTRA_ISUSERDEF = "isUserDefined";
    
    /**
     * Add shows only the Add button, Delete shows only Delete while the spinners match the
     * original duration, and Edit shows only Edit once they differ; updateDisplayMode moves
     * between these.
     */
    private static int ACTIVITY_MODE_ADD = 1;
    private static int ACTIVITY_MODE_EDIT = 2;
    private static int ACTIVITY_MODE_DELETE = 3;
    private int currentActivityMode = ACTIVITY_MODE_ADD;
    
    private TextView currentDateTextView = null;
	private TextView descriptionTextView = null;
	private TextView description2TextView = null;
	private TextView caloriesPerHourView = null;
	private TextView caloriesBurnedView = null;
	private Spinner hoursSpinner = null;
	private Spinner minutesSpinner = null;
	private Button addActivityButton = null;
	private Button editActivityButton = null;
	private Button deleteActivityButton = null;
	private Button favoritesButton = null;
	
	private ArrayAdapter<String> hoursAdapter = null;
	private ArrayAdapter<String> minutesAdapter = null;
	
	private boolean isUserDefined = false;
	private boolean isFavorite = false;

	
    private ActivityData activityData = null;
    private int activityId = -1;
    /**
     * Always held in kilograms after onCreate, whatever unit the user has chosen.
     */
    private double lastWeight = 0;
    /**
     * A negative value means there is no existing log entry, which makes updateDisplayMode show
     * the Add button.
     */
    private int aLogId = -1;
    private int activityMinutes = -1;
    /**
     * The duration the entry had when the screen opened; updateDisplayMode compares the spinners
     * against it to choose between Edit and Delete.
     */
    private int origMinutes = 0;
    private int origHours = 0;
    
    /**
     * Last value computed by updateCaloriesBurned; add requests send it along with the duration.
     */
    private double calories = 0;
    
    private GetActivityResponseHandler getActivityResponseHandler = null;
    private AddActivityResponseHandler addActivityResponseHandler = null;
    private DeleteActivityResponseHandler deleteActivityResponseHandler = null;
    private UpdateActivityResponseHandler updateActivityResponseHandler = null;
    private ActivityFavoriteResponseHandler favoriteHandler = null;
    
    @Override
	protected String getAnalyticsName()
	{
		return "activity_log";
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Decides both the layout and whether calorie figures come from the userDef_ intent extras
		// instead of MET and weight.
		isUserDefined = getIntent().getBooleanExtra(INTENT_EXTRA_ISUSERDEF, false);
			
		if(isUserDefined)
		{
			setContentView(R.layout.view_custom_activity);
		} else
		{
			setContentView(R.layout.view_activity);
		}
        navcontroller.initialize();
        navcontroller.addDates();

		currentDateTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
		descriptionTextView = (TextView)findViewById(R.id.addActivityToLog_activityDescription);
		description2TextView = (TextView)findViewById(R.id.addActivityToLog_activityDescription2);
		caloriesPerHourView = (TextView)findViewById(R.id.addActivityToLog_caloriesPerHour);
		caloriesBurnedView = (TextView)findViewById(R.id.addActivityToLog_caloriesBurned);
		addActivityButton = (Button)findViewById(R.id.addActivity_addButton);
		editActivityButton = (Button)findViewById(R.id.addActivity_editButton);
		deleteActivityButton = (Button)findViewById(R.id.addActivity_deleteButton);
		favoritesButton = (Button)findViewById(R.id.addActivity_favoriteButton);

		currentActivityMode = ACTIVITY_MODE_ADD;
		
		aLogId = getIntent().getIntExtra(INTENT_EXTRA_ALOG_ID, -1);
		activityMinutes = getIntent().getIntExtra(INTENT_EXTRA_ACTIVITY_MINUTES, 0);
		if(getUnits().equals("EN")) {
			// weight is in lb, stored internally as kg
			lastWeight = getLastRecordedWeight() * LB_TO_KG_CONVERSION;
		} else {
			// weight is in kg
			lastWeight = getLastRecordedWeight();
		}
		
		// No minutes extra (or zero) presets the spinners to 1 hour; otherwise the minutes are
		// split, for example 95 becomes 1 hour and 35 minutes.
		if (activityMinutes == 0)
		{
			origHours = 1;
			origMinutes = 0;
		} else
		{
			origHours = (activityMinutes/60);
			origMinutes = activityMinutes%60;
		}
		
		// Starts in delete mode with only the Delete button visible; updateDisplayMode, run from
		// the spinner listeners, moves to add mode when aLogId is negative.
		currentActivityMode = ACTIVITY_MODE_DELETE;
		addActivityButton.setVisibility(View.GONE);
		editActivityButton.setVisibility(View.GONE);
		deleteActivityButton.setVisibility(View.VISIBLE);
		
		if(isUserDefined)
		{
			// A user-defined activity takes its description from the intent and gets a MET of 1.0;
			// its calorie figures are read from extras in updateDisplay and updateCaloriesBurned.
			activityData = new ActivityData();
			activityData.setDescription(getIntent().getStringExtra("userDef_description"));
			activityData.setMet(1.0);
		} else
		{
			activityData = new ActivityData();
		
		}
		
		try
		{
			activityId = getIntent().getIntExtra(INTENT_EXTRA_ACTIVITY_ID, -1);
		} catch (Exception e)
		{
			// On failure the id is cleared and the preset duration is zeroed, so the spinners
			// start at 0 hours and 0 minutes.
			activityId = -1;
			origHours =0;
			origMinutes =0;
		}
		
        // The spinners are built in code and added to a placeholder row in the layout; the code
        // treats each selected position as the number of hours or minutes, so the lists are
        // expected to start at 0.
        TableRow tempRow = (TableRow)(findViewById(R.id.addActivity_spinnerPlaceholder));
        hoursSpinner = new Spinner(getDialogContext());
        hoursAdapter = 
        	new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0,24));
        hoursSpinner.setAdapter(hoursAdapter);
		hoursSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Any duration change recomputes the calories and re-picks which action button is
				// visible.
				updateCaloriesBurned();
				updateDisplayMode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {} // Do nothing!
        });
		tempRow.addView(hoursSpinner);
		
        // Restores the original hours only when the adapter has enough entries; otherwise the
        // spinner stays at its first item.
        if(hoursAdapter != null && hoursAdapter.getCount() >= origHours)
        {
        	hoursSpinner.setSelection(origHours);
        }
		        
		
        minutesSpinner = new Spinner(getDialogContext());
        minutesAdapter = 
        	new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0,59));
        minutesSpinner.setAdapter(minutesAdapter);
		minutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				updateCaloriesBurned();
				updateDisplayMode();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {} // Do nothing!
        });

		tempRow.addView(minutesSpinner);
        // Same guard as for hours, applied to the original minutes.
        if(minutesAdapter != null && minutesAdapter.getCount() >= origMinutes)
        {
        	minutesSpinner.setSelection(origMinutes);
        }
			
		
		// Set up response handlers
		getActivityResponseHandler = new GetActivityResponseHandler(this);
		addActivityResponseHandler = new AddActivityResponseHandler(this);
		deleteActivityResponseHandler = new DeleteActivityResponseHandler(this);
		updateActivityResponseHandler = new UpdateActivityResponseHandler(this);
		favoriteHandler = new ActivityFavoriteResponseHandler(this);
		
		// The favorite lookup runs only for a real activity id; its response sets isFavorite from
		// the tag count and redraws the screen.
		if(activityId > 0)
		{
			GetUserTagsRequest favoriteRequest = 
				new GetUserTagsRequest("activity", 
					new APIResponseHandler()
				{
					// An anonymous class cannot take constructor arguments, so setActivity injects
					// the host and returns the handler for use in the constructor call.
					private AbstractCalorieCountActivity activity;
					public APIResponseHandler setActivity(AbstractCalorieCountActivity hostActivity) {activity = hostActivity; return this; }
					
					@Override
					public void handleResponse(APIResponse response)
					{
						if(response instanceof GetUserTagsResponse)
						{
							if(((GetUserTagsResponse)response).getTotalObjects() > 0) {
								isFavorite = true;
							} else {
								isFavorite = false;
							}
						}
						updateDisplay();
					}
					@Override
					public AbstractCalorieCountActivity getActivity() { return activity; }
					@Override
					public Context getContext() { return activity.getApplicationContext(); }
				}.setActivity(this));
				favoriteRequest.setObjectId(String.valueOf(activityId));
				favoriteRequest.setTag("favorite");
				favoriteRequest.send();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// User-defined activities need no lookup and are drawn at once; others are read from the
		// local database first and fetched from the API only on a miss.
		if(isUserDefined)
		{
			updateDisplay();
		} else
		{
			ActivityData activityData = getDatabaseHelper().getActivity(activityId);
			
			if(activityData != null)
			{
				// A local hit only stores the data; the text views are refreshed by later calls to
				// updateDisplay, such as the favorite-tag response or the date buttons.
				updateData(activityData);
			} else
			{
				Log.i(TAG, "Making API call...");
				API.activity_get(activityId, getActivityResponseHandler);
			}
		}
	}
	
	public void onClickAddActivityButton(View sender)
	{
		addActivity();
	}
	
	public void onClickDeleteActivityButton(View sender)
	{
		deleteActivity();
	}
	
	public void onClickEditActivityButton(View sender)
	{
		updateActivity();
	}
	
	/**
	 * Moves the selected date by one step and redraws so the header shows the new date.
	 */
	public void incrementDate(View sender)
	{
		incrementCurrentSelectedDate();
		updateDisplay();
	}
	
	public void decrementDate(View sender)
	{
		decrementCurrentSelectedDate();
		updateDisplay();
	}
	
	public void onClickToggleFavorite(View sender)
	{
		// Removing sends a tag delete whose response flips isFavorite in
		// ActivityFavoriteResponseHandler; adding opens AddFavoriteActivity, and
		// returnFromAddFavorite sets the flag afterwards.
		if (activityId > 0) {
			if (isFavorite) {
				// Remove favorite
				TagObjectDeleteRequest deleteRequest = 
					new TagObjectDeleteRequest("activity", String.valueOf(activityId), "favorite", favoriteHandler);
				deleteRequest.send();
			} else {
				// Add favorite
				Intent intent = new Intent(this, AddFavoriteActivity.class);
				intent.putExtra("favoriteType", 2);
				intent.putExtra("activityId", activityId);
				navcontroller.navigate(intent, true);
			}
		}
	}

	
	/** Callback after AddFavoriteActivity completes. AddFavoriteActivity has already made the server call,
	 * so only the local state and display are updated here.
	 */
	public void returnFromAddFavorite()
	{
			isFavorite = true;
			updateDisplay();
	}
	
	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog retval = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        // The zero-minute case falls through into default, which only breaks.
        switch(id)
        {
            case DIALOG_ADDACTIVITY:
            	retval = ProgressDialog.show(getDialogContext(),  "Adding ...", "Adding Activity to Log");
                break;
            case ZERO_MINUTE_ACTIVITY_ERROR:

                builder.setMessage("Please enter a valid activity duration")
                    .setPositiveButton("Close", null);
                retval = builder.create();
            default:
                break;
        }
        
        //Default implementation
        if(retval == null)
            retval = super.onCreateDialog(id);
        
        return retval;
    }
	
	private void addActivity()
	{
		// Duration in whole minutes from the spinner positions, for example 1 hour and 30 minutes
		// gives 90.
		int time = 0;
		time += (hoursSpinner.getSelectedItemPosition() * 60);
		time += minutesSpinner.getSelectedItemPosition();
		if(time == 0)
		{
			showDialog(ZERO_MINUTE_ACTIVITY_ERROR);
		
		} else
		{
			// The progress dialog stays up until AddActivityResponseHandler dismisses it on any
			// response.
			showDialog(DIALOG_ADDACTIVITY);
		
			LogActivityAddRequest request = new LogActivityAddRequest(getCurrentSelectedDate(), time, addActivityResponseHandler);
			request.setActivityId(activityId);
			request.setActivityData(activityData);
			request.setCalories(calories);
			request.send();
		}
	}
	private void deleteActivity()
	{
		// Removes the existing entry identified by aLogId on the currently selected date; success
		// returns to the log screen.
		LogActivityDeleteRequest request = new LogActivityDeleteRequest(getCurrentSelectedDate(), aLogId, deleteActivityResponseHandler);
		request.send();
	}
	private void updateActivity()
	{
		// Same duration calculation and zero check as addActivity, done before anything is
		// deleted.
		int time = 0;
		time += (hoursSpinner.getSelectedItemPosition() * 60);
		time += minutesSpinner.getSelectedItemPosition();
		if(time == 0)
		{
			showDialog(ZERO_MINUTE_ACTIVITY_ERROR);
		} else
		{
			// delete, then add
			LogActivityDeleteRequest request = new LogActivityDeleteRequest(getCurrentSelectedDate(), aLogId, updateActivityResponseHandler);
			request.send();
		}
	}
	
	public void loadActivityLog()
	{
		navcontroller.navigate(ActivityLogActivity.class, true);
	}
	
	private void updateData(ActivityData activityData)
	{
		this.activityData = activityData;
	}
	
	/**
	 * Reads activityData, so it must be non-null; onCreate always sets it before any call can
	 * reach here.
	 */
	private void updateDisplay()
	{
		currentDateTextView.setText(getCurrentSelectedDateString());
		descriptionTextView.setText(activityData.getDescription());
		description2TextView.setText(activityData.getDescription2());
		
		if(isUserDefined)
		{
			int cals = getIntent().getIntExtra("userDef_cals", 0);
			int duration = getIntent().getIntExtra("userDef_duration", 0);
			// Calories per hour are scaled from the stored total and duration, for example 150
			// calories over 30 minutes gives 150 × 60 / 30 = 300.
			double value = (double)(cals * 60) / duration;			
			caloriesPerHourView.setText(DisplayDecimalFormat.format(value));
		} else
		{
			// Calories per hour are MET × weight in kg, for example MET 8 at 68.1 kg gives 544.8.
			caloriesPerHourView.setText(DisplayDecimalFormat.format(activityData.getMet()*lastWeight));
		}
		favoritesButton.setText(isFavorite ? "Remove Favorite" : "Add Favorite");
		
		updateCaloriesBurned();
	}
	
	private void updateDisplayMode()
	{
		// Both operands are evaluated because the operator is the non-short-circuit |; either no
		// log entry or add mode shows only the Add button.
		if((aLogId < 0) | (currentActivityMode == ACTIVITY_MODE_ADD))
		{
			addActivityButton.setVisibility(View.VISIBLE);
			editActivityButton.setVisibility(View.GONE);
			deleteActivityButton.setVisibility(View.GONE);
					
		} else
		{
			// Only the Delete and Edit modes switch between each other: a duration differing from
			// the original moves Delete to Edit, and a duration back at the original moves Edit
			// back to Delete.
			if( (origHours != hoursSpinner.getSelectedItemPosition()) ||  
					(origMinutes != minutesSpinner.getSelectedItemPosition()))
			{
				if( currentActivityMode == ACTIVITY_MODE_DELETE)
				{
					currentActivityMode = ACTIVITY_MODE_EDIT;
					addActivityButton.setVisibility(View.GONE);
					editActivityButton.setVisibility(View.VISIBLE);
					deleteActivityButton.setVisibility(View.GONE);
				}
			} else
			{
				if( currentActivityMode == ACTIVITY_MODE_EDIT)
				{
					currentActivityMode = ACTIVITY_MODE_DELETE;
					addActivityButton.setVisibility(View.GONE);
					editActivityButton.setVisibility(View.GONE);
					deleteActivityButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void updateCaloriesBurned()
	{
		if(isUserDefined)
		{
			// User-defined entries show their fixed calorie total whatever the spinners say.
			caloriesBurnedView.setText(DisplayDecimalFormat.format(getIntent().getIntExtra("userDef_cals", 0)));
		} else
		{
			// Duration in fractional hours, for example 1 hour and 30 minutes gives 1.5; with MET
			// 8 and 68.1 kg the result is 8 × 1.5 × 68.1 = 817.2.
			double time = 0;
			time+=hoursSpinner.getSelectedItemPosition();
			time+=(minutesSpinner.getSelectedItemPosition()/60.0);
			System.out.println("adding activity time[" + time + "] met [" + activityData.getMet() + "] weight [" + lastWeight+ "]");
			System.out.println("adding activity total cals [" + (activityData.getMet() * time * lastWeight )+ "]");
			calories = activityData.getMet() * time * lastWeight;
			caloriesBurnedView.setText(DisplayDecimalFormat.format(calories));
		}
	}
	
	/**
	 * Flips isFavorite on either a tag add or tag delete response rather than reading the server
	 * state, then redraws; errors needing new credentials go to login, and network errors show a
	 * message.
	 */
	private class ActivityFavoriteResponseHandler implements APIResponseHandler
	{
		private AbstractCalorieCountActivity activity = null;
		public ActivityFavoriteResponseHandler(AbstractCalorieCountActivity hostActivity) {activity = hostActivity; }
		
		@Override
		public void handleResponse(APIResponse response)
		{
			if(response instanceof ErrorResponse)
			{
				ErrorResponse error = (ErrorResponse)response;
				if(error.needsNewCredentials())
				{
					login();
				} else if (error.networkError())
				{
					displayNetworkError();
				}
			} else if (response instanceof TagObjectAddResponse ||
					   response instanceof TagObjectDeleteResponse)
			{
				isFavorite = (!isFavorite);
				updateDisplay();
			}
		}
		@Override
		public AbstractCalorieCountActivity getActivity() { return activity; }
		@Override
		public Context getContext() { return activity.getApplicationContext(); }
	}
	
	private class AddActivityResponseHandler implements APIResponseHandler
	{
		private AbstractCalorieCountActivity activity = null;
		public AddActivityResponseHandler(AbstractCalorieCountActivity hostActivity) {activity = hostActivity; }
		
		@Override
		public void handleResponse(APIResponse response)
		{
			// The dialog is dismissed for every response type; dismissDialog throws
			// IllegalArgumentException when the dialog was never shown, which is ignored here.
			try { AddActivityToLogActivity.this.dismissDialog(DIALOG_ADDACTIVITY); } catch (IllegalArgumentException e) {}
			if(response instanceof LogActivityAddResponse)
			{
				AddActivityToLogActivity.this.loadActivityLog();
			} else if (response instanceof API.OfflineResponse)
			{
				// An offline response is treated like success and returns to the log screen.
				AddActivityToLogActivity.this.loadActivityLog();
			} else if (response instanceof ErrorResponse)
			{
				ErrorResponse error = (ErrorResponse)response;
				if(error.needsNewCredentials())
				{
					login();
				} else if (error.networkError())
				{
					displayNetworkError();
				}
			}
		}
		@Override
		public AbstractCalorieCountActivity getActivity() { return activity; }
		@Override
		public Context getContext() { return activity.getApplicationContext(); }
	}
	
	/**
	 * Returns to the log screen after a successful delete; errors are routed to login or a network
	 * message.
	 */
	private class DeleteActivityResponseHandler implements APIResponseHandler
	{
		private AbstractCalorieCountActivity activity = null;
		public DeleteActivityResponseHandler(AbstractCalorieCountActivity hostActivity) {activity = hostActivity; }
		
		@Override
		public void handleResponse(APIResponse response)
		{
			if(response instanceof LogActivityDeleteResponse)
			{
				AddActivityToLogActivity.this.loadActivityLog();
				
			} else if (response instanceof ErrorResponse)
			{
				ErrorResponse error = (ErrorResponse)response;
				if(error.needsNewCredentials())
				{
					login();
				} else if (error.networkError())
				{
					displayNetworkError();
				}
			}
		}
		@Override
		public AbstractCalorieCountActivity getActivity() { return activity; }
		@Override
		public Context getContext() { return activity.getApplicationContext(); }
	}
	
	/**
	 * Stores the activity fetched from the API and redraws the screen, which onResume skips on the
	 * API path.
	 */
	private class GetActivityResponseHandler implements APIResponseHandler
	{
		private AbstractCalorieCountActivity activity = null;
		public GetActivityResponseHandler(AbstractCalorieCountActivity hostActivity) {activity = hostActivity; }
		
		@Override
		public void handleResponse(APIResponse response)
		{
			if(response instanceof ActivityGetResponse)
			{
				ActivityGetResponse tResponse = (ActivityGetResponse)response;
				updateData(tResponse.getActivity());
				updateDisplay();
			} else if (response instanceof ErrorResponse)
			{
				ErrorResponse error = (ErrorResponse)response;
				if(error.needsNewCredentials())
				{
					login();
				} else if (error.networkError())
				{
					displayNetworkError();
				}
			}
		}
		@Override
		public AbstractCalorieCountActivity getActivity() { return activity; }
		@Override
		public Context getContext() { return activity.getApplicationContext(); }
	}
	/**
	 * Drives the two-step edit: the delete response triggers an add, and the add response returns
	 * to the log screen.
	 */
	private class UpdateActivityResponseHandler implements APIResponseHandler
	{
		private AbstractCalorieCountActivity activity = null;
		public UpdateActivityResponseHandler(AbstractCalorieCountActivity hostActivity) {activity = hostActivity; }
		
		@Override
		public void handleResponse(APIResponse response)
		{
			if(response instanceof LogActivityAddResponse)
			{
				AddActivityToLogActivity.this.loadActivityLog();
			} else if (response instanceof LogActivityDeleteResponse)
			{
				// The duration is re-read from the spinners when the delete response arrives, so
				// it reflects their state at that moment.
				int time = 0;
				time += (hoursSpinner.getSelectedItemPosition() * 60);
				time += minutesSpinner.getSelectedItemPosition();
				// Passes this same handler so the add's response lands in the first branch above.
				LogActivityAddRequest request = new LogActivityAddRequest(getCurrentSelectedDate(), time, updateActivityResponseHandler);
				request.setActivityId(activityId);
				request.setActivityData(activityData);
				request.setCalories(calories);
				request.send();
			} else if (response instanceof ErrorResponse)
			{
				ErrorResponse error = (ErrorResponse)response;
				if(error.needsNewCredentials())
				{
					login();
				} else if (error.networkError())
				{
					displayNetworkError();
				}
			}
		}
		@Override
		public AbstractCalorieCountActivity getActivity() { return activity; }
		@Override
		public Context getContext() { return activity.getApplicationContext(); }
	}
}
