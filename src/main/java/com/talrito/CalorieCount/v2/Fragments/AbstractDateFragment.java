/*
 * Fragment base that puts a date changer into the action bar and keeps the chosen day on the
 * application object. onResume installs the custom bar view and wires the back arrow, the forward
 * arrow and the date label. The arrows move the stored date by one day, and the label opens a date
 * picker. Each change ends in onDateChanged, which refreshes the label and reruns onResume to
 * rebuild the bar. Subclasses can hook in through onClickIncrementDate, onClickDecrementDate and
 * onDateChanged.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.AbstractActivity;
import com.talrito.CalorieCount.v2.Utilities.DateUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class AbstractDateFragment extends AbstractFragment
{
	TextView txtSelectedDate;
	ImageView btnDateDecrement;
	ImageView btnDateIncrement;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an AbstractActivity, or this cast throws ClassCastException.
		mActivity = (AbstractActivity)getSherlockActivity();
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void onResume()
	{
		super.onResume();
		mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Setting the custom view again replaces the bar's view, so the lookups below must follow
		// it and the listeners go on the fresh views.
		mActivity.getSupportActionBar().setCustomView(R.layout.fragment_navbar_datechanger);
		mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);

		btnDateDecrement = (ImageView)mActivity.getSupportActionBar().getCustomView().findViewById(R.id.btnDateDecrement);
		btnDateDecrement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onClickDecrementDateCore(v);
			}
		});
		btnDateIncrement = (ImageView)mActivity.getSupportActionBar().getCustomView().findViewById(R.id.btnDateIncrement);
		btnDateIncrement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onClickIncrementDateCore(v);
			}
		});

		
		txtSelectedDate = (TextView)mActivity.getSupportActionBar().getCustomView().findViewById(R.id.header_currentlySelectedDate);
		txtSelectedDate.setText(getCurrentSelectedDateString());
		txtSelectedDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onClickSelectDate(v);
			}
		});
	}
	
	/**
	 * Calendar.add rolls over month and year: Jan 31 plus one day gives Feb 1, and Dec 31 gives
	 * Jan 1 of the next year.
	 */
	public void incrementCurrentSelectedDate()
	{
		CalorieCountApplication app = (CalorieCountApplication) mActivity.getApplication();
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(app.getCurrentSelectedDate());
		calendar.add(Calendar.DATE, 1);

		this.mActivity.app.setCurrentSelectedDate(calendar.getTime());
	}
	
	public void decrementCurrentSelectedDate()
	{
		CalorieCountApplication app = (CalorieCountApplication) mActivity.getApplication();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(app.getCurrentSelectedDate());
		calendar.add(Calendar.DATE, -1);
		this.mActivity.app.setCurrentSelectedDate(calendar.getTime());
	}
	
	/**
	 * The Core handlers call these before onDateChanged, so a subclass can override them to change
	 * what a tap does.
	 */
	public void onClickDecrementDate(View sender)
	{
		decrementCurrentSelectedDate();
	}

	public void onClickIncrementDate(View sender)
	{
		incrementCurrentSelectedDate();
	}
	
	/**
	 * Going back a day also gives the forward arrow the arrow_right image; the increment path
	 * leaves the image as it is.
	 */
	public void onClickDecrementDateCore(View sender)
	{
		onClickDecrementDate(sender);
		ImageView btnDateIncrement = (ImageView)mActivity.getSupportActionBar().getCustomView().findViewById(R.id.btnDateIncrement);
        btnDateIncrement.setImageResource(R.drawable.arrow_right);
        btnDateIncrement.invalidate();
        onDateChanged();
	}
	
	public void onClickIncrementDateCore(View sender)
	{
		onClickIncrementDate(sender);
		onDateChanged();
	}
	
	
	public Date getCurrentSelectedDate()
	{
		return mActivity.app.getCurrentSelectedDate();
	}
	
	public void setCurrentSelectedDate(Date newDate)
	{
		mActivity.app.setCurrentSelectedDate(newDate);
	}
	
	/**
	 * Updates the label, then calls onResume to rebuild the bar. That reruns the parent's onResume
	 * too, so analytics start, the page is logged again and the ad is reset.
	 */
	protected void onDateChanged()
	{
		TextView datetext = (TextView)mActivity.getSupportActionBar().getCustomView().findViewById(R.id.header_currentlySelectedDate);
		if(datetext != null)
        {
			datetext.setText(getCurrentSelectedDateString());
        }
		this.onResume();
	}
	
	public void onClickSelectDate(View sender)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(getCurrentSelectedDate());
		
		// The picker opens on the date currently stored.
		DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(mActivity,date);

		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				// monthOfYear from DatePickerDialog is zero-based, with January as 0.
				Calendar newDate = DateUtil.getCalendarFromDate(year, monthOfYear, dayOfMonth);
				setCurrentSelectedDate(newDate.getTime());
				onDateChanged();
				onResume();
			}};
		picker.setOnDateSetListener(datelistener);
		picker.show(mActivity.getSupportFragmentManager(), "fragment_date_picker");
	}
	
	/**
	 * Compares the stored date with midnight today in the default time zone. Only an exact match,
	 * time fields included, shows "Today", so a stored date that carries a time of day gets the
	 * formatted form.
	 */
	public String getCurrentSelectedDateString()
	{
		Date cur = getCurrentSelectedDate();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND, 0);
		return cur.equals(cal.getTime())?"Today":StringUtil.CurrentSelectedDateDisplayFormat.format(cur);
	}	
	
	/**
	 * Midnight at the start of the current day in the device's default time zone.
	 */
	public Date getTodaysDate()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

}
