/*
 * Provides the screen for adding a note to one meal slot of the selected date. The meal code
 * arrives through the fragment arguments set by newInstance, and the host must be a FoodActivity.
 * On submit, the title and calories are checked, the keyboard is hidden and a loading indicator
 * starts. The note is then saved through the API, and a successful save pops this fragment off the
 * back stack.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Utilities.ListPopupUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class MealNoteFragment extends AbstractDateFragment {

	private String TAG="MealNoteFragment";
	/**
	 * Meal slot code read from the "mealtime" argument; it also selects the meal name shown in the
	 * title.
	 */
	private int mMealTime;
	private EditText mTxtTitle;
	private EditText mTxtContent;
	private EditText mTxtCalories;
	private Button mBtnSubmit;
	private ViewGroup mRootView;
	private FoodActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//setup the action bar
		setHasOptionsMenu(true);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
        // Clearing first keeps items added by the host or earlier fragments out of this screen's
        // action bar.
        menu.clear();
        AbstractCalorieCountActivity myActivity = (AbstractCalorieCountActivity) getActivity();
        // only offer barcode scanning where the device supports it
        if( myActivity.canBarcodeScan(myActivity)){
        	inflater.inflate(R.menu.menu_addfood, menu);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Home toggles the host's navigation menu and the scan item starts barcode scanning; other
        // items fall through to the superclass.
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	//set the parent navigation >> menu toggle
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
		
	/**
	 * The meal code goes into the arguments bundle, which is kept when the system recreates the
	 * fragment, so onCreateView can still read it.
	 */
	public static MealNoteFragment newInstance(int mealTime) {
		MealNoteFragment fragment = new MealNoteFragment();
        Bundle args = new Bundle();
        args.putInt("mealtime", mealTime);
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		mMealTime = getArguments().getInt("mealtime");
		// The cast fails unless the host is a FoodActivity, which provides menuToggle, BarcodeScan
		// and the loading view used here.
		mActivity = (FoodActivity)getActivity();
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_addnote, container,false);
		
		mTxtTitle = (EditText)mRootView.findViewById(R.id.txtTitle);
		mTxtContent = (EditText)mRootView.findViewById(R.id.txtContent);
		mTxtCalories = (EditText)mRootView.findViewById(R.id.txtCalories);
		mBtnSubmit = (Button)mRootView.findViewById(R.id.btnSubmit);
		
		// Title reads as the add-note label, " > ", then the meal name that ListPopupUtility finds
		// for mMealTime using the meal code and meal name arrays.
		mActivity.setTitle(mActivity.getResources().getString(R.string.foodlog_note_add) + " > " + ListPopupUtility.getStringValueFromIntData(R.array.mealsCode, R.array.meals, mMealTime, mActivity.getResources()));
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				if (StringUtil.isEmptyOrNull(mTxtTitle)){
					Toast.makeText(mActivity.getApplicationContext(), R.string.foodlog_note_title_empty_error, Toast.LENGTH_LONG).show();
					return;
				}
					
				// Calories above 1000 are rejected, and so is any entry of seven or more
				// characters, e.g. 1500 fails the value test and 0000500 fails on length alone.
				if (ConversionUtil.parseInt(mTxtCalories) > 1000 || mTxtCalories.getText().toString().length() >= 7){
					Toast.makeText(mActivity.getApplicationContext(), R.string.foodlog_note_calories_error, Toast.LENGTH_LONG).show();
					return;
				} 
				
				//try to hide the soft (IME) keyboard on a one time basis:
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTxtContent.getWindowToken(), 0);
			    
				// Started before the request; the handler stops it only while this fragment is
				// visible and the host is in front.
				mActivity.mLoadview.startLoading();
				
				// Calories are sent as the raw text of the field, not the parsed number, with the
				// selected date converted to a string.
				API.save_meal_note(ConversionUtil.toString(getCurrentSelectedDate()), mMealTime, mTxtTitle.getText().toString(), mTxtContent.getText().toString(), mTxtCalories.getText().toString(),
						new APIResponseHandler(){
							@Override
							public void handleResponse(APIResponse response) {
								if(MealNoteFragment.this.isVisible() && mActivity.isInFront)
									mActivity.mLoadview.stopLoading();
								
								if(response instanceof ErrorResponse){
									ErrorResponse err = (ErrorResponse) response;
									Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
								} else{
									// On success the screen is closed only if the host is still in
									// front; the keyboard is set to stay hidden and the back stack
									// is popped to return to the previous screen.
									if (mActivity.isInFront){
										mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
										mActivity.getSupportFragmentManager().popBackStack();
									} 									
								}
							}
							@Override
							public AbstractCalorieCountActivity getActivity(){
								return mActivity;
							}
							@Override
							public Context getContext(){
								return mActivity.getApplicationContext();
							}
						}
				);
			}
		});
		return mRootView;
	}
}
