/*
 * Shows one meal's nutrition facts, lets the user pick a meal time and serving size, and logs the
 * meal for the selected date. newInstance puts the meal id in the arguments. onCreateView reads
 * it, binds the click listeners and calls API.meal_get. GetMealHandler then turns the response
 * into mFoodData, fills the views and wires the ingredient and picture buttons. The serving-size
 * dialog replaces mFoodData and setFoodData redraws from it. mFoodData stays null until the load
 * succeeds, and the serving and log buttons do nothing until then.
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
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.RDA;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Models.MealData;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.NutritionUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ViewMealsFragment.
 */
public class ViewMealsFragment extends AbstractDateFragment {
	
	/** The TAG. */
	public String TAG = "ViewMealFragment";
	
	/** The mActivity. */
	private FoodActivity mActivity;
	
	/** The mFoodData. */
	private MealData mFoodData;
	
	/** The mRootView. */
	private ViewGroup mRootView;
	
	/** The mEdittxtMeal. */
	private EditText mEdittxtMeal;
	
	/** The mEdittxtServingSize. */
	private EditText mEdittxtServingSize;
	
	/** The mIngridents. */
	private static JSONArray mIngridents;
	
	/**
	 * Meal id read from the "mealId" argument in onCreateView; it is used both to load the meal
	 * and as the meal id sent when logging.
	 */
	private String mMealId;
	
	/**
	 * Instantiates a new view meals fragment.
	 * 
	 * @param mealId id of the meal to load.
	 * @return the view meals fragment
	 */
	public static ViewMealsFragment newInstance(String mealId) {
		// The id goes into the arguments bundle rather than a field, so it is still there when
		// Android recreates the fragment from its saved state.
		ViewMealsFragment fragment = new ViewMealsFragment();
		Bundle data = new Bundle();
		data.putString("mealId", mealId);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag Android never calls onCreateOptionsMenu and onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing drops items added by the activity or earlier fragments, so the menu holds only
		// the add-food/scan menu, and only when the device can scan barcodes; otherwise it stays
		// empty.
		menu.clear();

		AbstractCalorieCountActivity myActivity = (AbstractCalorieCountActivity) getActivity();
		if (myActivity.canBarcodeScan(myActivity)) {
			inflater.inflate(R.menu.menu_addfood, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the activity's side menu and menuScan starts a barcode scan through
		// FoodActivity; in every case the result of the superclass handler is returned.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			mActivity.menuToggle();
			break;
		case R.id.menuScan:
			mActivity.BarcodeScan();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity must be set before BindData and before the request, because the listeners and
		// GetMealHandler all call through it.
		mMealId = getArguments().getString("mealId");
		mActivity = (FoodActivity) getActivity();
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_viewmeals,
				null);
		
		// The loading view started here is stopped in GetMealHandler, and only when the fragment
		// is visible and the activity is in front.
		mActivity.mLoadview.startLoading();
		BindData();
		// The request runs asynchronously, so the views are bound first and GetMealHandler fills
		// them in when the response arrives; a stored meal time of 0 is then treated as unset and
		// replaced by the first entry of R.array.mealsCode.
		API.meal_get(mMealId, new GetMealHandler());

		// Initialize this for the first time
		if (CalorieCountApplication.getCurrentMealTime() == 0)
			CalorieCountApplication.setCurrentMealTime(mActivity.getResources()
					.getIntArray(R.array.mealsCode)[0]);

		return mRootView;
	}
	
	/**
	 * Bind data.
	 */
	private void BindData() {
		// Setup the meal edit text on click
		mEdittxtMeal = (EditText) mRootView.findViewById(R.id.edittxtMeal);
		// The meal time is stored application-wide in CalorieCountApplication, so this field shows
		// whatever was chosen last, possibly on another screen.
		mEdittxtMeal.setText(CalorieCountApplication.getMealTimeDescription());

		mEdittxtMeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every click and dismisses itself after a choice.
				final IcsListPopupWindow popup = new IcsListPopupWindow(
						mActivity);

				// The labels come from R.array.meals, and the item listener uses the same position
				// to index R.array.mealsCode, so the two arrays must match in length and order;
				// for example, position 2 shows meals[2] and stores mealsCode[2].
				popup.setAdapter(new ArrayAdapter<String>(mActivity
						.getApplicationContext(),
						R.layout.simple_dropdown_item_1line, mActivity
								.getResources().getStringArray(R.array.meals)));
				popup.setModal(true);
				popup.setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.drawable.popup_whitebg));
				// Anchoring to the meal field makes the list open next to it.
				popup.setAnchorView(mEdittxtMeal);

				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String[] array = mActivity.getResources()
								.getStringArray(R.array.meals);
						mEdittxtMeal.setText(array[position]);

						int[] key = mActivity.getResources().getIntArray(
								R.array.mealsCode);
						// The code is stored application-wide, and the add-log request later reads
						// it back with getCurrentMealTime.
						CalorieCountApplication.setCurrentMealTime(key[position]);

						popup.dismiss();
					}
				});
				popup.show();
			}
		});

		mEdittxtServingSize = (EditText) mRootView
				.findViewById(R.id.edittxtServingSize);
		mEdittxtServingSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mFoodData is null until GetMealHandler builds it, so taps before the meal loads
				// are ignored.
				if (mFoodData != null) {
					ServingSizeMealsSimpleDialogFragment popup = ServingSizeMealsSimpleDialogFragment
							.newInstance(mFoodData);
					popup.setServingSizeDialogFragmentListener(new ServingSizeMealsSimpleDialogFragment.ServingSizeMealsDialogFragmentListener() {

						@Override
						public void setFoodData(MealData foodData) {
							// The dialog's result is wrapped in a new MealData and then redrawn,
							// which rescales every nutrient line through its factor.
							mFoodData = new MealData(foodData);
							ViewMealsFragment.this.setFoodData();
						}

					});
					popup.show(mActivity.getSupportFragmentManager(),
							"Serving Size Popup");
				}
			}
		});

		Button btnAddLog = (Button) mRootView.findViewById(R.id.btnAddLog);
		btnAddLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request sends the selected date, the application-wide meal time, this meal's
				// id and the weight truncated to an int; for example, a weight of 152.8 g is sent
				// as 152.
				if (mFoodData != null && mActivity != null) {
					// post to backend
					API.log_meal_add(getCurrentSelectedDate(), CalorieCountApplication
							.getCurrentMealTime(), mMealId, Double.valueOf(mFoodData.getWeight()).intValue(),
							new APIResponseHandler() {
								@Override
								public void handleResponse(APIResponse response) {
									try {
										// An error response is shown as a long toast and the
										// screen stays open; any other response shows the "added"
										// message and pops this fragment off the back stack.
										if (response instanceof ErrorResponse) {
										    ErrorResponse err = (ErrorResponse) response;
											// error
											Toast.makeText(
													mActivity.getApplicationContext(),
													err.toString(),
													Toast.LENGTH_LONG).show();
										} else {
											// remove this fragment from stack
											Toast.makeText(
													mActivity
															.getApplicationContext(),
													mActivity
															.getResources()
															.getString(
																	R.string.viewfood_added),
													Toast.LENGTH_LONG).show();

											mActivity
													.getSupportFragmentManager()
													.popBackStack();
										}
									} catch (IllegalStateException e) {
										// Showing the toast or popping the back stack can throw
										// IllegalStateException once the activity's state is
										// saved. The pop is retried only while this fragment is
										// still in a layout, visible and attached.
										if (mActivity != null
												&& isInLayout()
												&& isVisible()
												&& !(isDetached())) {
											mActivity
													.getSupportFragmentManager()
													.popBackStack();
										}
									}
								}

								// The API layer asks the handler for an activity and a context;
								// both come from the fragment's cached FoodActivity.
								@Override
								public AbstractCalorieCountActivity getActivity() {
									return mActivity;
								}

								@Override
								public Context getContext() {
									return mActivity.getApplicationContext();
								}
							});
				}
			}
		});
	}
	
	/**
	 * Sets the food data.
	 */
	private void setFoodData() {
		// Does nothing until a meal is loaded. Each nutrient line is the stored value passed
		// through NutritionUtility with mFoodData.getFactor(): fats, carbs and protein are shown
		// in g, cholesterol and sodium in mg with no decimals, and percentages are taken against
		// the RDA constants.
		if (mFoodData != null) {
			// The serving amount is rounded to one decimal place and is used both in the
			// serving-size label and in the serving-size field.
			String amount = String.valueOf(NumberUtility
					.roundOneDecimals(mFoodData.getServingSize()));
			String servingdescription = mFoodData.getServingtype();
			// The weight in grams is wrapped in parentheses and appended to the serving-size
			// label.
			String grams = " (" + mFoodData.getWeightString() + " g)";
			((TextView) mRootView.findViewById(R.id.txtServingSize))
					.setText(mActivity.getResources().getString(
							R.string.viewfood_serving_size)
							+ " "
							+ amount
							+ " "
							+ servingdescription
							+ " " + grams);
			mEdittxtServingSize.setText(amount + " " + servingdescription);
			((TextView) mRootView.findViewById(R.id.txtCalories))
					.setText(mFoodData.getCaloriesString());
			
			((TextView) mRootView.findViewById(R.id.txtNutritionCalories)).setText(mFoodData.getCaloriesString());
			((TextView) mRootView.findViewById(R.id.txtNutritionCaloriesFromFat)).setText(mFoodData.getFatCaloriesString());

			// Nutrition
			((TextView) mRootView.findViewById(R.id.txtNutritionTotalFat))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueWithRatio(mFoodData
									.getFat(), mFoodData.getFactor(), "g"));
			((TextView) mRootView
					.findViewById(R.id.txtNutritionTotalFatPercentage))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getFat(), mFoodData.getFactor(),
									RDA.TOTAL_FAT));
			((TextView) mRootView.findViewById(R.id.txtNutritionSaturtedFat))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueWithRatio(mFoodData
									.getFat_saturated(), mFoodData.getFactor(),
									"g"));
			((TextView) mRootView
					.findViewById(R.id.txtNutritionSaturtedFatPercentage))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getFat_saturated(), mFoodData
											.getFactor(), RDA.SATURATED_FAT));
			((TextView) mRootView.findViewById(R.id.txtNutritionPolySaturtedFat))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueWithRatio(mFoodData
									.getFat_poly(), mFoodData.getFactor(), "g"));
			((TextView) mRootView.findViewById(R.id.txtNutritionMonoSaturtedFat))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueWithRatio(mFoodData
									.getFat_mono(), mFoodData.getFactor(), "g"));

			((TextView) mRootView.findViewById(R.id.txtNutritionCholesterol))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueZeroDecimalWithRatio(
									mFoodData.getCholesterol(), mFoodData
											.getFactor(), "mg"));
			((TextView) mRootView
					.findViewById(R.id.txtNutritionCholesterolPercentage))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getCholesterol(), mFoodData
											.getFactor(), RDA.CHOLESTEROL));
			((TextView) mRootView.findViewById(R.id.txtNutritionSodium))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueZeroDecimalWithRatio(
									mFoodData.getSodium(), mFoodData
											.getFactor(), "mg"));
			((TextView) mRootView.findViewById(R.id.txtNutritionSodiumPercentage))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getSodium(), mFoodData
											.getFactor(), RDA.SODIUM));
			((TextView) mRootView.findViewById(R.id.txtNutritionCarbonhydrates))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueWithRatio(mFoodData
									.getCarbs(), mFoodData.getFactor(), "g"));
			((TextView) mRootView
					.findViewById(R.id.txtNutritionCarbonhydratesPercentage))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getCarbs(), mFoodData
											.getFactor(), RDA.CARBOHYDRATES));
			((TextView) mRootView.findViewById(R.id.txtNutritionProtein))
					.setText(NutritionUtility
							.adjustNutritionalDisplayValueWithRatio(mFoodData
									.getProtein(), mFoodData.getFactor(), "g"));
			((TextView) mRootView.findViewById(R.id.txtNutritionProteinPercentage))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getProtein(), mFoodData
											.getFactor(), RDA.PROTEIN));

			// Vitamins
			((TextView) mRootView.findViewById(R.id.txtNutritionVitaminA))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getVit_a(), mFoodData.getFactor(),
									RDA.VIT_A));
			((TextView) mRootView.findViewById(R.id.txtNutritionVitaminC))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getVit_c(), mFoodData.getFactor(),
									RDA.VIT_C));

			// Minerals
			((TextView) mRootView.findViewById(R.id.txtNutritionCalcium))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getCalcium(), mFoodData
											.getFactor(), RDA.CALCIUM));
			((TextView) mRootView.findViewById(R.id.txtNutritionIron))
					.setText(NutritionUtility
							.adjustNutritionalPercentageDisplayValueWithRatio(
									mFoodData.getIron(), mFoodData.getFactor(),
									RDA.IRON));
		}
	}
	
	/** Handles the meal loaded from the API. */
	private class GetMealHandler implements APIResponseHandler {
		/**
		 * The loading view is stopped before the response is handled. An error shows a toast;
		 * otherwise the meal is built only when the response has a "nutrients" object, and a
		 * response without one leaves the screen unfilled.
		 */
		@Override
		public void handleResponse(APIResponse response) {
			if (isVisible() && mActivity.isInFront) {
				mActivity.mLoadview.stopLoading();
			}
			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;
				// error
				Toast.makeText(mActivity.getApplicationContext(),
						err.toString(), Toast.LENGTH_LONG).show();
			} else {
				JSONObject data = response.getJson();
				// check for nutrients
				if (data.has("nutrients")) {
					try {
						// a single serving built from the meal's weight
						JSONArray servings = new JSONArray();
						// A single serving is built from the meal itself: amount 1, described with
						// the "servings" string, weighing the meal's "grams". For "grams" = "350",
						// one serving is 350 g.
						JSONObject serving = new JSONObject();
						serving.put("amount", 1);
						serving.put("msre_desc", mActivity.getResources().getString(R.string.servings));
						// getString throws JSONException when "grams" is missing. On a first load
						// mFoodData is then never assigned, so the null branch below shows a toast
						// and closes the screen.
						serving.put("gm_wgt", data.getString("grams"));
						servings.put(serving);
						JSONObject nutrition = data.getJSONObject("nutrients");
							// Missing text fields become empty strings and missing nutrients
							// become 0.0, so a partial "nutrients" object still yields a MealData.
							mFoodData = new MealData(data.optString("meal_name", StringUtil.empty()), data.optString("description2", StringUtil.empty()), 
									data.optString("grade", StringUtil.empty()), servings, 
									nutrition.optDouble("calories", 0.0), nutrition.optDouble("fat", 0.0), nutrition.optDouble("fat_saturated", 0.0), 
									nutrition.optDouble("fat_poly", 0.0), nutrition.optDouble("fat_mono", 0.0), nutrition.optDouble("cholesterol", 0.0), 
									nutrition.optDouble("sodium", 0.0), nutrition.optDouble("carbs", 0.0), nutrition.optDouble("protein", 0.0), 
									nutrition.optDouble("vit_a", 0.0), nutrition.optDouble("vit_c", 0.0), nutrition.optDouble("calcium", 0.0), 
									nutrition.optDouble("iron", 0.0), nutrition.optDouble("fiber", 0.0), nutrition.optDouble("sugars", 0.0));
							// Weight and original weight both start at the serving's gram value;
							// optDouble parses the numeric string, so "350" becomes 350.0.
							mFoodData.setWeight(serving.optDouble("gm_wgt"));
							mFoodData.setServingSize(serving.optDouble("amount"));
							mFoodData.setServingType(serving.getString("msre_desc"));
							mFoodData.setOriginalWeight(serving.optDouble("gm_wgt"));

						// set the text views
						String amount = serving.optString("display_amount", StringUtil.empty());
						String servingdescription = serving.optString("msre_desc", StringUtil.empty());
						String grams = " (" + serving.optString("gm_wgt", StringUtil.empty()) + " g)";
						((TextView) mRootView.findViewById(R.id.txtServingSize)).setText(mActivity.getResources().getString(R.string.viewfood_serving_size) + " " + amount + " " + servingdescription + " " + grams);
						mEdittxtServingSize.setText(amount + servingdescription);
						
						// The "foods" array is kept in a static field read by the ingredients
						// button. If "foods" is missing, the JSONException skips the button
						// wiring, but mFoodData is already set.
						mIngridents = data.getJSONArray("foods");
						mRootView.findViewById(R.id.btnIngrident).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Opens the ingredient list in place of this fragment through the
								// activity's swapFragment.
								IngredientFragment ingridentFragment = IngredientFragment
										.newInstance(mIngridents);

								mActivity.swapFragment(ingridentFragment);
							}
						});
					} catch (JSONException e1) {
						// JSON failures are only logged; control always continues to setFoodData
						// and the null check.
						e1.printStackTrace();
					}
					
					// setFoodData redraws the serving and nutrition views from mFoodData,
					// replacing the serving text written above.
					setFoodData();
					// mFoodData is null here only if building it failed on the first load.
					if (mFoodData == null)
					{
						Toast.makeText(mActivity,"No information about this meal", Toast.LENGTH_LONG).show();
						mActivity.getSupportFragmentManager().popBackStack();
					
					} else {
						((TextView) mRootView.findViewById(R.id.txtFoodName)).setText(mFoodData.getDescription());
						((TextView) mRootView.findViewById(R.id.txtFoodDescription)).setText(mFoodData.getDescription2());
						// The grade row is made visible only when the response has a non-empty
						// grade; otherwise it keeps its layout visibility.
						if (!JSONUtility.CheckIfJSONisEmpty(data, "grade")) {
							mRootView.findViewById(R.id.wrapperFoodGrade).setVisibility(View.VISIBLE);
							((TextView) mRootView.findViewById(R.id.txtFoodGrade)).setText(mFoodData.getGrade());
						}

						// set picture information
						if (data.has("pictures")) {
							try {
								// The first picture's "mediumurl" is shown here, and every
								// picture's "fullurl" is collected for the photo viewer.
								if (data.getJSONArray("pictures").length() > 0) {
									final JSONArray pictures = data.getJSONArray("pictures");
									final ImageView imgFoodPicture = (ImageView) mRootView.findViewById(R.id.imgFoodPicture);
									// The image load is skipped when the fragment is already
									// detached.
									if (!isDetached()) {
										mImageLoader.displayImage(pictures.getJSONObject(0).getString("mediumurl"), imgFoodPicture, options);
									}
									final String[] images = new String[pictures.length()];
									for (int i = 0; i < pictures.length(); i++) {
										images[i] = pictures.getJSONObject(i).getString("fullurl");
									}
									// set image to view photo on click
									imgFoodPicture.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											try {
												// The viewer receives the first picture's full URL
												// plus the whole array of full URLs.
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

						// set breakdown
						try {
							// The breakdown image loads only when "breakdown" has an "img" key and
							// the fragment is attached; a missing "img" makes optString return an
							// empty string.
							if (data.has("breakdown") && data.getJSONObject("breakdown").has("img") && !isDetached()) {
								JSONObject breakdown = data.getJSONObject("breakdown");
								ImageView imgBreakdown = (ImageView) mRootView.findViewById(R.id.imgBreakdown);
								mImageLoader.displayImage(breakdown.optString("img", StringUtil.empty()), imgBreakdown, options);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * The API layer gets the activity and context from the fragment's cached FoodActivity, as
		 * in the add-log handler.
		 */
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

		@Override
		public Context getContext() {
			return mActivity.getApplicationContext();
		}
	}
	
}
