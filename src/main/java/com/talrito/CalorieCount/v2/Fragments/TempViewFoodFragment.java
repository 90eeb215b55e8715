/*
 * Shows one food's details and nutrition facts, lets the user pick a meal time and a serving, and
 * logs the food for the activity's selected date. newInstance stores the food id, and onCreateView
 * reads it back, starts the activity's loading view, requests the food through API.food_get and
 * wires the input views in BindData. GetFoodHandler then builds mFoodData from the JSON and
 * renders it through setFoodData. The serving dialog swaps in a new FoodData and re-renders
 * through the same method. The meal time lives in CalorieCountApplication and is shared beyond
 * this screen; onCreate and onResume set it to the first meal code whenever it is zero.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.data.RDA;
import com.talrito.CalorieCount.v2.Activities.ViewFoodActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Models.FoodData;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.NutritionUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempViewFoodFragment extends AbstractFragment {

	public String TAG = "ViewFoodFragment";

	/**
	 * Read from the "foodId" argument in onCreateView, then used for the fetch, the favorite check
	 * and the log request.
	 */
	private String mFoodId;

	private ViewGroup mRootView;
	
	/**
	 * Cast from getActivity() in onCreateView, so this fragment can only be hosted by a
	 * ViewFoodActivity; every handler below reaches the loading view, menu and selected date
	 * through it.
	 */
	private ViewFoodActivity mActivity;
	
	/**
	 * Stays null until GetFoodHandler parses a response; the serving and add-log click handlers
	 * test for null, so taps made before the food loads do nothing.
	 */
	private FoodData mFoodData;
	
	private EditText mEdittxtMeal;
	
	private EditText mEdittxtServingSize;
	
	/**
	 * The id goes into the arguments bundle under "foodId", the key onCreateView reads, so it is
	 * still there when the system re-creates the fragment.
	 */
	public static TempViewFoodFragment newInstance(String foodId) {
		TempViewFoodFragment fragment = new TempViewFoodFragment();
		Bundle data = new Bundle();
		data.putString("foodId", foodId);
		fragment.setArguments(data);
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFoodId = getArguments().getString("foodId");
		
		mActivity = (ViewFoodActivity) getActivity();
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_viewfood, null);
		// The loading view started here is stopped in GetFoodHandler.handleResponse.
		mActivity.mLoadview.startLoading();
		
		API.food_get(mFoodId, new GetFoodHandler());
		
		BindData();
		
		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mActivity is only assigned in onCreateView, so use the attached activity here
		if (CalorieCountApplication.getCurrentMealTime() == 0)
			CalorieCountApplication.setCurrentMealTime(getActivity().getResources().getIntArray(R.array.mealsCode)[0]);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// This check runs on every resume, so whenever the shared meal time is zero on return, it
		// falls back to the first entry of mealsCode.
		if (CalorieCountApplication.getCurrentMealTime() == 0)
			CalorieCountApplication.setCurrentMealTime(mActivity.getResources().getIntArray(R.array.mealsCode)[0]);
		
		// The favorite state is asked for on every resume, so the activity's menu item matches the
		// server each time the screen comes back.
		API.check_isfavorite("food", mFoodId, new APIResponseHandler() {

			
			@Override
			public Context getContext() {
				return mActivity.getApplicationContext();
			}
			
			@Override
			public AbstractCalorieCountActivity getActivity() {
				return mActivity;
			}
			
			@Override
			public void handleResponse(APIResponse response) {
				// On an error the message is toasted and the menu is left as it was.
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;
					Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
					
				} else {
					JSONObject data = response.getJson();
					
					try {
						// A non-empty "objects" array means the food is already a favorite:
						// {"objects":[{...}]} adds the unfavorite item, while {"objects":[]} or no
						// "objects" key adds the favorite item.
						if (data.has("objects") && data.getJSONArray("objects").length() > 0) {
							mActivity.AddUnFavoriteFromMenu();
						} else {
							mActivity.AddFavoriteToMenu();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Looks up and wires the meal field, the serving field and the add-log button. The two
	 * EditTexts are kept in fields because GetFoodHandler and setFoodData write their text later.
	 */
	private void BindData() {
		
		mEdittxtMeal = (EditText) mRootView.findViewById(R.id.edittxtMeal);
		// Starts with the description of the shared meal time, which onCreate has already set to a
		// non-zero code.
		mEdittxtMeal.setText(CalorieCountApplication.getMealTimeDescription());
		mEdittxtMeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity);
				// The popup lists R.array.meals, and the click handler maps a position to
				// R.array.mealsCode by the same index, so both arrays must keep the same order and
				// length.
				popup.setAdapter(new ArrayAdapter<String>(mActivity.getApplicationContext(), R.layout.simple_dropdown_item_1line, mActivity.getResources().getStringArray(R.array.meals)));
				popup.setModal(true);
				popup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_whitebg));
				popup.setAnchorView(mEdittxtMeal);
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String[] array = mActivity.getResources().getStringArray(R.array.meals);
						mEdittxtMeal.setText(array[position]);
						
						// For example, choosing position 2 sets the text to meals[2] and the
						// shared meal time to mealsCode[2].
						int[] key = mActivity.getResources().getIntArray(R.array.mealsCode);
						CalorieCountApplication.setCurrentMealTime(key[position]);
						
						popup.dismiss();
					}
				});
				popup.show();
			}
		});
		
		mEdittxtServingSize = (EditText) mRootView.findViewById(R.id.edittxtServingSize);
		mEdittxtServingSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mFoodData != null) {
					// The dialog works on the current mFoodData and reports the chosen serving
					// through the listener below.
					final ServingSizeSimpleDialogFragment popup = ServingSizeSimpleDialogFragment.newInstance(mFoodData);
					popup.setServingSizeDialogFragmentListener(new ServingSizeSimpleDialogFragment.ServingSizeDialogFragmentListener() {

						
						@Override
						public void setFoodData(FoodData foodData) {
							// The returned FoodData replaces the field, and setFoodData redraws
							// the serving text and every nutrition value for the new weight.
							mFoodData = foodData;
							
							TempViewFoodFragment.this.setFoodData();
						}
					});
					popup.show(mActivity.getSupportFragmentManager(), "Serving Size Popup");
				}
			}
		});
		
		Button btnAddLog = (Button) mRootView.findViewById(R.id.btnAddLog);
		btnAddLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mFoodData != null && mActivity != null) {				
					// Captured at click time so the local log entry records the same meal time
					// that was sent, even if the meal is changed before the response arrives.
					final int mealTime = CalorieCountApplication.getCurrentMealTime();
					// The weight is truncated to whole grams, so 28.35 g is sent as 28.
					API.log_food_add(mActivity.getCurrentSelectedDate(), mealTime, mFoodId, new Double(mFoodData.getWeight()).intValue(), new APIResponseHandler() {
						
						@Override
						public void handleResponse(APIResponse response) {
							// Any IllegalStateException thrown while handling the response is
							// caught and ignored.
							try {
								
								if (response instanceof ErrorResponse) {
									ErrorResponse err = (ErrorResponse) response;
									Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
					
								} else {
									// On success, a local copy of the entry is built from
									// mFoodData as it is when the response is handled; calories
									// and grams are truncated the same way as the request weight.
									FoodLogEntryData tempEntry = new FoodLogEntryData();
									tempEntry.setMealtime(mealTime);
									tempEntry.setFoodId(mFoodId);
									tempEntry.setDescription(mFoodData.getDescription());
									tempEntry.setGrade(mFoodData.getGrade());
									tempEntry.setCalories(new Double(mFoodData.getCalories()).intValue());
									tempEntry.setGrams(new Double(mFoodData.getWeight()).intValue());
									
									// After the entry is stored through AppSettings, a
									// confirmation toast is shown and the activity is closed.
									AppSettings.addLoggedItem(tempEntry);
									Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.viewfood_added), Toast.LENGTH_LONG).show();
									mActivity.finish();
								}
							} catch (IllegalStateException e) { }
						}
						
						@Override
						public Context getContext() {
							return mActivity.getApplicationContext();
						}
						
						@Override
						public AbstractCalorieCountActivity getActivity() {
							return mActivity;
						}
					});
				}
			}
		});
		
	}
	
	 /**
	  * Turns the food response into mFoodData and fills the name, grade, serving, nutrition,
	  * picture and breakdown views.
	  */
	 private class GetFoodHandler implements APIResponseHandler {

		 
		@Override
		public Context getContext() {
			return mActivity.getApplicationContext();
		}
		
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}
		
		@Override
		public void handleResponse(APIResponse response) {
			// The loading view is stopped only while the fragment is visible and the activity is
			// in front.
			if (TempViewFoodFragment.this.isVisible() && mActivity.isInFront)
				mActivity.mLoadview.stopLoading();
			
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;

				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
			} else {
				JSONObject data = response.getJson();
				
				// Without a "nutrients" object, nothing is rendered beyond stopping the loading
				// view.
				if (data.has("nutrients")) {

					try {
						
						JSONObject nutrition = data.getJSONObject("nutrients");
						
						// Missing nutrient keys default to 0, missing text fields become empty
						// strings, and a missing "weights" key becomes an empty array, so the
						// getters below have values to work with.
						mFoodData = new FoodData(
								data.optString("description", StringUtil.empty()),
								data.optString("description2", StringUtil.empty()),
								data.optString("grade", StringUtil.empty()),
								data.has("weights") ? data.getJSONArray("weights") : new JSONArray(), 
								nutrition.optDouble("calories", 0), 
								nutrition.optDouble("fat", 0), 
								nutrition.optDouble("fat_saturated", 0), 
								nutrition.optDouble("fat_poly", 0), 
								nutrition.optDouble("fat_mono", 0), 
								nutrition.optDouble("cholesterol", 0), 
								nutrition.optDouble("sodium", 0), 
								nutrition.optDouble("carbs", 0), 
								nutrition.optDouble("protein", 0), 
								nutrition.optDouble("vit_a", 0), 
								nutrition.optDouble("vit_c", 0), 
								nutrition.optDouble("calcium", 0), 
								nutrition.optDouble("iron", 0), 
								nutrition.optDouble("fiber", 0), 
								nutrition.optDouble("sugars", 0));
						
						// The first serving in "weights" becomes the default. Its gm_wgt fills
						// both the current and the original weight, and "amount" becomes the
						// serving size.
						if (mFoodData.getServings().length() > 0) {
							JSONObject serving = mFoodData.getServings().getJSONObject(0);
							
							mFoodData.setWeight(serving.optDouble("gm_wgt"));
							mFoodData.setServingSize(serving.optDouble("amount"));
							// getString throws when "msre_desc" is missing. The catch below logs
							// it, the remaining serving fields stay unset, and setFoodData still
							// runs.
							mFoodData.setServingType(serving.getString("msre_desc"));
							mFoodData.setOriginalWeight(serving.optDouble("gm_wgt"));
		
							String amount = serving.optString("display_amount", StringUtil.empty());
							String servingdescription = serving.optString("msre_desc", StringUtil.empty());
							String grams = " (" + serving.optString("gm_wgt", StringUtil.empty()) + " g)";
							
							((TextView) mRootView.findViewById(R.id.txtServingSize)).setText(mActivity.getResources().getString(R.string.viewfood_serving_size) + " " + amount + " " + servingdescription + " " + grams);
							// Both texts are replaced right after by setFoodData, which formats
							// them from the stored serving values.
							mEdittxtServingSize.setText(amount + servingdescription);
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					setFoodData();
					
					((TextView) mRootView.findViewById(R.id.txtFoodName)).setText(mFoodData.getDescription());
					((TextView) mRootView.findViewById(R.id.txtFoodDescription)).setText(mFoodData.getDescription2());

					// The grade section is made visible only when JSONUtility reports "grade" as
					// non-empty; otherwise its visibility from the layout is left unchanged.
					if (!JSONUtility.CheckIfJSONisEmpty(data, "grade")) {
						mRootView.findViewById(R.id.wrapperFoodGrade).setVisibility(View.VISIBLE);
						((TextView) mRootView.findViewById(R.id.txtFoodGrade)).setText(mFoodData.getGrade());
					}
					
					if (data.has("pictures")) {
						try {
							// The first picture's "mediumurl" is shown inline, and every picture's
							// "fullurl" is collected for the photo viewer.
							if (data.getJSONArray("pictures").length() > 0) {
								final JSONArray pictures = data.getJSONArray("pictures");
								final ImageView imgFoodPicture = (ImageView) mRootView.findViewById(R.id.imgFoodPicture);
								
								// Loading the image is skipped once the fragment is detached.
								if (!isDetached()) {
									mImageLoader.displayImage(pictures.getJSONObject(0).getString("mediumurl"), imgFoodPicture, options);
								}
								
								final String[] images = new String[pictures.length()];
								
								for (int i = 0; i < pictures.length(); i++) {
									images[i] = pictures.getJSONObject(i).getString("fullurl");
								}
								
								imgFoodPicture.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											// The viewer opens on the first full-size picture and
											// receives the whole array so it can page through all
											// of them.
											Intent intent = new Intent(mActivity.getApplicationContext(), ViewPhotoActivity.class);
											intent.putExtra("photourl", pictures.getJSONObject(0).getString("fullurl"));
											intent.putExtra("pictures", images);
											mActivity.startActivity(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					try {
						// A breakdown image is loaded only when "breakdown" is present and
						// contains an "img" key.
						if (data.has("breakdown")) {
							if (data.getJSONObject("breakdown").has("img")) {
								JSONObject breakdown = data.getJSONObject("breakdown");
								final ImageView imgBreakdown = (ImageView) mRootView.findViewById(R.id.imgBreakdown);
								
								if (!isDetached()) {
									mImageLoader.displayImage(breakdown.optString("img", StringUtil.empty()), imgBreakdown, options);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Redraws the serving text and nutrition panel from mFoodData. Each nutrient goes to
	 * NutritionUtility with the current weight: fat, carbs and protein as grams, cholesterol and
	 * sodium as milligrams with no decimals, most with a percentage of the matching RDA constant,
	 * and vitamins A and C, calcium and iron as percentages only.
	 */
	private void setFoodData() {
		// The whole part of the serving size is floored and shown with a trailing space only when
		// it is above zero. For example, 1.5 gives "1 ", while 0.5 gives an empty string, so only
		// the fraction is shown.
		String wholenumber = Double.valueOf(Math.floor(mFoodData.getServingSize())).intValue() <= 0 ? StringUtil.empty() : new StringBuilder(String.valueOf(Double.valueOf(Math.floor(mFoodData.getServingSize())).intValue())).append(" ").toString();
		// The fractional remainder is shown as the entry of NumberUtility.fractions at the index
		// that getFraction returns for the serving size.
		String amount = new StringBuilder(String.valueOf(wholenumber)).append(NumberUtility.fractions[NumberUtility.getFraction(mFoodData.getServingSize())]).toString();
 
		String servingdescription = mFoodData.getServingtype();
		// The gram weight comes from FoodData's own string form and is always wrapped as "
		// (<weight> g)".
		String grams = " (" + mFoodData.getWeightString() + " g)";
		
		// A "grams" serving type, matched without regard to case, shows only the gram weight,
		// since the amount and unit would repeat it.
		if (mFoodData.getServingtype().equalsIgnoreCase("grams")) {
			((TextView) mRootView.findViewById(R.id.txtServingSize)).setText(mActivity.getResources().getString(R.string.viewfood_serving_size) + grams);
			mEdittxtServingSize.setText(grams);
			
		} else {
			((TextView) mRootView.findViewById(R.id.txtServingSize)).setText(mActivity.getResources().getString(R.string.viewfood_serving_size) + " " + amount + " " + servingdescription + " " + grams);
			// Other types put the amount and the unit in the field, and the label gets the same
			// text followed by the gram weight in parentheses.
			mEdittxtServingSize.setText(amount + " " + servingdescription);
		}
		
		((TextView) mRootView.findViewById(R.id.txtCalories)).setText(mFoodData.getCaloriesString());
		
		((TextView) mRootView.findViewById(R.id.txtNutritionCalories)).setText(mFoodData.getCaloriesString());
		((TextView) mRootView.findViewById(R.id.txtNutritionCaloriesFromFat)).setText(mFoodData.getFatCaloriesString());
		
		((TextView) mRootView.findViewById(R.id.txtNutritionTotalFat)).setText(NutritionUtility.adjustNutritionalDisplayValue(mFoodData.getFat(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionTotalFatPercentage)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getFat(), mFoodData.getWeight(), RDA.TOTAL_FAT));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionSaturtedFat)).setText(NutritionUtility.adjustNutritionalDisplayValue(mFoodData.getFat_saturated(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionSaturtedFatPercentage)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getFat_saturated(), mFoodData.getWeight(), RDA.SATURATED_FAT));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionPolySaturtedFat)).setText(NutritionUtility.adjustNutritionalDisplayValue(mFoodData.getFat_poly(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionMonoSaturtedFat)).setText(NutritionUtility.adjustNutritionalDisplayValue(mFoodData.getFat_mono(), mFoodData.getWeight(), "g"));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionCholesterol)).setText(NutritionUtility.adjustNutritionalDisplayValueZeroDecimal(mFoodData.getCholesterol(), mFoodData.getWeight(), "mg"));
		((TextView) mRootView.findViewById(R.id.txtNutritionCholesterolPercentage)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getCholesterol(), mFoodData.getWeight(), RDA.CHOLESTEROL));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionSodium)).setText(NutritionUtility.adjustNutritionalDisplayValueZeroDecimal(mFoodData.getSodium(), mFoodData.getWeight(), "mg"));
		((TextView) mRootView.findViewById(R.id.txtNutritionSodiumPercentage)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getSodium(), mFoodData.getWeight(), RDA.SODIUM));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionCarbonhydrates)).setText(NutritionUtility.adjustNutritionalDisplayValue(mFoodData.getCarbs(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionCarbonhydratesPercentage)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getCarbs(), mFoodData.getWeight(), RDA.CARBOHYDRATES));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionProtein)).setText(NutritionUtility.adjustNutritionalDisplayValue(mFoodData.getProtein(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionProteinPercentage)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getProtein(), mFoodData.getWeight(), RDA.PROTEIN));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionVitaminA)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getVit_a(), mFoodData.getWeight(), RDA.VIT_A));
		((TextView) mRootView.findViewById(R.id.txtNutritionVitaminC)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getVit_c(), mFoodData.getWeight(), RDA.VIT_C));
		
		((TextView) mRootView.findViewById(R.id.txtNutritionCalcium)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getCalcium(), mFoodData.getWeight(), RDA.CALCIUM));
		((TextView) mRootView.findViewById(R.id.txtNutritionIron)).setText(NutritionUtility.adjustNutritionalPercentageDisplayValue(mFoodData.getIron(), mFoodData.getWeight(), RDA.IRON));
	}
	
}
