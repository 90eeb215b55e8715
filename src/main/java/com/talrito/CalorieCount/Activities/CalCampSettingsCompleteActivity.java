/*
 * Shows two toggle buttons for the complete-screen flags, one for the show-button flag and one for
 * the show-submit flag. Their states are read from and written back to through
 * CalCampSettingsActivity's static preference helpers. Each tap commits at once, so there is no
 * separate save step.
 */
package com.talrito.CalorieCount.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.talrito.CalorieCount.R;

public class CalCampSettingsCompleteActivity extends AbstractCalorieCountLegacyActivity { 

	@Override
	protected String getAnalyticsName() {
		return "calcamp_settings_complete";
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calcamp_complete_settings);

		navcontroller.initialize();
		
		final ToggleButton togglebutton = (ToggleButton) findViewById(R.id.calcamp_settings_complete_hide);
		// Starts checked when nothing is stored, because the getter defaults to true.
		togglebutton.setChecked(CalCampSettingsActivity.getCompleteShowButton());
		togglebutton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {	         
				CalCampSettingsActivity.saveCompleteShowButton(togglebutton.isChecked());
			}
		});
		
		final ToggleButton togglebutton2 = (ToggleButton) findViewById(R.id.calcamp_settings_complete_submit);
		togglebutton2.setChecked(CalCampSettingsActivity.getCompleteShowSubmit());
		togglebutton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CalCampSettingsActivity.saveCompleteShowSubmit(togglebutton2.isChecked());
			}
		});		
	}	
	

	
}
