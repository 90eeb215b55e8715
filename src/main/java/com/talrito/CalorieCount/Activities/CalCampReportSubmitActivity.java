/*
 * Lets the user mark the selected day complete, either silently or by posting a comment with a
 * chosen privacy level. Each time the screen is shown or the date changes, updateLayout asks the
 * server for that day's existing report and fills in from a shared static per-date cache in the
 * meantime. ExistingEntryHandler stores each answer in that cache and flips the ViewFlipper
 * between the entry form (child 0) and the already-posted text (child 1). onClick sends the
 * submission, and SubmitResponseHandler reports errors or updates the cache and navigates away.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.PrivacyLevel;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AchievementManager;
import com.talrito.CalorieCount.api.CalCampReportResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.request.CacheByDate;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;

import java.util.ArrayList;
import java.util.Date;

public class CalCampReportSubmitActivity extends AbstractCalorieCountLegacyActivity
{
	/**
	 * Cached state for one day: whether it was completed and the posted text, which stays null
	 * when the day was not completed.
	 */
	private class ReportDay
	{
		public Boolean completed;
		public String  text;
	}

	static final int DIALOG_LOADING = 199;
	
	/**
	 * Static, so entries outlive this activity instance and are seen again the next time the
	 * screen opens for the same date.
	 */
	private static CacheByDate<ReportDay>	cache	= new CacheByDate<ReportDay>(
															1,
															ReportDay.class
														);

	/**
	 * Parallel to the spinner's items: position i in the spinner maps to levels[i].id when
	 * submitting.
	 */
	private PrivacyLevel[] levels;

	Spinner								privacy;
	EditText								text;

	/**
	 * Set from the "fromfoodlog" intent extra; it drives the toast in onResume and sends a
	 * successful submit straight to the analysis screen.
	 */
	private Boolean fromFoodLog = false;

	/**
	 * Only the handler for the most recent request may redraw the layout; replies from older
	 * requests still fill the cache but are ignored for display.
	 */
	private ExistingEntryHandler currentEntryHandler;

	@Override
	protected String getAnalyticsName()
	{

		return "calcamp_report_submit";
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calcamp_report_submit);

		initializePrivacyLevels();

		text = (EditText) findViewById(R.id.calcamp_report_submit_comment);

		this.navcontroller.initialize();
		this.navcontroller.addDates();

		setAnimDirection(true);

		Intent intent = getIntent();
		if (intent != null)
		{
			fromFoodLog = intent.getBooleanExtra("fromfoodlog", false);
		}
	}

	/**
	 * true slides the new view in from the left, as when moving back a day; false slides it in
	 * from the right.
	 */
	public void setAnimDirection(Boolean goingBack)
	{
		ViewFlipper flip = (ViewFlipper) findViewById(R.id.nav_content);

		if (goingBack)
		{
			flip.setInAnimation(this, android.R.anim.slide_in_left);
			flip.setOutAnimation(this, android.R.anim.slide_out_right);
		}
		else
		{
			flip.setInAnimation(this, R.anim.slide_in_right);
			flip.setOutAnimation(this, R.anim.slide_out_left);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		updateLayout();
		
		if (fromFoodLog)
		{
			Toast.makeText(this, "Day marked complete", Toast.LENGTH_SHORT).show();
		}
	}

	public void updateLayout()
	{
		if (isInFront)
		{
			((TextView) findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());

			// The dialog is shown before the request starts; it is dismissed either by the cached
			// render below or when the response arrives.
			showDialog(DIALOG_LOADING);
			currentEntryHandler = new ExistingEntryHandler(getCurrentSelectedDate());
			API.calcamp_report(getCurrentSelectedDate(), currentEntryHandler);

			ArrayList<ReportDay> list = cache.getValues(
				getCurrentSelectedDate(),
				getCurrentSelectedDate()
			);

			// With a cached entry the view is drawn at once; the pending response will later
			// redraw it if it is still the current request.
			if (list != null && !list.isEmpty())
			{
				ReportDay cachedDay = list.get(0);

				Boolean completed = cachedDay.completed;
				String existingText = cachedDay.text;

				updateLayout(completed, existingText);
			}
		} // if isInFront
	}

	/**
	 * Boxed completed is unboxed here, so callers pass a definite value; for example, completed
	 * true with text "Ran 5k" shows child 1 with the text wrapped in quotes.
	 */
	public void updateLayout(Boolean completed, String existingText)
	{
		if (isInFront)
		{
			if (completed)
			{
				setView(1);
    				((TextView) findViewById(R.id.calcamp_report_submit_previousText)).setText(
    					"\"" + existingText + "\""
    				);
			}
			else
			{
				setView(0);
			}
			
			// dismissDialog throws if the dialog is not currently managed, so the failure is
			// ignored here.
			try {
				dismissDialog(DIALOG_LOADING);
			} catch (Exception e) { }
		}
	}

	public void setView(int index)
	{
		if (isInFront)
		{
			ViewFlipper flip = (ViewFlipper) findViewById(R.id.nav_content);

			// The flipper may not be found, so a missing view is skipped rather than dereferenced.
			if (flip != null)
			{
				flip.setDisplayedChild(index);
			}
		}
	}

	@Override
	public void onClickDecrementDate(View sender)
	{
		decrementCurrentSelectedDate();
		setAnimDirection(true);
		updateLayout();
	}

	@Override
	public void onClickIncrementDate(View sender)
	{
		incrementCurrentSelectedDate();
		setAnimDirection(false);
		updateLayout();
	}

	@Override
	public void onClick(View v)
	{
		// The loading dialog is shown before the request; SubmitResponseHandler dismisses it in
		// every response branch.
		APIResponseHandler handler = new SubmitResponseHandler(this);
		Date forDate = getCurrentSelectedDate();

		showDialog(DIALOG_LOADING);

		switch (v.getId())
		{
			case R.id.calcamp_report_dontshare_button: {
				// Marks the day complete with no comment and no privacy choice.
				API.mark_day_complete(forDate, true, handler);
				break;
			}

			case R.id.calcamp_report_submit_button: {
				String comment = text.getText().toString();
				
				int privacyIndex = privacy.getSelectedItemPosition();

				// Falls back to id "0" when the selected position has no matching level, for
				// example when levels is null.
				String privacyString = "0";
				if (levels != null && privacyIndex < levels.length)
				{
					privacyString = levels[privacyIndex].id;
				}
					
				API.calcamp_report_new(comment, forDate, privacyString, true, false, null, false, null, null, handler);
				break;
			}
		} // switch
	}

	// / <summary>
	// / Handle the server response to a submission action.
	// / </summary>
	private class SubmitResponseHandler implements APIResponseHandler
	{
		public Context getContext() { return activity; }
		private final AbstractCalorieCountActivity	activity;

		public SubmitResponseHandler(AbstractCalorieCountActivity a)
		{
			this.activity = a;
		}

		@Override
		public void handleResponse(APIResponse response)
		{
			// Branches are checked in order: an ErrorResponse, then a response carrying errors,
			// then the food-log flow, and only then the normal success path.
			dismissProgressDialog();
			
			// encountered an error
			if (response instanceof ErrorResponse)
			{
				ErrorResponse e = (ErrorResponse) response;
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			// encountered an error
			else if (response.hasErrors())
			{
				Toast.makeText(activity, response.errorString(), Toast.LENGTH_SHORT).show();
			}
			
			else if (fromFoodLog)
			{
                // In the food-log flow the cache is not updated and the user goes straight to the
                // analysis screen.
                navcontroller.navigate(AnalysisActivity.class, true);
			}
			
			// no errors
			else
			{
				Toast.makeText(activity, "Posted", Toast.LENGTH_SHORT).show();
				
				// Update cache with the submitted text
				ReportDay day = new ReportDay();
				day.completed = true;
				day.text = text.getText().toString();
				// Keyed by the date selected when the response arrives, not the date stored when
				// the request was sent.
				cache.put(getCurrentSelectedDate(), day);

				CalCampReportItem report = new CalCampReportItem();
				report.Id = response.getJson().optString("report_id", "");
				report.text = day.text;
				
				// An empty report_id, which is also the default when the JSON has none, sends the
				// user to the analysis screen instead of the new report.
				if (report.Id != null && !report.Id.equals(""))
				{
					// now go back to the report
					Intent intent = new Intent(
						activity,
						CalCampReportActivity.class
					).putExtra(
						"calcamp.feeditem",
						report
					);
					navcontroller.navigate(intent, true);
				}
				else
				{
					// couldn't get the new report id, so go back to the
					// analysis tab
	                		navcontroller.navigate(AnalysisActivity.class, true);
				}
				
				AchievementManager.unlockAchievement();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.talrito.CalorieCount.api.APIResponseHandler#getActivity()
		 */
		@Override
		public AbstractCalorieCountActivity getActivity()
		{
			return activity;
		}
	}

	/**
	 * Holds the date it was created for, so its answer is cached under that date even if the user
	 * has since moved to another day.
	 */
	private class ExistingEntryHandler implements APIResponseHandler
	{
		public Context getContext() { return CalCampReportSubmitActivity.this; }

		private final Date forDate;

		public ExistingEntryHandler(Date forDate)
		{
			this.forDate = forDate;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.talrito.CalorieCount.api.APIResponseHandler#handleResponse(com.
		 * about.CalorieCount.api.APIResponse)
		 */
		@Override
		public void handleResponse(APIResponse response)
		{
			dismissProgressDialog();
			
			CalCampReportItem report = null;

			ReportDay day = new ReportDay();
			if (response instanceof CalCampReportResponse)
			{
				CalCampReportResponse reportResponse = (CalCampReportResponse) response;
				if (reportResponse.isDayCompleted())
				{
					report = reportResponse.getData();
					day.text = report.text;
				}
			}
			// Completed needs all three: a report response, a completed day, and non-empty text. A
			// completed day with text "" is therefore cached as not completed.
			Boolean completed = ((report != null) && (!report.text
				.equals("")));
			day.completed = completed;
			// Keyed by the date that was requested, even if the user changed dates meanwhile.
			cache.put(forDate, day);
			if (this == currentEntryHandler)
			{
				updateLayout(completed, day.text);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.talrito.CalorieCount.api.APIResponseHandler#getActivity()
		 */
		@Override
		public AbstractCalorieCountActivity getActivity()
		{
			return CalCampReportSubmitActivity.this;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
	    Dialog retval;
	    
	    switch (id)
	    {
	    	case DIALOG_LOADING:
	    		retval = ProgressDialog.show(this, "Loading", "Contacting Server ..." );
	    		break;
	    		
	    	default:
	    		retval = super.onCreateDialog(id);    		
	    }
	    
	    return retval;
	}

	/**
	 * When no levels are stored, three defaults are built into the levels field and the method
	 * calls itself once; the second call takes the else branch because levels now has length 3.
	 */
	private String[] getPrivacyLevels(PrivacyLevel[] plevels)
	{
		String[] slevels;
		
		if (levels == null || levels.length == 0)
		{
			
			levels = new PrivacyLevel[3];
			initializePrivacyLevel(0, "0", "Public", true);
			initializePrivacyLevel(1, "1", "Friends Only", false);
			initializePrivacyLevel(2, "100", "No One", false);
			
			slevels = getPrivacyLevels(levels);
		}
		else
		{
			slevels = new String[plevels.length];
			for (int i = 0; i < levels.length; i++)
				slevels[i] = plevels[i].text;
		}
		
		return slevels;	
	}
	
	/**
	 * Writes into the levels field, so levels must already be an array longer than index.
	 */
	private void initializePrivacyLevel(int index, String id, String text, Boolean def)
	{
		levels[index] = new PrivacyLevel();
		levels[index].id = id;
		levels[index].text = text;
		levels[index].isDefault = def;
	}
	
	private void initializePrivacyLevels()
	{
		levels = AppSettings.getPrivacyLevels();	
		String privs[] = getPrivacyLevels(levels);
		
		privacy = (Spinner) findViewById(R.id.calcamp_report_submit_privacy);

		ArrayAdapter<String> spinnerArrayAdapter = 
			new ArrayAdapter<String>(
				this, 
				android.R.layout.simple_spinner_dropdown_item,
				privs
			);

		privacy.setAdapter(spinnerArrayAdapter);
		
		// Every level marked default is selected in turn, so when several are marked the last one
		// stays selected.
		for (int i = 0; i < levels.length; i++)
		{
			if (levels[i].isDefault)
			{
				privacy.setSelection(i);
			}
		}
		
		// The request is sent with a handler that does nothing, so its response is not used on
		// this screen.
		GetUserAnalysisRequest request = new GetUserAnalysisRequest(new API.EmptyResponseHandler());
		request.send();
	}
	
    /**
     * Used by both response handlers, since they can run when no dialog is showing, for example
     * after the cached render has already dismissed it.
     */
    public void dismissProgressDialog()
    {
    		try {
    			dismissDialog(DIALOG_LOADING);
    		} catch (Exception e) { }
    }
    
}
