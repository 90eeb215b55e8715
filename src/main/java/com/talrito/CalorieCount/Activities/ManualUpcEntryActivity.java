/*
 * Lets the user type a barcode number and resolves it to a food. The typed code is first looked up
 * in the local database, and a hit is shown through a Handler message. A miss goes to the
 * food_search_upc API, whose callback either opens the food viewer, hands the code and food data
 * to a DbHelperTask, or sends the user to the invalid-code screen. The progress dialog opened
 * before the lookup is closed through hideProgressDialog on each outcome. The typed code is kept
 * in the static UPC field so the API callback can reuse it, and mealTime is forwarded to each next
 * screen.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class ManualUpcEntryActivity extends AbstractCalorieCountLegacyActivity implements OnClickListener{

	private static final String TAG = "ManualUpcEntryActivity";

    @Override
    protected String getAnalyticsName() { return "barcode_manual_entry"; }


	private Button mealButton;
	private int mealTime = -1;

	/**
	 * Created in onCreate with this activity as host; it receives the food_search_upc response for
	 * every submit.
	 */
	private FoodSearchUpcHandler mFoodBarcodeSearchHandler = null;
	Button btnScanBarcode;
	Button btnManualEntry = null;
	TextView tvStatus = null;
	EditText etManualBarcode = null;
	/**
	 * Being static, it is shared by all instances of this screen. It is written on each submit and
	 * read later by the API callback for both the invalid-code screen and the database task.
	 */
	private static String UPC = null;

	private ProgressDialog mLoadingDialog = null; 

	/**
	 * The what code RefreshHandler acts on; no other code is handled.
	 */
	private final int SUCCESS = 1;

	public ManualUpcEntryActivity(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		int layout = R.layout.manual_upc_entry;
		setContentView(layout);

		navcontroller.initialize();
		navcontroller.addDates();
		mealButton = navcontroller.addAction("[meal]", new OnClickListener() {
			public void onClick(View v) {
				displayMealSelectiorDialog();
			}
		});

		// It must exist before any submit, since searchFoodByUPC passes it to the API call.
		mFoodBarcodeSearchHandler = new FoodSearchUpcHandler(this);

		mealTime = getIntent().getIntExtra("foodMealTime", 0);

		initUI();

		getCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		updateMealSelectorButton();
	}

	@Override
	public void onResume() {
		super.onResume();

		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initUI()
	{
		tvStatus = (TextView) findViewById(R.manual_upc_entry.tvStatus);
		etManualBarcode = (EditText) findViewById(R.manual_upc_entry.etEnterBarcode);
		// The invalid-code screen sets manualUpcEntry true and passes the rejected code, so a
		// retry lands here with the field prefilled.
		boolean isManualUpcTryAgain = getIntent().getBooleanExtra("manualUpcEntry", false);
		if (isManualUpcTryAgain)
		{
			String upc = getIntent().getStringExtra("upc");
			if (upc == null) upc = "";
			etManualBarcode.setText(upc);
		}

		// Runs 200 ms later on the UI thread, after onCreate has returned. It sets numeric input,
		// focuses the field and asks the input method to show the keyboard.
		etManualBarcode.postDelayed(new Runnable() {
			public void run() {
				etManualBarcode.requestFocus();
				etManualBarcode.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(0, 0);
					imm.showSoftInput(etManualBarcode, InputMethodManager.SHOW_FORCED);
				}
			}
		}, 200);
	}

	/**
	 * This screen re-reads the date after changing it, before writing the header text.
	 */
	public void onClickDecrementDate(View sender){
		decrementCurrentSelectedDate();
		getCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}
	public void onClickIncrementDate(View sender){
		incrementCurrentSelectedDate();
		getCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}

	/**
	 * For example, mealTime 4 shows Snack, and the 0 default from a missing extra shows [Meal].
	 */
	private void updateMealSelectorButton()
	{
		if(mealTime == 1)
		{
			mealButton.setText("Breakf.");
		}
		else if(mealTime == 2)
		{
			mealButton.setText("Lunch");
		}
		else if(mealTime == 3)
		{
			mealButton.setText("Dinner");
		}
		else if(mealTime == 4)
		{
			mealButton.setText("Snack");
		}
		else
		{
			mealButton.setText("[Meal]");
		}
	}

	/**
	 * Besides the nav bar action, a mealSelectorButton id also opens the picker. The submit button
	 * hides the keyboard before starting the lookup.
	 */
	@Override
	public void onClick(View sender) {
		switch(sender.getId()){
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

		case R.manual_upc_entry.btnManualEntry:
			hideKeyboard(etManualBarcode);
			processManuallyEnteredUPC();
			break;
		}
	}

	/**
	 * Set by displayMealSelectiorDialog so that onClick's meal branches can dismiss the open
	 * picker.
	 */
	private AlertDialog mealSelectorDialog = null;

	private void displayMealSelectiorDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getDialogContext());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.food_meal_selector, null);
		builder.setTitle("Meal Time");
		builder.setPositiveButton("Cancel",  null);
		builder.setView(layout);
		mealSelectorDialog = builder.create();
		mealSelectorDialog.show();

	}


	/**
	 * The blocking progress dialog opens before validation, so the empty case has to close it
	 * again. For example, an empty field gives UPC "", of length 0, so the dialog closes and the
	 * prompt appears both as a toast and in tvStatus.
	 */
	private void processManuallyEnteredUPC() {
		// Show progress dialog
		mLoadingDialog = ProgressDialog.show(ManualUpcEntryActivity.this.getDialogContext(),
				"Searching", "Searching for matching foods...", true);

		UPC = etManualBarcode.getText().toString();

		Log.e(TAG, "Entered Barcode: "+UPC);

		if(UPC==null)
			UPC = "";

		if(UPC.length() == 0)
		{
			hideProgressDialog();
			// 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(this, "Please enter a valid UPC.", 0).show();
			tvStatus.setText("Please enter a valid UPC.");
		}
		else
		{
			processUPC(UPC);
		}

	}

	private void hideProgressDialog() {
		try
		{
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached; that exception is swallowed so callers can hide the dialog from any path.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
		catch(IllegalArgumentException e)
		{
			//no op
		}
	}

	/**
	 * Process the entered UPC
	 * @param result - UPC code
	 */
	private void processUPC(String result) 
	{
		// Only a null or empty code sets scanningFailed. Both lookup paths leave the dialog for
		// their own completion to close.
		boolean scanningFailed = false;
		if (result != null) 
		{
			if (result.length() > 0) 
			{
				// Search for the user entered UPC code

				// First search in the local DB, if not found search using API
				String foodId = getDatabaseHelper().getFoodIdByUPC(result);

				// The string "-1", compared ignoring case, means not found locally; any other
				// value is used as a local food id.
				Log.e(TAG,"foodId from db = "+foodId);

				// Check if foodId returned from the DB
				if (!foodId.equalsIgnoreCase("-1")) 
				{

					// Found foodId, send to the handler to startViewFoodActivity
					RefreshHandler rh = new RefreshHandler(foodId);
					// Posting defers hiding the dialog and navigating to a later pass of the UI
					// message loop.
					rh.sendEmptyMessage(SUCCESS);

				} 
				else 
				{
					// A local miss goes to the server lookup, and the dialog stays open until its
					// response arrives.
					Log.e(TAG,"MAKING API CALL for food_search_upc");
					// Make API call - food_search_upc
					searchFoodByUPC(result);

				}

			} 
			else
				scanningFailed = true;

		} 
		else
			scanningFailed = true;

		if (scanningFailed)
		{
			hideProgressDialog();
			tvStatus.setText("Scanning failed. Please try again.");
		}
	}

	/**
	 * Searches for the entered UPC code through the API.
	 * 
	 * @param data - entered UPC code 
	 */
	private void searchFoodByUPC(String data)
	{

		// The empty and null checks are repeated here for this entry point, with the same status
		// text as processUPC.
		boolean isError = false;

		if(data!=null)
		{
			if(data.length() == 0)
				isError = true;

		}
		else
			isError = true;

		if(isError)
		{
			hideProgressDialog();
			tvStatus.setText("Scanning failed. Please try again.");
		}
		else
		{
			if (CalorieCountApplication.hasNetworkConnection()) 
			{
				// Requests the food by code, with 50 as the second argument; the result arrives
				// later in mFoodBarcodeSearchHandler.handleResponse.
				API.food_search_upc(data, 50, mFoodBarcodeSearchHandler);
			}
			else
			{
				// Without a network connection the dialog closes and only a toast tells the user;
				// tvStatus is left unchanged.
				hideProgressDialog();
				Toast.makeText(this, "No network connection.", 0).show();
			}

		}

	}

	/**
	 * Shows Invalid UPC Activity
	 */
	private void showInvalidUpcCodeScreen(String upcCode) {

		// manualUpcEntry true makes the invalid-code screen's retry return here with upcCode
		// prefilled.
		Intent intent = new Intent(this, InvalidUpcCodeActivity.class);
		intent.putExtra("upc", upcCode);
		intent.putExtra("foodMealTime", mealTime);
		intent.putExtra("manualUpcEntry", true);
		navcontroller.navigate(intent);
	}

	/**
	 * Food Barcode Search API Handler
	 */
	private class FoodSearchUpcHandler implements APIResponseHandler 
	{
		public Context getContext() { return activity; }
		private AbstractCalorieCountActivity activity = null;

		public FoodSearchUpcHandler(AbstractCalorieCountActivity hostActivity) {
			this.activity = hostActivity;
		}

		public void handleResponse(APIResponse response) 
		{
			// The dialog is closed before any branch is taken, so none of the branches below has
			// to close it.
			hideProgressDialog();
			Log.e(TAG, "JSON => " + response.toString());
			String responseText = response.toString();
			// The match is made on the response's text form: any response whose toString contains
			// this phrase goes to the invalid-code screen with the static UPC.
			if (responseText != null)
			{
				// Upc Response contains some error
				if (responseText.contains("Invalid or missing UPC code")) 
				{
					Log.e(TAG, "Invalid UPC code. ");
					showInvalidUpcCodeScreen(UPC);
				}
				else 
				{
					// Valid UPC code
					// Check if the object is instance of the class
					if (response instanceof FoodSearchUpcResponse) 
					{
						// Only a FoodSearchUpcResponse is read further; any other response type
						// ends here after the dialog has closed.
						final FoodSearchUpcResponse mBarcodeSearchResponse = (FoodSearchUpcResponse) response;
						FoodGetData mFoodGetData = new FoodGetData();

						// Fetch the data from the response
						mFoodGetData = mBarcodeSearchResponse.getFoodSearchUpcData();

						// Check the response is NULL or not
						if (mFoodGetData != null) {

							// As with the local lookup, the string "-1" means the server returned
							// no food id.
							String foodId = mFoodGetData.getFoodId();


							Log.e(TAG,"food_search_upc response: foodId = "+foodId);

							// Check if FoodId returned from the API or not
							if (!foodId.equalsIgnoreCase("-1")) {

								//Log Upc code to the DB
								DatabaseHelper helper = getDatabaseHelper();

								// Log UPC, UPC code to DB while the call does not block the UI
								DbHelperTask task1 = new DbHelperTask(1, helper, mFoodGetData, UPC);
								// The task is built either way but is executed only while UPC
								// holds a non-empty code.
								if(UPC != null && UPC.length() > 0)
								{
									task1.execute();
								}

								hideProgressDialog();
								startViewFoodActivity(foodId, true, true, mFoodGetData);

							} else {
								Log.e(TAG, "mFoodGetData.getFoodId() is 0");
								// A server result without an id still opens the viewer, with id
								// "0" and marked as user-defined from custom search, and carries
								// the returned data.
								startViewFoodActivity("0", false, true, mFoodGetData);
							}

						} else {
							Log.e(TAG, "mFoodGetData is null");
							// Here the dialog is already closed and no screen opens, so the user
							// stays on this screen to retry.
							tvStatus.setText("Something went wrong. Please try again.");
						}
					}

				}
			}
		}	

		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
	}


	/**
	 * Refresh Handler 
	 */
	private class RefreshHandler extends Handler {

		/**
		 * The id found by the local lookup, given through the constructor and read when SUCCESS
		 * arrives.
		 */
		private String foodid = "0";

		public RefreshHandler(String food_id)
		{
			foodid = food_id;
		}

		@Override
		public void handleMessage(Message msg) {

			// On SUCCESS it closes the dialog, reloads the food from the local database by id, and
			// opens the viewer with that data.
			switch (msg.what) {
			case SUCCESS:
				hideProgressDialog();
				FoodGetData mFoodGetData = new FoodGetData();

				mFoodGetData = getDatabaseHelper().getFoodData(foodid);

				startViewFoodActivity(foodid, true, true, mFoodGetData);
			}
		}
	}


	/**
	 * foodHasId chooses between passing foodId and flagging the food as user-defined from custom
	 * search. hasFoodData adds the FoodGetData under foodData. Every call adds logFoodByUPC and
	 * the meal code.
	 */
	private void startViewFoodActivity(String foodId, boolean foodHasId, boolean hasFoodData, FoodGetData data) 
	{
		Intent intent = new Intent(this, ViewFoodActivity.class);
		intent.putExtra("foodMealTime", mealTime);
		intent.putExtra("logFoodByUPC", true);
		if(foodHasId)
		{
			intent.putExtra("foodHasNoId", true);
			intent.putExtra("foodId", foodId);
		}
		else
		{
			intent.putExtra(FoodLogConstants.INTENT_FOOD_ISUSERDEF, true);
			intent.putExtra("fromCustomSearch", true);
			intent.putExtra("foodHasNoId", true);
		}

		if(hasFoodData)
		{
			intent.putExtra("hasFoodData", true);
			intent.putExtra("foodData", data);
		}

		navcontroller.navigate(intent);
	}

}
