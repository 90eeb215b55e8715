package com.talrito.CalorieCount.v2.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog opened on the given date; the picked date goes to the listener set with
 * setOnDateSetListener (monthOfYear zero-based, as DatePicker gives it).
 */
public class DatePickerDialogFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener mListener;

	public DatePickerDialogFragment() {
		// Empty constructor is required for DialogFragment
	}

	public static DatePickerDialogFragment newInstance(Context context, Calendar date) {
		DatePickerDialogFragment dialog = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("year", date.get(Calendar.YEAR));
		args.putInt("month", date.get(Calendar.MONTH));
		args.putInt("day", date.get(Calendar.DAY_OF_MONTH));
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), mListener, args.getInt("year"), args.getInt("month"), args.getInt("day"));
	}
}
