package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.talrito.CalorieCount.v2.Utilities.UnitConversionUtil;

/**
 * Dialog with a seek bar for choosing a weight. The bar counts pounds for "EN" and tenths of a
 * kilogram otherwise (UnitConversionUtil.getWeightByUnits); every move reports the weight.
 */
public class WeightScrollerDialogFragment extends DialogFragment {

	private TextView mTxtNumber;

	public interface WeightScrollerFragmentListener {
		public void WeightScrollerSelected(double weight);
	}

	/**
	 * Static, as in HeightScrollerDialogFragment; it must be set before the bar is moved.
	 */
	static WeightScrollerFragmentListener sListener = null;

	public WeightScrollerDialogFragment() {
		// Empty constructor is required for DialogFragment
	}

	public static WeightScrollerDialogFragment newInstance(Context context, String title, String units, int current) {
		WeightScrollerDialogFragment dialog = new WeightScrollerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("current", current);
		args.putString("title", title);
		args.putString("units", units);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seekbar, container);
		getDialog().setTitle(getArguments().getString("title"));

		final String units = getArguments().getString("units");
		// current is a weight in the user's units; the SI bar counts tenths
		int current = getArguments().getInt("current") * (getMaxWeightByUnits(units) == 1000 ? 1 : 10);

		((Button) view.findViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		mTxtNumber = (TextView) view.findViewById(R.id.txtNumber);
		mTxtNumber.setText(UnitConversionUtil.getWeightDisplayByUnits(units, UnitConversionUtil.getWeightByUnits(units, current)));

		SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbarNumbers);
		seekbar.setMax(getMaxWeightByUnits(units));
		seekbar.setProgress(current);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				double weight = UnitConversionUtil.getWeightByUnits(units, progress);
				mTxtNumber.setText(UnitConversionUtil.getWeightDisplayByUnits(units, weight));
				sListener.WeightScrollerSelected(weight);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		return view;
	}

	/**
	 * Null or empty units count as "EN": up to 1000 lbs. Otherwise up to 450.0 kg, in tenths.
	 */
	public static int getMaxWeightByUnits(String units) {
		if (StringUtil.isEmptyOrNull(units)) units = "EN";
		return (units.equalsIgnoreCase("EN")) ? 1000 : 4500;
	}

	public void setNumberScrollerDialogFragmentListener(WeightScrollerFragmentListener al) {
		sListener = al;
	}
}
