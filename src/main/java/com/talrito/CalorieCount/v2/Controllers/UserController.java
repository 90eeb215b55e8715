/*
 * Keeps the signed-in user's state in the application's credential SharedPreferences under three
 * keys: user name, password and user id. It drives both sign-in and sign-out. handleLoginResponse
 * pulls the user id from the login reply and stores it. It then fetches the user, restores
 * purchases and opens the chosen start screen. Any failure goes to handleInvalidCredentials, which
 * shows a toast and removes all three keys. clearLoginInfo wipes the whole preference file except
 * the user name, drops cached logs and returns to SignInActivity.
 */
package com.talrito.CalorieCount.v2.Controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.CalCampSettingsActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.NavigationController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.api.PurchaseManager;
import com.talrito.CalorieCount.request.GetAlogDataRequest;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.request.GetWlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Fragments.SubmitReportFragment;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import org.json.JSONException;

public class UserController {

    /**
     * A missing key yields the sentinel default, which is converted to "" so callers only need an
     * empty check; GetUserName does the same for the name.
     */
    public static String GetUserId() {
        String userid = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
        if (userid.equals("com.talrito.caloriecount.android.api.emptyvalue"))
            userid = "";

        return userid;
    }

    public static String GetUserName() {
        String username = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.user", "com.talrito.caloriecount.android.api.emptyvalue");
        if (username.equals("com.talrito.caloriecount.android.api.emptyvalue"))
            username = "";

        return username;
    }

    /**
     * Two-stage login. An error reply wipes credentials at once. Otherwise a non-empty "userid" is
     * stored before the user fetch, and a later failure in that fetch removes it again through
     * handleInvalidCredentials. If the JSON has no userid, nothing happens and no message is
     * shown.
     */
    public static void handleLoginResponse(final AbstractCalorieCountActivity activity, APIResponse response, String TAG) {
        String userid = "";
        if (response instanceof ErrorResponse) {
            ErrorResponse err = (ErrorResponse) response;
            handleInvalidCredentials(activity.getApplicationContext(), err.getMessage());
        } else if (response instanceof APIResponse) {
            // The instanceof APIResponse test holds for any non-null response, so a null response
            // falls through both branches silently.
            if (!JSONUtility.CheckIfJSONisEmpty(response.getJson(), "userid")) {

                // Load the user profile
                try {
                    // A JSONException is swallowed and leaves userid as "", which then takes the
                    // invalid user name branch below.
                    userid = response.getJson().getString("userid");
                } catch (JSONException e) {
                }

                if (!StringUtil.isEmptyOrNull(userid)) {
                    StoreUserId(userid);

                    // Callback for API.get_user. It uses the activity captured from the outer call
                    // to navigate and to finish the sign-in screen.
                    APIResponseHandler h = new APIResponseHandler() {
                        @Override
                        public AbstractCalorieCountActivity getActivity() {
                            return activity;
                        }

                        @Override
                        public Context getContext() {
                            return activity.getApplicationContext();
                        }

                        @Override
                        public void handleResponse(APIResponse response) {
                            if (response instanceof ErrorResponse) {
                                ErrorResponse err = (ErrorResponse) response;
                                UserController.handleInvalidCredentials(activity.getApplicationContext(), err.getMessage());
                            } else {
                                if (response instanceof GetUserResponse) {
                                    // Purchases are restored before navigating, as soon as the
                                    // user fetch succeeds.
                                    PurchaseManager.restorePurchases();

                                    // An explicit loginTarget set by NavigationController takes
                                    // priority over the user's saved homepage.
                                    if (NavigationController.loginTarget != null) {
                                        Intent intent = new Intent(activity.getApplicationContext(), NavigationController.loginTarget);
                                        activity.startActivity(intent);
                                    } else {
                                        // send to default target
                                        if (!CalCampSettingsActivity.hasUserSelectedHomepage())
                                            CalCampSettingsActivity.saveUserOption("Calorie Camp Feed");

                                        Class<?> targetClass = CalCampSettingsActivity.getUserClassOption();
                                        Intent intent = new Intent(activity.getApplicationContext(), targetClass);
                                        activity.startActivity(intent);
                                    }

                                    // Reports success to whoever started the sign-in activity for
                                    // a result, then removes it from the back stack.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                } else
                                    UserController.handleInvalidCredentials(activity.getApplicationContext(), activity.getResources().getString(R.string.error_auth_default));
                            }
                        }
                    };
                    API.get_user(userid, h);
                } else {
                    handleInvalidCredentials(activity.getApplicationContext(), activity.getResources().getString(R.string.invalid_user_name));
                }

            }
        }
    }

    public static Boolean isLoggedIn() {
        Boolean boolLoggedIn = false;
        String userid = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
        if (userid != "com.talrito.caloriecount.android.api.emptyvalue")
            boolLoggedIn = true;
        return boolLoggedIn;
    }

    /**
     * Performs exactly the same check as isLoggedIn.
     */
    public static Boolean isLoginScreen() {
        Boolean boolLoggedIn = false;
        String userid = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
        if (userid != "com.talrito.caloriecount.android.api.emptyvalue")
            boolLoggedIn = true;
        return boolLoggedIn;
    }

    /**
     * Writes all three credential keys in a single commit so they are saved together.
     */
    public static void StoreUserInfo(String userId, final String userName, final String password) {
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("com.talrito.caloriecount.android.user", userName);
        editor.putString("com.talrito.caloriecount.android.password", password);
        editor.putString("com.talrito.caloriecount.android.userid", userId);
        editor.commit();
    }

    /**
     * Leaves any stored user id untouched.
     */
    public static void StoreUserNameAndPassword(final String userName, final String password) {
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("com.talrito.caloriecount.android.user", userName);
        editor.putString("com.talrito.caloriecount.android.password", password);
        editor.commit();
    }

    public static void StoreUserId(String userId) {
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("com.talrito.caloriecount.android.userid", userId);
        editor.commit();
    }

    /**
     * The toast shows the given message, and then only the three credential keys are removed.
     * Other values in the same file, such as the update reminder flag, survive.
     */
    public static void handleInvalidCredentials(Context context, final String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("com.talrito.caloriecount.android.user");
        editor.remove("com.talrito.caloriecount.android.userid");
        editor.remove("com.talrito.caloriecount.android.password");

        editor.commit();
    }

    public static void clearLoginInfo(Activity activity) {
        // remove the password - do not remove user name
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        // Read before clear(), because clear() removes every key in the credential file, user id
        // and password included. A missing name is re-stored as "".
        String username = prefs.getString("com.talrito.caloriecount.android.user", "");

        SharedPreferences.Editor editor = prefs.edit();
        // clear() also removes LATESTVERSIONNOTIFIER, so the update reminder falls back to its
        // default of true after sign-out.
        editor.clear();
        editor.commit();

        // Re-store the username
        editor.putString("com.talrito.caloriecount.android.user", username);
        editor.commit();

        // Remove the user's logs from cache when we log out
        clearCachedLogs();

        Intent intent = new Intent(activity, SignInActivity.class);
        // If SignInActivity is already in the task, the activities above it are removed and that
        // instance is reused instead of stacking a new one. The caller is then finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Drops every day cache of the signed-in user, so the next user sees none of it. */
    public static void clearCachedLogs() {
        GetFlogDataRequest.clearCache();
        GetAlogDataRequest.clearCache();
        GetWlogDataRequest.clearCache();
        GetUserAnalysisRequest.clearCache();
        SubmitReportFragment.clearCache();
    }

    // check if user has basic info (weight, height)
    public static boolean hasUserFullInfo(double mDailyWeight, int mHeightInInches){

        if ((mDailyWeight==0 ) || (mHeightInInches==0))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Kept in the credential preference file, so it shares that file's lifetime with the login
     * keys.
     */
    public static final String LATESTVERSIONNOTIFIER = "LATESTVERSIONNOTIFIER";
    /**
     * Defaults to true, meaning the reminder stays on until SetMarketUpdateReminder stores false.
     */
    public static boolean GetMarketUpdateReminder(Context context){
        SharedPreferences appSettings = CalorieCountApplication.getInstance().getCredentialPreferences();
        return appSettings.getBoolean(LATESTVERSIONNOTIFIER, true);
    }

    public static void SetMarketUpdateReminder(Context context, boolean remindme){
        SharedPreferences appSettings = CalorieCountApplication.getInstance().getCredentialPreferences();
        SharedPreferences.Editor prefEditor = appSettings.edit();
        prefEditor.putBoolean(LATESTVERSIONNOTIFIER, remindme);
        prefEditor.commit();
    }

}
