/*
 * Shows the signed-in user's account settings as a preference screen, loads the user's record and
 * lets the user edit it and send it back. onCreate attaches a change or click listener to each
 * preference and then requests the user record. The response handler either sends the user to the
 * profile screen when weight or height info is lacking, or stores the record in activityState,
 * after which binddata fills every preference on the UI thread. Each listener writes its new value
 * straight into activityState, and the save menu item passes that object to
 * AccountSettingsRequest. An error response that needs new credentials logs the user out.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.ConversionUtil;
import android.util.Log;
import android.util.XmlMapVisitor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.data.UserAccountData;
import com.talrito.CalorieCount.request.AccountSettingsRequest;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.HeightScrollerDialogFragment;
import com.talrito.CalorieCount.v2.Fragments.WeightScrollerDialogFragment;
import com.talrito.CalorieCount.v2.Utilities.DateUtil;
import com.talrito.CalorieCount.v2.Utilities.ListPopupUtility;
import com.talrito.CalorieCount.v2.Utilities.UnitConversionUtil;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Builds on the ActionBarSherlock preference activity, so an action bar with up navigation and a
 * save item sits over a preference screen loaded from XML.
 */
public class AccountPreferenceActivity extends SherlockPreferenceActivity {

	public static String TAG = "AccountPreferenceActivity";
	/**
	 * The user record being edited. It stays null until GetUserDataHandler receives a complete
	 * record. Every listener writes into this one object and saveAccountDetails sends it as it
	 * stands, so edits are not applied to any separate copy.
	 */
	private UserAccountData activityState;
	/**
	 * Unit code that UnitConversionUtil and the scroller fragments use for slider limits and
	 * display text. It starts as "EN" and is replaced by the record's units before binddata runs,
	 * so any dialog opened after loading uses the account's units.
	 */
	private String mUnits = "EN";
	/**
	 * Inflates the save item shown next to the up arrow; selecting it is handled in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up closes the screen without sending anything, so unsaved edits in activityState are lost
	 * with the activity. The save item sends them and leaves the screen open until the request
	 * succeeds.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			saveAccountDetails();
			break;

		default:

			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Preference handles looked up by key in onCreate and used by the listeners and binddata. Each
	 * key in account_preferences must exist with the matching type, or the casts and listener
	 * calls in onCreate fail.
	 */
	Preference preference_membername;
	EditTextPreference preference_firstname;
	EditTextPreference preference_lastname;
	EditTextPreference preference_email;
	ListPreference preference_gender;
	EditTextPreference preference_dailycalories;
	Preference preference_birthdate;
	ListPreference preference_country;
	ListPreference preference_timezone;
	Preference preference_height;
	ListPreference preference_diettype;
	Preference preference_goalweight;
	Preference preference_goaldate;
	Preference preference_startweight;
	Preference preference_startdate;
	ListPreference preference_bodytype;
	ListPreference preference_activitylevel;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the activity's window and
		// views are created.
		setTheme(R.style.SplashTheme);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Inflates the screen from XML. This deprecated call is why onCreate suppresses
		// deprecation warnings.
		addPreferencesFromResource(R.xml.account_preferences);

		preference_membername = getPreferenceScreen()
				.findPreference("preference_membername");

		// Shared by first name, last name and email. It tells them apart by comparing the
		// preference object with the fields, so those fields must be assigned before any change
		// arrives. It also copies the text into the title, so the row shows the value that was
		// entered.
		Preference.OnPreferenceChangeListener editTextChangeListner = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				EditTextPreference etp = (EditTextPreference) preference;
				String newHostValue = newValue.toString();
				etp.setTitle(newHostValue);
				etp.setText(newHostValue);

				if (etp == preference_firstname)
					activityState.setFirstName(newHostValue);
				else if (etp == preference_lastname)
					activityState.setLastName(newHostValue);
				else if (etp == preference_email)
					activityState.setEmail(newHostValue);
				// Returning true accepts the change, so the preference keeps the new value.
				return true;
			}
		};

		preference_firstname = (EditTextPreference) getPreferenceScreen()
				.findPreference("preference_firstname");
		preference_firstname
		.setOnPreferenceChangeListener(editTextChangeListner);

		preference_lastname = (EditTextPreference) getPreferenceScreen()
				.findPreference("preference_lastname");
		preference_lastname
		.setOnPreferenceChangeListener(editTextChangeListner);

		preference_email = (EditTextPreference) getPreferenceScreen()
				.findPreference("preference_email");
		preference_email
		.setOnPreferenceChangeListener(editTextChangeListner);

		preference_gender = (ListPreference) getPreferenceScreen()
				.findPreference("preference_gender");
		preference_gender
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference etp = (ListPreference) preference;

				String newHostValue = newValue.toString();
				// The stored value is a code from genderCode. The title shows the entry that
				// ListPopupUtility pairs with that code from the genders array, and activityState
				// keeps the code.
				etp.setValue(newHostValue);
				etp.setTitle(ListPopupUtility
						.getStringValueFromData(R.array.genderCode,
								R.array.genders, newHostValue,
								getResources()));

				activityState.setGender(newHostValue);
				return true;
			}
		});

		preference_dailycalories = (EditTextPreference) getPreferenceScreen()
				.findPreference("preference_dailycalories");
		preference_dailycalories
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				EditTextPreference etp = (EditTextPreference) preference;
				String newHostValue = newValue.toString();
				// A non-integer entry only shows a toast, and the title and activityState's daily
				// calories keep their previous values. For input "1800", both become 1800.
				// Integer.parseInt also rejects values outside the int range, such as
				// "3000000000", which take the same toast path.
				try {
					int value = Integer.parseInt(newHostValue);
					etp.setTitle(String.valueOf(value));
					activityState.setDailyCals(value);
				} catch (NumberFormatException e) {
					Toast.makeText(
							AccountPreferenceActivity.this,
							R.string.account_setting_dailorie_calories_integer,
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		preference_birthdate = getPreferenceScreen()
				.findPreference("preference_birthdate");
		preference_birthdate
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker opens on the stored birth date. Calendar.MONTH is zero-based, which
				// matches the month argument DatePickerDialog expects, so no adjustment is needed.
				Calendar myCal = new GregorianCalendar();
				myCal.setTime(activityState.getBirthDate());
				DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// DateUtil builds the calendar from the picker's year, zero-based month
						// and day. Its time becomes both the title text and the new birth date.
						Calendar newDate = DateUtil.getCalendarFromDate(year,
								monthOfYear, dayOfMonth);

						preference_birthdate.setTitle(ConversionUtil
								.toString(newDate.getTime()));
						activityState.setBirthDate(newDate.getTime());
					}
				};
				DatePickerDialog picker = new DatePickerDialog(
						AccountPreferenceActivity.this, datelistener,
						myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH),
						myCal.get(Calendar.DAY_OF_MONTH));
				picker.show();
				return false;

			}
		});

		preference_country = (ListPreference) getPreferenceScreen()
				.findPreference("preference_country");
		preference_country
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference etp = (ListPreference) preference;

				String newHostValue = newValue.toString();
				etp.setValue(newHostValue);
				etp.setTitle(ListPopupUtility
						.getStringValueFromData(R.array.countryCodes,
								R.array.countries, newHostValue,
								getResources()));

				// also set the timezone list change values
				ArrayList<String> data = timezones.get(newHostValue);
				// The timezones map is filled in binddata, so this lookup depends on the record
				// having loaded. For a country whose list holds two zones, both become the
				// selectable entries and values, and the first one is shown, selected and stored
				// in activityState, replacing the zone chosen for the previous country. With an
				// empty list the timezone keeps its old entries, and only the country changes.
				if (data.size() > 0) {
					preference_timezone.setTitle(data.toArray(new CharSequence[data
															   .size()])[0]);
					preference_timezone.setValue(data.toArray(new CharSequence[data
															   .size()])[0].toString());
					preference_timezone.setEntries(data
							.toArray(new CharSequence[data.size()]));
					preference_timezone.setEntryValues(data
							.toArray(new CharSequence[data.size()]));
					activityState.setTimezone(data.get(0));
				}
				activityState.setCountry(newHostValue);

				return true;
			}
		});

		preference_timezone = (ListPreference) getPreferenceScreen()
				.findPreference("preference_timezone");
		preference_timezone
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference etp = (ListPreference) preference;

				String newHostValue = newValue.toString();
				etp.setValue(newHostValue);
				// Timezone entries and entry values are the same strings, so the chosen value also
				// serves as its title.
				etp.setTitle(newHostValue);

				activityState.setTimezone(newHostValue);

				return true;
			}
		});

		preference_height = getPreferenceScreen().findPreference(
				"preference_height");
		preference_height
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AccountPreferenceActivity.this);
				// Builds the height dialog from the shared seekbar layout. Its Done button only
				// dismisses the dialog, because every slider move is written into activityState
				// immediately. However the dialog is closed, the last slider value is kept.
				final View view = getLayoutInflater().inflate(
						R.layout.fragment_seekbar, null);
				dialog.setView(view);
				dialog.setTitle(getString(R.string.account_setting_height));
				dialog.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				//we hide the done button because this is inside a dialog already so its not needed
				view.findViewById(R.id.btnDone).setVisibility(View.GONE);

				final TextView mTxtNumber = (TextView) view
						.findViewById(R.id.txtNumber);
				// Height is held as an int and used directly as slider progress, with
				// UnitConversionUtil formatting it for mUnits.
				mTxtNumber.setText(UnitConversionUtil.getHeightDisplayByUnits(mUnits,activityState.getHeight()));

				final SeekBar mSeekbar = (SeekBar) view
						.findViewById(R.id.seekbarNumbers);
				// The maximum is set before the progress because a SeekBar clamps progress to its
				// current max. The listener is attached after setProgress, so this initial
				// position is not written back into activityState.
				mSeekbar.setMax(HeightScrollerDialogFragment.getMaxHeightByUnits(mUnits));
				mSeekbar.setProgress(activityState.getHeight());			
				mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						//update the txtNumber 
						String height = UnitConversionUtil.getHeightDisplayByUnits(mUnits,seekBar.getProgress());
						mTxtNumber.setText(height);
						// Updates the model and the row title on every move. The title uses the
						// record's own height display, not the mUnits formatting shown in the
						// dialog.
						activityState.setHeight(seekBar.getProgress());						
						preference_height.setTitle(activityState.getHeightDisplay());
					}
				});
				dialog.show();

				return true;
			}
		});

		preference_diettype = (ListPreference) getPreferenceScreen()
				.findPreference("preference_diettype");
		preference_diettype
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference etp = (ListPreference) preference;

				String newHostValue = newValue.toString();
				etp.setValue(newHostValue);
				etp.setTitle(ListPopupUtility
						.getStringValueFromData(
								R.array.dietTypeStringCode,
								R.array.dietType, newHostValue,
								getResources()));

				// The list value is parsed as an integer diet type, and Integer.valueOf throws on
				// a non-numeric value, so the dietTypeStringCode entries must be numeric. The
				// value 2, which the titles label as weight maintenance, disables goal weight and
				// goal date. Any other value re-enables them and restores their titles from
				// activityState, matching the same branch in binddata.
				activityState.setDietType(Integer.valueOf(newHostValue));
				if (activityState.getDietType() != 2) {
					preference_goalweight.setTitle(ConversionUtil
							.toString(Double.valueOf(activityState.getGoalWeight())));
					preference_goalweight.setEnabled(true);
					preference_goaldate.setTitle(ConversionUtil
							.toString(activityState.getGoalDate()));
					preference_goaldate.setEnabled(true);
				} else {
					preference_goalweight
					.setTitle("N/A for Weight Maintenance");
					preference_goaldate
					.setTitle("N/A for Weight Maintenance");
					preference_goaldate.setEnabled(false);
					preference_goalweight.setEnabled(false);
				}
				return true;
			}
		});

		preference_startweight = getPreferenceScreen()
				.findPreference("preference_startweight");
		preference_startweight
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AccountPreferenceActivity.this);
				
				final View view = getLayoutInflater().inflate(
						R.layout.fragment_seekbar, null);
				dialog.setView(view);
				dialog.setTitle(getString(R.string.account_setting_startweight));
				
				dialog.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				//we hide the done button because this is inside a dialog already so its not needed
				view.findViewById(R.id.btnDone).setVisibility(View.GONE);

				final TextView mTxtNumber = (TextView) view
						.findViewById(R.id.txtNumber);
				mTxtNumber.setText(UnitConversionUtil.getWeightDisplayByUnits(mUnits,activityState.getStartWeight()));

				final SeekBar mSeekbar = (SeekBar) view
						.findViewById(R.id.seekbarNumbers);
				mSeekbar.setMax(WeightScrollerDialogFragment.getMaxWeightByUnits(mUnits));
				// Stored weight is a double while slider progress is an int, so the slider starts
				// at the rounded weight; for example, 72.6 becomes 73.
				mSeekbar.setProgress((int) Math.round(activityState.getStartWeight()));			
				mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						//update the txtNumber 
						double weight = UnitConversionUtil.getWeightByUnits(mUnits,seekBar.getProgress());
						mTxtNumber.setText(UnitConversionUtil.getWeightDisplayByUnits(mUnits,weight));
						activityState.setStartWeight(weight);
						preference_startweight.setTitle(UnitConversionUtil.getWeightDisplayByUnits(mUnits,activityState.getStartWeight()));
					}
				});
				dialog.show();
				return true;
			}
		});

		preference_startdate = getPreferenceScreen()
				.findPreference("preference_startdate");
		preference_startdate
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Calendar myCal = new GregorianCalendar();
				// The picker opens only once the record has loaded; before that, a click does
				// nothing.
				if (activityState != null) {
					myCal.setTime(activityState.getStartDate());
					DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							Calendar newDate = DateUtil.getCalendarFromDate(
									year, monthOfYear, dayOfMonth);						

							preference_startdate.setTitle(ConversionUtil
									.toString(newDate.getTime()));

							activityState.setStartDate(newDate.getTime());
						}
					};

					DatePickerDialog picker = new DatePickerDialog(
							AccountPreferenceActivity.this, datelistener,
							myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH),
							myCal.get(Calendar.DAY_OF_MONTH));
					picker.show();
				}
				return false;
			}
		});

		preference_goalweight = getPreferenceScreen().findPreference(
				"preference_goalweight");
		preference_goalweight
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AccountPreferenceActivity.this);
								
				final View view = getLayoutInflater().inflate(
						R.layout.fragment_seekbar, null);
				dialog.setView(view);
				dialog.setTitle(getString(R.string.account_setting_goalweight));
				
				dialog.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				//we hide the done button because this is inside a dialog already so its not needed
				view.findViewById(R.id.btnDone).setVisibility(View.GONE);

				final TextView mTxtNumber = (TextView) view
						.findViewById(R.id.txtNumber);
				mTxtNumber.setText(UnitConversionUtil.getWeightDisplayByUnits(mUnits,activityState.getGoalWeight()));

				final SeekBar mSeekbar = (SeekBar) view
						.findViewById(R.id.seekbarNumbers);
				// Uses the same slider scheme as start weight: it starts from the rounded goal
				// weight and writes each converted position back as the goal weight.
				mSeekbar.setMax(WeightScrollerDialogFragment.getMaxWeightByUnits(mUnits));
				mSeekbar.setProgress((int) Math.round(activityState.getGoalWeight()));			
				mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						//update the txtNumber 
						double weight = UnitConversionUtil.getWeightByUnits(mUnits,seekBar.getProgress());
						mTxtNumber.setText(UnitConversionUtil.getWeightDisplayByUnits(mUnits,weight));
						activityState.setGoalWeight(weight);
						preference_goalweight.setTitle(UnitConversionUtil.getWeightDisplayByUnits(mUnits,activityState.getGoalWeight()));
					}
				});
				dialog.show();
				return true;
			}
		});

		preference_goaldate = getPreferenceScreen().findPreference(
				"preference_goaldate");
		preference_goaldate
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Calendar myCal = new GregorianCalendar();
				if (activityState != null) {
					// open the picker on the goal date, falling back to the start date
					myCal.setTime(activityState.getGoalDate() != null
							? activityState.getGoalDate()
							: activityState.getStartDate());
					DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							Calendar newDate = DateUtil.getCalendarFromDate(
									year, monthOfYear, dayOfMonth);						

							preference_goaldate.setTitle(ConversionUtil
									.toString(newDate.getTime()));

							// Only the goal date changes; the start date used as the fallback is
							// left untouched.
							activityState.setGoalDate(newDate.getTime());
						}
					};

					DatePickerDialog picker = new DatePickerDialog(
							AccountPreferenceActivity.this, datelistener,
							myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH),
							myCal.get(Calendar.DAY_OF_MONTH));
					picker.show();
				}
				return false;
			}
		});

		preference_bodytype = (ListPreference) getPreferenceScreen()
				.findPreference("preference_bodytype");
		preference_bodytype
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference etp = (ListPreference) preference;

				String newHostValue = newValue.toString();
				etp.setValue(newHostValue);
				etp.setTitle(ListPopupUtility
						.getStringValueFromData(
								R.array.bodyTypeStringCodes,
								R.array.bodyTypes, newHostValue,
								getResources()));

				// Body type, like activity level below, is stored as an integer parsed from its
				// list code, so those code arrays must hold numeric strings.
				activityState.setBodyType(Integer.valueOf(newHostValue));
				return true;
			}
		});

		preference_activitylevel = (ListPreference) getPreferenceScreen()
				.findPreference("preference_activitylevel");
		preference_activitylevel
		.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				ListPreference etp = (ListPreference) preference;

				String newHostValue = newValue.toString();
				etp.setValue(newHostValue);
				etp.setTitle(ListPopupUtility
						.getStringValueFromData(
								R.array.activityLevelStringCodes,
								R.array.activityLevels, newHostValue,
								getResources()));

				activityState.setActivityLevel(Integer.valueOf(newHostValue));
				return true;
			}
		});

		// The user record is requested only after every listener is attached. The result arrives
		// in GetUserDataHandler, and activityState stays null until it is bound.
		API.get_user(UserController.GetUserId(), new GetUserDataHandler());
	}

	/**
	 * Receives the user record. A credentials error triggers logout. A user record either sends
	 * the user to UpdateProfileActivity when weight or height info is insufficient, or becomes the
	 * screen's state. Other responses are ignored.
	 */
	private class GetUserDataHandler implements APIResponseHandler {


		@Override
		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;
				// Only an error that needs new credentials signs the user out. Any other error
				// leaves the screen as it is, with activityState still null.
				if (error.needsNewCredentials()) {
					logout();
				}
			}
			if (response instanceof GetUserResponse) {
				try {
					UserAccountData data = ((GetUserResponse) response).getUserAccountData();

					// now that we have the userdata
					// do we have sufficient info?
					if (!UserController.hasUserFullInfo(
							data.getLastWeight(), data.getHeight())) {
						// The toast is posted to the UI thread so it can be shown whichever thread
						// delivers the response.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										R.string.require_more_info,
										Toast.LENGTH_LONG).show();
							}
						});

						Intent intent = new Intent(
								getApplicationContext(),
								UpdateProfileActivity.class);
						startActivity(intent);
						// Finishing here removes this screen from the back stack, so leaving the
						// profile screen does not return to an unbound settings screen.
						finish();

					} else {
						// mUnits is set before activityState and binddata, so any slider dialog
						// opened after binding uses the account's units.
						mUnits = data.getUnits();				
						activityState = data;
						binddata();
					}
				} catch (JSONException e) {
					// A JSONException while reading the record is only logged under the API method
					// name, and the screen stays unbound.
					Log.e(response.apiMethod(), e.getMessage(), e);
				}
			}
		}

		/**
		 * Supplies no activity; callers get only the application context through getContext.
		 */
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return null;
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}
	}

	/**
	 * Maps each country code to its timezone names, parsed from the timezonemap XML in binddata.
	 * It is null until then and is read by the country listener.
	 */
	private HashMap<String, ArrayList<String>> timezones;

	/**
	 * Copies activityState into every preference's title, value or text and enables each one. All
	 * of this runs inside runOnUiThread because binddata is called from the response handler. It
	 * also loads the timezone map, so it must run before the country can be changed.
	 */
	private void binddata() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {			
				preference_membername.setTitle(activityState.getMemberName());
				preference_firstname
				.setTitle(activityState.getFirstName());
				preference_firstname
				.setText(activityState.getFirstName());
				preference_firstname.setEnabled(true);

				preference_lastname
				.setTitle(activityState.getLastName());
				preference_lastname
				.setText(activityState.getLastName());
				preference_lastname.setEnabled(true);

				preference_email
				.setTitle(activityState.getEmail());
				preference_email
				.setText(activityState.getEmail());
				preference_email.setEnabled(true);

				preference_gender.setTitle(ListPopupUtility
						.getStringValueFromData(R.array.genderCode,
								R.array.genders, activityState.getGender(), getResources()));
				preference_gender.setValue(activityState.getGender());
				preference_gender.setEnabled(true);

				preference_dailycalories
				.setTitle(String.valueOf(activityState.getDailyCals()));
				preference_dailycalories
				.setText(String.valueOf(activityState.getDailyCals()));
				preference_dailycalories.setEnabled(true);

				preference_birthdate.setTitle(ConversionUtil.toString(activityState
						.getBirthDate()));
				preference_birthdate.setEnabled(true);

				preference_country.setTitle(ListPopupUtility
						.getStringValueFromData(R.array.countryCodes,
								R.array.countries, activityState.getCountry(),
								getResources()));
				preference_country.setValue(activityState.getCountry());
				preference_country.setEnabled(true);

				// load the country to timezone map and prepopulate the timezone
				XmlMapVisitor visitor = new XmlMapVisitor(AccountPreferenceActivity.this,R.xml.timezonemap);
				timezones = visitor.convert();

				preference_timezone.setTitle(activityState.getTimezone());
				preference_timezone.setValue(activityState.getTimezone());

				// prepopulate the choices
				if (activityState.getCountry() == null) {
					// A missing country is set to "US" in activityState itself, so the timezone
					// choices come from that country's list and a later save sends "US". The
					// country title and value above were set before this default.
					activityState.setCountry("US");
				}
				ArrayList<String> data = timezones.get(activityState
						.getCountry());
				// If the map has no entry for the country, the timezone keeps whatever entries it
				// already had and is not enabled here.
				if (data != null && preference_timezone != null) {
					preference_timezone
					.setEntries(data.toArray(new CharSequence[data
					                                          .size()]));
					preference_timezone.setEntryValues(data
							.toArray(new CharSequence[data.size()]));
					preference_timezone.setEnabled(true);
				}

				preference_height
				.setTitle(activityState.getHeightDisplay());
				preference_height.setDefaultValue(activityState
						.getHeight());
				preference_height.setEnabled(true);

				preference_diettype.setTitle(ListPopupUtility
						.getStringValueFromData(
								R.array.dietTypeStringCode,
								R.array.dietType,
								String.valueOf(activityState.getDietType()),
								getResources()));
				preference_diettype.setValue(String
						.valueOf(activityState.getDietType()));
				preference_diettype.setEnabled(true);

				if (activityState.getDietType() != 2) {
					preference_goalweight.setTitle(ConversionUtil
							.toString(Double.valueOf(activityState.getGoalWeight())));
					preference_goalweight.setEnabled(true);
					preference_goaldate.setTitle(ConversionUtil
							.toString(activityState.getGoalDate()));
					preference_goaldate.setEnabled(true);
				} else {
					preference_goalweight
					.setTitle("N/A for Weight Maintenance");
					preference_goaldate
					.setTitle("N/A for Weight Maintenance");
					preference_goaldate.setEnabled(false);
					preference_goalweight.setEnabled(false);
				}

				// The start weight title shows the stored double as a plain number, such as
				// "72.6". Moving its slider replaces this with UnitConversionUtil's unit-formatted
				// text.
				preference_startweight.setTitle(String
						.valueOf(activityState.getStartWeight()));
				preference_startweight.setEnabled(true);

				preference_startdate.setTitle(ConversionUtil
						.toString(activityState.getStartDate()));
				preference_startdate.setEnabled(true);

				preference_bodytype.setTitle(ListPopupUtility
						.getStringValueFromData(R.array.bodyTypeStringCodes,
								R.array.bodyTypes,
								String.valueOf(activityState.getBodyType()),
								getResources()));
				preference_bodytype.setValue(String
						.valueOf(activityState.getBodyType()));
				preference_bodytype.setEnabled(true);

				preference_activitylevel.setTitle(ListPopupUtility
						.getStringValueFromData(R.array.activityLevelStringCodes, R.array.activityLevels,
								String.valueOf(activityState.getActivityLevel()),
								getResources()));
				preference_activitylevel.setValue(String
						.valueOf(activityState.getActivityLevel()));
				preference_activitylevel.setEnabled(true);
			}
		});
	}

	/**
	 * Sends activityState as it stands, with every edit already applied by the listeners. Success
	 * shows a toast and closes the screen. A network error or any other error shows a toast and
	 * keeps the screen open so the user can try again.
	 */
	private void saveAccountDetails() {
		// Send the edited userAccountData off to the API

		UserAccountData data = activityState;
		AccountSettingsRequest request = new AccountSettingsRequest(
				new APIResponseHandler() {

					@Override
					public void handleResponse(APIResponse response) {
						if (response instanceof ErrorResponse) {
							final ErrorResponse error = (ErrorResponse) response;
							Log.e("AccountSettingsActivity", error.toString());
							Runnable mUpdateResults;
							// Network failures get a fixed message; other errors show the
							// ErrorResponse's own message.
							if (error
									.networkError()) {
								mUpdateResults = new Runnable() {
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												"Network Error",
												Toast.LENGTH_LONG).show();
									}
								};
							} else {

								mUpdateResults = new Runnable() {
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												error.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								};

							}
							if (mUpdateResults != null) {
								runOnUiThread(mUpdateResults);
							}
						} else {
							final Runnable mUpdateResults = new Runnable() {
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											R.string.account_setting_saved_successfully,
											Toast.LENGTH_LONG).show();
								}
							};
							if (mUpdateResults != null) {
								runOnUiThread(mUpdateResults);
							}
							// finish is called directly from the handler after the toast is
							// posted. The toast uses the application context, so it still shows
							// after the activity is gone.
							finish();
						}

					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						return null;
					}

					@Override
					public Context getContext() {
						return getApplicationContext();
					}
				});
		request.send(data);
	}

	/**
	 * Signs the user out by clearing the credentials preferences while keeping the last user name,
	 * dropping cached logs, and restarting at SignInActivity. InlinedApi is suppressed because
	 * FLAG_ACTIVITY_CLEAR_TASK is used only behind the Honeycomb version check.
	 */
	@SuppressLint("InlinedApi")
	private void logout() {

		SharedPreferences credentialsSettings = getSharedPreferences(
				"com.talrito.caloriecount.android.credentialsFile", MODE_PRIVATE);		
		// The last user name is read before clearing, defaulting to an empty string when none is
		// stored, so it can be written back afterward.
		String username = credentialsSettings.getString("com.talrito.caloriecount.android.user","");
		SharedPreferences.Editor editor = getSharedPreferences(
				"com.talrito.caloriecount.android.credentialsFile", MODE_PRIVATE).edit();

		// The clear is committed on its own before the user name is put back. Both edits use the
		// same editor, and commit writes synchronously.
		editor.clear();
		editor.commit();

		//but then readd the user we last signed in with
		editor.putString("com.talrito.caloriecount.android.user", username);
		editor.commit();

		// The cached logs are dropped so data from this account is not shown after the next
		// sign-in.
		UserController.clearCachedLogs();
		// return to the sign in screen
		Intent intent = new Intent(this, SignInActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, and with it the whole task is
		// replaced by the sign-in screen. Older versions rely on CLEAR_TOP and NEW_TASK alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		finish();
	}
}
