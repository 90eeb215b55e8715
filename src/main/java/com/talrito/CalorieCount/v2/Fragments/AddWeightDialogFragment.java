/*
 * A dialog to enter a weight, pre-filled with the current value and labelled kg or lbs from the
 * units argument. On Done the text is parsed and split into whole units and tenths, which are
 * passed to the listener. The listener is static, so it is shared by every instance and must be
 * set through setListener before Done is pressed.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrito.CalorieCount.R;

public class AddWeightDialogFragment extends DialogFragment {
	/**
	 * Static, so a listener set on one instance also serves any later one.
	 */
	static AddWeightDialogFragmentListener sListener;
	private EditText mTxtWeight;
	private ViewGroup mRootView;
	
	public static AddWeightDialogFragment newInstance(double curWeight, String units) {
		AddWeightDialogFragment frag = new AddWeightDialogFragment();
		Bundle args = new Bundle();
		args.putDouble("curWeight", curWeight);
		args.putString("units", units);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent because the AlertDialog hosts the view.
		mRootView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.fragment_weight_log_add_weight, null);
		double curWeight = getArguments().getDouble("curWeight");

		mTxtWeight = (EditText)mRootView.findViewById(R.id.txtWeight);
		// Shows the value as Java prints a double, e.g. 72.0 for a whole number.
		mTxtWeight.setText(String.valueOf(curWeight));
		
		String units = getArguments().getString("units");
		// Any units value other than "EN" shows kg; "EN" or a missing value shows lbs.
		if (units != null && !units.equals("EN")) {
			((TextView)mRootView.findViewById(R.id.weightLog_addWeight_units)).setText("kg");
		} else {
			((TextView)mRootView.findViewById(R.id.weightLog_addWeight_units)).setText("lbs");
		}

		return new AlertDialog.Builder(getActivity()).setTitle(R.string.add_weight).setView(mRootView)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doPositiveClick();
					}
				}).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doNegativeClick();
					}
				}).create();
	}

	public void doPositiveClick() {
		// Empty or non-numeric input is ignored. Example: 72.46 gives whole
		// 72 and fraction round(4.6) = 5. 72.96 gives 72 and 10, and -1.5 gives -2 and 5.
		double curWeight;
		try {
			curWeight = Double.valueOf(mTxtWeight.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// Math.floor rounds toward negative infinity, which is why negative input gives a positive
		// fraction.
		int weightWhole = (int)Math.floor(curWeight);		
		int weightFraction = (int)Math.round((curWeight - weightWhole) * 10);
		
		sListener.updateWeightLog(weightWhole, weightFraction);

		dismiss();
	}

	public void doNegativeClick() {
		dismiss();
	}

	/**
	 * Sets the shared static listener for all instances.
	 */
	public void setListener(AddWeightDialogFragmentListener listener) {
		sListener = listener;
	}

	// Receives the weight entered in this dialog.
	public interface AddWeightDialogFragmentListener {
		public void updateWeightLog(int intWeight, int fraction);
	}
}
