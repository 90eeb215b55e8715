/*
 * Base for screens with a date changer in the action bar; the selected date lives in the
 * application object, so every screen built on this class shares it. Arrow clicks go through the
 * Core handlers, which shift the date by one day with the overridable onClickIncrementDate or
 * onClickDecrementDate and then call onDateChanged to rewrite the header. The date picker sets the
 * date directly and also calls onDateChanged. getCurrentSelectedDateString renders the date as
 * Today or in the shared display format.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.v2.Fragments.DatePickerDialogFragment;
import com.talrito.CalorieCount.v2.Utilities.DateUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class AbstractWithDateActivity extends AbstractActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The date changer layout becomes the action bar's custom view, which is where
		// onClickDecrementDateCore looks up the increment arrow.
		setContentView(R.layout.activity_default_fragment_holder);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.fragment_datechanger);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

	@Override
	public void setContentView(int layoutResID) {
		if (AdManager.hasPurchasedNoAds()) {
			super.setContentView(layoutResID);
		} else {
			super.setContentView(R.layout.ad_template);
			ViewGroup root = (ViewGroup)findViewById(R.id.content);
			getLayoutInflater().inflate(layoutResID, root);
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Another screen may change the shared date while this one is paused, so the header is
		// refreshed on every resume.
		if (findViewById(R.id.header_currentlySelectedDate) != null)
		{
			((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		}
	}
	
	public void incrementCurrentSelectedDate()
	{
	    Calendar calendar = Calendar.getInstance();
	    
	    CalorieCountApplication app = (CalorieCountApplication) getApplication();
	    calendar.setTime(app.getCurrentSelectedDate());
	    // Calendar.add rolls across month and year edges, e.g. Jan 31 plus one day gives Feb 1.
	    calendar.add(Calendar.DAY_OF_MONTH, 1);
        this.app.setCurrentSelectedDate(calendar.getTime());
	}

	public void decrementCurrentSelectedDate()
	{
	    Calendar calendar = Calendar.getInstance();
	    
	    CalorieCountApplication app = (CalorieCountApplication) getApplication();
	    calendar.setTime(app.getCurrentSelectedDate());
	    // Likewise, Mar 1 minus one day gives the last day of February.
	    calendar.add(Calendar.DAY_OF_MONTH, -1);
        this.app.setCurrentSelectedDate(calendar.getTime());
	}

	/**
	 * Shifts the date without refreshing the UI; the Core handlers call this and then refresh, so
	 * a subclass can override it to add behavior.
	 */
	public void onClickDecrementDate(View sender) 
	{
		decrementCurrentSelectedDate();
	}

	public void onClickIncrementDate(View sender) 
	{
		incrementCurrentSelectedDate();
	}
	
	
	public void onClickDecrementDateCore(View sender)
	{
		// do the default decrement routine
		onClickDecrementDate(sender);
		
		// make sure the increment arrow is shown
		ImageView btnDateIncrement = ((ImageView)getSupportActionBar().getCustomView().findViewById(R.id.btnDateIncrement));
		// Stepping back always sets the increment button's image to arrow_right, whatever image it
		// showed before.
		btnDateIncrement.setImageResource(R.drawable.arrow_right);
		btnDateIncrement.invalidate();

		onDateChanged();
	}
	public void onClickIncrementDateCore(View sender)
	{
		// do the default increment routine
		onClickIncrementDate(sender);

		onDateChanged();
	}


	public Date getCurrentSelectedDate()
	{
		return app.getCurrentSelectedDate();
	}
	public void setCurrentSelectedDate(Date newDate)
	{
		app.setCurrentSelectedDate(newDate);
	}
	
	protected void onDateChanged()
	{
		TextView datetext = (TextView)findViewById(R.id.header_currentlySelectedDate);
		if (datetext!=null) datetext.setText(getCurrentSelectedDateString());
	}
	
	public void onClickSelectDate(View sender)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(getCurrentSelectedDate());

		// The picker opens on the currently selected date.
		DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(this, date);
		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener(){
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear comes from DatePicker, which counts months from 0.
				Calendar newDate = DateUtil.getCalendarFromDate(year, monthOfYear, dayOfMonth);
            	setCurrentSelectedDate(newDate.getTime());
				onDateChanged();
			}
		};

		picker.setOnDateSetListener(datelistener);
		picker.show(getSupportFragmentManager(), "fragment_date_picker");
	
	}
	
	public String getCurrentSelectedDateString()
	{
		Date cur = getCurrentSelectedDate();

	    Calendar cal = Calendar.getInstance(); //get the current date
	    // Today is detected only by exact equality with today at 00:00:00.000, so the stored date
	    // must sit at midnight; a stored value of today at 09:15 would be formatted instead of
	    // shown as Today.
	    cal.set(Calendar.HOUR_OF_DAY,0); //set the time of day to midnight time
	    cal.set(Calendar.MINUTE,0);
	    cal.set(Calendar.SECOND,0); 
	    cal.set(Calendar.MILLISECOND,0);

	    if (cur.equals(cal.getTime()))
	    {
	    	return "Today";
	    }
	    	    
		return StringUtil.CurrentSelectedDateDisplayFormat.format(cur);
	}
}
