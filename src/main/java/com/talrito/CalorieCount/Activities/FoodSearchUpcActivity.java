/*
 * Looks up a scanned barcode and opens the matching food's detail screen so it can be logged to
 * the selected meal and date. A scan starts either from the intent's "startScan" extra or from the
 * scan button. onActivityResult stores the scanned code in the static UPC field and hands it to
 * processUPC. processUPC checks the local database first: a known code goes through
 * RefreshHandler, which loads the stored food, and an unknown code goes to the food_search_upc
 * API, whose reply reaches FoodSearchUpcHandler. Both routes end in startViewFoodActivity, and the
 * API route also caches a newly found food with a DbHelperTask.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.Tasks.DbHelperTask;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.FoodSearchUpcResponse;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.db.DatabaseHelper;

public class FoodSearchUpcActivity extends AbstractCalorieCountLegacyActivity 
							   implements View.OnClickListener {
	
	private static final String TAG = "FoodSearchUpcActivity";
	/**
	 * Meal slot: 1 breakfast, 2 lunch, 3 dinner, 4 snack, and any other value shows "[Meal]". The
	 * -1 here is replaced in onCreate by the "foodMealTime" extra, which defaults to 0. The value
	 * is forwarded to the manual entry, invalid code and food view screens.
	 */
	private int mealTime 						= -1;
    private Button mealButton;
   
	/**
	 * Receives food_search_upc replies; searchFoodByUPC passes it to the API, so it is created in
	 * onCreate before any scan can start.
	 */
	private FoodSearchUpcHandler 	mFoodBarcodeSearchHandler	= null;
	Button btnManualEntry		= null;
	Button btnScanBarcode;
	
	//Progress dialog properties
	private ProgressDialog 			mLoadingDialog				= null;
	
	 /**
	  * Sent with the scanner intent and checked in onActivityResult, so only results from that
	  * request are treated as scans.
	  */
	 private static final int SCANNER_REQUEST_CODE = 0;
	
	//Result of the barcode
	private static String UPC;
	
	
    /** Message handler related constants **/
    private final int SUCCESS = 1;
   
    
    @Override  
    protected String getAnalyticsName() { return "barcode_search"; }
    
    /**
     * Called when activity is first loaded into memory
     */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI and the header lookups below call findViewById, so the layout must be set first.
        this.setContentView(R.layout.food_barcode_search);
        navcontroller.initialize();
        navcontroller.addDates();
        
        // The bar button opens the meal selector; updateMealSelectorButton keeps its label in step
        // with mealTime.
        mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
            public void onClick(View v) {
            	displayMealSelectiorDialog();
            }
        });
        
        mFoodBarcodeSearchHandler = new FoodSearchUpcHandler(this);
        // When true, the scanner opens at once instead of waiting for the scan button.
        startScan = getIntent().getBooleanExtra("startScan", false);
        mealTime = getIntent().getIntExtra("foodMealTime", 0);
        
        //Setup UI elements
        initUI();
        
        getCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
        // Writes to mealButton, so it must run after the addAction call above has assigned it.
        updateMealSelectorButton();
        if(startScan){
        	startScan();
        }
        
    }
    
    public void onResume() {
        super.onResume();

        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    public void onPause() {
        super.onPause();
    }


    /**Initialize UI elements**/
    private void initUI(){
    	// processUPC and the response handler make btnScanBarcode visible again after a failed
    	// lookup, so the user can retry.
    	btnScanBarcode = (Button) findViewById(R.food_scan_barcode.btnScanBarcode);
    	btnManualEntry = (Button) findViewById(R.food_scan_barcode.btnManualEntry);
    }
    
    /**Start the manual entry activity to enter the UPC code**/
    private void startManualEntry(){
    	   // Forwards the meal slot and the logFoodByUPC flag to the manual entry screen.
    	   Intent intent = new Intent(this, ManualUpcEntryActivity.class);
    	   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	   intent.putExtra("foodMealTime", mealTime);
    	   intent.putExtra("logFoodByUPC", true);
           navcontroller.navigate(intent);
    }

    
    
    public void onClickDecrementDate(View sender) {
        decrementCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    
    public void onClickIncrementDate(View sender) {
        incrementCurrentSelectedDate();
        ((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    
    /**
     * Example: mealTime 2 gives "Lunch", while the default 0 from the intent gives "[Meal]".
     */
    private void updateMealSelectorButton() {
    	Button button = mealButton;
    	if(mealTime == 1)
    		button.setText("Breakf.");
    	else if(mealTime == 2)
    		button.setText("Lunch");
    	else if(mealTime == 3)
    		button.setText("Dinner");
    	else if(mealTime == 4)
    		button.setText("Snack");
    	else
    		button.setText("[Meal]");
    }
    
    /**
     * Only onCreate sets this, from the intent's "startScan" extra.
     */
    private boolean startScan = false;
    /**Start a new scan**/
    private void startScan(){
    		// Started for a result with SCANNER_REQUEST_CODE, so the scanned code comes back
    		// through onActivityResult; the extras ask for beep and vibrate feedback.
    		Intent intent = new Intent(this, ScannerActivity.class);
    		intent.putExtra("ENABLE_BEEP", true);
    		intent.putExtra("ENABLE_VIBRATE", true);
    		   
    		intent.setAction("com.biggu.barcodescanner.client.android.SCAN");
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		 navcontroller.navigateForResult(intent,SCANNER_REQUEST_CODE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       Log.e(TAG, "onActivityResult. requestCode =  " + requestCode + " resultCode = " + resultCode);
       
       // Only an OK result for the scanner request is processed. Any other result code or request
       // code takes the else branch, which shows a hint instead.
       if(resultCode == RESULT_OK && requestCode == SCANNER_REQUEST_CODE){
       // handle scan result
           if (data != null) {
        	// The dialog opens before processUPC, so it stays up through both the database lookup
        	// and the API call; those routes close it.
        	mLoadingDialog = ProgressDialog.show( getDialogContext(), "Loading", "Loading food data...", true );
           // Kept in the static UPC field because FoodSearchUpcHandler reads it again when the API
           // reply arrives.
           UPC = data.getExtras().getString("SCAN_RESULT");
           Log.e(TAG, "scan result = "+UPC);
           processUPC(UPC);
         
           }else{
        	   //nothing to display, so just dismiss this activity
        	   finish();
           }
       	}else{
       	//scanning failed
       		hideProgressDialog();
       		// The activity stays open, so the user can type the code or try the scanner again.
       		Toast.makeText(this, "Something went wrong with the scanner. Please enter your barcode manually", Toast.LENGTH_SHORT).show();
       		
       	}
    }
    
    
    
    private void hideProgressDialog(){
    	try{
            // Dismisses only a dialog that exists and is showing, so every route can call it, even
            // more than once. Any exception from dismiss is ignored.
            if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            	mLoadingDialog.dismiss();
                }
    		}catch(Exception e){
            }
    }
    
    private void processUPC(String UPC){
    	boolean error = false;
       	//check if the food id exists in the food table in the sqlite database
    	if((UPC != null)){
    		if(UPC.length()> 0){
    			// Checks the local cache first. The code treats "-1" as meaning no stored food;
    			// any other id goes through RefreshHandler, which loads the food from the
    			// database.
    			String food_id = getDatabaseHelper().getFoodIdByUPC(UPC);
    			Log.e(TAG, "foodId from db = "+ food_id);
    			//we have the food in the db
    			if(!food_id.equalsIgnoreCase("-1")){
    				//show ViewFoodActivity with the existing food in the db with food_id
    				 new RefreshHandler(food_id).sendEmptyMessage(SUCCESS); 
    			}else{
    				//make a food_search_upc API call with the given UPC code
    				Log.e(TAG, "MAKING API CALL for food_search_upc");
    				// Unknown codes go to the web service, and the reply lands in
    				// FoodSearchUpcHandler.handleResponse.
    				searchFoodByUPC(UPC);
    			}
    		}else{
    			error = true;
    		}
    	}else{
    		//invalid UPC code entered!
    		error = true;
    	}
    	
    	// A null or empty code closes the loading dialog and shows the scan button again, with no
    	// lookup made.
    	if(error){
    		hideProgressDialog();
    		btnScanBarcode.setVisibility(View.VISIBLE);
    	}
    }
    
    
    /**Following is an API call to food_search_upc web service **/
    private void searchFoodByUPC(String UPC){
    	boolean error = false;
    	if(UPC == null){
    		error = true;
    	}else{
    		if(UPC.length() == 0){
    			error = true;
    		}
    	}
    	
    	// Bad input or a missing connection only closes the dialog (with a toast for the
    	// connection case); no API call is made.
    	if(error){
    		hideProgressDialog();
    	}else{
    		//if there is no connection then let them know
	    	if(!CalorieCountApplication.hasNetworkConnection()){
				hideProgressDialog();
				Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
		    }
	    	else{
	    		API.food_search_upc(UPC,50,mFoodBarcodeSearchHandler);
	    	}
	    } //end of else statement
    }
    
  //show the invalid UPC code screen
    private void showInvalidUpcCodeScreen(String upc){
    	 // Carries the rejected code and the meal slot to the invalid-code screen; manualUpcEntry
    	 // is false because this code came from the scanner.
    	 Intent intent = new Intent(this, InvalidUpcCodeActivity.class);
    	 intent.putExtra("upc", upc);
 	     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		 intent.putExtra("foodMealTime", mealTime);
 		 intent.putExtra("manualUpcEntry", false);
 		 navcontroller.navigate(intent);
    }
    
    /**This private class handles responses for food_search_upc API calls**/
    private class FoodSearchUpcHandler implements APIResponseHandler {
    	public Context getContext() { return activity; }

		/**
		 * The activity passed in at construction, returned by both getContext and getActivity.
		 */
		private 	AbstractCalorieCountActivity activity = null;
		
    	public FoodSearchUpcHandler(AbstractCalorieCountActivity activity){
    		this.activity = activity;
    	}

		@Override
		public void handleResponse(APIResponse response) {
			// Closed first, so the dialog is gone whichever branch runs below.
			hideProgressDialog();
			Log.e(TAG, "JSON => "+ response.toString());
			
			String responseText = response.toString();
			
			if(responseText!= null){
				// An invalid code is detected by matching text in the reply's string form, before
				// any check of its type.
				if(responseText.contains("Invalid or missing UPC code")){
					Log.e(TAG, "Invalid UPC code. ");
					showInvalidUpcCodeScreen(UPC);
				}else{
					if (response instanceof FoodSearchUpcResponse) {
						    	FoodSearchUpcResponse mBarcodeSearchResponse = (FoodSearchUpcResponse) response;
				  			    FoodGetData mFoodGetData 					= new FoodGetData();
				  			    // The FoodGetData created on the line above is replaced at once by
				  			    // the parsed reply data.
				  			    mFoodGetData								= mBarcodeSearchResponse.getFoodSearchUpcData();
				  			  
					  			if(mFoodGetData != null){
				  			    	String foodId 		   		          = mFoodGetData.getFoodId();
				  			    	Log.e(TAG, "food_search_upc response: foodId = "+foodId);
				  			    	// Example: foodId "-1" means the reply has food data but no
				  			    	// id. The else branch then opens it as a user-defined food
				  			    	// with id "0".
				  			    	if(!foodId.equalsIgnoreCase("-1")){
				  			    		DatabaseHelper 	 dbHelper = getDatabaseHelper();
				  			    		DbHelperTask dbTask = new DbHelperTask(1,dbHelper,mFoodGetData, UPC);
				  			    		//save this UPC in db so that next time the
					  					//UPC code comes back, instead of calling the API it just fetches
					  					//the food_id and shows up the results
				  			    		if(UPC != null){
				  			    			// UPC is the key that processUPC's database lookup
				  			    			// searches by, so an empty code is never cached.
				  			    			if(UPC.length()>0){
				  			    				dbTask.execute();
				  			    			}
				  			    		}
				  			    		hideProgressDialog();
				  			    		startViewFoodActivity(foodId, true, true, mFoodGetData);
				  			    	}else{
				  			    		Log.e(TAG, "mFoodGetData.getFoodId() is 0");
				  			    		startViewFoodActivity("0", false, true, mFoodGetData);
				  			    	}
				  			    	
				  			    }else{
				  			    	Log.e(TAG, "mFoodGetData is null");
				  			    	// No usable food data, so the scan button is shown again for
				  			    	// another attempt.
				  			    	btnScanBarcode.setVisibility(View.VISIBLE);
				  			    }
			  	     	}
			  	    }
			}
			
			                    
        }

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
		

	}
    
    /**
     * A Handler built without a Looper binds to the creating thread's looper. processUPC creates
     * it from onActivityResult on the UI thread, so handleMessage runs there after the current
     * callback returns. Each instance carries one food id.
     */
    private class  RefreshHandler extends Handler {

        private String foodid = "0";

        public RefreshHandler(String food_id) {
            foodid= food_id;
        }

       @Override
      public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                	hideProgressDialog();
                	//the food for this UPC code is already in the db,
                	//so instead of calling the web service we directly
                	//load its data
                FoodGetData mFoodGetData 					= new FoodGetData();
                // Loads the full stored record, so the food screen receives data in the same form
                // as after an API lookup.
                mFoodGetData								= getDatabaseHelper().getFoodData(foodid);
                startViewFoodActivity(foodid, true, true, mFoodGetData);
       		  
                }
                    
            }

    }
    
  
    
    /**OnClick methods **/
	@Override
	public void onClick(View sender) {
		
		// Meal option clicks come from views in the dialog layout. Each option dismisses
		// mealSelectorDialog, so displayMealSelectiorDialog must have created it first.
		switch (sender.getId()){
		case R.id.mealSelectorButton:
			displayMealSelectiorDialog();
			break;
		case R.id.mealSelector_breakfast:
			mealTime = 1;
			updateMealSelectorButton();
			mealSelectorDialog.dismiss();
			break;
    	case R.id.mealSelector_lunch:
    		mealTime = 2;
    		updateMealSelectorButton();
			mealSelectorDialog.dismiss();
    		break;
    	case R.id.mealSelector_dinner:
    		mealTime = 3;
    		updateMealSelectorButton();
			mealSelectorDialog.dismiss();
    		break;
    	case R.id.mealSelector_snack:
    		mealTime = 4;
    		updateMealSelectorButton();
			mealSelectorDialog.dismiss();
    		break;
       case R.food_scan_barcode.btnManualEntry:
			startManualEntry();
			break;
			
		case R.food_scan_barcode.btnScanBarcode:
			startScan();
			break;
		}
		
	}
	
	/**
	 * Holds the most recently created dialog, so onClick can close it after a meal is chosen.
	 */
	private AlertDialog mealSelectorDialog = null;

	    
    private void displayMealSelectiorDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.food_meal_selector, null);
        
        builder.setTitle("Meal Time");
        // The positive button, labelled Cancel, only closes the dialog; a meal is chosen by
        // tapping an option in the layout.
        builder.setPositiveButton("Cancel", null);
        builder.setView(layout);

        mealSelectorDialog = builder.create();
        mealSelectorDialog.show();
    }
    
    /**ViewFoodActivity**/
    private void startViewFoodActivity(String foodId, boolean foodHasId, boolean hasFoodData, FoodGetData data){
    	//passes the food_id, or a flag to indicate it's a customized food
    	Intent intent = new Intent(this, ViewFoodActivity.class);
    	// When foodHasId is true, the foodId extra is passed; otherwise the food is marked
    	// user-defined and from a custom search. Both branches set foodHasNoId to true.
    	// hasFoodData attaches the FoodGetData as "foodData".
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("foodMealTime", mealTime);
		intent.putExtra("logFoodByUPC", true);
		if(foodHasId){
			intent.putExtra("foodHasNoId", true);
			intent.putExtra("foodId", foodId);
		}else{
			intent.putExtra(FoodLogConstants.INTENT_FOOD_ISUSERDEF, true);
			intent.putExtra("fromCustomSearch", true);
			intent.putExtra("foodHasNoId", true);
		}
		if(hasFoodData){
			intent.putExtra("hasFoodData", true); 
			intent.putExtra("foodData", data); 
		}
        navcontroller.navigate(intent);
    }
}
