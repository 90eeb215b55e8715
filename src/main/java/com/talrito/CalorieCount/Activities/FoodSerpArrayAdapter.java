/*
 * Draws each food search result as a row with its description, a sub-description and calories
 * built from shared meta, a colored grade badge, an add or remove button, and a drawer that opens
 * when the row is tapped. Meta comes from the activity's activityState.foodMetaInfo, which fills
 * in after binding, so rows are rebound on each notifyDataSetChanged. The adapter also tracks
 * which foods were logged from this list, with their log ids, and which row's drawer is open,
 * because recycled row views keep neither. Log, delete and view actions go back to
 * FoodSerpActivity.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.widget.ServingSizeDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Custom adapter for FoodSearchResults.
 */
class FoodSerpArrayAdapter extends ArrayAdapter<FoodSearchItemData> {
	
	/**
	 * The owning activity, which supplies the shared state, the text and touch helpers, and the
	 * log and delete calls.
	 */
	private final FoodSerpActivity activity;
	/**
	 * The same list given to the superclass. Rows are read from it by position.
	 */
	private ArrayList<FoodSearchItemData> objects = null;
	/**
	 * One serving dialog helper per food id, created on the first serving click and reused after
	 * that.
	 */
	private HashMap<String, ServingSizeDialogHelper> dialogHelpers = new HashMap<String, ServingSizeDialogHelper>();
	
	/**
	 * Food id whose drawer should be open. "-1" means none. Redraws use it to reopen the drawer on
	 * whichever recycled view now shows that food.
	 */
	private String lastFoodIdSelected = "-1";
	/**
	 * The drawer opened last, so that opening another row can close it.
	 */
	private View lastDrawerShown = null;
	/**
	 * Log ids of the foods logged from this list, by food id, as the log_food_add replies give them.
	 */
	final HashMap<String, Integer> loggedIds = new HashMap<String, Integer>();
	
    public FoodSerpArrayAdapter(FoodSerpActivity foodSerpActivity, Context context, int textViewResourceId, ArrayList<FoodSearchItemData> objects) {
            super(context, textViewResourceId, objects);
            this.activity = foodSerpActivity;
            this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when there is one. New rows are inflated without a parent.
            View retval = convertView;
            if (retval == null) {
                    LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    retval = vi.inflate(R.layout.serp_item, null);
            }
            
            FoodSearchItemData tempData = objects.get(position);
            // Every field and listener is set again because a recycled view still carries the
            // previous row's state.
            bindSearchResult(retval, tempData);
            
            return retval;
    }

	private void bindSearchResult(View retval, final FoodSearchItemData tempData) {
            
		// increase the clickable boundaries of the button
		View container = retval.findViewById(R.id.foodSearch_resultContainer);
		// Widens the add button's touch area by 5 inside the result container.
		activity.addTouchDelegate(container, R.id.serp_item_add_button, 5);
    	
    	// bind result
    	if(tempData != null)
    	{
    		final String foodid = tempData.getFoodId();
    		int mealTime = CalorieCountApplication.getCurrentMealTime();
    		// 0 when this food has not been logged from this list.
    		int flogId = loggedIds.containsKey(foodid) ? loggedIds.get(foodid) : 0;
    		// A row is logged, with a minus icon, while this list holds a log id for its food.
    		final boolean isCurrentlyLogged = loggedIds.containsKey(foodid);
    		
    		// bind the result information
            TextView descriptionText = (TextView)retval.findViewById(R.id.foodSearch_resultDescription);
        	activity.bindText(descriptionText, tempData.getDescription());

        	TextView subDescriptionText = (TextView)retval.findViewById(R.id.foodSearch_resultDescription2);
        	// With meta the row shows meal, serving and calories from it. Without it, the app's
        	// current meal time is used and the calorie view is cleared.
        	FoodMeta meta = activity.activityState.foodMetaInfo.get(tempData.getFoodId());
        	if(meta == null) {
        		activity.bindText((TextView)retval.findViewById(R.id.foodSearch_resultCalorie), "");
        		activity.bindText(subDescriptionText, tempData.getSubDescription());	
        	}
        	else {
        		mealTime = meta.getMealTime();
        		activity.bindText(subDescriptionText,
        				String.format("%s, %s - %s",
        						meta.getMealTimeDescription(true),
        						meta.getServingDescription(),
        						tempData.getSubDescription()
        				)
        		);
        		activity.bindText((TextView)retval.findViewById(R.id.foodSearch_resultCalorie),
        				meta.getCaloriesDescription());
        	}
        	// The meal from meta when present, otherwise the app's current meal. It is captured
        	// for the info button and for opening the food view when there is no meta.
        	final int fmealTime = mealTime;

        	TextView gradeText = (TextView)retval.findViewById(R.id.foodSearch_resultGrade);
        	String grade = tempData.getGrade();
        	activity.bindText(gradeText, grade);
        	
        	// show or hide the grade block
        	if("".equals(grade) || (grade == null) || "false".equals(grade) || "true".equals(grade)) {
        		gradeText.setVisibility(View.INVISIBLE);
        	}
        	else {
        		gradeText.setVisibility(View.VISIBLE);
        	}
        	
        	// set the grade color
        	if(grade != null && (grade.startsWith("A") || grade.startsWith("B"))) {
        		gradeText.setBackgroundResource(R.color.cc_green);
        	}
        	else if(grade != null && (grade.startsWith("C") || grade.startsWith("D"))) {
        		gradeText.setBackgroundResource(R.color.cc_orange);
        	}
        	else if(grade != null && grade.startsWith("F")) {
        		gradeText.setBackgroundResource(R.color.cc_red);
        	}
        	else {
        		gradeText.setBackgroundResource(R.color.cc_lessimportant);
        	}
        	
        	// bind drawer
        	View infoButton = retval.findViewById(R.id.serp_item_drawer_info);
        	// Captured when the row is bound. The log reply redraws all rows, which rebinds this
        	// with the new id.
        	final int foodlogidvalue = flogId;
            infoButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					activity.navigateToViewFood(foodid, fmealTime, foodlogidvalue);
				}
            });

    		final Resources res = activity.getResources();
            final ImageView img = retval.findViewById(R.id.serp_item_add_button);
        	// The tag holds the logged flag that the click handler reads and flips, so a click
        	// before the next redraw still sees the current state.
        	img.setTag(isCurrentlyLogged);
    		
    		if (isCurrentlyLogged){
    			img.setImageDrawable(res.getDrawable(R.drawable.btn_minus_circle));
    		} else {
    			img.setImageDrawable(res.getDrawable(R.drawable.btn_plus_circle));
    		}
            
            img.setOnClickListener(new OnClickListener(){
            	@Override
            	public void onClick(View v){
            		ImageView img = (ImageView)v;
            		Boolean islogged = (Boolean)v.getTag();
            		String foodid = tempData.getFoodId();
            		
            		// Adding needs meta for the meal and weight. Without meta the food view opens
            		// and the method returns before the tag flip, so the row stays not logged.
            		if (!islogged) {
            			// add operation
            			FoodMeta meta = activity.activityState.foodMetaInfo.get(foodid);
            			
            			if(meta != null) {
            				// food is extended, log it via API
            				activity.onLogFood(res, img, foodid, meta.getMealTime(), meta.getWeight());
            				
            				// composite food entry info
                    		FoodLogEntryData tempEntry = new FoodLogEntryData();
                    			tempEntry.setMealtime(meta.getMealTime());
                    			tempEntry.setFoodId(foodid);
                    			tempEntry.setDescription(tempData.getDescription());
                    			tempEntry.setGrade(tempData.getGrade());
                    			// intValue truncates, so 152.75 calories becomes 152.
                    			tempEntry.setCalories(Double.valueOf(meta.getCalories()).intValue());
                    			tempEntry.setGrams(Double.valueOf(meta.getWeight()).intValue());
                    		
                        	AppSettings.addLoggedItem(tempEntry);            				
            			}
            			else {
            				// food is not extended, go to view food
            				activity.navigateToViewFood(foodid, fmealTime, 0);
            				return;
            			}
            		}
            		else {
            			// Deletes using the log id captured at bind time. Removing the food from
            			// loggedIds makes the next redraw show the plus icon.
            			activity.onDeleteFood(res, img, foodlogidvalue);
            			loggedIds.remove(foodid);
            		}
            		
            		// Flips the flag so the next click does the opposite action.
            		v.setTag(!islogged);
            	}
            });
            
            // bind row click to show drawer
            View v = retval.findViewById(R.id.foodSearch_resultContainer);
            final View drawer = retval.findViewById(R.id.serp_item_drawer);
            // Reopens the drawer on a redraw when this row's food is the one selected, and records
            // this view as the open drawer.
            if(TextUtils.equals(lastFoodIdSelected, foodid)) {
            	// leave the drawer open
            	drawer.setVisibility(View.VISIBLE);
            	retval.setBackgroundResource(R.color.cc_lessimportant_bg);
            	lastDrawerShown = drawer;
            }
            else {
            	// keep the drawer closed
            	drawer.setVisibility(View.GONE);
            	retval.setBackgroundResource(R.color.white);
            }
            // Tapping a row toggles its drawer and closes any other open drawer, so at most one
            // stays open.
            v.setOnClickListener(new OnClickListener(){
            	@Override
            	public void onClick(View clicked) {
            		View v = drawer;
            		if(v.getVisibility() == View.GONE) {
            			lastFoodIdSelected = foodid;
            			v.setVisibility(View.VISIBLE);
            			
            			// setup the various options for this row
            			final FoodMeta meta = activity.activityState.foodMetaInfo.get(tempData.getFoodId());
            			Button mealButton = (Button)v.findViewById(R.id.serp_item_drawer_meal);
            			Button servingButton = (Button)v.findViewById(R.id.serp_item_drawer_serving);
            			
            			if(meta != null) {
            				// show meal button
	            			mealButton.setVisibility(View.VISIBLE);
	            			mealButton.setText(meta.getMealTimeDescription(false));
	            			mealButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									// store last food clicked
									activity.activityState.lastFood = activity.activityState.foodMetaInfo.get(foodid);
									
									// bring up meal time selection dialog
									activity.displayMealSelectorDialog((Button)v);
								}	            				
	            			});
	            			
	            			// show serving button
	            			servingButton.setVisibility(View.VISIBLE);
	            			servingButton.setText(meta.getServingDescription());
	            			servingButton.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									// construct the dialog creator
									ServingSizeDialogHelper dialog;
									// The helper is created once per food and reused on later
									// clicks.
									if(!dialogHelpers.containsKey(foodid)) {
										dialog = new ServingSizeDialogHelper(activity, new ServingSizeDialogHelper.INotifySizeChosen(){
											@Override
											public void onChanged() {
												// A new size redraws every row so serving text and
												// calories pick up the change.
												activity.adapter.notifyDataSetChanged();
											}
											
										});
										dialogHelpers.put(foodid, dialog);
									}
									else {
										dialog = dialogHelpers.get(foodid);
									}
									
									// create and show dialog
									dialog.create(meta).show();
									dialog.updateScrollPickers();
								}            				
	            			});
            			}
            			else {
            				// no meta, so hide the meal and serving buttons
            				mealButton.setVisibility(View.GONE);
            				servingButton.setVisibility(View.GONE);
            				// Without meta the drawer still opens, but the selection is cleared,
            				// so the next redraw closes it.
            				lastFoodIdSelected = "-1";
            			}
            			
            			// The row background is set on the drawer's parent view.
            			View outerRow = (View)v.getParent();
                    	outerRow.setBackgroundResource(R.color.cc_lessimportant_bg);
            		}
            		else {
            			v.setVisibility(View.GONE);
            			lastFoodIdSelected = "-1";
                    	View outerRow = (View)v.getParent();
                    	outerRow.setBackgroundResource(R.color.white);
            		}
            		
            		// Skipped when the same drawer was just toggled, since it is the current view.
            		if(lastDrawerShown != null && lastDrawerShown != v) {
            			lastDrawerShown.setVisibility(View.GONE);
            			View row = (View)lastDrawerShown.getParent();
                    	row.setBackgroundResource(R.color.white);
            		}
            		
            		lastDrawerShown = v;
            	}
            });
    	}
    }
}
