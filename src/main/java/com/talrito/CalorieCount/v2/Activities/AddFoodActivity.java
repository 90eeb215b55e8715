/*
 * Lets the user pick a way to add food to the log. Four action-bar tabs each show an
 * AddFoodFragment listing recent, favorite, meal or custom foods for the selected date. Menu items
 * open the barcode scanner, the voice logger or a calories-only custom entry, or pick a new date.
 * The FoodAddController comes from getLastCustomNonConfigurationInstance when one exists, is
 * rebound to this activity, and is shared with every tab fragment. In portrait the action bar
 * shows a date-changer custom view whose label onResume refreshes. Every launched screen receives
 * the controller's meal time as "foodMealTime".
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.FoodAddCustomActivity;
import com.talrito.CalorieCount.Activities.FoodSearchUpcActivity;
import com.talrito.CalorieCount.Activities.ISpeechVoiceLoggerActivity;
import com.talrito.CalorieCount.Controllers.DayController;
import com.talrito.CalorieCount.Controllers.FoodAddController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.v2.Fragments.AddCustomFoodFragment;
import com.talrito.CalorieCount.v2.Fragments.AddFoodFragment;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Date;

public class AddFoodActivity extends com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity
	implements ActionBar.TabListener, ActionBar.OnNavigationListener
{
	/**
	 * Tab label resources in tab order: index i is the label for the tab at position i, which
	 * onTabSelected maps to a food list.
	 */
	private int[] tabStrings;
	private FoodAddController mController;
	private Menu mMenu;
	
	/**
	 * Fragment for the tab selected most recently; it is replaced on each selection, but
	 * addCustomFood does not update it.
	 */
	AddFoodFragment mCurrentFragment;
	
	@Override
	protected String getAnalyticsName() { return "food_add_select";}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {	
	    super.onCreate(savedInstanceState);
	    
	    tabStrings = new int[] {R.string.addfood_tab_recent,
	    		R.string.addfood_tab_favorite, R.string.addfood_tab_meals,
	    		R.string.addfood_tab_custom};
	    	    
		setContentView(R.layout.activity_addfood);

		//Configure the ActionBar
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.fragment_datechanger);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Placed after setContentView because in portrait showCalendar calls onResume, which looks
		// up the date header view.
		showCalendar();
		
		// Non-null when a controller was handed over from the previous instance. setActivity makes
		// that controller refer to this instance.
		Object oldController = this.getLastCustomNonConfigurationInstance();

		if (oldController == null)
			{
				mController = new FoodAddController(this);
			}
		else
			{
				mController = (FoodAddController) oldController;
				mController.setActivity(this);
			}
		
		// initialize runs for both new and reused controllers.
		mController.initialize();
		
		//Add tabs to the ActionBar
		for (int i=0; i<=3; i++) {
			ActionBar.Tab tab = getSupportActionBar().newTab();
			tab.setText(getResources().getString(tabStrings[i]));
			tab.setTabListener(this);
			getSupportActionBar().addTab(tab);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The null check avoids a crash if the date header view is not found. The label shows
		// getCurrentSelectedDateString.
		if (findViewById(R.id.header_currentlySelectedDate) != null)
		{
			((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		}
	}

	public void addCustomFood()
	{
		// Puts the custom food form into the same container the tabs use, replacing whichever tab
		// fragment is showing.
		Fragment customFoodFragment = AddCustomFoodFragment.newInstance();
		this.getSupportFragmentManager()
    	.beginTransaction()
    	.replace(R.id.fragment_container, customFoodFragment)
    	.commit();
	}

	public void showCalendar() {		
		getResources().getConfiguration();
		
		// Landscape hides the date-changer custom view. Portrait shows it and calls onResume so
		// its date text is current.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getSupportActionBar().setDisplayShowCustomEnabled(false);
		}
		else
		{
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			onResume();
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu so onConfigurationChanged can rebuild it. clear stops items from being
		// duplicated when this runs again on the same menu.
		mMenu = menu;
		mMenu.clear();
		
		getSupportMenuInflater().inflate(R.menu.menu_addfood, mMenu);
	    
	    return true;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Runs when the activity handles a configuration change itself. It re-inflates the menu
	    // and reapplies the orientation-dependent visibility of the date changer.
	    onCreateOptionsMenu(mMenu);
	    showCalendar();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		// Positions map to food lists as 0 recent, 1 favorite, 2 meals and 3 custom, matching the
		// tabStrings order. Each new fragment gets the date selected at that moment plus the
		// shared controller.
		switch (tab.getPosition()) {
			case 0:
		    	//Recent Tab
				mCurrentFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.recent, getCurrentSelectedDate(), mController);
				this.getSupportFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.fragment_container, mCurrentFragment)
		    	.commit();
				break;
			case 1:
		    	//Favorite Tab
				mCurrentFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.favorite, getCurrentSelectedDate(), mController);
				this.getSupportFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.fragment_container, mCurrentFragment)
		    	.commit();
				break;
			case 2:
		    	//Meals Tab
				mCurrentFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.meals, getCurrentSelectedDate(), mController);
				this.getSupportFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.fragment_container, mCurrentFragment)
		    	.commit();
				break;
			case 3:
				//Custom Tab
				mCurrentFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.custom, getCurrentSelectedDate(), mController);
				this.getSupportFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.fragment_container, mCurrentFragment)
		    	.commit();
				break;
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PackageManager pm = getPackageManager();
		
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			case R.id.menuScan: 
				// Scanning needs both a camera and a data connection. Without a camera a toast is
				// shown; without a connection the network error alert is shown.
				boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);//test for camera			
				if(hasCamera)
				{		
					if(this.hasDataConnection())
					{
						Intent intent = new Intent(this, FoodSearchUpcActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("startScan", false);
						// Passes the controller's current meal time, converted by DayController,
						// under the "foodMealTime" extra.
						intent.putExtra("foodMealTime", DayController.convertMealEnumToIntent(mController.getMealTime()));
						this.navcontroller.navigate(intent);
					}
					else
					{
						displayNetworkErrorAlert(getDialogContext());
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.addfood_nocam, Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.menuVoice:
				// Same two checks as scanning, but for a microphone, with its own toast when none
				// is present.
				boolean hasMic = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);//test for mic		
				if(hasMic)
				{		
					if(this.hasDataConnection())
					{
						Intent intent = new Intent(this, ISpeechVoiceLoggerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("foodMealTime", DayController.convertMealEnumToIntent(mController.getMealTime()));
						this.navcontroller.navigate(intent);
					}
					else
					{
						displayNetworkErrorAlert(getDialogContext());
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.addfood_nomic, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.menuCal:
				// Calorie-only entry launches with no hardware or connection check.
				Intent intent = new Intent(this, FoodAddCustomActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(FoodLogConstants.INTENT_ADD_CUSTOM_FOOD_MODE, FoodLogConstants.ADD_CUSTOM_FOOD_MODE_CALORIES);
				intent.putExtra("foodMealTime", DayController.convertMealEnumToIntent(mController.getMealTime()));
				this.navcontroller.navigate(intent);
				break;
			case R.id.menu_calendar:
				
				Date curDate = this.getCurrentSelectedDate();
				
				showDatePicker(curDate, new DatePickerDialog.OnDateSetListener() {
		            @Override
		            public void onDateSet(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {
		            	
		            	// Starts from the current moment, overwrites the date fields and zeroes
		            	// every time field, so the result is local midnight of the picked day.
		            	// monthOfYear uses the same zero-based months as Calendar.MONTH, so 0
		            	// means January.
		            	Calendar _cal = Calendar.getInstance();
		            	_cal.set(Calendar.YEAR, year);
		            	_cal.set(Calendar.MONTH, monthOfYear);
		            	_cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		            	
		            	_cal.set(Calendar.HOUR_OF_DAY,0);
	    	            _cal.set(Calendar.MINUTE,0);
	    	            _cal.set(Calendar.SECOND,0);
	    	            _cal.set(Calendar.MILLISECOND,0);
		
		            	setCurrentSelectedDate(_cal.getTime());
		            	// onResume only refreshes the header label. The fragment already showing
		            	// keeps the date it was created with until a tab is selected again.
		            	AddFoodActivity.this.onResume();
		            }
		        });
				
				break;
		}
		
		// Returns true for every item, including ids that match no case.
		return true;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {	
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}
}
