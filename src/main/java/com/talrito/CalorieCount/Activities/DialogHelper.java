/*
 * Static builders that fill in a caller-supplied AlertDialog.Builder and return the created
 * dialog. The gender dialog writes the chosen label into an EditText. Both height dialogs inflate
 * height_dialog, show only the English or the metric section and fill spinners with number
 * strings. They preselect the given values and, when Set is tapped, report one integer through
 * HeightSelectedListener. The caller shows the dialog.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrito.CalorieCount.R;

public class DialogHelper {
	
	public static Dialog buildGenderDialog(final AlertDialog.Builder builder, final EditText genderTextBox) {
		// which is the tapped index into this array, so the text box receives "Male" or "Female".
		final CharSequence[] genderList = {"Male", "Female"};
		builder.setTitle("Select Gender");
		builder.setItems(genderList,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				genderTextBox.setText(genderList[which]);
			}
		});
		Dialog retval = builder.create();
		return retval;
	}
	
	/**
	 * The English dialog passes total inches and the metric dialog passes centimeters.
	 */
	public static interface HeightSelectedListener {
		public void onSelected(int height);
	}

	/**
	 * Sets the title, view and buttons of the given builder for a feet/inches height picker.
	 * @param activity
	 * @param dialogBuilder
	 * @param listener receives the selected height in inches
	 * @param feet
	 * @param inches
	 * @return the created dialog 
	 */
	public static Dialog createEnglishHeightDialog(final AbstractCalorieCountActivity activity,
			final AlertDialog.Builder dialogBuilder,
			final HeightSelectedListener listener, final int feet, final int inches) {
		dialogBuilder.setTitle("Select Height");
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View englishDialogView = inflater.inflate(R.layout.height_dialog, null);
		dialogBuilder.setView(englishDialogView);
		
		englishDialogView.findViewById(R.id.heightDialog_english).setVisibility(View.VISIBLE);
		englishDialogView.findViewById(R.id.heightDialog_metric).setVisibility(View.GONE);
		
		Spinner tempEnglishSpinner = (Spinner) englishDialogView.findViewById(R.id.heightDialogFeet);
		// Selection and later reads treat spinner positions as values, which relies on the lists
		// starting at 0.
		tempEnglishSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.cc_simple_spinner_item,
				AbstractCalorieCountLegacyActivity.getStringArrayOfNumbers(0, 9)));
		tempEnglishSpinner.setSelection(feet);

		tempEnglishSpinner = (Spinner) englishDialogView.findViewById(R.id.heightDialogInches);
		tempEnglishSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.cc_simple_spinner_item,
				AbstractCalorieCountLegacyActivity.getStringArrayOfNumbers(0, 11)));
		tempEnglishSpinner.setSelection(inches);

		// A null listener means Cancel only dismisses, and nothing is reported.
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The spinners are looked up through the dialog, whose content is the inflated
				// view. Height is feet × 12 + inches: 5 feet and 10 inches gives 60 + 10 = 70.
				int height = ((Spinner)((Dialog) dialog)
						.findViewById(R.id.heightDialogFeet)).getSelectedItemPosition()
						* 12;
				height += ((Spinner)((Dialog) dialog)
						.findViewById(R.id.heightDialogInches))
						.getSelectedItemPosition();
				listener.onSelected(height);					
			}
		});		
		Dialog retval = dialogBuilder.create();
		return retval;
	}	
	public static Dialog createMetricHeightDialog(final int defaultValue,
			final AbstractCalorieCountActivity activity, final AlertDialog.Builder dialogBuilder, final HeightSelectedListener listener) {

		dialogBuilder.setTitle("Select Height");
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View metricDialogView = inflater.inflate(R.layout.height_dialog, null);
		dialogBuilder.setView(metricDialogView);
		
		metricDialogView.findViewById(R.id.heightDialog_english).setVisibility(View.GONE);
		metricDialogView.findViewById(R.id.heightDialog_metric).setVisibility(View.VISIBLE);
		
		Spinner tempMetricSpinner = (Spinner) metricDialogView.findViewById(R.id.heightDialogCentimeters);
		tempMetricSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.cc_simple_spinner_item,
				AbstractCalorieCountLegacyActivity.getStringArrayOfNumbers(0, 999)));
		// defaultValue is used as a position, so 175 preselects the entry at index 175.
		tempMetricSpinner.setSelection(defaultValue);
		
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The position is passed on unchanged as centimeters.
				int height = ((Spinner)((Dialog) dialog)
						.findViewById(R.id.heightDialogCentimeters))
						.getSelectedItemPosition();
				listener.onSelected(height);					
			}
		});		
		Dialog retval = dialogBuilder.create();
		return retval;
	}
}
