/*
 * Lets the user edit their profile (gender, unit system, weight, height, body type and activity
 * level) and send it to the server. onCreate inflates the layout and calls BindPage, which wires
 * each field to a picker and then asks the API for the current user. getuserHandler copies that
 * reply into the fields and sets isNewUser. Each EditText keeps its machine value in its view tag,
 * while its text holds the display string. Save passes these tags to API.update_user, and
 * updateProfileHandler turns the reply into a toast, closing the screen on success.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.HeightScrollerDialogFragment;
import com.talrito.CalorieCount.v2.Fragments.WeightScrollerDialogFragment;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.ListPopupUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.talrito.CalorieCount.v2.Utilities.UnitConversionUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.MenuItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends AbstractActivity {
	
	//PAGE ELEMENTS
	EditText mTxtGender;
	/**
	 * The tag holds the unit code from R.array.unitsCode. The weight and height pickers, the
	 * display formatting and the minimum-height message all read it, so it decides how those tags
	 * are shown.
	 */
	EditText mTxtUnit;
	EditText mTxtWeight;
	EditText mTxtHeight;
	EditText mTxtBodyType;
	EditText mTxtActivityLevel;
	Button mBtnSave;
	
	//Variable
	boolean isNewUser = false;
	
	@Override
	protected String getAnalyticsName(){
		return "update_profile_activity";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.profile_update_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSlidingMenu().setTouchModeAbove(2); // no slide
       
        // BindPage must run after the layout is set, because its findViewById calls only find
        // views in the inflated content.
        setContentView(R.layout.activity_profile_update);
        
        BindPage();
	}
	
	/**
	 * Finds every field and attaches its click handler, then starts the loading view and requests
	 * the user. The request comes last so that every field exists before getuserHandler writes
	 * tags into it.
	 */
	private void BindPage(){
		mTxtGender = (EditText)findViewById(R.id.txtGender);
		mTxtGender.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final IcsListPopupWindow popup = new IcsListPopupWindow(UpdateProfileActivity.this);
				popup.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_dropdown_item_1line, UpdateProfileActivity.this.getResources().getStringArray(R.array.genders)));
				popup.setModal(true);
				popup.setAnchorView(mTxtGender);
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    String[] array = getResources().getStringArray(R.array.genders);
	                    mTxtGender.setText(array[position]);
	                    // The text shows the chosen label, while the tag gets the matching code
	                    // from R.array.genderCode; save sends the tag, not the label.
	                    mTxtGender.setTag(ListPopupUtility.getStringKeyFromData(R.array.genderCode, R.array.genders, array[position], getResources()));
	                    popup.dismiss();
	                }
	            });
				popup.show();
			}
		});	
		//END Gender
		
		//UNITS
		mTxtUnit = (EditText)findViewById(R.id.txtUnit);
		mTxtUnit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final IcsListPopupWindow popup = new IcsListPopupWindow(UpdateProfileActivity.this, null, R.attr.popupMenuStyle);
				popup.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_dropdown_item_1line, UpdateProfileActivity.this.getResources().getStringArray(R.array.units)));
				popup.setModal(true);
				popup.setAnchorView(mTxtUnit);
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	// Read before the tag is overwritten so the change check below compares
	                	// the old code with the new one. A null tag reads as "null", so the first
	                	// pick after an empty load always counts as a change.
	                	String currentselection = String.valueOf(mTxtUnit.getTag());
	                	
	                	String[] array = getResources().getStringArray(R.array.units);
						
	                	String unit = ListPopupUtility.getStringKeyFromData(R.array.unitsCode, R.array.units, array[position], getResources());
							
	                    mTxtUnit.setText(array[position]);
	                    mTxtUnit.setTag(unit);
	                    
	                    if(!currentselection.equalsIgnoreCase(String.valueOf(mTxtUnit.getTag()))){
		                    // Position 0 selects the en hints and position 1 the si hints; any
		                    // other position leaves the hints as they were.
		                    switch(position){
		                    	case 0:
		                    		mTxtWeight.setHint(R.string.profile_update_hint_weight_en);
		                    		mTxtHeight.setHint(R.string.profile_update_hint_height_en);
		                    		break;
		                    	
		                    	case 1:
		                    		mTxtWeight.setHint(R.string.profile_update_hint_weight_si);
		                    		mTxtHeight.setHint(R.string.profile_update_hint_height_si);
		                    		break;
		                    }
		                    
		                    //CONVERT WEIGHT
		                    if(mTxtWeight.getTag() != null){
		                    	double weight = UnitConversionUtil.ConvertWeightByUnits(unit, ConversionUtil.parseDouble(mTxtWeight.getTag()));
			                    mTxtWeight.setText(UnitConversionUtil.getWeightDisplayByUnits(unit, weight));
			                	mTxtWeight.setTag(weight);
		                    }
		                    
		                    
		                    // Height follows the same rule as weight, but its tag stays an int.
		                    if(mTxtHeight.getTag() != null){
			                    //CONVERT HEIGHT
			                    int height = UnitConversionUtil.ConvertHeightByUnits(unit, ConversionUtil.parseInt(mTxtHeight.getTag()));
			                    mTxtHeight.setText(UnitConversionUtil.getHeightDisplayByUnits(unit, height));
			                    mTxtHeight.setTag(height);
		                    }
	                    }
	                    popup.dismiss();
	                }
	            });
				popup.show();
			}
		});	
		//END UNITS
		
		//Weight
		mTxtWeight = (EditText)findViewById(R.id.txtWeight);
		mTxtWeight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The picker opens in the current unit, starting from the weight tag rounded to an
				// int; for example, a tag of 70.6 starts it at 71. The value it returns is stored
				// unrounded.
				WeightScrollerDialogFragment popup = WeightScrollerDialogFragment.newInstance(getApplicationContext(), getResources().getString(R.string.profile_update_weight), String.valueOf(mTxtUnit.getTag()), (int) Math.round(ConversionUtil.parseDouble(mTxtWeight.getTag())));
				popup.setNumberScrollerDialogFragmentListener(new WeightScrollerDialogFragment.WeightScrollerFragmentListener(){
					@Override
					public void WeightScrollerSelected(double weight) {
						mTxtWeight.setText(UnitConversionUtil.getWeightDisplayByUnits(String.valueOf(mTxtUnit.getTag()), weight));
						mTxtWeight.setTag(weight);
					}
				});
				popup.show(getSupportFragmentManager(), "Weight Popup");
			}
		});	
		//END Weight
		
		//Height
		mTxtHeight = (EditText)findViewById(R.id.txtHeight);
		mTxtHeight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener receives both the formatted text and the int value, so the text and
				// the tag are set separately.
				HeightScrollerDialogFragment popup = HeightScrollerDialogFragment.newInstance(getApplicationContext(), String.valueOf(mTxtUnit.getTag()), getResources().getString(R.string.profile_update_height), ConversionUtil.parseInt(mTxtHeight.getTag()));
				popup.setNumberScrollerDialogFragmentListener(new HeightScrollerDialogFragment.HeightScrollerFragmentListener(){

					@Override
					public void HeightScrollerSelected(String display, int value) {
						mTxtHeight.setText(display);
						mTxtHeight.setTag(value);
					}
				});
				
				popup.show(getSupportFragmentManager(), "Weight Popup");
			}
		});			
		//END Height
		
		//Body Type
		mTxtBodyType = (EditText)findViewById(R.id.txtBodyType);
		mTxtBodyType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final IcsListPopupWindow popup = new IcsListPopupWindow(UpdateProfileActivity.this, null, R.attr.popupMenuStyle);
				popup.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_dropdown_item_1line, UpdateProfileActivity.this.getResources().getStringArray(R.array.bodyTypes)));
				popup.setModal(true);
				popup.setAnchorView(mTxtBodyType);
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	String[] array = getResources().getStringArray(R.array.bodyTypes);
	                    mTxtBodyType.setText(array[position]);
	                    // Stores position + 1, so the first item is 1 and a saved value is a
	                    // 1-based position. getuserHandler puts the server's body_type straight
	                    // into this same tag.
	                    mTxtBodyType.setTag(position + 1);
	                    popup.dismiss();
	                }
	            });
				popup.show();
			}
		});	
		//END Body Type
		
		//Activity Level
		mTxtActivityLevel = (EditText)findViewById(R.id.txtActivityLevel);
		mTxtActivityLevel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final IcsListPopupWindow popup = new IcsListPopupWindow(UpdateProfileActivity.this, null, R.attr.popupMenuStyle);
				popup.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_dropdown_item_1line, UpdateProfileActivity.this.getResources().getStringArray(R.array.activityLevels)));
				popup.setModal(true);
				popup.setAnchorView(mTxtActivityLevel);
				popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	String[] array = getResources().getStringArray(R.array.activityLevels);
	                    mTxtActivityLevel.setText(array[position]);
	                    // Same 1-based rule as body type: the first activity level is saved as 1.
	                    mTxtActivityLevel.setTag(position + 1);
	                    popup.dismiss();
	                }
	            });
				popup.show();
			}
		});	
		//END Activity
		
		//Save
		mBtnSave = (Button)findViewById(R.id.btnSave);
		mBtnSave.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// All six fields must be non-empty before any value is checked or sent; otherwise
				// the all_fields_required toast is shown.
				if(!StringUtil.isEmptyOrNull(mTxtGender) &&
						!StringUtil.isEmptyOrNull(mTxtUnit) &&
						!StringUtil.isEmptyOrNull(mTxtHeight) &&
						!StringUtil.isEmptyOrNull(mTxtWeight) &&
						!StringUtil.isEmptyOrNull(mTxtBodyType) &&
						!StringUtil.isEmptyOrNull(mTxtActivityLevel)){
					
					// A height tag below 36 stops the save. The message formats 36 in the current
					// unit so the minimum reads the same way the field does; for example, a tag of
					// 30 shows this toast and sends nothing.
					if(ConversionUtil.parseInt(mTxtHeight.getTag()) < 36){
						
						String display = UnitConversionUtil.getHeightDisplayByUnits(String.valueOf(mTxtUnit.getTag()), 36);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.profile_update_min_height) + " " + display, Toast.LENGTH_LONG).show();
					}
					else{
						// The loading view stays on until updateProfileHandler stops it.
						mLoadview.startLoading();
					
						// isNewUser is sent as the string "true" or "false".
						API.update_user(
								String.valueOf(mTxtGender.getTag()), 
								String.valueOf(mTxtUnit.getTag()), 
								ConversionUtil.parseInt(mTxtHeight.getTag()), 
								ConversionUtil.parseDouble(mTxtWeight.getTag()),
								ConversionUtil.parseInt(mTxtBodyType.getTag()),
								ConversionUtil.parseInt(mTxtActivityLevel.getTag()), 
								String.valueOf(isNewUser),
								updateProfileHandler);
					}
				}
				else{ 
					Toast.makeText(getApplicationContext(), R.string.all_fields_required, Toast.LENGTH_LONG).show();
				}
			}
		});
		//END Save
		
		mLoadview.startLoading();
		//MAKE CALL TO GET USER DATA
		API.get_user(UserController.GetUserId(), getuserHandler);
	}
	
	/**
	 * On an error, shows the error text and stops loading. Otherwise it sets isNewUser, then
	 * copies each non-empty JSON key into its field's tag.
	 */
	private APIResponseHandler getuserHandler = new APIResponseHandler(){
		@Override
		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
				
				// The loading view is stopped only while isInFront is set.
				if(isInFront){
					mLoadview.stopLoading();
				}
			} else { 
				
				JSONObject json = response.getJson();
				
				try {
					// isNewUser becomes true when hasUserFullInfo rejects the weight and height,
					// and also when either key is missing or not numeric and getDouble or getInt
					// throws.
					isNewUser = !UserController.hasUserFullInfo(json.getDouble("weight"), json.getInt("height"));
				} catch (JSONException e) {

					isNewUser = true;
				}
				
				//GENDER CODE
				if(!JSONUtility.CheckIfJSONisEmpty(json, "gender")){
					try {
						mTxtGender.setTag(response.getJson().getString("gender"));
					} catch (JSONException e) { 
					}
				}
				
				//UNIT CODE
				if(!JSONUtility.CheckIfJSONisEmpty(json, "units")){
					try {
						// The unit text comes from a reverse lookup of the code in
						// R.array.unitsCode. This is the only field that gets display text in this
						// handler; the others receive only their tags.
						mTxtUnit.setText(ListPopupUtility.getStringValueFromData(R.array.unitsCode, R.array.units, response.getJson().getString("units"), getResources()));
						mTxtUnit.setTag(response.getJson().getString("units"));
					} catch (JSONException e) { 
					}
				}
				
				//WEIGHT
				if(!JSONUtility.CheckIfJSONisEmpty(json, "last_weight")){
					try {
						// last_weight is read as a string and then parsed, so a numeric string
						// from the server is accepted.
						double weight = ConversionUtil.parseDouble(response.getJson().getString("last_weight"));
						mTxtWeight.setTag(weight);
					} catch (JSONException e) { 
						mTxtWeight.setTag(0);
					}
				}
				
				//HEIGHT
				if(!JSONUtility.CheckIfJSONisEmpty(json, "height")){
					try{
						
						int height = response.getJson().getInt("height");
						
						mTxtHeight.setTag(height);
					
					}catch (JSONException e) {
						mTxtHeight.setTag(0);
					}
				}
				
				//Body Type
				if(!JSONUtility.CheckIfJSONisEmpty(json, "body_type")){
					try {
						mTxtBodyType.setTag(response.getJson().getInt("body_type"));
					} catch (JSONException e) { 
						mTxtBodyType.setTag(0);
					}
				}
				
				//Activity Level
				if(!JSONUtility.CheckIfJSONisEmpty(json, "activity_level")){
					try {
						mTxtActivityLevel.setTag(response.getJson().getInt("activity_level"));
					} catch (JSONException e) { 
						mTxtActivityLevel.setTag(0);
					}
				}
				if(isInFront){
					mLoadview.stopLoading();
				}
			}
		} 
		
		// Both handlers give the API layer the application context and this activity through these
		// two methods.
		@Override
		public Context getContext() {
			return getApplicationContext();
		}
		
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return UpdateProfileActivity.this;
		}
	};
	
	/**
	 * Stops loading first, whatever the outcome. On success it shows a toast and closes the
	 * screen; on an error it shows the error and stays, so the user can change the fields and save
	 * again.
	 */
	private APIResponseHandler updateProfileHandler = new APIResponseHandler(){
		@Override
		public void handleResponse(APIResponse response) {
			
			if(isInFront){
				mLoadview.stopLoading();
			}
			
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			} else { 
				Toast.makeText(getApplicationContext(), R.string.profile_update_success, Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		@Override
		public Context getContext() {
			return getApplicationContext();
		}
		
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return UpdateProfileActivity.this;
		}
	};
	
	/**
	 * The Up button closes the screen with RESULT_CANCELED; every other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
            	setResult(RESULT_CANCELED);
            	finish();
            	result = true;
            break;
            
            default:
                // Not one of ours. Perform default menu processing
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
