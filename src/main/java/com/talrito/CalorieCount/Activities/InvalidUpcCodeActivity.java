/*
 * Screen shown after a barcode lookup rejects a UPC. It displays the code, lets the user change
 * meal time and date, and offers to retry or to add a custom food instead. The manualUpcEntry
 * extra decides where retry goes: back to manual entry with the code prefilled, or to the barcode
 * search screen with startScan set. mealTime is read from foodMealTime, changed through the meal
 * picker dialog, and forwarded on every navigation.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodLogConstants;

import java.util.Date;

public class InvalidUpcCodeActivity extends AbstractCalorieCountLegacyActivity implements OnClickListener {

	/**
	 * Meal code: 1 breakfast, 2 lunch, 3 dinner, 4 snack. onCreate replaces -1 with the
	 * foodMealTime extra, or 0 when that is absent, and 0 shows [Meal].
	 */
	private int mealTime = -1;
	private Button mealButton;
    private AlertDialog mealSelectorDialog = null;
    /**
     * True when the manual entry screen sent the user here; onClick uses it to choose the retry
     * destination.
     */
    private boolean fromManualUpcEntry = false;

    @Override
    protected String getAnalyticsName()
	{
        return "barcode_invalid_upc";
    }

    	@Override
    	public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          int layout = R.layout.invalid_upc_code;
          setContentView(layout);

         navcontroller.initialize();
       	 navcontroller.addDates();
       	 mealButton = navcontroller.addAction("[meal]", new OnClickListener() {
    			public void onClick(View v) {
    				displayMealSelectiorDialog();
    			}
        	});

       	 // A missing upc extra becomes an empty string, so both the TextView and a later retry
       	 // intent get a non-null code.
       	 fromManualUpcEntry = getIntent().getBooleanExtra("manualUpcEntry", false);
       	 mealTime = getIntent().getIntExtra("foodMealTime", 0);
       	 upc = getIntent().getStringExtra("upc");
       	 if (upc == null) upc = "";

       	 TextView tvUpc = (TextView) findViewById(R.invalid_upc_code.tvUpc);
       	 tvUpc.setText(upc);

       	 // The header date text is not written here; onResume, which runs after onCreate, sets it.
       	 getCurrentSelectedDate();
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

      private void startManualEntry() {
    	  Intent intent = new Intent(this, ManualUpcEntryActivity.class);
    	  intent.putExtra("foodMealTime", mealTime);
    	  intent.putExtra("logFoodByUPC", true);
    	  intent.putExtra("manualUpcEntry", true);
    	  intent.putExtra("upc", upc);
    	  navcontroller.navigate(intent);

      }

      /**
       * Filled in onCreate from the upc extra and sent back to manual entry on retry so its field
       * is prefilled with the rejected code.
       */
      String upc = null;

	/**
	 * Dispatches by view id. The four meal ids belong to the picker dialog's layout and dismiss
	 * the dialog stored by displayMealSelectiorDialog, so the picker must be open when they fire.
	 */
	public void onClick(View sender) {
		switch(sender.getId()){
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

        	case R.invalid_upc_code.btnScanAgain:
        		// For example, arriving from manual entry with manualUpcEntry true sends retry
        		// back there with upc prefilled, while an arrival without that extra goes to the
        		// barcode search screen instead.
        		if (fromManualUpcEntry)
        			startManualEntry();
        		else
        			startScan();
        		break;
        	case R.invalid_upc_code.btnAddCustomFood:
        		addCustomFood();
        		break;

        }
		
	}

	/**
	 * Creates a fresh dialog on each call and stores it for onClick to dismiss. The Cancel button
	 * only closes it and leaves mealTime unchanged.
	 */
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
     * After the base class stores the new date, getCurrentSelectedDate is called again as onCreate
     * does, and its return value is not used.
     */
    @Override
 	public void setCurrentSelectedDate(Date newDate) {
 		super.setCurrentSelectedDate(newDate);
 		getCurrentSelectedDate();
    }
	
	
    public void onClickDecrementDate(View sender){
    	decrementCurrentSelectedDate();
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }
    public void onClickIncrementDate(View sender){
    	incrementCurrentSelectedDate();
    	((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
    }

    /**
     * For example, mealTime 1 shows Breakf.; 0, or any other code outside 1..4, shows [Meal].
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
     * Sends the meal code and startScan true to the barcode search screen.
     */
    private void startScan() {
    	Intent intent = new Intent(this, FoodSearchUpcActivity.class);
    	intent.putExtra("foodMealTime", mealTime);
    	intent.putExtra("startScan", true);
    	navcontroller.navigate(intent);
    }

    /**
     * Opens the custom food form in its custom mode with the meal code; the rejected upc is not
     * passed along.
     */
    private void addCustomFood() {
		Intent intent = new Intent(this, FoodAddCustomActivity.class);
		intent.putExtra(FoodLogConstants.INTENT_ADD_CUSTOM_FOOD_MODE, FoodLogConstants.ADD_CUSTOM_FOOD_MODE_CUSTOM);
		intent.putExtra("foodMealTime", mealTime);		
		navcontroller.navigate(intent);
	}

}
