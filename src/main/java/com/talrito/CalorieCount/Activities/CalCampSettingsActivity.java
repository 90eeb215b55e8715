/*
 * Lets the user choose a default home page and whether notifications are shown, and stores these
 * choices and two complete-screen flags in the application's state SharedPreferences. onCreate
 * fills the page spinner from pages and preselects the saved page. onResume wires the notification
 * checkbox and the Done button. Done saves the page, logs it, shows a toast and navigates to the
 * activity that getUserClassOption maps it to. The static getters and setters read and write the
 * same preference keys, so other screens can use them without this activity being open.
 */
package com.talrito.CalorieCount.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.StatsBarController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;

public class CalCampSettingsActivity extends AbstractCalorieCountLegacyActivity { 

	final public static String SETTING_NAME = "com.talrito.CalorieCount.homePage";
	final public static String SETTING_NOTIFICATION = "com.talrito.CalorieCount.notificaitonOptOut";
	final public static String SETTING_SHOW_COMPLETE = "com.talrito.CalorieCount.show_complete";
	final public static String SETTING_SHOW_SUBMIT = "com.talrito.CalorieCount.show_submit";
	final public static String PAGE_FEED = "Calorie Camp Feed";
	final public static String PAGE_ANALYSIS = "Analysis";
	final public static String PAGE_FOODLOG = "Food Log";
	
	@Override
	protected String getAnalyticsName() {
		return "calcamp_settings";
	}	

	/**
	 * Spinner positions index into this array, and the Done handler maps the selected position
	 * back with pages[index], so the adapter and this order must stay in step; the display string
	 * itself is what gets stored.
	 */
	public String[] pages = {PAGE_FEED, PAGE_FOODLOG, PAGE_ANALYSIS};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calcamp_settings);

		final Spinner pagespin = (Spinner) findViewById(R.id.calcamp_settings_defaultpage);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pages);  
		pagespin.setAdapter(spinnerArrayAdapter);
		// Returns "" when nothing has been saved, which matches no entry, so the spinner keeps
		// position 0 (PAGE_FEED).
		String currentOption = getUserOption();
		for(int i = 0; i < pages.length; i++) {
			if (pages[i].equalsIgnoreCase(currentOption)) {
				pagespin.setSelection(i);
				break;
			}
		}

		navcontroller.initialize(false);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CheckBox optout = (CheckBox) findViewById(R.id.notification_optout_checkbox);
		// Reflects the stored value, which is true when the key has never been written.
		optout.setChecked( shouldShowNotification() );
		optout.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		            // By the time onClick runs, isChecked already reports the state after the tap.
		            Boolean checked = ((CheckBox) v).isChecked();
		            saveNotificationOptOut(checked);
		        }
		 });
		
		final Spinner spinner = (Spinner) findViewById(R.id.calcamp_settings_defaultpage);		
		final Button doneButton = (Button) findViewById(R.id.calcamp_settings_donebutton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int index = spinner.getSelectedItemPosition();
				// The adapter is built from pages, so position 2 gives PAGE_ANALYSIS.
				String selected = pages[index]; 
				saveUserOption(selected);
				CalorieCountApplication.logAnalyticsEvent("Settings", "Default Home Screen", selected, 0);
				Toast toast = Toast.makeText(CalCampSettingsActivity.this, String.format("Default page now set to %1$s", selected), Toast.LENGTH_SHORT);
				toast.show();
				// Navigates using the option just saved, so getUserClassOption sees the new
				// choice.
				navcontroller.navigate(getUserClassOption(), true);
			}
		});
	}
	
	/**
	 * True only once saveUserOption has written the key; getUserOption alone cannot tell "unset"
	 * from a stored "".
	 */
	public static Boolean hasUserSelectedHomepage() {
		return CalorieCountApplication.getInstance().getStatePreferences().contains(SETTING_NAME);
	}
	
	public static void saveNotificationOptOut(Boolean shouldShow) {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SETTING_NOTIFICATION, shouldShow);
		// commit writes synchronously, so the stored flag is already updated before the stats bar
		// is refreshed or removed below.
		editor.commit();
		
		StatsBarController stats = StatsBarController.createController(CalorieCountApplication.getInstance());
		if (shouldShow) { stats.updateStats(); }
		else { stats.removeStats(); }
	}
	
	public static Boolean shouldShowNotification() {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		// A missing key means notifications are shown by default.
		if (!prefs.contains(SETTING_NOTIFICATION)) { return true; }
		else { return prefs.getBoolean(SETTING_NOTIFICATION, true); }
	}
	
	public static void saveUserOption(String option) {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SETTING_NAME, option);
		editor.commit();
	}

	public static String getUserOption() {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		// Unset yields "" rather than the PAGE_FEED fallback; getUserClassOption still maps "" to
		// CalorieCampActivity.
		if (!prefs.contains(SETTING_NAME)) return "";
		return prefs.getString(SETTING_NAME, PAGE_FEED);
	}
	
	/**
	 * Matching ignores case: "food log" gives FoodActivity, "analysis" gives AnalysisActivity, and
	 * null, "" or any other text gives CalorieCampActivity.
	 */
	public static Class<?> getUserClassOption() {
		String page = getUserOption();
		if (page == null) return CalorieCampActivity.class;		
		if (page.equalsIgnoreCase(PAGE_ANALYSIS)) return com.talrito.CalorieCount.v2.Activities.AnalysisActivity.class;
		if (page.equalsIgnoreCase(PAGE_FOODLOG)) return FoodActivity.class;
		return CalorieCampActivity.class;
	}
	
	public static void saveCompleteShowButton(Boolean option) {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SETTING_SHOW_COMPLETE, option);
		editor.commit();
	}

	/**
	 * Defaults to true when the flag has never been saved.
	 */
	public static Boolean getCompleteShowButton() {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		return prefs.getBoolean(SETTING_SHOW_COMPLETE, true);
	}
	
	public static void saveCompleteShowSubmit(Boolean option) {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SETTING_SHOW_SUBMIT, option);
		editor.commit();
	}

	/**
	 * Defaults to true when the flag has never been saved.
	 */
	public static Boolean getCompleteShowSubmit() {
		SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
		return prefs.getBoolean(SETTING_SHOW_SUBMIT, true);
	}
	
}
