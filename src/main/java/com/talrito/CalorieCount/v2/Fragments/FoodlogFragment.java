/*
 * Shows one selected day's food log as an expandable list, with a search header, an inline ad slot
 * and a footer holding the day's totals and the complete and uncomplete day buttons. onResume
 * creates a GetFoodLogHandler and calls LoadData, which sends a GetFlogDataRequest for the
 * selected date. The handler's response sets the shared foodLogData field. loadCompleteDayButton
 * and updateData then read its first day to choose the footer button, rebuild the adapter and
 * total the numbers. Delete, complete and uncomplete actions call the API, then either patch the
 * cached day through GetFlogDataRequest or clear it and reload. The host activity must be a
 * FoodActivity.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.CalCampSettingsActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.DayController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetFlogDataResponse;
import com.talrito.CalorieCount.api.LogFoodDeleteResponse;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodLogData;
import com.talrito.CalorieCount.data.FoodLogDayData;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.db.TattooDB;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;
import com.talrito.CalorieCount.v2.Adapters.FoodlogAdapter;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.ErrorUtil;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class FoodlogFragment extends AbstractDateFragment {

    final private String TAG = "FoodlogFragment";
    private ExpandableListView mLsvFoodlog;
    private FoodlogAdapter mAdapter;
    private FoodActivity mActivity;
    private ViewGroup mRootView;
    /**
     * Footer view holding the totals text views and both day buttons; loadCompleteDayButton and
     * updateData look their children up through it each time.
     */
    private View mFooterView;
    /**
     * Inline ad slot inside the list header; updateAdViewState fills it and removeAdViewState
     * empties it on pause.
     */
    private ViewGroup mAdContainer;

    /**
     * Recreated on every onResume and handed to each request that LoadData sends.
     */
    private GetFoodLogHandler getFoodLogHandler = null;

    /**
     * Null until the first food log response or offline fallback arrives; loadCompleteDayButton
     * and updateData dereference it, so they may only run after that.
     */
    private FoodLogData foodLogData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable options menu
        setHasOptionsMenu(true);
    }

    /**
     * Clears the items already in the menu, then adds the add-food menu only when the host reports
     * that barcode scanning is available, so the scan item is otherwise absent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        // The cast requires the host to be an AbstractCalorieCountActivity, or it throws
        // ClassCastException.
        AbstractCalorieCountActivity my_activity = (AbstractCalorieCountActivity) getActivity();
        if (my_activity.canBarcodeScan(my_activity))
            inflater.inflate(R.menu.menu_addfood, menu);
    }

    /**
     * The home item toggles the activity's menu and the scan item starts a barcode scan; the
     * returned value still comes from the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.menuToggle();
                break;
            case R.id.menuScan:
                mActivity.BarcodeScan();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static FoodlogFragment newInstance() {
        FoodlogFragment fragment = new FoodlogFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This cast requires the host to be a FoodActivity; the field is used by every click
        // handler and API callback below.
        mActivity = (FoodActivity) getActivity();

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_foodlog, null);
        mLsvFoodlog = (ExpandableListView) mRootView.findViewById(R.id.lsvFoodLog);
        mLsvFoodlog.setOnGroupClickListener(null);
        mLsvFoodlog.setOnGroupCollapseListener(null);
        mLsvFoodlog.setOnGroupExpandListener(null);

        // add header
        View headerView = inflater.inflate(R.layout.header_addfood_custom, null);
        headerView.findViewById(R.id.txtSearch).setOnClickListener(searchClick);
        // The add-custom-food button in the shared header layout is hidden on this screen.
        headerView.findViewById(R.id.btnAddCustomFood).setVisibility(View.GONE);
        mAdContainer = (ViewGroup)headerView.findViewById(R.id.inlineAdContainer);
        // Header and footer are added here, before updateData ever sets an adapter, an order that
        // ListView required before API level 19.
        mLsvFoodlog.addHeaderView(headerView);

        // add footer
        mFooterView = inflater.inflate(R.layout.footer_complete_day, null);
        mFooterView.findViewById(R.id.btnCompleteDay).setOnClickListener(completeDayClick);
        mFooterView.findViewById(R.id.btnUnCompleteDay).setOnClickListener(unCompleteDayClick);
        mLsvFoodlog.addFooterView(mFooterView);

        mLsvFoodlog.setClickable(false);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.setTitle(R.string.foodlog_title);
        // A fresh handler is built on each resume, and LoadData passes it to the request.
        getFoodLogHandler = new GetFoodLogHandler();
        LoadData();
        updateAdViewState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the ad container on pause pairs with updateAdViewState, which refills it on the
        // next resume.
        removeAdViewState();
    }

    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The search screen reads the application-wide current meal time, so it is set to
            // breakfast before the search is launched.
            CalorieCountApplication.setCurrentMealTime(DayController.convertMealEnumToIntent(DayController.MealTime.breakfast));
            mActivity.launchSearchFragment();
        }
    };

    private View.OnClickListener completeDayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Date currentDate = getCurrentSelectedDate();

            // The callback runs when the server answers the request for the selected date.
            API.mark_day_complete(currentDate,
                    true,
                    new APIResponseHandler() {
                        public void handleResponse(APIResponse response) {

                            // On error only a toast is shown; neither the local day nor the cache
                            // is changed.
                            if (response instanceof ErrorResponse) { //if an error occurs
                                ErrorResponse err = (ErrorResponse) response;
                                Toast.makeText(FoodlogFragment.this.mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // This CalCamp setting decides below whether to open the submit screen
                            // or stay on the log.
                            final Boolean calCampOptIn = CalCampSettingsActivity.getCompleteShowSubmit();

                            // mimic the cache entry
                            ArrayList<FoodLogDayData> tempDayList = foodLogData.getFoodDayList();

                            // An empty day list gets a blank day so that get(0) cannot fail; the
                            // blank day is added to foodLogData's own list, so it persists.
                            if(tempDayList.size() <= 0) {
                                tempDayList.add(new FoodLogDayData());
                            }

                            FoodLogDayData tempDayData = tempDayList.get(0);
                            tempDayData.setComplete(true);

                            // update the cache
                            Date currentDate = getCurrentSelectedDate();
                            // Writing the patched day into the request cache means a later read of
                            // this date's cached day sees it as complete.
                            GetFlogDataRequest.addDateToCache(currentDate, tempDayData);

                            // If the user has opted into CalCamp, send them to the submit screen
                            // Otherwise, just refresh the food log and stay on the food log screen
                            if (calCampOptIn) {
                                // The submit screen opens with the fromfoodlog extra set to true;
                                // the footer and list here are not refreshed on this path.
                                Intent intent = new Intent(mActivity, SubmitReportActivity.class);
                                intent.putExtra("fromfoodlog", true);
                                mActivity.startActivity(intent);
                            }
                            else {
                                loadCompleteDayButton();
                                updateData();
                            }
                        }

                        public AbstractCalorieCountActivity getActivity() {
                            return FoodlogFragment.this.mActivity;
                        }

                        public Context getContext() {
                            return FoodlogFragment.this.mActivity.getApplicationContext();
                        }
                    });
        }
    };

    private View.OnClickListener unCompleteDayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Date currentDate = getCurrentSelectedDate();
            API.mark_day_complete(currentDate,
                    true,
                    new APIResponseHandler() {
                        public void handleResponse(APIResponse response) {

                            // The analytics event is logged before the error check, so it fires
                            // even when the server call fails.
                            CalorieCountApplication.logAnalyticsEvent("CalCamp", "Day Complete", "Uncomplete", 0);

                            if (response instanceof ErrorResponse) { //if an error occurs
                                ErrorResponse err = (ErrorResponse) response;
                                Toast.makeText(FoodlogFragment.this.mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // mimic the cache entry
                            ArrayList<FoodLogDayData> tempDayList = foodLogData.getFoodDayList();

                            if(tempDayList.size() <= 0) {
                                tempDayList.add(new FoodLogDayData());
                            }

                            final FoodLogDayData tempDayData = tempDayList.get(0);

                            final Date currentDate = getCurrentSelectedDate();

                            // Mark the day as not complete on the server; the local day and the
                            // cache follow only when that succeeds.
                            API.mark_day_complete(currentDate,
                                    false,
                                    new APIResponseHandler() {
                                        public void handleResponse(APIResponse response) {
                                            if (!(response instanceof ErrorResponse)) {
                                                tempDayData.setComplete(false);
                                                // update the cache
                                                GetFlogDataRequest.addDateToCache(currentDate, tempDayData);
                                            }
                                            // These two calls run whether or not the second server
                                            // call succeeded, so after a failure the footer still
                                            // shows the day as complete.
                                            loadCompleteDayButton();
                                            updateData();
                                        }

                                        public AbstractCalorieCountActivity getActivity() {
                                            return FoodlogFragment.this.mActivity;
                                        }

                                        public Context getContext() {
                                            return FoodlogFragment.this.mActivity.getApplicationContext();
                                        }
                                    });
                        }

                        public AbstractCalorieCountActivity getActivity() {
                            return FoodlogFragment.this.mActivity;
                        }

                        public Context getContext() {
                            return FoodlogFragment.this.mActivity.getApplicationContext();
                        }
                    });
        }
    };


    /**
     * Picks the visible footer button from the CalCamp show-button setting and the first day's
     * complete flag. With the setting off, both buttons are hidden; an incomplete day shows
     * Complete; a complete day shows Uncomplete. foodLogData must already be set.
     */
    public void loadCompleteDayButton() {
        ArrayList<FoodLogDayData> tempDayList = foodLogData.getFoodDayList();

        // Pads an empty list with a blank, incomplete day, so an empty log shows the Complete
        // button when the setting allows it.
        if(tempDayList.size() <= 0) {
            tempDayList.add(new FoodLogDayData());
        }

        FoodLogDayData tempDayData = tempDayList.get(0);

        if (!CalCampSettingsActivity.getCompleteShowButton()) {
            // Hide the complete day button if it is not supposed to show
            mFooterView.findViewById(R.id.btnCompleteDay).setVisibility(View.GONE);
            mFooterView.findViewById(R.id.btnUnCompleteDay).setVisibility(View.GONE);
        }
        else if (!tempDayData.isComplete()) {
            // Show complete day button if the day is not yet complete
            mFooterView.findViewById(R.id.btnCompleteDay).setVisibility(View.VISIBLE);
            mFooterView.findViewById(R.id.btnUnCompleteDay).setVisibility(View.GONE);
        }
        else {
            // Show uncomplete button if the day is complete
            mFooterView.findViewById(R.id.btnCompleteDay).setVisibility(View.GONE);
            mFooterView.findViewById(R.id.btnUnCompleteDay).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Requests the log for a single day by using the selected date as both the start and the end
     * of the range.
     */
    public void LoadData() {
        // Send the request to the server
        GetFlogDataRequest request = new GetFlogDataRequest(getFoodLogHandler);
        request.setDateStart(getCurrentSelectedDate());
        request.setDateEnd(getCurrentSelectedDate());
        request.setTZ(true);
        // send(false) returns whether the answer comes from the cache; the loading view is started
        // only when it does not, and GetFoodLogHandler stops it on response.
        Boolean usingCache = request.send(false);

        if(!usingCache) {
            mActivity.mLoadview.startLoading();
        }
    }

    /**
     * Rebuilds the list from the first day in foodLogData, then writes the carb, fat, protein and
     * calorie totals into the footer.
     */
    private void updateData() {

        // mimic the cache entry
        ArrayList<FoodLogDayData> tempDayList = foodLogData.getFoodDayList();
        // A copy of the day's entries goes to the adapter and is summed below.
        ArrayList<FoodLogEntryData> foodLogEntryList = new ArrayList<FoodLogEntryData>();

        if(tempDayList.size() <= 0) {
            tempDayList.add(new FoodLogDayData());
        }

        FoodLogDayData tempDayData = tempDayList.get(0);
        foodLogEntryList.addAll(tempDayData.getFoodEntryList());

        // A new adapter is built on each call, replacing the previous one, and it also receives
        // this fragment.
        mAdapter = new FoodlogAdapter(mActivity, foodLogEntryList, tempDayData.getNotes(),tempDayData.getImages(), this);
        mLsvFoodlog.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Every group is expanded after the adapter is set, so no group starts collapsed.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mLsvFoodlog.expandGroup(i);
        }

        TextView txtCarbs = (TextView) mFooterView.findViewById(R.id.txtCarbs);
        TextView txtFat = (TextView) mFooterView.findViewById(R.id.txtFat);
        TextView txtProtein = (TextView) mFooterView.findViewById(R.id.txtProtein);
        TextView txtCalories = (TextView) mFooterView.findViewById(R.id.txtCalories);

        int carbs = 0, fat = 0, protein = 0, calories = 0;

        // Carbs, fat and protein are truncated per entry before summing: two entries with 12.7 and
        // 3.9 carbs add 12 + 3 = 15, not 16.
        for (int i = 0; i < foodLogEntryList.size(); i++) {
            carbs += Double.valueOf(foodLogEntryList.get(i).getCarbs()).intValue();
            fat += Double.valueOf(foodLogEntryList.get(i).getFat()).intValue();
            protein += Double.valueOf(foodLogEntryList.get(i).getProtein()).intValue();
            calories += foodLogEntryList.get(i).getCalories();
        }

        // A JSONException on one key stops reading notes from that key and from any later ones,
        // and keeps the totals gathered so far.
        try {

            // add the calories from all the notes into the mealtimes
            if (tempDayData.getNotes().has("1")) {
                for (int i = 0; i < tempDayData.getNotes().getJSONArray("1").length(); i++) {
                    calories += Integer.valueOf(tempDayData.getNotes().getJSONArray("1").getJSONObject(i).optInt("calories", 0));
                }
            }

            if (tempDayData.getNotes().has("2")) {
                for (int i = 0; i < tempDayData.getNotes().getJSONArray("2").length(); i++) {
                    calories += Integer.valueOf(tempDayData.getNotes().getJSONArray("2").getJSONObject(i).optInt("calories", 0));
                }
            }

            if (tempDayData.getNotes().has("3")) {
                for (int i = 0; i < tempDayData.getNotes().getJSONArray("3").length(); i++) {
                    calories += Integer.valueOf(tempDayData.getNotes().getJSONArray("3").getJSONObject(i).optInt("calories", 0));
                }
            }

            if (tempDayData.getNotes().has("4")) {
                for (int i = 0; i < tempDayData.getNotes().getJSONArray("4").length(); i++) {
                    calories += Integer.valueOf(tempDayData.getNotes().getJSONArray("4").getJSONObject(i).optInt("calories", 0));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // problem reading the notes json
            e.printStackTrace();
        }

        // round the carbs total
        txtCarbs.setText(String.valueOf(Double.valueOf(NumberUtility.roundZeroDecimals(carbs)).intValue()));
        txtFat.setText(String.valueOf(fat));
        txtProtein.setText(String.valueOf(protein));
        txtCalories.setText(String.valueOf(calories));

    }


    /**
     * Replaces the fragment container with a note editor for the given meal time and puts the swap
     * on the back stack, so Back returns to this log.
     */
    public void NewNote(final int mealTime) {
        MealNoteFragment fragment = MealNoteFragment.newInstance(mealTime);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }

    /**
     * Forwards to the host FoodActivity, which handles the meal photo.
     */
    public void addMealPhotoClick(int mealTime) {
        mActivity.addMealPhotoClick(mealTime);
    }

    /**
     * Forwards to the host FoodActivity with the chosen meal time.
     */
    public void AddFoodwithMealTime(final int mealTime) {
        mActivity.AddFoodwithMealTime(mealTime);
    }

    /**
     * commitAllowingStateLoss lets the transaction run even after the activity has saved its
     * state, though the change is then dropped if the activity is restored.
     */
    public void viewFood(String FoodId) {
        ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(FoodId);
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.fragment_container, foodfragment).addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as the single-argument viewFood, but also passes the amount to ViewFoodFragment.
     */
    public void viewFood(String FoodId, double Amount) {
        ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(FoodId, Amount);
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.fragment_container, foodfragment).addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }



    /**
     * After the server deletes the note, the cached day is cleared rather than patched. The log
     * reloads only while this fragment is visible and attached, so a late response does not touch
     * a hidden view.
     */
    public void deleteNote(String noteId) {

        // Delete note in server
        API.delete_meal_note(noteId,
                new APIResponseHandler() {
                    public void handleResponse(APIResponse response) {
                        if (response instanceof ErrorResponse) { //if an error occurs
                            ErrorResponse err = (ErrorResponse) response;
                            Toast.makeText(FoodlogFragment.this.mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
                        }
                        else {
                            // remove note from cache
                            GetFlogDataRequest.clearDateFromCache(getCurrentSelectedDate());
                            if (isVisible() && !isDetached())
                                LoadData();
                        }
                    }

                    public AbstractCalorieCountActivity getActivity() {
                        return FoodlogFragment.this.mActivity;
                    }

                    public Context getContext() {
                        return FoodlogFragment.this.mActivity.getApplicationContext();
                    }
                });
    }

    /**
     * Unlike deleteNote, this clears the cache and reloads the log only when the response is a
     * LogFoodDeleteResponse; any other response that is not an error is ignored.
     */
    public void deleteFood(int flogId) {
        // Delete food in server
        API.log_food_delete(flogId,
                new APIResponseHandler() {
                    public void handleResponse(APIResponse response) {
                        if (response instanceof ErrorResponse) { //if an error occurs
                            ErrorResponse err = (ErrorResponse) response;
                            Toast.makeText(FoodlogFragment.this.mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
                        }
                        else if (response instanceof LogFoodDeleteResponse) {
                            // delete entry from cache
                            GetFlogDataRequest.clearDateFromCache(getCurrentSelectedDate());
                            if (isVisible() && !isDetached())
                                LoadData();
                        }
                    }

                    public AbstractCalorieCountActivity getActivity() {
                        return FoodlogFragment.this.mActivity;
                    }

                    public Context getContext() {
                        return FoodlogFragment.this.mActivity.getApplicationContext();
                    }
                });
    }

    /**
     * Receives the food log responses for LoadData; it is the only place where foodLogData is
     * assigned.
     */
    private class GetFoodLogHandler implements
            APIResponseHandler {
        @Override
        public void handleResponse(APIResponse response) {

            try {
                // The loading view is stopped only while the fragment is added and the activity is
                // in front; an IllegalArgumentException from stopping it is swallowed.
                if (FoodlogFragment.this.isAdded() && mActivity.isInFront) {
                    mActivity.mLoadview.stopLoading();
                }
            } catch(IllegalArgumentException e) {
                // ignore failures while stopping the loading view
            }

            // Errors other than network errors are not shown, and foodLogData keeps its previous
            // value.
            if (response instanceof ErrorResponse) {
                ErrorResponse error = (ErrorResponse)response;

                // if network error, let the user know it doesn't appear to be available
                if (error.networkError()) {
                    ErrorUtil.ToastError(mActivity.getApplicationContext(), "There doesn't appear to be an active network connection, so this operation isn't available. Please try again when you have an active network connection.");
                }
            } else if (response instanceof API.OfflineResponse) {

                // get cached data for food log
                ArrayList<FoodLogDayData> tempDayList = new ArrayList<FoodLogDayData>();
                // When offline, the day is rebuilt from the request cache for the selected date
                // and wrapped in a new FoodLogData; the footer buttons are not re-evaluated on
                // this path.
                tempDayList.add(GetFlogDataRequest.getDayDataFromCache(getCurrentSelectedDate()));

                FoodLogData tempFoodLogData = new FoodLogData();
                tempFoodLogData.setFoodDayList(tempDayList);

                // set activity foodlog to our cached version
                foodLogData = tempFoodLogData;

                updateData();
            }
            else if (response instanceof GetFlogDataResponse) {
                GetFlogDataResponse tResponse;
                tResponse = (GetFlogDataResponse)response;
                foodLogData = tResponse.getFoodLogData();

                {
                    // update last amount logged
                    TattooDB db = new TattooDB();

                    ArrayList< FoodLogDayData> days = foodLogData.getFoodDayList();
                    for (FoodLogDayData day : days) {
                        if (day != null) {
                            // store the day data
                            db.put(day.getDate(), day);
                            for (FoodLogEntryData entry : day.getFoodEntryList()) {
                                if (entry != null) {
                                    // update food data if we have it
                                    FoodGetData data = db.get(entry.getFoodId(), FoodGetData.class);
                                    if (data != null) {
                                        data.setLastAmountLogged(entry.getGrams());
                                        data.setLastMealTimeLogged(entry.getMealtime());
                                        db.put(entry.getFoodId(), data);
                                    }
                                }
                            }
                        }
                    }
                }

                // check for complete day
                loadCompleteDayButton();

                updateData();
            }

        }

        public AbstractCalorieCountActivity getActivity() {
            return FoodlogFragment.this.mActivity;
        }

        public Context getContext() {
            return FoodlogFragment.this.mActivity.getApplicationContext();
        }
    }

    public void removeAdViewState() {
        if(mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
    }

    /**
     * Does nothing once no-ads has been purchased. Otherwise a one-shot Timer waits 500 ms, then
     * asks the API for the user's ad settings on the UI thread. If the JSON flag
     * and_show_promoted_food is true, the activity's own ad is removed and a promoted-food ad unit
     * is set up in the header container, using the request id and the user's gender, age and
     * birthdate.
     */
    public void updateAdViewState() {
        if(!AdManager.hasPurchasedNoAds()) {
            final Timer titleTimer = new Timer();
            titleTimer.schedule(new TimerTask() {
                public void run() {
                    // Cancelling inside run ends the Timer's thread after this single task.
                    titleTimer.cancel();
                    // The API call and any view changes are made on the UI thread, not on the
                    // Timer thread.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            API.get_user_ad(UserController.GetUserId(), true, new APIResponseHandler() {
                                public void handleResponse(APIResponse response) {
                                    try {
                                        if (response != null && response.getJson() != null && response.getClass() != null && response.getJson().has("and_show_promoted_food") && response.getJson().getBoolean("and_show_promoted_food")) {
                                            mActivity.removeAd();
                                            AdManager.initializeAdUnit(mActivity, response.getJson().getString("and_promoted_food_request_id"), mAdContainer, response.getJson().optString("gender"), response.getJson().optInt("age"), response.getJson().optString("birthdate"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public AbstractCalorieCountActivity getActivity() {
                                    return mActivity;
                                }

                                @Override
                                public Context getContext() {
                                    return mActivity.getApplicationContext();
                                }
                            });

                        }
                    });
                }
            }, 500);
        }
    }

}
