/*
 * Hosts the food screens: five action-bar tabs (food log, recent, favorites, meals, custom) each
 * swap a fragment into one container, while search, barcode-loading and manual-entry screens are
 * pushed on top with back-stack entries. A FoodAddController, reused across configuration changes
 * when one is retained, is handed to every AddFoodFragment. Camera and barcode-scanner results
 * come back through onActivityResult: a photo goes to UploadPhotoActivity with the chosen meal
 * time, and a scanned UPC opens the loading fragment. Back first unwinds pushed fragments, then
 * returns to the food log tab, and only then leaves the activity.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.InflateException;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.FoodAddController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.db.DatabaseHelper;
import com.talrito.CalorieCount.v2.Controllers.PendingIntents;
import com.talrito.CalorieCount.v2.Fragments.AddFoodFragment;
import com.talrito.CalorieCount.v2.Fragments.BarcodeManualEntryFragment;
import com.talrito.CalorieCount.v2.Fragments.FoodlogFragment;
import com.talrito.CalorieCount.v2.Fragments.LoadingUPCFoodFragment;
import com.talrito.CalorieCount.v2.Fragments.SearchResultFragment;
import com.talrito.CalorieCount.v2.Services.UploadPhotoService;
import com.talrito.CalorieCount.v2.Utilities.ErrorUtil;
import com.talrito.CalorieCount.v2.Utilities.FileUtil;
import com.actionbarsherlock.app.ActionBar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FoodActivity extends AbstractActivity implements ActionBar.TabListener, 
    			ActionBar.OnNavigationListener{
	public static final String FOOD_FAVORITE = "FOOD_FAVORITE";
	public static final String FOOD_UNFAVORITE = "FOOD_UNFAVORITE";
	public static final int FOOD_FOOD= 100;
	public static final int FOOD_MEAL= 200;
	public static final String INTENT_FOOD_FOODTYPE = "foodType";
	public static final String INTENT_FOOD_FOODID = "foodId";
	public static final String INTENT_MEAL_ID= "mealId";
	private FoodAddController mController;
	public static final int BARCODESCANNER_REQUEST_CODE = 10002;
	private String TAG = "FoodActivity";	
	public static String SETTINGS = "Settings";

	/**
	 * Request code for the camera capture started in addMealPhotoClick; onActivityResult matches
	 * on it.
	 */
	public static int ADDPHOTOCAMERA_REQUEST_CODE = 10001;

	/**
	 * Bundle keys under which the pending camera file Uri and the meal time survive activity
	 * recreation, for example while the camera app is running.
	 */
	private String CAMERAURI = "com.talrito.camerauri";
	private String MEALTIME = "com.talrito.mealtime";
	private FoodlogFragment mFoodFragment;
	private AddFoodFragment mAddfoodFragment;
	/**
	 * Target file of the last camera capture; set in addMealPhotoClick and read by addMealPhoto
	 * once the camera returns.
	 */
	private Uri mCameraImageUri;	
	/**
	 * Meal time chosen for the pending photo; 0 counts as unset and is not written to the saved
	 * state.
	 */
	private int mMealTime;
	
	/**
	 * Tab labels in tab order; the index here is the position onTabSelected switches on, e.g.
	 * position 1 is the recent list and position 0 the food log.
	 */
	private int[] tabStrings = {R.string.addfood_tab_foodlog, R.string.addfood_tab_recent, R.string.addfood_tab_favorite, R.string.addfood_tab_meals, R.string.addfood_tab_custom};
	

	
	@Override
	protected String getAnalyticsName() {
		return "food_activity";
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_default_fragment_holder);
        
        getSlidingMenu().setTouchModeAbove(2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	
    	getSupportActionBar().setIcon(R.drawable.btn_menu);

    	//need to check for controller being present
    	mController = (FoodAddController) getLastCustomNonConfigurationInstance();
    	// A controller retained from the previous instance still refers to the destroyed activity,
    	// so it is re-bound to this one; initialize runs in both cases.
    	if (mController == null) {
    		mController = new FoodAddController(this);
    	} else {
    		// replace activity with new activity ref
    		mController.setActivity(this);
    	}
    	mController.initialize();
    	       
        // Adds one tab per tabStrings entry, indexes 0 to 4. An InflateException while building a
        // tab ends the activity instead of leaving a partial tab bar.
        int i = 0 ;
        while(i <= 4) {
        	try {
         	ActionBar.Tab tab = getSupportActionBar().newTab();
         	tab.setText(getResources().getString(tabStrings[i]));
         	tab.setTabListener(this);
         	getSupportActionBar().addTab(tab); 
         	i += 1;
        	} catch(InflateException ex ) {
        		ex.printStackTrace();
        		finish();
        		break;
        	}
        }
        
        
        // This is coming from a photo upload intent,
        // cancel the uploading and finished uploading notifications
        Intent intent = getIntent();
		if (intent != null && intent.hasExtra(PendingIntents.PHOTOUPLOAD)) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNM = (NotificationManager) getSystemService(ns);
			mNM.cancel(UploadPhotoService.UPLOADINGNOTIFICATION);
			mNM.cancel(UploadPhotoService.FINISHUPLOADINGNOTIFICATION);
		} else if (intent != null && intent.hasExtra(INTENT_FOOD_FOODID)) {
			// A foodId extra opens that food in the food log; mFoodFragment is assigned only by
			// onTabSelected for position 0.
			mFoodFragment.viewFood(intent.getExtras().getString(INTENT_FOOD_FOODID));
		}
       
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored. A camera result is forwarded to addMealPhoto
		// with the app's selected date, and every OK result is also offered to the zxing parser,
		// which returns a non-null result only for its own scan request.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ADDPHOTOCAMERA_REQUEST_CODE) {
				addMealPhoto(app.getCurrentSelectedDate());
			}
			IntentResult scanResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);
			if (scanResult != null) {
				String UPC = scanResult.getContents();
				Log.d(TAG, "scan result = " + UPC);
				launchBarcodeScannerLoadingFragment(UPC);
			}
		}
	}
    
    /**
     * Only values that are set are stored; onRestoreInstanceState checks each key before reading,
     * so a missing key leaves the field at its default.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	
    	if(this.mCameraImageUri != null) {
    		savedInstanceState.putString(CAMERAURI, this.mCameraImageUri.toString());
    	}
    	if(this.mMealTime != 0) {
    		savedInstanceState.putInt(MEALTIME, this.mMealTime);
    	}
    	super.onSaveInstanceState(savedInstanceState);
    	
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(savedInstanceState.containsKey(CAMERAURI)) {
    		this.mCameraImageUri =  Uri.parse(savedInstanceState.getString(CAMERAURI));
    	}
    	
    	if(savedInstanceState.containsKey(MEALTIME)) {
    		this.mMealTime =  savedInstanceState.getInt(MEALTIME);
    	}
    	savedInstanceState.clear();
    }
    
	/**
	 * Pushes the manual barcode entry screen for the given UPC over the tab content; the
	 * back-stack entry lets Back return to the previous fragment. commitAllowingStateLoss lets the
	 * commit go through even after state has been saved, at the cost of the change possibly not
	 * being restored.
	 */
	public void launchCustomEntry(String upc) {
		BarcodeManualEntryFragment f = BarcodeManualEntryFragment.newInstance(upc);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, f)
			.addToBackStack(null)   
			.commitAllowingStateLoss();
	}
	
	/**
	 * Opens the loading screen for a scanned UPC, pushed the same way as the manual entry screen;
	 * onActivityResult calls it with the scan contents.
	 */
	public void launchBarcodeScannerLoadingFragment(String upc) {
		LoadingUPCFoodFragment f = LoadingUPCFoodFragment.newInstance(upc);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, f)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(null) 
			.commitAllowingStateLoss();
	}
	
	/**
	 * Starts the zxing scanner without the camera and network checks that BarcodeScan makes; the
	 * result arrives in onActivityResult.
	 */
	public void launchBarcodeScannerFragment() {
		IntentIntegrator scanner = new IntentIntegrator(this);
		scanner.initiateScan();
	}
	
	public void launchSearchFragment() {
		SearchResultFragment f = SearchResultFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, f)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(null) 
			.commitAllowingStateLoss();
	}
	
	/**
	 * Remembers the meal time, then asks a camera app for a photo. When a temporary JPEG cache
	 * file can be created, its Uri goes out as EXTRA_OUTPUT so the camera writes the full image
	 * there, and it is kept in mCameraImageUri for addMealPhoto.
	 */
	public void addMealPhotoClick(int mealTime) {
		mMealTime = mealTime;
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
		File file = FileUtil.createTempCacheFile(
				this.getApplicationContext(), "image/jpeg");
		if (file != null) {
			Uri cameraUri = Uri.fromFile(file);
			this.mCameraImageUri = cameraUri;
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
		}
		this.startActivityForResult(cameraIntent, ADDPHOTOCAMERA_REQUEST_CODE);
	}
    
	/**
	 * Passes the captured image Uri, the meal time from addMealPhotoClick and the given date,
	 * converted to a string, to UploadPhotoActivity under the extras "mealtime" and "date".
	 */
	public void addMealPhoto(Date date) {
		Intent action = new Intent(this.getApplicationContext(), UploadPhotoActivity.class);
		action.setData(this.mCameraImageUri);

		action.putExtra("mealtime", mMealTime);
		action.putExtra("date", ConversionUtil.toString(date));
		startActivity(action);
	}
	
	/**
	 * Posts the database write to the UI thread, so callers on other threads can use it; the
	 * parameters are final so the Runnable can capture them.
	 */
	public void storeFoodInLocalDataBase(final FoodGetData data,final String UPC) {
		runOnUiThread(new Runnable() {
		    public void run() {		  
		    	CalorieCountApplication.getDatabaseHelper().storeFoodDetailsInDb(data, UPC);	    	
		    }
		});
	}
	
	/**
	 * Sets the app-wide current meal time, then selects tab 1, for which onTabSelected builds the
	 * recent-foods list.
	 */
	public void AddFoodwithMealTime(int mealtime) {
		CalorieCountApplication.setCurrentMealTime(mealtime);
		getSupportActionBar().selectTab(getSupportActionBar().getTabAt(1));
	}
	/**
	 * Starts a scan only when the device reports a camera and hasDataConnection returns true;
	 * otherwise shows a toast for whichever check failed.
	 */
	public void BarcodeScan() {
      	boolean camera = getPackageManager().hasSystemFeature("android.hardware.camera");
		if(camera) {
			boolean online =  hasDataConnection();
			if(online) {
				IntentIntegrator scanner = new IntentIntegrator(this);
				scanner.initiateScan();
			}
			else{
				
				ErrorUtil.ToastError(getApplicationContext(),"There doesn't appear to be an active network connection, so this operation isn't available. Please try again when you have an active network connection.");					
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(),R.string.addfood_nocam, Toast.LENGTH_LONG).show();
		}
    
	}
    /**
     * From any other tab, returns to the food log tab; only while the food log tab is showing does
     * it call the inherited toggle().
     */
    public void menuToggle() {
    	if(getSupportActionBar().getSelectedNavigationIndex() != 0) {
    		getSupportActionBar().selectTab(getSupportActionBar().getTabAt(0));
    	} else {
	    	toggle();
    	}
	}

    /**
     * Back works in three steps: pop a pushed fragment if there is one, else switch to the food
     * log tab, else use the default handling, which leaves the activity.
     */
    @Override
    public void onBackPressed() {
    	FragmentManager manager = getSupportFragmentManager();
    	if (manager.getBackStackEntryCount() > 0) {
    		getSupportFragmentManager().popBackStack();
    	} else if(getSupportActionBar().getSelectedNavigationIndex() != 0) {
    		getSupportActionBar().selectTab(getSupportActionBar().getTabAt(0));
    	} else {
    		super.onBackPressed();
    	}
    }
    
    /**
     * Every list-navigation selection is reported as unhandled; the bar runs in tab mode.
     */
    public boolean onNavigationItemSelected(int pos, long id) {
    	return false;
    	
    }

    /**
     * Replaces the container content with the list for the selected tab. Positions 1 to 4 build an
     * AddFoodFragment for recent, favorite, meals or custom foods with the selected date and the
     * shared controller; any other position, in practice 0, builds the food log and keeps it in
     * mFoodFragment. No back-stack entry is added, so Back does not step between tabs.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    	switch (tab.getPosition()) {
    	case 1:
    		mAddfoodFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.recent, app.getCurrentSelectedDate(), this.mController);
        	getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, mAddfoodFragment)
			.commitAllowingStateLoss();
    		break;
    	case 2:
    		mAddfoodFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.favorite, app.getCurrentSelectedDate(), this.mController);
        	getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, mAddfoodFragment)
			.commitAllowingStateLoss();
    		break;
    	case 3:
    		mAddfoodFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.meals, app.getCurrentSelectedDate(), this.mController);
        	getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, mAddfoodFragment)
			.commitAllowingStateLoss();
    		break;
    	case 4:
    		mAddfoodFragment = AddFoodFragment.newInstance(FoodAddController.FoodList.custom, app.getCurrentSelectedDate(), this.mController);
        	getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, mAddfoodFragment)
			.commitAllowingStateLoss();
    		break;
    	default:
    		mFoodFragment = FoodlogFragment.newInstance();
        	getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, mFoodFragment)
			.commitAllowingStateLoss();
    		break;
    	}

    }

    /**
     * Pops back to and including the oldest back-stack entry, so screens pushed over this tab,
     * such as search or barcode loading, do not carry over to the next tab.
     */
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    	

    	FragmentManager man = getSupportFragmentManager();
    	
    	if (man.getBackStackEntryCount() > 0) {
    		man.popBackStack(man.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	}
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // User selected the already selected tab, nothing to do.
    }
 

    /**
     * Exposes the app-wide database helper through this activity.
     */
    public DatabaseHelper getDatabaseHelper(){
    	return CalorieCountApplication.getDatabaseHelper();
  
    }
}
