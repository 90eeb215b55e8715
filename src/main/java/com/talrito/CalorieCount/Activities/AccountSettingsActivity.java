/*
 * Account settings screen that loads the user's account from the API, lets the user edit it, and
 * sends the changes back. onCreate reads the stored user id, shows a loading dialog and calls
 * get_user, unless an account was kept across a configuration change. GetUserDataHandler stores
 * the result in activityState and fills the text fields and spinners. Date pickers and the height
 * dialog write straight into activityState. The Save button copies the text fields and spinner
 * selections into that same object and sends it with AccountSettingsRequest. Spinners turn a
 * selected position into a code by indexing parallel resource arrays, and the country spinner
 * refills the timezone spinner from an XML country-to-timezones map.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.util.Log;
import android.util.XmlMapVisitor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.data.UserAccountData;
import com.talrito.CalorieCount.request.AccountSettingsRequest;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class AccountSettingsActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {

    /**
     * Ids passed to showDialog; onCreateDialog builds only DIALOG_HEIGHT and DIALOG_LOADING, and
     * any other id goes to the superclass.
     */
    static final int DIALOG_GENDER = 100;
    static final int DIALOG_BIRTHDATE = 101;
    static final int DIALOG_STARTDATE = 102;
    static final int DIALOG_GOALDATE = 103;
    static final int DIALOG_BODYTYPE = 104;
    static final int DIALOG_DIETTYPE = 105;
    static final int DIALOG_ACTIVITYTYPE = 106;
    static final int DIALOG_HEIGHT = 107;

    static final int DIALOG_LOADING = 199;

    /**
     * The account being edited; null until get_user succeeds. Click handlers and
     * saveAccountDetails change this object in place.
     */
    private UserAccountData activityState;

    private EditText usernameView;
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText emailView;
    private EditText dailyCalsView;
    private EditText goalWeightView;
    private EditText startWeightView;
    private EditText heightView;
    private EditText goalDateView;
    private EditText startDateView;
    private EditText birthdateView;

    private Spinner timezoneView;
    private Spinner genderView;
    private Spinner dietTypeView;
    private Spinner activityView;
    private Spinner bodyTypeView;
    private Spinner countryView;

    /**
     * Maps a country code to its list of timezone names, read from R.xml.timezonemap in onCreate.
     */
    private HashMap<String, ArrayList<String>> timezones;

    protected String getAnalyticsName() {
        return "account_settings";
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_settings);

        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        // If no user id is stored, the default key string is what gets passed on to get_user.
        String userId = prefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");

        usernameView = (EditText) findViewById(R.id.account_membername);
        firstNameView = (EditText) findViewById(R.id.account_firstName);
        lastNameView = (EditText) findViewById(R.id.account_lastName);
        emailView = (EditText) findViewById(R.id.account_emailAddress);
        dailyCalsView = (EditText) findViewById(R.id.account_dailyCalories);
        goalWeightView = (EditText) findViewById(R.id.account_goalWeight);
        startWeightView = (EditText) findViewById(R.id.account_startWeight);
        heightView = (EditText) findViewById(R.id.account_height);
        goalDateView = (EditText) findViewById(R.id.account_goalDate);
        startDateView = (EditText) findViewById(R.id.account_startDate);
        birthdateView = (EditText) findViewById(R.id.account_birthday);

        timezoneView = (Spinner) findViewById(R.id.account_timezone);
        genderView = (Spinner) findViewById(R.id.account_gender);
        dietTypeView = (Spinner) findViewById(R.id.account_dietType);
        activityView = (Spinner) findViewById(R.id.account_activityLevel);
        bodyTypeView = (Spinner) findViewById(R.id.account_bodyType);
        countryView = (Spinner) findViewById(R.id.account_country);

        XmlMapVisitor visitor = new XmlMapVisitor(this, R.xml.timezonemap);
        timezones = visitor.convert();

        loadSpinner(countryView,
                R.array.countries,
                new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // populate the timezone spinner based on selection of country.
                        String code = getSpinnerValue(countryView, R.array.countryCodes, getResources());
                        // A country with no entry in the map gives a null list, which loadSpinner
                        // shows as an empty spinner.
                        loadSpinner(timezoneView, timezones.get(code));
                        // Replacing the adapter drops the selection, so the saved timezone is
                        // selected again. A new handler is created only to use its setSelected
                        // helper. Before the account has loaded, this step is skipped.
                        if (activityState != null) {
                            new GetUserDataHandler(AccountSettingsActivity.this).setSelected(timezoneView, activityState.getTimezone());
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        loadSpinner(genderView, R.array.genders);
        loadSpinner(dietTypeView, R.array.dietType);
        loadSpinner(activityView, R.array.activityLevels);
        loadSpinner(bodyTypeView, R.array.bodyTypes);

        Intent intent = this.getIntent();
        if (intent != null) {
            // The "edittarget" extra moves focus to the daily calories field.
            Boolean editingtarget = intent.getBooleanExtra("edittarget", false);
            if (editingtarget == true) {
                dailyCalsView.requestFocus();
            }
        }

        // The account kept from the previous instance is reused after a configuration change; the
        // fetch happens only when nothing was kept.
        activityState = (UserAccountData) getLastCustomNonConfigurationInstance();
        if (activityState == null) {
            // GetUserDataHandler dismisses this dialog when any response arrives.
            showDialog(DIALOG_LOADING);
            API.get_user(userId, new GetUserDataHandler(this));
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Passes the loaded account to the next instance of this activity so that it does not need
        // to be fetched again.
        return activityState;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        // A click before the account has loaded shows a toast and closes the screen, so the cases
        // below can use activityState without a null check.
        if (isInvalidState()) {
            return;
        }
        switch (v.getId()) {
            case R.id.editButton:
                saveAccountDetails();
                break;

            case R.id.account_birthday:
                // The picker opens at the stored date; the chosen day is stored as midnight by
                // createDate and shown in the field.
                showDatePicker(activityState.getBirthDate(),
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {

                                Date date = createDate(monthOfYear, dayOfMonth, year);
                                activityState.setBirthDate(date);
                                birthdateView.setText(ConversionUtil.toString(date));
                            }
                        });
                break;

            case R.id.account_height:
                showDialog(DIALOG_HEIGHT);
                break;

            case R.id.account_startDate:
                showDatePicker(activityState.getStartDate(),
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {

                                Date date = createDate(monthOfYear,
                                        dayOfMonth, year);
                                activityState.setStartDate(date);
                                startDateView.setText(ConversionUtil.toString(date));
                            }
                        });
                break;

            case R.id.account_goalDate:
                showDatePicker(activityState.getGoalDate(),
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {

                                Date date = createDate(monthOfYear,
                                        dayOfMonth, year);
                                activityState.setGoalDate(date);
                                goalDateView.setText(ConversionUtil.toString(date));

                            }
                        });
                break;
        }
    }

    /**
     * Returns true after showing a toast and calling finish() when no account is loaded.
     */
    private Boolean isInvalidState() {
        Boolean out = false;
        if (activityState == null) {
            Toast.makeText(this,
                    "Can't save data, please try again", Toast.LENGTH_SHORT).show();
            finish();
            out = true;
        }
        return out;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retval = null;

        // A new builder is made on each call; only the height dialog uses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());

        switch (id) {
            case DIALOG_HEIGHT:
                DialogHelper.HeightSelectedListener heightListener = new DialogHelper.HeightSelectedListener() {

                    @Override
                    public void onSelected(int value) {
                        // The chosen height goes into activityState right away; saveAccountDetails
                        // leaves height alone and sends this value.
                        activityState.setHeight(value);
                        heightView.setText(activityState.getHeightDisplay());
                    }
                };

                // Units that are null count as "EN". "EN" opens the feet-and-inches dialog, and
                // any other value opens the metric dialog seeded with getHeight.
                String meassure = activityState.getUnits();
                if (meassure == null) {
                    meassure = "EN";
                }

                if (meassure.equals("EN")) {
                    retval = DialogHelper.createEnglishHeightDialog(
                            this,
                            builder,
                            heightListener,
                            activityState.getHeightFeet(),
                            activityState.getHeightInches());
                } else {
                    retval = DialogHelper.createMetricHeightDialog(
                            activityState.getHeight(),
                            this,
                            builder,
                            heightListener);
                }
                break;
            case DIALOG_LOADING:
                // Returns at once, so the superclass fallback below is never reached for the
                // loading dialog.
                retval = ProgressDialog.show(this, "Loading ...", "Getting the latest account details.");
                return retval;
        }

        // Ids this class does not build are passed to the superclass.
        if (retval == null) {
            retval = super.onCreateDialog(id);
        }
        return retval;
    }


    private void saveAccountDetails() {
        // This is the live activityState object, not a copy, so the edits stay in memory even if
        // the request fails.
        UserAccountData data = activityState;

        data.setFirstName(firstNameView.getText().toString());
        data.setLastName(lastNameView.getText().toString());
        data.setEmail(emailView.getText().toString());
        data.setDailyCals(ConversionUtil.parseInt(dailyCalsView));
        data.setGoalWeight(ConversionUtil.parseDouble(goalWeightView));
        data.setStartWeight(ConversionUtil.parseDouble(startWeightView));
        // height is set by the height dialog
        Resources res = getResources();
        // Country, gender and the integer fields store the code at the selected position of their
        // parallel code arrays. Timezone stores the displayed text itself.
        data.setCountry(getSpinnerValue(countryView, R.array.countryCodes, res));
        data.setTimezone(getSpinnerValue(timezoneView, res));
        data.setGender(getSpinnerValue(genderView, R.array.genderCode, res));
        data.setActivityLevel(getSpinnerIntValue(activityView, R.array.activityLevelCodes, res));
        data.setDietType(getSpinnerIntValue(dietTypeView, R.array.dietTypeCode, res));
        data.setBodyType(getSpinnerIntValue(bodyTypeView, R.array.bodyTypeCodes, res));

        final AccountSettingsActivity activity = this;

        AccountSettingsRequest request = new AccountSettingsRequest(new APIResponseHandler() {

            @Override
            public void handleResponse(APIResponse response) {
                // A network error shows the shared network-error display, any other error shows
                // its message in a toast, and any other response counts as success.
                if (response instanceof ErrorResponse) {
                    ErrorResponse error = (ErrorResponse) response;
                    Log.e(AccountSettingsActivity.class.getSimpleName(), error.toString());
                    if (error.networkError()) {
                        displayNetworkError();
                    } else {
                        // display the error last message
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public AbstractCalorieCountActivity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity.getApplicationContext();
            }
        });

        request.send(data);
    }


    /**
     * Returns 0 when nothing is selected (position -1). Otherwise it returns the code at the same
     * position: with position 2 and codes {10, 20, 30}, the result is 30. The code array must be
     * at least as long as the spinner list.
     */
    protected int getSpinnerIntValue(Spinner spinner, int arrayId, Resources res) {
        int id = spinner.getSelectedItemPosition();
        int retval = 0;
        if (id >= 0) {
            int[] values = res.getIntArray(arrayId);
            retval = values[id];
        }
        return retval;
    }

    /**
     * Returns the adapter's own item text, used for timezones whose list comes from the map, or ""
     * when nothing is selected.
     */
    protected String getSpinnerValue(Spinner spinner, Resources res) {
        int id = spinner.getSelectedItemPosition();
        String retval = "";
        if (id >= 0) {
            retval = (String) spinner.getAdapter().getItem(id);
        }
        return retval;
    }

    /**
     * Same lookup as the integer version, but with a string array; returns "" when nothing is
     * selected.
     */
    protected String getSpinnerValue(Spinner spinner, int arrayId, Resources res) {
        int id = spinner.getSelectedItemPosition();
        String retval = "";
        if (id >= 0) {
            String[] values = res.getStringArray(arrayId);
            retval = values[id];
        }
        return retval;
    }

    protected void loadSpinner(Spinner spinner, int array) {
        loadSpinner(spinner, array, null);
    }

    /**
     * The adapter shows the given string-array resource; the listener is attached only when one is
     * passed in.
     */
    protected void loadSpinner(Spinner spinner, int array, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        ArrayAdapter<?> adapter =
                ArrayAdapter.createFromResource(this, array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (onItemSelectedListener != null) {
            spinner.setOnItemSelectedListener(onItemSelectedListener);
        }

        spinner.setAdapter(adapter);
    }


    /**
     * A null list is replaced by an empty one, so the spinner is cleared instead of failing; a
     * null spinner is ignored.
     */
    protected void loadSpinner(Spinner spinner, java.util.ArrayList<String> array) {

        java.util.ArrayList<String> renderArray = array;
        if (array == null) {
            renderArray = new java.util.ArrayList<String>();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, renderArray);
        if (spinner != null) {
            spinner.setAdapter(adapter);
        }
    }


    /**
     * monthOfYear is zero-based, as DatePicker gives it and Calendar.MONTH expects: 0 is January.
     * Time fields are set to zero in the default time zone, so the result is midnight of that day.
     */
    protected Date createDate(int monthOfYear, int dayOfMonth, int year) {
        // Set the time to start of day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();
        return date;
    }

    /**
     * Handles the get_user response. onCreate's country listener also creates one just to use the
     * setSelected helpers.
     */
    private class GetUserDataHandler implements APIResponseHandler {

        private AbstractCalorieCountActivity activity = null;

        public GetUserDataHandler(AbstractCalorieCountActivity activity) {
            this.activity = activity;
        }

        public void handleResponse(APIResponse response) {
            try {
                // The loading dialog may not be showing, for example after the activity was
                // recreated; the IllegalArgumentException that dismissDialog throws in that case
                // is ignored.
                activity.dismissDialog(DIALOG_LOADING);
            } catch (IllegalArgumentException expected) {
                // No action necessary.
            }
            // Errors other than credential or network errors show their message, and
            // activityState stays null.
            if (response instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse) response;
                // Expired credentials send the user to login; network failures show an alert
                // instead of a toast.
                if (error.needsNewCredentials()) {
                    login();
                } else if (error.networkError()) {
                    displayNetworkErrorAlert(getDialogContext());
                } else {
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            if (response instanceof GetUserResponse) {
                try {
                    UserAccountData data = ((GetUserResponse) response).getUserAccountData();

                    // check that the data has those information
                    if (!UserController.hasUserFullInfo(data.getLastWeight(), data.getHeight())) {
                        Toast.makeText(getApplicationContext(), R.string.require_more_info, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), UpdateProfileActivity.class);
                        navcontroller.navigate(intent);
                        finish();

                    } else {
                        // The state is stored before binding so that the country listener, which
                        // fires after the country is selected, finds it and selects the timezone
                        // again.
                        activityState = data;
                        bindToViews(data);
                    }

                } catch (JSONException e) {
                    Log.e(response.apiMethod(), e.getMessage(), e);
                    Toast.makeText(getApplicationContext(), "Can't load account details, please try again", Toast.LENGTH_LONG).show();
                }
            }

        }

        public void bindToViews(UserAccountData data) {
            usernameView.setText(data.getMemberName());
            firstNameView.setText(data.getFirstName());
            lastNameView.setText(data.getLastName());
            emailView.setText(data.getEmail());
            dailyCalsView.setText(ConversionUtil.toString(data.getDailyCals()));
            Double dValue = data.getGoalWeight();
            String sValue = ConversionUtil.toString(dValue);
            goalWeightView.setText(sValue);
            startWeightView.setText(ConversionUtil.toString(data.getStartWeight()));
            heightView.setText(data.getHeightDisplay());
            goalDateView.setText(ConversionUtil.toString(data.getGoalDate()));
            startDateView.setText(ConversionUtil.toString(data.getStartDate()));
            birthdateView.setText(ConversionUtil.toString(data.getBirthDate()));

            // The country is selected first so that its listener refills the timezone spinner and
            // then selects the saved timezone again.
            setSelected(countryView, R.array.countryCodes, data.getCountry());
            setSelected(timezoneView, data.getTimezone());
            setSelected(genderView, R.array.genderCode, data.getGender());
            setSelected(dietTypeView, R.array.dietTypeCode, data.getDietType());
            setSelected(activityView, R.array.activityLevelCodes, data.getActivityLevel());
            setSelected(bodyTypeView, R.array.bodyTypeCodes, data.getBodyType());

        }

        /**
         * Scans every code, so with duplicate codes the last match wins; with no match the spinner
         * keeps its current selection.
         */
        protected void setSelected(Spinner spinner, int arrayId, int value) {
            int[] values = getActivity().getResources().getIntArray(arrayId);

            int spinnerPosition = -1;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    spinnerPosition = i;
                }
            }
            if (spinnerPosition >= 0) {
                spinner.setSelection(spinnerPosition);
            }
        }

        /**
         * Selects the first item equal to value and stops; null items are skipped, and nothing
         * changes when there is no match.
         */
        protected void setSelected(Spinner spinner, String value) {
            if (spinner != null) {
                SpinnerAdapter adapter = spinner.getAdapter();
                if (adapter != null) {
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        String listitem = (String) adapter.getItem(i);
                        if (listitem != null && listitem.equals(value)) {
                            spinner.setSelection(i);
                            return;
                        }
                    }
                }
            }
        }

        /**
         * Selects the first matching code. The entries of the array must not be null, because
         * equals is called on them.
         */
        protected void setSelected(Spinner spinner, int arrayId, String value) {
            String[] values = getActivity().getResources().getStringArray(arrayId);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        public AbstractCalorieCountActivity getActivity() {
            return activity;
        }

        public Context getContext() {
            return activity.getApplicationContext();
        }
    }

}
