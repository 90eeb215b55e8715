/*
 * Dialog that lets the user pick a height with a seek bar and reports every change to a listener.
 * newInstance stores the units, title and current value in the arguments, and onCreateView reads
 * them to set the title, the starting label, and the bar's range and position. Each progress
 * change redraws the label and calls the listener that setNumberScrollerDialogFragmentListener
 * stored in a static field shared by every instance.
 */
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

public class HeightScrollerDialogFragment extends DialogFragment {

    private Button mBtnDone;
    private TextView mTxtNumber;
    private SeekBar mSeekbar;

    public interface HeightScrollerFragmentListener {
        public void HeightScrollerSelected(String height, int intHeightIn);
    }

    /**
     * Static, so the listener outlives any one dialog and the last one set applies to all
     * instances; it must be set before the bar is moved, because onProgressChanged calls it with
     * no null check.
     */
    static HeightScrollerFragmentListener sListener = null;

    public HeightScrollerDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * The values are kept in the arguments Bundle so the framework can restore them when it
     * recreates the dialog.
     */
    public static HeightScrollerDialogFragment newInstance(Context context, String units, String title, int current) {
        HeightScrollerDialogFragment dialog = new HeightScrollerDialogFragment();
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

        // Fetch arguments from bundle and set title
        getDialog().setTitle(getArguments().getString("title"));

        final String units = getArguments().getString("units");

        // Done Button
        mBtnDone = (Button) view.findViewById(R.id.btnDone);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Number Text View
        mTxtNumber = (TextView) view.findViewById(R.id.txtNumber);
        mTxtNumber.setText(UnitConversionUtil.getHeightDisplayByUnits(units, getArguments().getInt("current")));

        // Seekbar
        mSeekbar = (SeekBar) view.findViewById(R.id.seekbarNumbers);
        mSeekbar.setMax(getMaxHeightByUnits(units));
        // The start position is set before the change listener is attached, so setting it does not
        // call the listener.
        mSeekbar.setProgress(getArguments().getInt("current"));
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String height = UnitConversionUtil.getHeightDisplayByUnits(units, seekBar.getProgress());

                mTxtNumber.setText(height);
                // The listener receives both the formatted text and the raw progress value i.
                sListener.HeightScrollerSelected(height, i);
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
     * Null or empty units count as EN, which gives a range of 0 to 90; any other unit string gives
     * 0 to 300.
     */
    public static int getMaxHeightByUnits(String units) {
        if (StringUtil.isEmptyOrNull(units)) units = "EN";
        return (units.equalsIgnoreCase("EN")) ? 90 : 300;
    }

    public void setNumberScrollerDialogFragmentListener(HeightScrollerFragmentListener al){
        sListener = al;
    }
}
