/*
 * Shows one food fetched from the server, lets the user pick a meal and a serving size, logs the
 * food for the selected date and toggles its favorite status from the action bar. A newInstance
 * factory stores the food id, and optionally a preset weight, in the arguments. onCreateView reads
 * them, wires the views in BindData and requests the food; GetFoodHandler turns the reply into
 * mFoodData and setFoodData draws the serving text and nutrition label from it. onResume asks the
 * server whether the food is a favorite, stores the answer in mMenuMode and invalidates the menu
 * so onCreateOptionsMenu redraws the icon. The chosen meal time lives in CalorieCountApplication,
 * not in this fragment.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Models.FoodData;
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

public class ViewFoodFragment extends AbstractDateFragment {

	public String TAG = "ViewFoodFragment";

	/**
	 * Set in onCreateView by casting getActivity(), so the hosting activity must be a FoodActivity
	 * or that cast throws; every callback below reaches resources, toasts and the fragment manager
	 * through it.
	 */
	private FoodActivity mActivity;
	private ViewGroup mRootView;
	/**
	 * Taken from the "foodId" argument and used as the key for the fetch, the favorite check and
	 * removal, the favorite screen and the logged entry.
	 */
	private String mFoodId;
	private EditText mEdittxtMeal;
	private EditText mEdittxtServingSize;
	private TextView mTxtServingSize;
	/**
	 * Stays null until GetFoodHandler parses a successful reply; the serving-size and add-log
	 * click handlers check for null, so taps before loading finishes do nothing.
	 */
	private FoodData mFoodData;
	/**
	 * True only for instances made by the two-argument newInstance; GetFoodHandler resets it to
	 * false after applying newWeight, so the preset replaces the default serving just once.
	 */
	private boolean mHasServingSize;
	/**
	 * Grams passed by the caller; read only while mHasServingSize is true, otherwise it stays 0.
	 */
	private double newWeight;
	/**
	 * These strings are the titles of the menu items, and onOptionsItemSelected tells the items
	 * apart by title.
	 */
	public static final String FOOD_FAVORITE = "FOOD_FAVORITE";
	public static final String FOOD_UNFAVORITE = "FOOD_UNFAVORITE";

	/**
	 * Starts at None, so no favorite icon shows until the check in onResume answers.
	 */
	private MenuMode mMenuMode = MenuMode.None;

	/**
	 * Favorite means the food is not yet a favorite and shows the off icon whose tap opens the
	 * favorite screen; UnFavorite means it already is and shows the on icon whose tap removes it.
	 */
	public enum MenuMode {
		None, Favorite, UnFavorite
	}

	protected Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the activity never asks this fragment to build its options menu, so
		// the favorite icon would never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first drops items left by the activity or by an earlier pass, so at most one
		// favorite item shows; in None mode the menu stays empty.
		menu.clear();
		switch (mMenuMode) {
		case Favorite:
			menu.clear();
			menu.add(FOOD_FAVORITE).setIcon(R.drawable.menu_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			break;
		case UnFavorite:
			menu.clear();
			menu.add(FOOD_UNFAVORITE).setIcon(R.drawable.menu_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The off icon opens FoodFavoriteFragment in the shared container and adds the change to
		// the back stack, so Back returns to this screen; commitAllowingStateLoss lets the commit
		// go ahead even after the activity saved its state.
		if (item.getTitle() == FOOD_FAVORITE) {
			FoodFavoriteFragment fragment = FoodFavoriteFragment.newInstance(mFoodId);
			mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.addToBackStack(CalorieCampSupportersFragment.class.getSimpleName()).commitAllowingStateLoss();
		} else if (item.getTitle() == FOOD_UNFAVORITE) {
			// The icon is switched only after the server confirms the removal, inside
			// removeFavorite.
			removeFavorite();
		} else if (item.getItemId() == android.R.id.home) {
			mActivity.onBackPressed();
		}

		// The item is handed to the superclass after the branches above, whichever branch ran.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With no weight argument, GetFoodHandler uses the first serving entry of the food for weight
	 * and serving size.
	 */
	public static ViewFoodFragment newInstance(String foodId) {
		ViewFoodFragment fragment = new ViewFoodFragment();
		Bundle data = new Bundle();
		data.putString("foodId", foodId);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Stores the flag as well as the weight, because onCreateView reads newWeight only when
	 * "mHasServingSize" is present.
	 */
	public static ViewFoodFragment newInstance(String foodId, double newWeight) {
		ViewFoodFragment fragment = new ViewFoodFragment();
		Bundle data = new Bundle();
		data.putString("foodId", foodId);
		data.putDouble("newWeight", newWeight);
		data.putBoolean("mHasServingSize", true);
		fragment.setArguments(data);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() is null when the fragment is not created through a newInstance factory,
		// so this line relies on those factories.
		mFoodId = getArguments().getString("foodId");
		mActivity = (FoodActivity) getActivity();
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_viewfood, null);
		// The loading indicator started here is stopped by GetFoodHandler when the food reply
		// arrives.
		mActivity.mLoadview.startLoading();

		// A meal time of 0 means none is chosen yet, so the first code of the mealsCode array
		// becomes the default; the meal field and the add-log request then always carry a real
		// meal code.
		if (CalorieCountApplication.getCurrentMealTime() == 0) {
			int[] key = mActivity.getResources().getIntArray(R.array.mealsCode);
			CalorieCountApplication.setCurrentMealTime(key[0]);
		}

		// Instances made by the one-argument factory lack this key, so mHasServingSize stays false
		// and newWeight stays 0.
		if (getArguments().containsKey("mHasServingSize")) {
			mHasServingSize = getArguments().getBoolean("mHasServingSize", false);
			newWeight = getArguments().getDouble("newWeight");
		}

		// BindData must run before the request so that mTxtServingSize, mEdittxtServingSize and
		// the listeners exist when GetFoodHandler writes into them.
		BindData();
		API.food_get(mFoodId, new GetFoodHandler());
		return mRootView;

	}

	@Override
	public void onResume() {
		super.onResume();

		// The same default as in onCreateView, applied again each time the fragment returns to the
		// foreground.
		if (CalorieCountApplication.getCurrentMealTime() == 0) {
			CalorieCountApplication.setCurrentMealTime(mActivity.getResources().getIntArray(R.array.mealsCode)[0]);
		}
		// The favorite status is asked again on every resume, so returning from the favorite
		// screen shows the current icon.
		API.check_isfavorite("food", mFoodId, new APIResponseHandler() {

			@Override
			public void handleResponse(APIResponse response) {
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;
					Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
				} else {
					JSONObject data = response.getJson();
					try {
						// A non-empty "objects" array means the food is already a favorite; a
						// missing key or an empty array selects the Favorite mode instead.
						if (data.has("objects") && data.getJSONArray("objects").length() > 0) {
							AddUnFavoriteFromMenu();
						} else {
							AddFavoriteToMenu();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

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

	/**
	 * Changing the mode alone does nothing visible; invalidating the menu makes the activity call
	 * onCreateOptionsMenu again, which reads mMenuMode.
	 */
	public void AddFavoriteToMenu() {
		mMenuMode = MenuMode.Favorite;
		mActivity.supportInvalidateOptionsMenu();
	}

	public void AddUnFavoriteFromMenu() {
		mMenuMode = MenuMode.UnFavorite;
		mActivity.supportInvalidateOptionsMenu();

	}

	/**
	 * Sends the removal; on an error reply only a toast is shown and the UnFavorite icon stays, on
	 * success the menu switches back to Favorite.
	 */
	private void removeFavorite() {

		API.remove_favorite(mFoodId, "food", new APIResponseHandler() {

			@Override
			public void handleResponse(APIResponse response) {
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;
					Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
				} else {
					AddFavoriteToMenu();
				}

			}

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

	/**
	 * Wires the meal picker, the serving-size dialog and the add-log button; the displayed food
	 * values come later from setFoodData.
	 */
	private void BindData() {

		mEdittxtMeal = ((EditText) mRootView.findViewById(R.id.edittxtMeal));
		// Shows the description of the meal time currently held by CalorieCountApplication.
		mEdittxtMeal.setText(CalorieCountApplication.getMealTimeDescription());
		mEdittxtMeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap and anchored under the meal field.
				final IcsListPopupWindow popup = new IcsListPopupWindow(mActivity);
				popup.setAdapter(new ArrayAdapter<String>(mActivity.getApplicationContext(),
						R.layout.simple_dropdown_item_1line, mActivity.getResources().getStringArray(R.array.meals)));
				popup.setModal(true);
				popup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_whitebg));
				popup.setAnchorView(mEdittxtMeal);

				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped position indexes both the meals and the mealsCode arrays, so
						// they must stay parallel: position 2 shows meals[2] and stores
						// mealsCode[2].
						String[] array = mActivity.getResources().getStringArray(R.array.meals);
						mEdittxtMeal.setText(array[position]);

						int[] key = mActivity.getResources().getIntArray(R.array.mealsCode);

						// Stored in CalorieCountApplication, so the choice outlives this fragment
						// and is the value the add-log button reads.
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
				// Before the food has loaded the dialog cannot be filled, so the tap is ignored.
				if (mFoodData != null) {
					final ServingSizeSimpleDialogFragment popup = ServingSizeSimpleDialogFragment
							.newInstance(mFoodData);
					popup.setServingSizeDialogFragmentListener(new ServingSizeSimpleDialogFragment.ServingSizeDialogFragmentListener() {

						@Override
						public void setFoodData(FoodData foodData) {
							// The dialog hands back a FoodData that replaces the field;
							// setFoodData then redraws the serving text and every nutrition value
							// for its weight.
							mFoodData = foodData;
							ViewFoodFragment.this.setFoodData();
						}
					});
					popup.show(mActivity.getSupportFragmentManager(), "Serving Size Popup");
				}
			}
		});

		mTxtServingSize = (TextView) mRootView.findViewById(R.id.txtServingSize);

		final Button btnAddLog = (Button) mRootView.findViewById(R.id.btnAddLog);
		btnAddLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mFoodData != null && mActivity != null) {
					final int mealTime = CalorieCountApplication.getCurrentMealTime();
					// The log request sends the date from getCurrentSelectedDate and the weight
					// cut to whole grams by intValue, so 28.7 g is sent as 28.
					API.log_food_add(getCurrentSelectedDate(), mealTime, mFoodId,
							Double.valueOf(mFoodData.getWeight()).intValue(), new APIResponseHandler() {

								@Override
								public void handleResponse(APIResponse response) {
									try {
										if (response instanceof ErrorResponse) {
											ErrorResponse err = (ErrorResponse) response;

											Toast.makeText(mActivity.getApplicationContext(), err.toString(),
													Toast.LENGTH_LONG).show();
										} else {
											// The local copy is recorded only after the server
											// accepted the entry. It uses the meal time that was
											// sent with the request.
											FoodLogEntryData tempEntry = new FoodLogEntryData();
											tempEntry.setMealtime(mealTime);
											tempEntry.setFoodId(mFoodId);
											tempEntry.setDescription(mFoodData.getDescription());
											tempEntry.setGrade(mFoodData.getGrade());
											// Calories and grams are cut to whole numbers the same
											// way, for example 149.9 becomes 149.
											tempEntry.setCalories(Double.valueOf(mFoodData.getCalories()).intValue());
											tempEntry.setGrams(Double.valueOf(mFoodData.getWeight()).intValue());
											tempEntry.setServingSize(mFoodData.getServingSize());
											tempEntry.setServingType(mFoodData.getServingtype());
											// The entry is kept locally through AppSettings in
											// addition to the server log.
											AppSettings.addLoggedItem(tempEntry);
											Toast.makeText(mActivity.getApplicationContext(),
													mActivity.getResources().getString(R.string.viewfood_added),
													Toast.LENGTH_LONG).show();
											// Popping the back stack leaves this screen once the
											// food has been logged.
											mActivity.getSupportFragmentManager().popBackStack();
										}
									} catch (IllegalStateException e) {

									}

								}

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
	 * Handles the food reply: builds mFoodData, picks the serving, fills the texts and starts
	 * loading the pictures.
	 */
	private class GetFoodHandler implements APIResponseHandler {

		@Override
		public void handleResponse(APIResponse response) {

			// The indicator is stopped only while this fragment is visible and its activity is in
			// front.
			if (ViewFoodFragment.this.isVisible() && mActivity.isInFront) {
				mActivity.mLoadview.stopLoading();
			}

			if (response instanceof ErrorResponse) {
				ErrorResponse err = (ErrorResponse) response;

				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();

			} else {
				JSONObject data = response.getJson();
				// A reply without "nutrients" leaves mFoodData null and the screen unfilled, so
				// the serving and add-log taps stay inactive.
				if (data.has("nutrients")) {
					try {

						JSONObject nutrition = data.getJSONObject("nutrients");

						// Missing nutrients default to 0, missing texts to the empty string and a
						// missing "weights" array to an empty one, so absent keys do not throw
						// here.
						mFoodData = new FoodData(data.optString("description", StringUtil.empty()),
								data.optString("description2", StringUtil.empty()),
								data.optString("grade", StringUtil.empty()),
								data.has("weights") ? data.getJSONArray("weights") : new JSONArray(), nutrition
										.optDouble("calories", .0), nutrition.optDouble("fat", .0), nutrition
										.optDouble("fat_saturated", .0), nutrition.optDouble("fat_poly", .0),
								nutrition.optDouble("fat_mono", .0), nutrition.optDouble("cholesterol", .0),
								nutrition.optDouble("sodium", .0), nutrition.optDouble("carbs", .0),
								nutrition.optDouble("protein", .0), nutrition.optDouble("vit_a", .0),
								nutrition.optDouble("vit_c", .0), nutrition.optDouble("calcium", .0),
								nutrition.optDouble("iron", .0), nutrition.optDouble("fiber", .0), nutrition
										.optDouble("sugars", .0));

						// The first entry of the servings array is treated as the default serving.
						if (mFoodData.getServings().length() > 0) {
							JSONObject serving = mFoodData.getServings().getJSONObject(0);

							// A preset weight is expressed in servings of the first entry: 150 g
							// with a gm_wgt of 100 gives a serving size of 1.5.
							if (mHasServingSize) {
								mHasServingSize = false;
								mFoodData.setWeight(newWeight);
								mFoodData.setOriginalWeight(newWeight);
								double servingWeight = serving.optDouble("gm_wgt");
								mFoodData.setServingSize(newWeight / servingWeight);

							} else {

								// Without a preset the food shows one default serving: gm_wgt 240
								// and amount 1 give 240 g as 1 serving.
								mFoodData.setWeight(serving.optDouble("gm_wgt"));
								mFoodData.setOriginalWeight(serving.optDouble("gm_wgt"));
								mFoodData.setServingSize(serving.optDouble("amount"));
							}

							// getString throws when "msre_desc" is missing, which skips the text
							// lines below, but the catch still lets setFoodData run.
							mFoodData.setServingType(serving.getString("msre_desc"));

							String amount = serving.optString("display_amount", StringUtil.empty());
							String servingdescription = serving.optString("msre_desc", StringUtil.empty());
							String grams = " (" + serving.optString("gm_wgt", StringUtil.empty()) + " g)";
							// These texts are replaced right after by setFoodData, which formats
							// them again from mFoodData.
							mTxtServingSize.setText(mActivity.getResources().getString(R.string.viewfood_serving_size)
									+ " " + amount + " " + servingdescription + " " + grams);

							mEdittxtServingSize.setText(amount + servingdescription);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs after the try block whether or not a JSONException was caught, so the
					// label is drawn from whatever mFoodData holds.
					setFoodData();

					((TextView) mRootView.findViewById(R.id.txtFoodName)).setText(mFoodData.getDescription());

					((TextView) mRootView.findViewById(R.id.txtFoodDescription)).setText(mFoodData.getDescription2());

					// The grade row is made visible only when JSONUtility.CheckIfJSONisEmpty
					// reports a non-empty grade.
					if (!JSONUtility.CheckIfJSONisEmpty(data, "grade")) {

						mRootView.findViewById(R.id.wrapperFoodGrade).setVisibility(View.VISIBLE);
						((TextView) mRootView.findViewById(R.id.txtFoodGrade)).setText(mFoodData.getGrade());
					}

					if (data.has("pictures")) {
						try {

							if (data.getJSONArray("pictures").length() > 0) {
								final JSONArray pictures = data.getJSONArray("pictures");
								final ImageView imgFoodPicture = (ImageView) mRootView.findViewById(R.id.imgFoodPicture);

								// mImageLoader and options come from the superclass; the image is
								// loaded only while the fragment is attached.
								if (!isDetached())
									mImageLoader.displayImage(pictures.getJSONObject(0).getString("mediumurl"),
											imgFoodPicture, options);
								// Every full-size URL is collected so the photo viewer gets the
								// whole list, with the first picture as its starting photo.
								final String[] images = new String[pictures.length()];
								for (int i = 0; i < pictures.length(); i++) {
									images[i] = pictures.getJSONObject(i).getString("fullurl");
								}
								imgFoodPicture.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = new Intent(mActivity.getApplicationContext(),
													ViewPhotoActivity.class);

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

						// The breakdown image is loaded only when the reply holds a "breakdown"
						// object with an "img" key.
						if (data.has("breakdown") && data.getJSONObject("breakdown").has("img")) {

							JSONObject breakdown = data.getJSONObject("breakdown");
							ImageView imgBreakdown = (ImageView) mRootView.findViewById(R.id.imgBreakdown);
							if (!isDetached())
								mImageLoader.displayImage(breakdown.optString("img", StringUtil.empty()), imgBreakdown,
										options);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

		@Override
		public Context getContext() {
			return mActivity.getApplicationContext();
		}
	}

	/**
	 * Draws the serving text and the nutrition label from mFoodData, which must not be null; each
	 * nutrient is passed to NutritionUtility with the current weight, so every amount and
	 * percentage follows the chosen serving, and vitamin A, vitamin C, calcium and iron show only
	 * a percentage.
	 */
	private void setFoodData() {

		// The serving count is shown rounded to one decimal by NumberUtility.
		String amount = String.valueOf(NumberUtility.roundOneDecimals(mFoodData.getServingSize()));
		String servingdescription = mFoodData.getServingtype();
		String grams = " (" + mFoodData.getWeightString() + " g)";

		// A serving type of "grams", in any letter case, shows only the gram figure, because
		// amount and type would repeat it.
		if (mFoodData.getServingtype().equalsIgnoreCase("grams")) {
			mTxtServingSize.setText(mActivity.getResources().getString(R.string.viewfood_serving_size) + grams);
			mEdittxtServingSize.setText(grams);

		} else {
			mTxtServingSize.setText(mActivity.getResources().getString(R.string.viewfood_serving_size) + " " + amount
					+ " " + servingdescription + " " + grams);

			mEdittxtServingSize.setText(amount + " " + servingdescription);
		}

		((TextView) mRootView.findViewById(R.id.txtCalories)).setText(mFoodData.getCaloriesString());

		((TextView) mRootView.findViewById(R.id.txtNutritionCalories)).setText(mFoodData.getCaloriesString());
		((TextView) mRootView.findViewById(R.id.txtNutritionCaloriesFromFat)).setText(mFoodData.getFatCaloriesString());
		((TextView) mRootView.findViewById(R.id.txtNutritionTotalFat)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getFat(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionTotalFatPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getFat(), mFoodData.getWeight(), RDA.TOTAL_FAT));
		((TextView) mRootView.findViewById(R.id.txtNutritionSaturtedFat)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getFat_saturated(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionSaturtedFatPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getFat_saturated(), mFoodData.getWeight(),
						RDA.SATURATED_FAT));
		((TextView) mRootView.findViewById(R.id.txtNutritionPolySaturtedFat)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getFat_poly(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionMonoSaturtedFat)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getFat_mono(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionCholesterol)).setText(NutritionUtility
				.adjustNutritionalDisplayValueZeroDecimal(mFoodData.getCholesterol(), mFoodData.getWeight(), "mg"));
		((TextView) mRootView.findViewById(R.id.txtNutritionCholesterolPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getCholesterol(), mFoodData.getWeight(),
						RDA.CHOLESTEROL));
		((TextView) mRootView.findViewById(R.id.txtNutritionSodium)).setText(NutritionUtility
				.adjustNutritionalDisplayValueZeroDecimal(mFoodData.getSodium(), mFoodData.getWeight(), "mg"));
		((TextView) mRootView.findViewById(R.id.txtNutritionSodiumPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getSodium(), mFoodData.getWeight(), RDA.SODIUM));
		((TextView) mRootView.findViewById(R.id.txtNutritionCarbonhydrates)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getCarbs(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionCarbonhydratesPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getCarbs(), mFoodData.getWeight(),
						RDA.CARBOHYDRATES));
		((TextView) mRootView.findViewById(R.id.txtNutritionProtein)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getProtein(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionProteinPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getProtein(), mFoodData.getWeight(), RDA.PROTEIN));
		((TextView) mRootView.findViewById(R.id.txtNutritionFiber)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getFiber(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionFiberPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getFiber(), mFoodData.getWeight(), RDA.FIBER));
		((TextView) mRootView.findViewById(R.id.txtNutritionSugars)).setText(NutritionUtility
				.adjustNutritionalDisplayValue(mFoodData.getSugars(), mFoodData.getWeight(), "g"));
		((TextView) mRootView.findViewById(R.id.txtNutritionSugarsPercentage)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getSugars(), mFoodData.getWeight(), RDA.SUGARS));
		((TextView) mRootView.findViewById(R.id.txtNutritionVitaminA)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getVit_a(), mFoodData.getWeight(), RDA.VIT_A));
		((TextView) mRootView.findViewById(R.id.txtNutritionVitaminC)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getVit_c(), mFoodData.getWeight(), RDA.VIT_C));
		((TextView) mRootView.findViewById(R.id.txtNutritionCalcium)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getCalcium(), mFoodData.getWeight(), RDA.CALCIUM));
		((TextView) mRootView.findViewById(R.id.txtNutritionIron)).setText(NutritionUtility
				.adjustNutritionalPercentageDisplayValue(mFoodData.getIron(), mFoodData.getWeight(), RDA.IRON));

	}

}
