/*
 * Sign-up screen: it binds a form of username, password, email, birthdate and newsletter checkbox,
 * checks the username with the server when that field loses focus and offers any returned
 * suggestions, and prefills the email from the first device account whose name passes email
 * validation. The sign-up button validates the fields, registers through API.register_user, and on
 * success stores the new user id, username and the value API.getMd5Hash returns for the password,
 * then opens CalorieCampActivity and finishes with RESULT_OK. The result starts as
 * RESULT_CANCELED, so leaving early reports cancellation, and onResume closes the screen once a
 * user is logged in. Two links load the user agreement and privacy policy into a WebViewFragment.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.CalCampSettingsActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.DatePickerDialogFragment;
import com.talrito.CalorieCount.v2.Fragments.WebViewFragment;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.DateUtil;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.talrito.CalorieCount.v2.Utilities.Validations;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * View for the user to fill in the information required to sign up
 * <p>
 * Password stored is an MD5Hash
 * <p>
 */
public class SignUpActivity extends AbstractActivity {
    private String TAG = "SignUpActivity";

    public static int SUGGESTNAME = 101;
    /**
     * Form widgets bound in PageBind; every listener reads their current text when it fires rather
     * than copying values at bind time.
     */
    private EditText mTxtUserName;
    private EditText mTxtPassword;
    private EditText mTxtEmail;
    private EditText mTxtBirthdate;
    private CheckBox mChkNewsLetter;
    private Button mBtnSignUp;

    @Override
    protected String getAnalyticsName() {
        return "signup_activity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must run before PageBind, because PageBind finds every
        // widget with findViewById and would get null for each one without the layout.
        super.onCreate(savedInstanceState);
        setTitle(R.string.signup_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_signup_a);
        getSlidingMenu().setTouchModeAbove(2);
        PageBind();
    }

    @Override
    public void onResume() {
        super.onResume();
        //check if user is now logged in. If so, close this activity because
        //it should no longer be open
        if (UserController.isLoggedIn()) {
            finish();
        }
    }

    //Looks to bind the text fields and buttons to the view
    private void PageBind() {
        //A preset response such that if you exit out of the page, before logging in, then the result is set to 0
        setResult(RESULT_CANCELED);

        //Binds different views
        mTxtUserName = (EditText) findViewById(R.id.txtUserName);
        // The availability check runs only when the field loses focus while holding text, so
        // typing sends no requests; an offline device gets a toast instead of a request.
        mTxtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && mTxtUserName.getText().toString().length() > 0) {

                    if (!Common.isOnline(getApplicationContext().getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), R.string.error_loading_message, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Only an ErrorResponse that contains error 2121 and a non-empty
                        // suggestions array produces a dialog; any other error response is
                        // ignored, and a non-error response only logs a warning, so an accepted
                        // name shows nothing.
                        API.check_username(mTxtUserName.getText().toString(), new APIResponseHandler() {
                            @Override
                            public void handleResponse(APIResponse response) {
                                if (response instanceof ErrorResponse) {
                                    try {
                                        if (((ErrorResponse) response).containsError(2121) &&
                                                !JSONUtility.CheckIfJSONArrayisEmpty(response.getJson(), "suggestions")) {
                                            // The dialog offers two ways out: the try-again
                                            // button, which clears the field, or a tap on one of
                                            // the suggested names listed as items.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                                            builder.setTitle(getResources().getString(R.string.username_unavailable));
                                            builder.setIcon(android.R.drawable.ic_dialog_alert);

                                            builder.setPositiveButton(R.string.username_tryagain,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int id) {
                                                            // Clearing and refocusing the field means the next
                                                            // focus loss with new text sends another check.
                                                            mTxtUserName.setText("");
                                                            mTxtUserName.requestFocus();
                                                            dialog.dismiss();
                                                        }
                                                    });

                                            // The final list is captured by the item listener, so
                                            // tapping position 0 puts the first suggestion in the
                                            // field; setText does not move focus, so no new check
                                            // runs until focus leaves again.
                                            final ArrayList<String> suggestions = JSONUtility.JSONArrayToListArray(response.getJson().getJSONArray("suggestions"));
                                            builder.setItems(suggestions.toArray(new CharSequence[suggestions.size()]), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int position) {
                                                    mTxtUserName.setText(suggestions.get(position));
                                                    dialogInterface.dismiss();
                                                }
                                            });

                                            Dialog dialog = builder.create();
                                            // The response can arrive after the user has left the
                                            // screen; showing a dialog on a finishing activity
                                            // would fail, so it is skipped then.
                                            if(!isFinishing()){
                                                dialog.show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        //can't do anything here
                                    }
                                } else {
                                    Log.w("apiError", "trying to get the user's signup date, but did not get a known response");
                                }
                            }

                            @Override
                            public AbstractCalorieCountActivity getActivity() {
                                return SignUpActivity.this;
                            }

                            @Override
                            public Context getContext() {
                                return SignUpActivity.this.getApplicationContext();
                            }
                        });
                    }
                }
            }
        });

        mTxtPassword = (EditText) findViewById(R.id.txtPassword);
        mTxtEmail = (EditText) findViewById(R.id.txtEmail);

        mTxtBirthdate = (EditText) findViewById(R.id.txtBirthdate);
        mTxtBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh picker seeded with Common.getDefaultBirthdate(), not
                // with the date already shown in the field.
                DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(SignUpActivity.this, Common.getDefaultBirthdate());
                DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog reports monthOfYear zero-based (January is 0) and it is
                        // passed on unchanged; the chosen date is kept only as text, which is what
                        // the sign-up check later reads.
                        Calendar newDate = DateUtil.getCalendarFromDate(year, monthOfYear, dayOfMonth);
                        mTxtBirthdate.setText(ConversionUtil.toString(newDate.getTime()));
                    }
                };
                picker.setOnDateSetListener(datelistener);
                picker.show(getSupportFragmentManager(), "fragment_date_picker");
            }
        });

        mChkNewsLetter = (CheckBox) findViewById(R.id.chkNewsLetter);

        mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            //performs the signing up action
            public void onClick(View v) {
                String username = mTxtUserName.getText().toString();
                String password = mTxtPassword.getText().toString();
                String email = mTxtEmail.getText().toString();
                String birthdate = mTxtBirthdate.getText().toString();

                // Checks run in a fixed order and only the first failure is shown: username, then
                // email (empty or failing Validations.isEmailValid share one message), then
                // password, then birthdate. For example, an empty username with a bad email shows
                // only the username toast; the password only has to be non-empty.
                if (StringUtil.isEmptyOrNull(username)) {
                    Toast.makeText(getApplicationContext(), R.string.signup_empty_username, Toast.LENGTH_LONG).show();
                } else if (StringUtil.isEmptyOrNull(email) || !Validations.isEmailValid(email)) {
                    Toast.makeText(getApplicationContext(), R.string.signup_empty_email, Toast.LENGTH_LONG).show();
                } else if (StringUtil.isEmptyOrNull(password)) {
                    Toast.makeText(getApplicationContext(), R.string.signup_empty_password, Toast.LENGTH_LONG).show();
                } else if (StringUtil.isEmptyOrNull(birthdate)) {
                    Toast.makeText(getApplicationContext(), R.string.signup_empty_birthdate, Toast.LENGTH_LONG).show();
                } else {
                    if (!Common.isOnline(getApplicationContext().getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), R.string.error_loading_message, Toast.LENGTH_LONG).show();
                    } else {
                        // The loading view starts here and each path in the handler stops it, but
                        // only while isInFront is true, since the response may arrive after the
                        // activity has left the front.
                        mLoadview.startLoading();
                        API.register_user(username, email, password,birthdate, mChkNewsLetter.isChecked(), new APIResponseHandler() {
                            public void handleResponse(APIResponse response) {
                                if (response instanceof ErrorResponse) {
                                    ErrorResponse err = (ErrorResponse) response;
                                    // The server message goes to
                                    // UserController.handleInvalidCredentials and the form stays
                                    // open for another try.
                                    UserController.handleInvalidCredentials(getApplicationContext(), err.getMessage());
                                    if (isInFront) mLoadview.stopLoading();
                                } else {
                                    // A success response whose userid is missing or empty, or
                                    // whose userid cannot be read as a string, is treated as
                                    // failed authentication: a toast shows and the handler returns
                                    // before anything is stored.
                                    String userid = null;
                                    if (!JSONUtility.CheckIfJSONisEmpty(response.getJson(), "userid")) {
                                        try {
                                            userid = response.getJson().getString("userid");
                                        } catch (JSONException e) {
                                            Toast.makeText(getApplicationContext(), R.string.invalid_user_auth, Toast.LENGTH_LONG).show();
                                            if (isInFront) mLoadview.stopLoading();
                                            return;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.invalid_user_auth, Toast.LENGTH_LONG).show();
                                        if (isInFront) mLoadview.stopLoading();
                                        return;
                                    }
                                    // Order: user info is stored only once a userid is known, then
                                    // the Calorie Camp Feed option is saved, then
                                    // CalorieCampActivity is started.
                                    UserController.StoreUserInfo(userid, username, API.getMd5Hash(password));
                                    CalCampSettingsActivity.saveUserOption("Calorie Camp Feed");
                                    Intent intent = new Intent(getApplicationContext(), CalorieCampActivity.class);
                                    startActivity(intent);
                                    if (isInFront) mLoadview.stopLoading();
                                    // RESULT_OK replaces the preset RESULT_CANCELED just before
                                    // finish, so the caller sees success only on this path.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            @Override
                            public AbstractCalorieCountActivity getActivity() {
                                return SignUpActivity.this;
                            }

                            @Override
                            public Context getContext() {
                                return SignUpActivity.this.getApplicationContext();
                            }
                        });
                    }
                }
            }
        });

        //tries to get an email address from the accounts saved in the mobile device
        final AccountManager manager = AccountManager.get(this);
        // Takes the first account whose name passes Validations.isEmailValid and stops; with no
        // such account the email field is left as the layout set it.
        final Account[] accounts = manager.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (Validations.isEmailValid(accounts[i].name)) {
                String possibleEmail = accounts[i].name;
                mTxtEmail.setText(possibleEmail);
                break;
            }
        }

        // Each tap replaces whatever fragmentHolder holds with a WebViewFragment for the user
        // agreement string and adds it to the back stack, so Back returns to the form.
        findViewById(R.id.txtUserAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment newFragment = WebViewFragment.newInstance(getApplicationContext(), getResources().getString(R.string.user_agreement));
                ft.replace(R.id.fragmentHolder, newFragment).addToBackStack(null);
                ft.commit();
            }
        });

        // Same as the agreement link, but loads the privacy policy string.
        findViewById(R.id.txtPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment newFragment = WebViewFragment.newInstance(getApplicationContext(), getResources().getString(R.string.privacy_policy));
                ft.replace(R.id.fragmentHolder, newFragment).addToBackStack(null);
                ft.commit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar leaves with RESULT_CANCELED set again explicitly; any other item
        // goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
