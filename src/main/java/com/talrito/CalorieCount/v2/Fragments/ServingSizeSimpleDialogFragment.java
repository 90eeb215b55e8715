/*
 * Lets the user pick a serving size for one food. newInstance keeps the food and an editable clone
 * of it in static fields. onCreateDialog builds a header showing calories and weight above a
 * two-tab body, and Done hands the clone to the static listener. The PREDEFINED tab pairs a size,
 * adjustable in quarter steps, with one of the food's JSON servings, and the CUSTOM tab takes
 * grams directly. Edits write size, weight and serving type into the clone only while mSetup is
 * false, then call bindData to refresh the header. newInstance must run before onCreateDialog, and
 * a later call replaces the food for every instance.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ConversionUtil;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.AbstractActivity;
import com.talrito.CalorieCount.v2.Models.FoodData;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServingSizeSimpleDialogFragment extends DialogFragment {
	private ViewGroup mRootView;
	private ViewGroup mHeaderView;
	/**
	 * Shared by all instances and set only through setServingSizeDialogFragmentListener.
	 */
	static ServingSizeDialogFragmentListener sListener;
	private static FoodData mFoodData;
	private static FoodData mOriginalFoodData;
	private TextView mTxtWeight;
	private TextView mTxtCalories;
	private AbstractActivity mActivity;
	/**
	 * Stays true while code fills the fields, so the text watchers attached in initializeTabs only
	 * refresh the header instead of writing into mFoodData; starts true because those watchers
	 * fire during setup.
	 */
	private boolean mSetup = true; 
	
	/**
	 * The food is kept in static fields, so every instance shares it. mFoodData is a clone of
	 * the food passed in, so edits do not reach mOriginalFoodData.
	 */
	public static ServingSizeSimpleDialogFragment newInstance(FoodData fooddata){
		ServingSizeSimpleDialogFragment f = new ServingSizeSimpleDialogFragment();
		mOriginalFoodData = fooddata;
		// Assigned before cloning so that, if clone throws, mFoodData is still the passed food
		// rather than a leftover from an earlier call.
		mFoodData = fooddata;
		try {
			mFoodData = fooddata.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Both layouts are inflated without a parent because the AlertDialog attaches them as its
		// view and custom title.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_simple_serving_size, null);
		mHeaderView = (ViewGroup) inflater.inflate(R.layout.header_servingsizedialog, null);	
		// The host activity must be an AbstractActivity, or this cast throws ClassCastException.
		mActivity = (AbstractActivity) getActivity();
		
		mTxtCalories = (TextView)mHeaderView.findViewById(R.id.txtCalories);
		mTxtWeight = (TextView)mHeaderView.findViewById(R.id.txtWeight);
		// On the keyboard's Done action it hides the soft keyboard; returning false leaves the
		// default action handling in place.
		mTxtWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId==EditorInfo.IME_ACTION_DONE){
	            	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	            	imm.hideSoftInputFromWindow(mTxtWeight.getWindowToken(), 0);
	            }
	            return false;
	        }
	    });

		// bindData fills the header first and dismisses when there is no food, in which case the
		// next line falls back to the default dialog without building tabs.
		bindData();
		if (mFoodData == null)
			return super.onCreateDialog(savedInstanceState);
		initializeTabs();
		
		// Focuses the weight field and forces the soft keyboard open as the dialog appears.
		mTxtWeight.requestFocus(); 
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		Dialog d =  new AlertDialog.Builder(getActivity())
        .setTitle(mFoodData.getDescription())
        .setCustomTitle(mHeaderView)
        .setView(mRootView)
        .setPositiveButton(R.string.done,
                new DialogInterface.OnClickListener() {
                // Both buttons hide the keyboard before closing, because its window token comes
                // from mTxtWeight.
                public void onClick(DialogInterface dialog, int whichButton) {
                	if(mTxtWeight != null){
    					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
    					imm.hideSoftInputFromWindow(mTxtWeight.getWindowToken(), 0);
    				}
                    doPositiveClick();
                }
            }
        )
        .setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	if(mTxtWeight != null){
    					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
    					imm.hideSoftInputFromWindow(mTxtWeight.getWindowToken(), 0);
    				}
                    doNegativeClick();
                }
            }
        )
        .create();		
		return d;
	}
	
	@Override
	public void onPause(){
		// Hides the keyboard whenever the dialog pauses, so it is not left open over the activity.
		if(mTxtWeight != null){
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(mTxtWeight.getWindowToken(), 0);
		}
		super.onPause();
	}

	public void doPositiveClick() {
		// sListener must be set through setServingSizeDialogFragmentListener before Done is
		// pressed. The food it receives is a clone and not the object given to newInstance.
		sListener.setFoodData(mFoodData);
		dismiss();
	}

	/**
	 * Closes without calling the listener, so all edits to the clone are dropped.
	 */
	public void doNegativeClick() {
		dismiss();
	}
	
	/**
	 * Refreshes the header from mFoodData and is called after every edit in either tab.
	 */
	private void bindData() {
		if (mFoodData == null || mTxtCalories == null || mTxtWeight == null) {
			this.dismiss();
			return;
		}

		// Calories are rounded to the nearest whole number, so 152.6 shows as 153.
		mTxtCalories.setText(String.valueOf(Double.valueOf(Math.round(mFoodData.getCalories())).intValue()));
		// Weight is truncated rather than rounded, so 199.9 g shows as 199.
		mTxtWeight.setText(String.valueOf(((Double)mFoodData.getWeight()).intValue()));
		
    }
	
	public void setServingSizeDialogFragmentListener(ServingSizeDialogFragmentListener sl) {
    	sListener = sl;
    }
	
	private void initializeTabs(){
		final TabHost tabHost = (TabHost)mRootView.findViewById(R.id.tabServingSizes);
        tabHost.setup();
        // Tab index 0 is PREDEFINED and 1 is CUSTOM, which is the order the tab-change switch
        // relies on.
        addTab(tabHost, R.id.wrapperPredefined, "PREDEFINED");
        addTab(tabHost, R.id.wrapperCustom, "CUSTOM");
        JSONObject object;
        try{
	        final List<String> servingSizeList = new ArrayList<String>();
	        int servingSelection = 0;	
	        //check if it has servings
	        if(mFoodData.getServings().length() == 0){
	        	object = new JSONObject();
				object.put("msre_desc",getString(R.string.servings));
				object.put("gm_wgt",100);
				object.put("amount",1);
				mFoodData.getServings().put(object);
	        }
	        		
	        //loop through servings and display them
	        for (int i = 0; i < mFoodData.getServings().length();i++){
	        	servingSizeList.add(mFoodData.getServings().getJSONObject(i).getString("msre_desc"));
	        	//pre select this one
	        	if (mFoodData.getServings().getJSONObject(i).getString("msre_desc").equalsIgnoreCase(mFoodData.getServingtype())) {
	        		servingSelection = i;
	        	}
	        }
	        
	        // At index 0 the food's serving type is set to the first entry's description, which
	        // covers the case where nothing matched.
	        if (servingSelection == 0)
		        mFoodData.setServingType(servingSizeList.get(servingSelection));
	        
	        final EditText txtServingSize = (EditText) mRootView.findViewById(R.id.txtServingSize);
	        final AutoCompleteTextView txtServingType = (AutoCompleteTextView) mRootView.findViewById(R.id.txtServingType);
	        final EditText txtGrams = (EditText) mRootView.findViewById(R.id.txtGrams);
	        final TextView txtAddquarter = (TextView) mRootView.findViewById(R.id.txtAddquarter);
	        final TextView txtMinusquarter = (TextView) mRootView.findViewById(R.id.txtMinusquarter);
	        
	        txtAddquarter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Adding a quarter changes the text, which fires the serving-size watcher that
					// recomputes the weight.
					double current = ConversionUtil.parseDouble(txtServingSize);
					current += .25;
					txtServingSize.setText(String.valueOf(current));
				}
			});
	        
	        txtMinusquarter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					double current = ConversionUtil.parseDouble(txtServingSize);
					current -= .25;
					
					// Clamped at zero, so 0.1 minus 0.25 gives -0.15 and is shown as 0.
					if(current < 0){
						current = 0;
					}		
					txtServingSize.setText(String.valueOf(current));
				}
			});
	        
	        // The starting size is set before the watcher is attached, so this text does not fire
	        // it.
	        txtServingSize.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getServingSize())));
	        txtServingSize.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Weight is gm_wgt divided by amount for the serving whose index is in
					// txtServingType's tag, times the typed size; 30 g for an amount of 2 at size
					// 3 gives 45 g, and a JSON error leaves the weight at 0.
					double newServingSize = ConversionUtil.parseDouble(s);
					double newWeight = 0;
		        	
					try {
						JSONObject serving = mFoodData.getServings().getJSONObject(ConversionUtil.parseInt(txtServingType.getTag()));
						newWeight = (serving.getDouble("gm_wgt") / serving.getDouble("amount"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					newWeight = newWeight * newServingSize;
					
					if(!mSetup){
						mFoodData.setServingSize(newServingSize);
						mFoodData.setWeight(newWeight);
					}
					bindData();
				}
				public void afterTextChanged(Editable s) {}
	        });
	        
	        txtServingType.setText(servingSizeList.get(servingSelection));
	        // The tag holds the selected serving's index and is what the size watcher reads to
	        // find gm_wgt and amount.
	        txtServingType.setTag(servingSelection);
	        txtServingType.setAdapter(new ArrayAdapter<>(mActivity.getApplicationContext(), R.layout.simple_dropdown_item_1line, servingSizeList.toArray(new String[servingSizeList.size()])));
	        // Tapping the type field hides the keyboard and opens the full list of servings.
	        txtServingType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	            	imm.hideSoftInputFromWindow(txtServingSize.getWindowToken(), 0);
	            	txtServingType.showDropDown();
				}
			});
			txtServingType.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					double newServingSize = ConversionUtil.parseDouble(txtServingSize);
		        	double newWeight = 0;
		        	// position indexes both servingSizeList and the servings array, since the list
		        	// was built from the array in the same order.
		        	String newServingSizeType = servingSizeList.get(position);
		        	
		        	try {
		        		// Weight is this serving's gm_wgt divided by its amount, times the current
		        		// size. For example, 100 g for an amount of 1 at size 2 gives 200 g.
		        		newWeight = mFoodData.getServings().getJSONObject(position).getDouble("gm_wgt") / mFoodData.getServings().getJSONObject(position).getDouble("amount");
		        		newWeight = newWeight * newServingSize;
					} catch (IndexOutOfBoundsException e){}catch (JSONException e) {
						e.printStackTrace();
					}
		        	
		        	if (!mSetup){
						mFoodData.setServingSize(newServingSize);
						mFoodData.setWeight(newWeight);
						mFoodData.setServingType(newServingSizeType);
					}
					
					bindData();
					
					txtServingType.setText(servingSizeList.get(position));
			        // The tag is moved to the chosen position, so later size edits use this
			        // serving's weight.
			        txtServingType.setTag(position);
			        txtServingType.setAdapter(new ArrayAdapter<> (mActivity.getApplicationContext(), R.layout.simple_dropdown_item_1line, servingSizeList.toArray(new String[servingSizeList.size()])));
				}
			});
			
			// Set before the watcher is attached, so the starting grams do not overwrite the food.
			txtGrams.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getWeight())));
			txtGrams.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String newServingSizeType = "grams";
		        	double newWeight;
		        	double newServingSize;
		        	if (!mSetup){
		        		newWeight = ConversionUtil.parseDouble(txtGrams);
			        	// Size is grams divided by the original weight, so 150 g of a 100 g food
			        	// gives 1.5; an original weight of 0 gives an infinite or NaN size.
			        	newServingSize =  (ConversionUtil.parseDouble(txtGrams) / mFoodData.getOriginalWeight());

			        	mFoodData.setServingSize(newServingSize);
			        	mFoodData.setWeight(newWeight);
			        	mFoodData.setServingType(newServingSizeType);
					}
		        	
		        	bindData();
				}
				public void afterTextChanged(Editable s) {}
			});
	        
			// Shows each tab once and ends on PREDEFINED; the change listener is attached
			// afterwards, so none of these switches triggers it.
			for (int i=0; i<2; ++i) 
		    {
		        tabHost.setCurrentTab(i);
		    }
		    tabHost.setCurrentTab(0);
		    
		    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					//Make sure you have a fresh copy of the fooddata
					try {
						// Every tab switch throws away edits by restoring a clone of the original
						// food. Each tab therefore starts from the values passed to newInstance, and
						// the fields it fills, as in setup, write nothing back.
						mFoodData = mOriginalFoodData.clone();
					} catch (CloneNotSupportedException e1) {
						e1.printStackTrace();
					}
					
					// Blocks writes while the fields below are refilled, since each setText fires
					// a watcher.
					mSetup = true;
					try {
						switch (tabHost.getCurrentTab()) {
							case 0:
								
								final List<String> list = new ArrayList<String>();			
								int selection = 0;	
										
								//loop through servings and display them
								for (int i = 0; i < mOriginalFoodData.getServings().length();i++){
									list.add(mOriginalFoodData.getServings().getJSONObject(i).getString("msre_desc"));
									//pre select this one
									if (mOriginalFoodData.getServings().getJSONObject(i).getString("msre_desc").equalsIgnoreCase(mFoodData.getServingtype())) {
										selection = i;
									}
								}			
								
								txtServingType.setText(list.get(selection));
								txtServingType.setTag(selection);
								txtServingSize.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getServingSize())));
								
								break;
							case 1:
								txtServingSize.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getServingSize())));
								// Case 1 refills the size and grams fields from the fresh clone,
								// so the CUSTOM tab opens at the original weight.
								txtServingSize.setTag(null);
								txtGrams.setText(String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getWeight())));
								break;
					   }
			
					   bindData();
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					// Writes are allowed again only after the tab's fields are refilled and the
					// header rebound.
					mSetup = false;
				}
			});
        }catch(JSONException e){
        	e.printStackTrace();
        }
        mSetup = false;
	}
	
	/**
	 * The tab name is both the tab's tag and its label; the content is the existing view with the
	 * given id, which is also returned.
	 */
	private ViewGroup addTab(TabHost tabHost, int tabContentId, String tabName){
    	ViewGroup ret = (ViewGroup) mRootView.findViewById(tabContentId); 
		
		View txtTabInfo = createTabView(tabHost.getContext(),tabName);
		TabHost.TabSpec spec = tabHost.newTabSpec(tabName).setIndicator(txtTabInfo).setContent(tabContentId);
		
		tabHost.addTab(spec);
		
		return ret;
    }
		
	/**
	 * Builds the tab indicator from the custom_tabs_bg layout with the given text.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
	    return view;
	}
	
	/**
	 * Receives the edited clone when the user presses Done.
	 */
	public interface ServingSizeDialogFragmentListener {
		public void setFoodData(FoodData data);
	}
}
