/*
 * Lets the user submit the report for the date chosen in AbstractDateFragment, with a privacy
 * choice and optional sharing to Facebook and Twitter. On each resume, updateLayout draws whatever
 * the shared date-keyed cache holds and asks the API for the saved report; ExistingEntryHandler
 * then stores the answer and switches between the completed view and the submit form. The share
 * boxes start login or permission flows: Facebook through Session and UiLifecycleHelper, returning
 * via onSessionStateChange, and Twitter through a background token fetch, TwitterAuthActivity and
 * onActivityResult. Ticking either box locks privacy to the first option. Submitting sends the
 * report, then SubmitResponseHandler caches the result, navigates onward and finishes the
 * activity.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.PrivacyLevel;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampReportResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.request.CacheByDate;
import com.talrito.CalorieCount.v2.Activities.AnalysisActivity;
import com.talrito.CalorieCount.v2.Activities.MyCalorieCampActivity;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.twitter.TwitterAuthActivity;
import com.twitter.TwitterConst;
import com.twitter.TwitterUtil;

import java.util.ArrayList;
import java.util.Date;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SubmitReportFragment extends AbstractDateFragment {

    /**
     * Static, so every instance of this fragment reads and writes the same per-date ReportDay
     * entries; ExistingEntryHandler and SubmitResponseHandler fill it, and clearCache empties it
     * for all of them.
     */
    private static CacheByDate<ReportDay> cache = new CacheByDate<ReportDay>(1, ReportDay.class);

    private UiLifecycleHelper uiHelper;
    private ViewGroup mRootView;
    private Button mBtnSubmit;
    private EditText mTxtPrivacy;
    private EditText mTxtReport;
    private CheckBox mChkFacebook;
    private CheckBox mChkTwitter;
    private Twitter mTwitter;
    /**
     * Request code passed to the publish-permission request, so onActivityResult sends that result
     * to uiHelper rather than to the active session.
     */
    private final static int FACEBOOK_LOGIN_REQUEST_CODE = 100;
    /**
     * Static, so a fragment instance recreated while TwitterAuthActivity is in front can still
     * read the token that onActivityResult needs to trade, with the verifier, for an access token.
     */
    private static RequestToken mTwitterRequestToken;
    /**
     * Privacy levels read from AppSettings by initializePrivacyLevels; they are used only to pick
     * the initial privacy text and tag.
     */
    private PrivacyLevel[] levels;

    private ViewGroup mWrapperCompleted;
    private ViewGroup mWrapperSubmit;

    /**
     * Handed both to uiHelper and to openActiveSession, so every Facebook session change reaches
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Request code for TwitterAuthActivity, checked first in onActivityResult.
     */
    private int REQUEST_TWITTER = 50000;

    /**
     * Turns on the options menu and creates uiHelper; onPause, onResume, onDestroy and
     * onActivityResult forward to it so the Facebook session follows this fragment's lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        uiHelper = new UiLifecycleHelper(mActivity, callback);
        uiHelper.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    /**
     * Closes any open Facebook session and shuts down the Twitter client, which onCreateView
     * built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Session.getActiveSession() != null) {
            Session.getActiveSession().close();
        }

        uiHelper.onDestroy();

        if (mTwitter != null)
            mTwitter.shutdown();
    }

    /**
     * clear() drops items that the activity or other fragments added, so only the done item is
     * shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_done, menu);
    }

    /**
     * The home item closes the activity; the done item submits exactly as the submit button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.finish();
                break;

            case R.id.menu_done:
                submitReport();
                break;

            default:
               break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes no arguments; the date comes from AbstractDateFragment.
     */
    public static SubmitReportFragment newInstance() {

        SubmitReportFragment fragment = new SubmitReportFragment();
        return fragment;
    }

    public static void clearCache() {
        cache.clearCache();
    }

    /**
     * Builds the form and wires its listeners. checkPrivacy runs last because it reads both share
     * boxes, which must be found and set from the saved preferences first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_submit_report, null);

        mWrapperCompleted = (ViewGroup) mRootView.findViewById(R.id.wrapper_completed);
        mWrapperSubmit = (ViewGroup) mRootView.findViewById(R.id.wrapper_submit);

        mTxtPrivacy = (EditText) mRootView.findViewById(R.id.txtPrivacy);
        mTxtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a fresh popup that lists the privacy names from resources.
                final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity);
                popup.setAdapter(new ArrayAdapter<String>(mActivity.getApplicationContext(), R.layout.simple_dropdown_item_1line,
                        mActivity.getResources().getStringArray(R.array.privacy_array)));

                popup.setModal(true);
                popup.setAnchorView(mTxtPrivacy);

                popup.setBackgroundDrawable(mActivity.getResources().getDrawable(
                        R.drawable.actionbar_whitebg));

                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The names array and the code array are read by the same position, so
                        // they must stay the same length and order. The text shows the name and
                        // the tag holds the code that submitReport sends.
                        String[] array = mActivity.getResources().getStringArray(R.array.privacy_array);
                        String[] arrayCode = mActivity.getResources().getStringArray(R.array.privacy_arrayCode);

                        SubmitReportFragment.this.mTxtPrivacy.setText(array[position]);
                        SubmitReportFragment.this.mTxtPrivacy.setTag(arrayCode[position]);

                        popup.dismiss();
                    }
                });

                popup.show();
            }
        });

        // Runs before the share boxes are set up; checkPrivacy may later replace the chosen level
        // if a box starts ticked.
        initializePrivacyLevels();

        mTxtReport = (EditText) mRootView.findViewById(R.id.txtReport);

        mChkFacebook = (CheckBox) mRootView.findViewById(R.id.chkFacebook);
        // The saved preference sets the initial state before the listener is attached, so this
        // call does not start a login.
        mChkFacebook.setChecked(SocialNetworkUtil.isFacebookSubmitReportShareChecked());
        mChkFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // Without a connection the box is unticked again. That setChecked call
                    // re-enters this listener with false, which clears the saved preference.
                    if (!Common.isOnline(mActivity.getApplicationContext().getApplicationContext())) {
                        Toast.makeText(mActivity.getApplicationContext(), R.string.error_loading_message,
                                Toast.LENGTH_LONG).show();
                        mChkFacebook.setChecked(false);
                        return;
                    }

                    Session session = Session.getActiveSession();
                    if (session != null && session.isOpened()) {
                        if (!SocialNetworkUtil.hasFacebookPublishPermission() && isAdded()) {
                            // setChecked(false) re-enters this listener and clears the tag, so the
                            // tag must be set to true after it. The true tag tells
                            // onSessionStateChange to tick the box once the permission is granted.
                            mChkFacebook.setChecked(false);
                            mChkFacebook.setTag(true);
                            Session.NewPermissionsRequest newPermissionsRequest =
                                    new Session.NewPermissionsRequest(SubmitReportFragment.this,
                                            SocialNetworkUtil.FACEBOOK_PERMISSIONS)
                                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                                    .setRequestCode(FACEBOOK_LOGIN_REQUEST_CODE);
                            session.requestNewPublishPermissions(newPermissionsRequest);
                        } else {
                            // A session that already has publish permission just saves its token
                            // and the sharing preference.
                            SocialNetworkUtil.storeFacebookAccessToken(session
                                    .getAccessToken());
                            SocialNetworkUtil.setFacebookSubmitReportShareChecked(true);
                        }
                    } else {

                        // No open session: the same untick-then-tag order applies, and the login
                        // result arrives in onSessionStateChange through callback.
                        mChkFacebook.setChecked(false);
                        mChkFacebook.setTag(true);

                        Session.openActiveSession(mActivity, SubmitReportFragment.this, true, callback);

                    }
                } else {
                    // Unticking clears the pending-request tag, so a later session change will not
                    // tick the box again.
                    SocialNetworkUtil.setFacebookSubmitReportShareChecked(false);
                    mChkFacebook.setTag(null);
                }

                checkPrivacy();
            }
        });

        // One Twitter client per view, built with the app's consumer credentials. If tokens are
        // already stored it is signed in now, so the follow popup and the token exchange can use
        // it.
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(TwitterConst.CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(TwitterConst.CONSUMER_SECRET);
        Configuration configuration = configurationBuilder.build();
        mTwitter = new TwitterFactory(configuration).getInstance();
        if (TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences())) {
            mTwitter.setOAuthAccessToken(TwitterUtil.getTwitterOAuthToken(CalorieCountApplication
                    .getInstance().getCredentialPreferences()));
        }

        mChkTwitter = (CheckBox) mRootView.findViewById(R.id.chkTwitter);
        mChkTwitter.setChecked(SocialNetworkUtil.isTwitterSubmitReportShareChecked());
        mChkTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // When already connected, ticking only saves the preference; otherwise the box
                    // is unticked and the authorisation flow begins.
                    if (TwitterUtil.isConnected(mActivity.app.getCredentialPreferences())) {
                        SocialNetworkUtil.setTwitterSubmitReportShareChecked(true);
                    } else {
                        // This re-enters the listener with false, which saves the Twitter
                        // preference as off until authorisation succeeds.
                        mChkTwitter.setChecked(false);

                        new AsyncTask<Integer, Integer, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Integer... params) {
                                boolean ret = false;

                                try {
                                    // Here, we need to pass the callback url.
                                    // And now, go to TwitterAuthActivity.
                                    mTwitterRequestToken = mTwitter.getOAuthRequestToken("oauth://t4jsample");
                                    ret = true;
                                } catch (TwitterException e) {
                                    e.printStackTrace();
                                }

                                return ret;
                            }

                            @Override
                            protected void onPostExecute(Boolean ret) {
                                // If the token fetch failed, an error is shown and the box stays
                                // unchecked.
                                if (ret) {
                                    Toast.makeText(mActivity, "Please authorize this app!", Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(mActivity, TwitterAuthActivity.class);
                                    intent.putExtra("url", mTwitterRequestToken.getAuthenticationURL());
                                    // Started from the fragment, so the result reaches
                                    // onActivityResult here.
                                    startActivityForResult(intent, REQUEST_TWITTER);
                                } else {
                                    Toast.makeText(mActivity.getApplicationContext(), R.string.error_loading_message,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }.execute();

                    }
                } else {
                    SocialNetworkUtil.setTwitterSubmitReportShareChecked(false);
                }

                checkPrivacy();
            }
        });

        mBtnSubmit = (Button) mRootView.findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        // Applies the privacy lock at once if either box was restored as ticked.
        checkPrivacy();

        return mRootView;
    }

    /**
     * Refreshes the completed or submit view each time the fragment returns, for example after the
     * date changes or another screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLayout();
        uiHelper.onResume();
    }


    /**
     * Any error clears the pending tag so no later change ticks the box. The box is ticked again
     * only when the tag is true. Ticking it re-enters the checkbox listener, which now finds an
     * open session and either saves the token and preference or, if publish permission is still
     * missing, asks for it again.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (exception != null) {
            mChkFacebook.setTag(null);
            return;
        }
        if (state == SessionState.OPENED_TOKEN_UPDATED) {

            if (mChkFacebook.getTag() != null && (Boolean) mChkFacebook.getTag()) {

                SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());

                mChkFacebook.setChecked(true);
            }
        } else if (state == SessionState.OPENED
                && (mChkFacebook.getTag() != null && (Boolean) mChkFacebook.getTag())) {

            SocialNetworkUtil.storeFacebookAccessToken(session.getAccessToken());

            mChkFacebook.setChecked(true);
        }
    }


    /**
     * While either share box is ticked, privacy is set to the first entry of both arrays and the
     * field is disabled. Unticking both enables the field again but keeps the forced value until
     * the user picks another.
     */
    private void checkPrivacy() {

        if (mChkFacebook.isChecked() || mChkTwitter.isChecked()) {

            String[] array = mActivity.getResources().getStringArray(R.array.privacy_array);
            String[] arrayCode = mActivity.getResources().getStringArray(R.array.privacy_arrayCode);

            mTxtPrivacy.setText(array[0]);
            mTxtPrivacy.setTag(arrayCode[0]);

            mTxtPrivacy.setEnabled(false);
        } else {
            mTxtPrivacy.setEnabled(true);

        }
    }

    /**
     * Gathers everything the API call needs. Each token stays an empty string unless its box is
     * ticked and that network is signed in. For example, Twitter ticked but not connected sends
     * true with empty token and secret.
     */
    private void submitReport() {


        APIResponseHandler handler = new SubmitResponseHandler(mActivity);
        Date forDate = getCurrentSelectedDate();

        String fbtoken = "";
        if (mChkFacebook.isChecked() && Session.getActiveSession().isOpened()) {
            fbtoken = Session.getActiveSession().getAccessToken();
        }

        String twittertoken = "", twittersecret = "";
        if (mChkTwitter.isChecked() &&
                TwitterUtil.isConnected(mActivity.app.getCredentialPreferences())) {
            twittertoken = TwitterUtil.getTwitterOAuthToken(mActivity.app
                    .getCredentialPreferences()).getToken();
            twittersecret = TwitterUtil.getTwitterOAuthToken(mActivity.app
                    .getCredentialPreferences()).getTokenSecret();
        }

        // The privacy code is the tag set by the popup, checkPrivacy, initializePrivacyLevels or
        // setDefaultPrivacy, whichever ran last.
        API.calcamp_report_new(mTxtReport.getText().toString(), forDate, String
                .valueOf(mTxtPrivacy.getTag()), true, mChkFacebook.isChecked(), fbtoken, mChkTwitter
                .isChecked(), twittertoken, twittersecret, handler);
    }

    /**
     * Picks the initial privacy from the server-provided levels. If there are none, or no default
     * level gives non-empty text, the fallback from resources is used.
     */
    private void initializePrivacyLevels() {
        levels = AppSettings.getPrivacyLevels();

        if (levels != null && levels.length != 0) {
            // There is no break, so if several levels are marked default the last one wins. The
            // tag takes the level's id, which is the privacy code sent.
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].isDefault) {
                    mTxtPrivacy.setText(levels[i].text);
                    mTxtPrivacy.setTag(levels[i].id);
                }
            }

            // Checks the text rather than whether a match was found, so a default level whose text
            // is empty also falls back.
            if (StringUtil.isEmptyOrNull(mTxtPrivacy.getText().toString())) {
                setDefaultPrivacy();
            }
        } else {
            setDefaultPrivacy();
        }

    }

    /**
     * Uses the entry at index 2 of both privacy arrays, so each array needs at least three
     * entries.
     */
    private void setDefaultPrivacy() {
        String[] array = mActivity.getResources().getStringArray(R.array.privacy_array);
        String[] arrayCode = mActivity.getResources().getStringArray(R.array.privacy_arrayCode);

        mTxtPrivacy.setText(array[2]);
        mTxtPrivacy.setTag(arrayCode[2]);
    }

    /**
     * Handles the answer to submitReport. On success it records the day as completed in the cache
     * before leaving, so a later updateLayout for that date shows the completed view before the
     * server replies.
     */
    private class SubmitResponseHandler implements APIResponseHandler {

        private final AbstractCalorieCountActivity activity;

        public SubmitResponseHandler(AbstractCalorieCountActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleResponse(APIResponse response) {

            // Both failure kinds only show a toast; the form stays as it is so the user can try
            // again.
            if (response.hasErrors()) {
                Toast.makeText(mActivity.getApplicationContext(), response.errorString(),
                        Toast.LENGTH_SHORT).show();

            } else if (response instanceof ErrorResponse) {
                ErrorResponse err = (ErrorResponse) response;
                Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(activity, "Posted", Toast.LENGTH_SHORT).show();

                ReportDay day = new ReportDay();
                day.completed = true;
                day.text = mTxtReport.getText().toString();
                cache.put(getCurrentSelectedDate(), day);


                CalCampReportItem report = new CalCampReportItem();
                // A non-empty report_id in the JSON sends the user to MyCalorieCampActivity.
                // CLEAR_TOP reuses an instance already in the back stack and drops the activities
                // above it. Without an id the user goes to AnalysisActivity. Both paths finish
                // this activity.
                report.Id = response.getJson().optString("report_id", "");
                report.text = day.text;

                if (report.Id != null && !report.Id.equals("")) {
                    Intent intent = new Intent(activity, MyCalorieCampActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);

                    mActivity.finish();
                } else {
                    Intent intent = new Intent(activity, AnalysisActivity.class);
                    mActivity.startActivity(intent);

                    mActivity.finish();
                }

            }

        }

        /**
         * Returns the fragment's current activity rather than the one stored at construction.
         */
        @Override
        public AbstractCalorieCountActivity getActivity() {
            return mActivity;
        }

        @Override
        public Context getContext() {
            return mActivity.getApplicationContext();
        }
    }

    /**
     * Sends the request first and then draws from the cache, so cached data shows at once and the
     * handler's result replaces it when it arrives.
     */
    public void updateLayout() {

        // ExistingEntryHandler writes the cache and refreshes the views when its answer arrives. The
        // layout below shows what the cache holds when this line runs. If the cache has nothing for the date,
        // the visibility set by the layout file stays.
        API.calcamp_report(getCurrentSelectedDate(), new ExistingEntryHandler());

        // The same date as both start and end, so the list holds at most that one day; only its
        // first element is used.
        ArrayList<ReportDay> list = cache.getValues(getCurrentSelectedDate(), getCurrentSelectedDate());

        if (list != null && !list.isEmpty()) {

            ReportDay cachedDay = list.get(0);

            Boolean completed = cachedDay.completed;
            String existingText = cachedDay.text;

            updateLayout(completed, existingText);
        }

    }

    /**
     * Turns the saved-report request into a cache entry and a layout update. Errors change
     * nothing. Otherwise the day counts as completed only when the response is a
     * CalCampReportResponse, reports the day as completed, and has non-empty text. Example:
     * completed with text "" gives completed false, so the submit form is shown.
     */
    private class ExistingEntryHandler implements APIResponseHandler {
        @Override
        public void handleResponse(APIResponse response) {

            if (response.hasErrors() || response instanceof ErrorResponse) {
                return;
            }

            CalCampReportItem report = null;
            ReportDay day = new ReportDay();

            if (response instanceof CalCampReportResponse) {
                CalCampReportResponse reportResponse = (CalCampReportResponse) response;
                if (reportResponse.isDayCompleted()) {
                    report = reportResponse.getData();
                    day.text = report.text;
                }
            }

            Boolean completed = report != null && !report.text.equals("");
            day.completed = completed;

            // Caches the result even when it is not completed, so the next updateLayout first
            // shows the submit form for that date.
            cache.put(getCurrentSelectedDate(), day);
            updateLayout(completed, day.text);
        }

        @Override
        public AbstractCalorieCountActivity getActivity() {
            return mActivity;
        }

        @Override
        public Context getContext() {
            return mActivity.getApplicationContext();
        }
    }

    /**
     * Sends each result by request code. A Twitter OK reads the verifier; a Facebook permission
     * result goes to uiHelper; anything else, such as the login started by openActiveSession, goes
     * to the active session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TWITTER && resultCode == Activity.RESULT_OK) {
            final String oauthVerifier = (String) data.getExtras().get("oauth_verifier");

            new AsyncTask<Integer, Integer, AccessToken>() {

                // Trades the request token and verifier for an access token off the main thread.
                // Returns null if a piece is missing or the call throws, and then the box stays
                // unticked.
                @Override
                protected AccessToken doInBackground(Integer... params) {
                    AccessToken accessToken = null;
                    try {
                        if (mTwitter != null && mTwitterRequestToken != null
                                && oauthVerifier != null) {
                            accessToken = mTwitter.getOAuthAccessToken(
                                    mTwitterRequestToken, oauthVerifier);
                        }
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }

                    return accessToken;
                }

                @Override
                protected void onPostExecute(AccessToken accessToken) {
                    // The tokens are stored before the box is ticked, so the re-entered checkbox
                    // listener finds Twitter connected and only saves the preference instead of
                    // starting authorisation again.
                    if (accessToken != null) {
                        TwitterUtil.setTokens(mActivity.app.getCredentialPreferences(),
                                accessToken);
                        mChkTwitter.setChecked(true);
                        SocialNetworkUtil.setTwitterSubmitReportShareChecked(true);

                        TwitterUtil.ShowTwitterFollowPopup(mTwitter, mActivity);
                    }

                }

            }.execute();

        } else if (requestCode == FACEBOOK_LOGIN_REQUEST_CODE) {

            uiHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
        }

    }

    /**
     * Shows exactly one of the two wrappers: the completed view when completed is true, otherwise
     * the submit form.
     */
    public void updateLayout(Boolean completed, String existingText) {
        if (completed) {
            mWrapperCompleted.setVisibility(View.VISIBLE);
            mWrapperSubmit.setVisibility(View.GONE);

        } else {
            mWrapperCompleted.setVisibility(View.GONE);
            mWrapperSubmit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * One cache entry per date: whether a report exists, and its text.
     */
    private class ReportDay {
        public Boolean completed;
        public String text;
    }

}
