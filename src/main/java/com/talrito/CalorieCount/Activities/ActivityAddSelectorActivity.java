package com.talrito.CalorieCount.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrito.CalorieCount.Controllers.NavigationController;
import com.talrito.CalorieCount.R;

/**
 * Menu screen with four ways to add an activity. onClick maps each button id to a target screen
 * and sets the mode extra that screen runs in.
 */
public class ActivityAddSelectorActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {

    ////////////////////////////////////////////////////
    //Constants

    //Private Constants
    private static String TAG = "ActivityAddSelectorActivity";

    //Public Constants
    public static String INTENT_EXTRA_LAST_WEIGHT = "lastWeight";

    /**
     * Extra key sent to AddActivityCustomActivity. Its value is one of the two
     * ADD_CUSTOM_ACTIVITY_MODE constants below.
     */
    public static String ADD_CUSTOM_ACTIVITY_MODE = "addCustomActivityMode";
    public static int ADD_CUSTOM_ACTIVITY_MODE_CALORIES = 1;
    public static int ADD_CUSTOM_ACTIVITY_MODE_CUSTOM = 2;

    /**
     * Extra key sent to ActivitySearchActivity. This screen only sends
     * ACTIVITY_SEARCH_MODE_NORMAL.
     */
    public static String ACTIVITY_SEARCH_MODE = "activitySearchMode";
    public static int ACTIVITY_SEARCH_MODE_NORMAL = 1;
    public static int ACTIVITY_SEARCH_MODE_FAVORITES = 2;
    public static int ACTIVITY_SEARCH_MODE_CUSTOM = 3;


    ////////////////////////////////////////////////////
    //Members
    private NavigationController navcontroller = null;
    private TextView currentlySelectedDateTextView = null;


    ////////////////////////////////////////////////////
    //Overrides/Event Handlers

    @Override
    protected String getAnalyticsName() {
        return "activity_add_select";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_selection);

        //the startup of the navigation controllers
        this.navcontroller = new NavigationController(this);
        navcontroller.initialize();
        navcontroller.addDates();

        //the main view members
        currentlySelectedDateTextView = (TextView)this.findViewById(R.id.header_currentlySelectedDate);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the header shows the selected date after returning from
        // another screen.
        currentlySelectedDateTextView.setText(getCurrentSelectedDateString());
    }




    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch(v.getId())
        {
            // Search passes on the lastWeight this screen was started with, or 0.0 when the caller
            // sent none.
            case R.id.addActivitySelector_search:
                //search activity.... just like the regular add activity page...
                //we just have a couple modes that we are running in...
                intent = new Intent(this, ActivitySearchActivity.class);
                //TODO: I am adding the flag for clear to top, how will that interact with the date picker?
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //add the intent for search mode here
                intent.putExtra(ACTIVITY_SEARCH_MODE, ACTIVITY_SEARCH_MODE_NORMAL);
                //we want to pass that info on
                intent.putExtra(INTENT_EXTRA_LAST_WEIGHT, this.getIntent().getDoubleExtra(INTENT_EXTRA_LAST_WEIGHT, 0.0));
                break;
            case R.id.addActivitySelector_searchFavorites:
                intent = new Intent(this, ViewFavoriteListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //want to be running the favorites version
                intent.putExtra("favorite-type", 1);
                break;
            // Just-calories and custom both open AddActivityCustomActivity and differ only in the
            // mode extra.
            case R.id.addActivitySelector_justCalories:
                intent = new Intent(this, AddActivityCustomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //add the intent for custom mode here
                //want to use the activty add, calories only mode
                intent.putExtra(ADD_CUSTOM_ACTIVITY_MODE, ADD_CUSTOM_ACTIVITY_MODE_CALORIES);

                break;
            case R.id.addActivitySelector_custom:
                intent = new Intent(this, AddActivityCustomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //add the intent for custom mode here
                //want to use the activity add, custom mode
                intent.putExtra(ADD_CUSTOM_ACTIVITY_MODE, ADD_CUSTOM_ACTIVITY_MODE_CUSTOM);
                break;
        }

        //now navigate to that
        if(intent != null)
        {
            // Reached only when one of the four button ids matched. Clicks on any other view leave
            // intent null and do nothing.
            navcontroller.navigate(intent);
        }
    }




    @Override
    public void onClickDecrementDate(View sender)
    {
        // The header is set here as well as in onResume, because changing the date does not resume
        // the screen.
        decrementCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    @Override
    public void onClickIncrementDate(View sender)
    {
        incrementCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
}
