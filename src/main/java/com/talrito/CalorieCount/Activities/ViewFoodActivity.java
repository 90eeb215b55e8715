/*
 * Shows one food's details and nutrition card, lets the user pick an amount, meal and date, and
 * then adds, deletes or updates a food-log entry for it. onCreate reads the intent extras to
 * choose a layout, the food or log id and a starting view mode. onResume loads the food from
 * intent data, the local database or the API, and every load passes through updateCustomData,
 * which keeps an unscaled nutrient copy in origFoodData, and then updateData, which sets foodData,
 * the view mode and the default serving. The serving-size dialog's pickers change foodWeight and
 * foodCalories as they move, and its Set button rescales foodData's nutrients through
 * setCustomFoodData. updateDisplay then shows the add, delete or update button. An update is sent
 * as a delete request whose handler then calls addFoodToLog.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.NavigationController;
import com.talrito.CalorieCount.PieChartView;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.FoodGetResponse;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.api.LogFoodAddResponse;
import com.talrito.CalorieCount.api.LogFoodDeleteResponse;
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.api.TagObjectDeleteResponse;
import com.talrito.CalorieCount.api.UfoodGetResponse;
import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.data.NutrientsData;
import com.talrito.CalorieCount.data.RDA;
import com.talrito.CalorieCount.data.SpeechParseRecipeData;
import com.talrito.CalorieCount.data.UfoodGetData;
import com.talrito.CalorieCount.db.TattooDB;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.request.LogFoodAddRequest;
import com.talrito.CalorieCount.request.LogFoodDeleteRequest;
import com.talrito.CalorieCount.request.TagObjectDeleteRequest;
import com.talrito.CalorieCount.request.UfoodGetRequest;
import com.talrito.CalorieCount.widget.ScrollPicker;
import com.google.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Most state lives in plain fields shared by the click handlers, the API handlers and the dialog
 * listeners. The baseline pair origDate/origFoodWeight, compared with the current date and
 * foodWeight, decides whether the screen offers delete or update for an existing entry.
 */
public class ViewFoodActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {

	private static final String TAG = "ViewFoodActivity";

	/**
	 * Ids passed to showDialog and dismissDialog and turned into dialogs by onCreateDialog; the
	 * two error ids pick between a weight message and a serving-size message.
	 */
	private static final int DIALOG_WAITINGPROGRESS = 99;
	private static final int LOADING_DIALOG = 100;
	private static final int ZERO_SERVING_SIZE_FOOD_ERROR = 2;
	private static final int ZERO_WEIGHT_FOOD_ERROR = 1;

	/**
	 * Intent extra keys for the UPC flow; when INTENT_LOG_FOOD_BY_UPC is true, onCreate may also
	 * read a serialized FoodGetData from the "foodData" extra.
	 */
	public static final String INTENT_FOOD_UPC = "foodUPC";
	public static final String INTENT_LOG_FOOD_BY_UPC = "logFoodByUPC";

	/**
	 * Voice-logger data taken from the intent in onCreate and handed back unchanged to the speech
	 * results screen by showSpeechResultsActivity.
	 */
	SpeechParseRecipeData mSpeechParseRecipeData;
	private Button mealButton;
	String voiceSpokenText;

	private boolean isLogFoodByUPC = false;

	/**
	 * Set only in the UPC flow; when hasFoodData is true, onResume uses foodSearchUpcData in place
	 * of the database lookup.
	 */
	private boolean hasFoodData = false;
	private FoodGetData foodSearchUpcData = null;

	/**
	 * Read from the "foodHasNoId" extra; in addFoodToLog a true value makes a UPC food be logged
	 * by foodId and weight, and a false value makes it be logged by description.
	 */
	private boolean foodHasId = false;

	public static final String INTENT_FOOD_CALORIES = "foodCalories";

	public static final String INTENT_FOOD_MEAL_TIME = "foodMealTime";
	public static final String INTENT_FOOD_FOODID = "foodId";
	public static final String INTENT_FOOD_WEIGHT = "foodWeight";
	public static final String INTENT_FOOD_VIEWMODE = "viewFoodMode";
	public static final String INTENT_FOOD_FOOD_LOG_ID = "foodLogEntryId";

	/**
	 * Starts from the "calories" extra, then is overwritten by both picker listeners with the
	 * calories of the amount the user picked; updateNutritionalCard and the voice-logger hand-off
	 * read it.
	 */
	private int foodCalories = 0;

	/**
	 * View modes that updateDisplay maps to visible buttons: add shows Add, delete shows Delete,
	 * update-amount shows the voice logger's button, and edit or any other value shows Update.
	 */
	public static final int VIEW_FOOD_MODE_ADD = 2;
	public static final int VIEW_FOOD_MODE_DELETE = 4;
	public static final int VIEW_FOOD_MODE_EDIT = 3;
	public static final int VIEW_FOOD_MODE_SERVING_SIZE = 5;
	public static final int VIEW_FOOD_MODE_UPDATE_AMOUNT = 6;

	/**
	 * Stays -1 until onCreate, updateData or a serving choice assigns a mode.
	 */
	private int viewMode = -1;

	/**
	 * "-1" means no food id; onCreate and onClickToggleFavorite skip the favorite requests in that
	 * case.
	 */
	private String foodId = "-1";
	/**
	 * The log entry id; for user-defined foods onCreate also uses it as the custom food id, and
	 * updateData treats a value above 0 as an existing entry to offer for deletion.
	 */
	private int foodLogId = -1;
	/**
	 * foodData is what is shown and sent to the log, with nutrients that setCustomFoodData may
	 * rescale; origFoodData holds only the unscaled nutrients that every rescale starts from.
	 */
	private FoodGetData foodData = null;

	private FoodGetData origFoodData = null;

	private int mealTime = -1;

	/**
	 * Baseline date and weight of the entry as opened; a difference from the current date or
	 * foodWeight turns delete mode into edit mode.
	 */
	private Date origDate = null;
	private int origFoodWeight = 100;

	/**
	 * foodWeight is the amount in grams used for scaling and logging; foodWeightString is the
	 * label shown on the serving-size button.
	 */
	private int foodWeight = 100;
	private String foodWeightString = "";

	private boolean isFavorite = false;

	/**
	 * True for a user-defined "Just Calories" food, which uses the simple layout and skips all
	 * loading in onResume.
	 */
	private boolean isJustCalories = false;

	private boolean cameFromCustomSearch = false;

	/**
	 * servingSizeData is the food's serving list, which updateData sorts by logged count so that
	 * index 0 is the most-logged serving; the dialog's unit picker lists it in that same order.
	 */
	private AlertDialog servingSizeDialog = null;
	private ArrayList<FoodGetServingData> servingSizeData = null;

	private TextView foodNameTextView = null;
	private TextView foodManuNameTextView = null;
	private TextView foodGradeTextView = null;
	private TextView foodConfidenceTextView = null;

	private Button servingSizeButton = null;

	private Button addButton = null;
	private Button deleteButton = null;
	private Button updateButton = null;
	private Button favoriteButton = null;
	private boolean isVoiceLogger = false;
	int voiceMatchesPosition = -1;
	private Button updateAmountButton = null;

	private TextView ncTotalCalsTextView = null;
	private TextView ncFatCalsTextView = null;
	private TextView ncTotalFatTextView = null;
	private TextView ncTotalFatPctTextView = null;
	private TextView ncSatFatTextView = null;
	private TextView ncSatFatPctTextView = null;
	private TextView ncPolyFatTextView = null;
	private TextView ncPolyFatPctTextView = null;
	private TextView ncMonoFatTextView = null;
	private TextView ncMonoFatPctTextView = null;
	private TextView ncCholestTextView = null;
	private TextView ncCholestPctTextView = null;
	private TextView ncSodiumTextView = null;
	private TextView ncSodiumPctTextView = null;
	private TextView ncTotalCarbsTextView = null;
	private TextView ncTotalCarbsPctTextView = null;
	private TextView ncFiberTextView = null;
	private TextView ncFiberPctTextView = null;
	private TextView ncSugarTextView = null;
	private TextView ncSugarPctTextView = null;
	private TextView ncProteinTextView = null;
	private TextView ncProteinPctTextView = null;
	private TextView ncVitaminATextView = null;
	private TextView ncVitaminCTextView = null;
	private TextView ncCalciumTextView = null;
	private TextView ncIronTextView = null;

	private PieChartView pieChartView = null;

	private AlertDialog mealSelectorDialog = null;

	private GetFoodHandler getFoodHandler = null;
	private AddFoodToLogHandler addFoodToLogHandler = null;
	private DeleteFoodFromLogHandler deleteFoodFromLogHandler = null;
	private UpdateFoodLogHandler updateFoodLogHandler = null;
	private FoodFavoriteResponseHandler favoriteResponseHandler = null;
	private boolean isUserDefinied = false;

	/**
	 * Set when the first serving has 0 grams; such foods are scaled by servings and calorie ratio,
	 * not by weight, and a weight of 0 is then accepted when logging.
	 */
	private boolean isZeroWeightFood = false;

	/**
	 * Forces add mode when a logged food is opened to be added again.
	 */
	private boolean foodReAdd = false;
	/**
	 * Picker positions remembered between openings of the serving dialog; by default it opens on 1
	 * whole serving and no fraction.
	 */
	private int currentWeightSelection = 1;
	private int currentWeightFractionSelection = 0;

	/**
	 * Orders servings by descending logged count. For counts 5 and 2 the left one gets -1 and
	 * sorts first. A null left gets -1 even when right is null, and a null right with a non-null
	 * left gets 1.
	 */
	public class ServingSizeComparator implements Comparator<FoodGetServingData> {

		public int compare(FoodGetServingData left, FoodGetServingData right) {
			int retval = -1;
			if (left == null) {
				retval = -1;
			} else if (right == null) {
				retval = 1;
			} else if (left.getLoggedCount() == right.getLoggedCount()) {
				retval = 0;
			} else if (left.getLoggedCount() < right.getLoggedCount()) {
				retval = 1;
			}
			return retval;
		}
	}

	/**
	 * Each createNewScrollPicker call appends to one of these lists depending on its preset flag,
	 * and the shown code never clears them; notifyScrollPickers walks one list at a time.
	 */
	Boolean isViewingPresetPickers = false;
	private ArrayList<ScrollPicker> presetPickers = new ArrayList<ScrollPicker>();
	private ArrayList<ScrollPicker> weightPickers = new ArrayList<ScrollPicker>();

	@Override
	protected String getAnalyticsName() {
		return "food_detail";
	}

	@Override
	public String getTargetingSection() {
		return "foods";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isUserDefinied = getIntent().getBooleanExtra(FoodLogConstants.INTENT_FOOD_ISUSERDEF, false);
		// foodLogId defaults to 0 here, so a missing extra reads as "no entry" in the foodLogId >
		// 0 tests.
		foodLogId = getIntent().getIntExtra(ViewFoodActivity.INTENT_FOOD_FOOD_LOG_ID, 0);
		foodCalories = getIntent().getIntExtra("calories", 0);
		
		isLogFoodByUPC = getIntent().getBooleanExtra(ViewFoodActivity.INTENT_LOG_FOOD_BY_UPC, false);
		if (isLogFoodByUPC) {
			foodHasId = getIntent().getBooleanExtra("foodHasNoId", false);
			hasFoodData = getIntent().getBooleanExtra("hasFoodData", false);
			if (hasFoodData) {
				foodSearchUpcData = (FoodGetData) getIntent().getSerializableExtra("foodData");
			}
		}
		
		Intent i = getIntent();
		isVoiceLogger = i.getBooleanExtra("voiceLogger", false);
		if (isVoiceLogger) {
			voiceMatchesPosition = i.getIntExtra("position", -1);
			i.putExtra("position", voiceMatchesPosition);
			voiceSpokenText = i.getStringExtra("spokenText");
			mSpeechParseRecipeData = (SpeechParseRecipeData) i.getSerializableExtra("speechRecipeData");

		}
		// A missing meal extra falls back to the application's current meal time.
		mealTime = getIntent().getIntExtra(ViewFoodActivity.INTENT_FOOD_MEAL_TIME, CalorieCountApplication.getCurrentMealTime());
		foodWeight = getIntent().getIntExtra(ViewFoodActivity.INTENT_FOOD_WEIGHT, 100);
		// The opening weight and date become the baseline that updateDisplay and the Set listener
		// compare against.
		origFoodWeight = foodWeight;
		origDate = getCurrentSelectedDate();
		cameFromCustomSearch = getIntent().getBooleanExtra("fromCustomSearch", false);
		foodReAdd = getIntent().getBooleanExtra("foodReAdd", false);

		Boolean fromFavorites = getIntent().getBooleanExtra("fromFavoritesSearch", false);

		String userDef_description = getIntent().getStringExtra("userDef_description");

		// A user-defined food described as exactly "Just Calories" gets the simple layout; none of
		// the full layout's views below are looked up, so later code checks those fields for null.
		if (isUserDefinied && (userDef_description != null && (userDef_description.trim().equals("Just Calories")))) {
			setContentView(R.layout.view_custom_food);
			isJustCalories = true;
			((TextView) findViewById(R.id.viewFood_info_name)).setText(getIntent().getStringExtra("userDef_description"));
			((TextView) findViewById(R.id.customFood_calories)).setText(Integer.toString(getIntent().getIntExtra(ViewFoodActivity.INTENT_FOOD_CALORIES, 0)));
			((TextView) findViewById(R.id.customFood_weight)).setText(Integer.toString(getIntent().getIntExtra(ViewFoodActivity.INTENT_FOOD_WEIGHT, 0)));
		} else {
			setContentView(R.layout.view_food);
			foodNameTextView = (TextView) findViewById(R.id.viewFood_info_name);
			foodManuNameTextView = (TextView) findViewById(R.id.viewFood_info_manuName);
			foodGradeTextView = (TextView) findViewById(R.id.viewFood_info_grade);
			foodGradeTextView.setText("?");
			foodConfidenceTextView = (TextView) findViewById(R.id.viewFood_info_confidence);

			servingSizeButton = (Button) findViewById(R.id.viewFood_servingSizeButton);

			favoriteButton = (Button) findViewById(R.id.viewFood_favoriteButton);

			addButton = (Button) findViewById(R.id.viewFood_addToLogButton);
			deleteButton = (Button) findViewById(R.id.viewFood_deleteFromLogButton);
			updateButton = (Button) findViewById(R.id.viewFood_updateLogButton);
			if (isVoiceLogger) {
				updateAmountButton = (Button) findViewById(R.id.viewFood_updateAmountButton);
				favoriteButton.setVisibility(TextView.GONE);
			}
			if (isUserDefinied) {
				// User-defined foods are looked up by log id, so foodId becomes that number as
				// text and the favorite button is hidden.
				foodId = String.valueOf(getIntent().getIntExtra(ViewFoodActivity.INTENT_FOOD_FOOD_LOG_ID, 0));
				favoriteButton.setVisibility(View.GONE);
			} else {
				foodId = getIntent().getStringExtra(ViewFoodActivity.INTENT_FOOD_FOODID);
			}

			ncTotalCalsTextView = (TextView) findViewById(R.id.nc_totalCalories);
			ncFatCalsTextView = (TextView) findViewById(R.id.nc_fatCalories);
			ncTotalFatTextView = (TextView) findViewById(R.id.nc_totalFat);
			ncTotalFatPctTextView = (TextView) findViewById(R.id.nc_totalFatPct);
			ncSatFatTextView = (TextView) findViewById(R.id.nc_satFat);
			ncSatFatPctTextView = (TextView) findViewById(R.id.nc_satFatPct);
			ncPolyFatTextView = (TextView) findViewById(R.id.nc_polyFat);
			ncPolyFatPctTextView = (TextView) findViewById(R.id.nc_polyFatPct);
			ncMonoFatTextView = (TextView) findViewById(R.id.nc_monoFat);
			ncMonoFatPctTextView = (TextView) findViewById(R.id.nc_monoFatPct);
			ncCholestTextView = (TextView) findViewById(R.id.nc_cholest);
			ncCholestPctTextView = (TextView) findViewById(R.id.nc_cholestPct);
			ncSodiumTextView = (TextView) findViewById(R.id.nc_sodium);
			ncSodiumPctTextView = (TextView) findViewById(R.id.nc_sodiumPct);
			ncTotalCarbsTextView = (TextView) findViewById(R.id.nc_totalCarbs);
			ncTotalCarbsPctTextView = (TextView) findViewById(R.id.nc_totalCarbsPct);
			ncFiberTextView = (TextView) findViewById(R.id.nc_fiber);
			ncFiberPctTextView = (TextView) findViewById(R.id.nc_fiberPct);
			ncSugarTextView = (TextView) findViewById(R.id.nc_sugar);
			ncSugarPctTextView = (TextView) findViewById(R.id.nc_sugarPct);
			ncProteinTextView = (TextView) findViewById(R.id.nc_protein);
			ncProteinPctTextView = (TextView) findViewById(R.id.nc_proteinPct);
			ncVitaminATextView = (TextView) findViewById(R.id.nc_vitA);
			ncVitaminCTextView = (TextView) findViewById(R.id.nc_vitC);
			ncCalciumTextView = (TextView) findViewById(R.id.nc_calcium);
			ncIronTextView = (TextView) findViewById(R.id.nc_iron);
			
			pieChartView = (PieChartView) findViewById(R.id.viewFood_breakdown_pieChart);

			// Asks for the food's favorite tags using "ufood" or "food" as the type; any returned
			// objects mark the food as a favorite.
			if (!foodId.equalsIgnoreCase("-1")) {
				String foodType = isUserDefinied ? "ufood" : "food";
				GetUserTagsRequest favoriteRequest = new GetUserTagsRequest(foodType,
						new FoodFavoriteResponseHandler(this) {
							@Override
							public void handleResponse(APIResponse response) {
								if (response instanceof GetUserTagsResponse) {
									int totalObjs = ((GetUserTagsResponse) response).getTotalObjects();
									if (totalObjs > 0) {
										isFavorite = true;
									} else {
										isFavorite = false;
									}
								}
								
								// The favorite button is only refreshed for foods that can be
								// favorited here; for voice-logger and user-defined foods it stays
								// hidden.
								if (!isVoiceLogger && !isUserDefinied) {
									updateFavoritesDisplay();
								}
							}
						});
				favoriteRequest.setObjectId(foodId);
				favoriteRequest.send();
			}
			
			if (isUserDefinied || isVoiceLogger) {
				favoriteButton.setVisibility(View.INVISIBLE);
			}

			// These preset modes hold only until updateData reruns its rules, and that method
			// keeps the mode unchanged only for the voice logger.
			if (isUserDefinied && cameFromCustomSearch) {
				viewMode = ViewFoodActivity.VIEW_FOOD_MODE_ADD;
			}
			
			if (isVoiceLogger) {
				viewMode = VIEW_FOOD_MODE_UPDATE_AMOUNT;
			}
		}

		// Applies to both layouts, after the layout-specific presets, so re-adding or opening from
		// favorites always starts in add mode.
		if (foodReAdd || fromFavorites) {
			viewMode = ViewFoodActivity.VIEW_FOOD_MODE_ADD;
		}
		// The activity-wide handlers route API results back into this instance; the favorite
		// lookup above uses its own anonymous subclass.
		getFoodHandler = new GetFoodHandler(this);
		addFoodToLogHandler = new AddFoodToLogHandler(this);
		deleteFoodFromLogHandler = new DeleteFoodFromLogHandler(this);
		updateFoodLogHandler = new UpdateFoodLogHandler(this);
		favoriteResponseHandler = new FoodFavoriteResponseHandler(this);

		// setup navigation
		navcontroller = new com.talrito.CalorieCount.Controllers.NavigationController(this);
		// The navigation bar gets date controls and a meal button whose label follows mealTime.
		navcontroller.initialize(true);
		navcontroller.addDates();
		mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
			public void onClick(View v) {
				displayMealSelectiorDialog();
			}
		});
		updateMealSelectorButton();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isJustCalories) {
			if (isUserDefinied) {
				showDialog(LOADING_DIALOG);
				// UPC data from the intent is shown without a network request.
				if (isLogFoodByUPC) {
					processNoIdFood(foodSearchUpcData);
				} else {
					// A custom food with a log id is shown at once from the local database when
					// stored there and is then refreshed from the API; offline, the screen stays
					// open only if the local copy was shown.
					if (foodLogId > 0) {
						Boolean loadedLocal = false;
						UfoodGetData foodData = getDatabaseHelper().getCustomFoodData(foodLogId);
						if (foodData != null) {
							Log.d(TAG, "custom food data exists in db, pre-loading prior to API call.");

							processCustomFood(foodData);

							loadedLocal = true;
						}

						if (CalorieCountApplication.hasNetworkConnection()) {
							UfoodGetRequest ufoodRequest = new UfoodGetRequest(foodLogId, getFoodHandler);
							ufoodRequest.send();
						} else {
							try {
								// dismissDialog throws when the dialog was not shown, so each
								// dismissal here is wrapped in a catch.
								dismissDialog(LOADING_DIALOG);
								if (!loadedLocal) {
									Toast.makeText(this, "No network connection, please try again later.", Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						// Without a log id there is no local copy, so offline the screen closes
						// with a message.
						if (CalorieCountApplication.hasNetworkConnection()) {
							UfoodGetRequest ufoodRequest = new UfoodGetRequest(foodLogId, getFoodHandler);
							ufoodRequest.send();
						} else {
							try {
								dismissDialog(LOADING_DIALOG);
								Toast.makeText(this, "No network connection, please try again later.", Toast.LENGTH_SHORT).show();
								finish();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			} else {
				showDialog(LOADING_DIALOG);

				Log.e(TAG, "onResume() food id [" + foodId + "]");

				FoodGetData tempFoodData = null;

				// Standard foods come from the UPC intent data when present, otherwise from the
				// local database by foodId.
				if (hasFoodData) {
					tempFoodData = foodSearchUpcData;
				} else {
					tempFoodData = getDatabaseHelper().getFoodData(foodId);
				}

				if (tempFoodData != null) {
					// Cached data whose id is "-1" is not shown and is requested from the API
					// instead.
					if (!tempFoodData.getFoodId().equalsIgnoreCase("-1")) {
						updateCustomData(tempFoodData);
						updateData(tempFoodData);
						// A zero-weight food is labelled as one serving, any other food by its
						// weight in grams, e.g. "150 grams".
						if (isZeroWeightFood) {
							foodWeightString = "1 serving";
						} else {
							foodWeightString = Integer.toString(Math.round(foodWeight)) + " grams";
						}
						updateDisplay();

						try {
							dismissDialog(LOADING_DIALOG);
						} catch (Exception ex) {
						}
					} else {
						Log.i(TAG, "making an api call");
						API.food_get(foodId, getFoodHandler);
					}
				}

				// The API request is also made after a local copy has been shown; its response
				// goes through GetFoodHandler and redraws the screen.
				Log.i(TAG, "making an api call");
				API.food_get(foodId, getFoodHandler);

			}
		}
		((TextView) findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
	}

	/**
	 * Fills in a single synthetic serving when the custom food has none: labelled "<calories> Cal.
	 * Serving", 0 grams, amount 1 and logged count 100, which marks the food as zero-weight below.
	 * updateCustomData must run before setCustomFoodData, which reads origFoodData, and updateData
	 * sorts the servings, so get(0) is the most-logged one.
	 */
	private void processCustomFood(UfoodGetData foodData) {
		if (foodData.getServings() == null || foodData.getServings().size() == 0) {
			ArrayList<FoodGetServingData> servingList = new ArrayList<FoodGetServingData>();
			FoodGetServingData serving = null;

			serving = new FoodGetServingData();
			if (foodData.getNutrients() != null) {
				int calories = foodData.getNutrients().getCalories();
				serving.setDesc(String.valueOf(calories) + " Cal. Serving");
			}

			serving.setGrams(0);
			serving.setAmount(1);
			serving.setLoggedCount(100);
			servingList.add(serving);

			foodData.setServings(servingList);
		}

		updateCustomData(foodData);
		updateData(foodData);

		// Serving grams over 100 give the scale: 250 g gives 2.5, and 0 g gives the zero-weight
		// case with a scale of 1, so the nutrients stay per serving.
		double factor = ((((FoodGetServingData) foodData.getServings().get(0)).getGrams()) / 100.0);
		if (factor == 0.0) {
			isZeroWeightFood = true;
			factor = 1.0;
		}
		setCustomFoodData(factor);

		if (isZeroWeightFood) {
			foodWeightString = "1 " + foodData.getNutrients().getCalories() + " Cal. Serving";
		} else {
			foodWeightString = Integer.toString(Math.round(foodWeight)) + " grams";
		}

		updateDisplay();
		try {
			dismissDialog(LOADING_DIALOG);
		} catch (Exception ex) {
		}
	}

	/**
	 * Same steps as processCustomFood for food data that arrived with a UPC scan; a missing
	 * nutrient object gives the synthetic serving 0 calories.
	 */
	private void processNoIdFood(FoodGetData data) {
		if (data.getServings() == null || data.getServings().size() == 0) {
			ArrayList<FoodGetServingData> servingList = new ArrayList<FoodGetServingData>();
			FoodGetServingData serving = null;
			int calories = 0;

			NutrientsData nutriData = new NutrientsData();
			nutriData = data.getNutrients();
			if (nutriData != null) {
				calories = nutriData.getCalories();
			}
			serving = new FoodGetServingData();
			serving.setDesc(String.valueOf(calories) + " Cal. Serving");
			serving.setGrams(0);
			serving.setAmount(1);
			serving.setLoggedCount(100);
			servingList.add(serving);

			data.setServings(servingList);
		}

		updateCustomData(data);
		updateData(data);

		double factor = ((((FoodGetServingData) data.getServings().get(0)).getGrams()) / 100.0);
		if (factor == 0.0) {
			isZeroWeightFood = true;
			factor = 1.0;
		}
		setCustomFoodData(factor);

		if (isZeroWeightFood) {
			foodWeightString = "1 " + data.getNutrients().getCalories() + " Cal. Serving";
		} else {
			foodWeightString = Integer.toString(Math.round(foodWeight)) + " grams";
		}

		updateDisplay();
		try {
			dismissDialog(LOADING_DIALOG);
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				dismissDialog(LOADING_DIALOG);
			} catch (Exception ex) {
			}
			finish();
			retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}

		return retval;
	}

	/**
	 * Receives clicks from the meal selector layout; each meal id sets mealTime 1 to 4, which
	 * updateMealSelectorButton turns into a label. The dialog must have been opened through
	 * displayMealSelectiorDialog, since mealSelectorDialog is dismissed here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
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
		}
	}

	/**
	 * In add or update-amount mode the new date becomes the baseline, so moving the date does not
	 * turn the screen into edit mode; in the other modes a date that differs from origDate makes
	 * updateDisplay pick edit.
	 */
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		if (viewMode == VIEW_FOOD_MODE_ADD || viewMode == VIEW_FOOD_MODE_UPDATE_AMOUNT) {
			origDate = getCurrentSelectedDate();
		}
		updateDisplay();
	}

	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		if (viewMode == VIEW_FOOD_MODE_ADD || viewMode == VIEW_FOOD_MODE_UPDATE_AMOUNT) {
			origDate = getCurrentSelectedDate();
		}
		updateDisplay();
	}

	private void updateMealSelectorButton() {
		Button button = mealButton;
		// Labels for meal times 1 to 4; any other value, such as -1, shows "[Meal]".
		if (mealTime == 1) {
			button.setText("Breakf.");
		} else if (mealTime == 2) {
			button.setText("Lunch");
		} else if (mealTime == 3) {
			button.setText("Dinner");
		} else if (mealTime == 4) {
			button.setText("Snack");
		} else {
			button.setText("[Meal]");
		}
	}

	/**
	 * The "Cancel" button only closes the dialog; the meal choices inside the inflated layout are
	 * handled by onClick.
	 */
	private void displayMealSelectiorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.food_meal_selector, null);

		builder.setTitle("Meal Time");
		builder.setPositiveButton("Cancel", null);
		builder.setView(layout);
		mealSelectorDialog = builder.create();
		mealSelectorDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retval = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		switch (id) {
		case ZERO_WEIGHT_FOOD_ERROR:
			builder.setMessage("Please enter a valid food weight").setPositiveButton("Close", null);
			retval = builder.create();
			break;
		case ZERO_SERVING_SIZE_FOOD_ERROR:
			builder.setMessage("Please enter a valid food serving size").setPositiveButton("Close", null);
			retval = builder.create();
			break;
		case DIALOG_WAITINGPROGRESS:
			return ProgressDialog.show(getDialogContext(), "Adding ...", "Logging food.");
		case LOADING_DIALOG:
			retval = new ProgressDialog(getDialogContext());
			((ProgressDialog) retval).setMessage("Loading food data");
			break;
		}

		if (retval == null) {
			retval = super.onCreateDialog(id);
		}

		return retval;
	}

	/**
	 * Voice-logger path: hands the current food, calories and grams to the speech results screen
	 * in place of logging here.
	 */
	public void onClickUpdateAmountButton(View sender) {
		try {
			dismissDialog(LOADING_DIALOG);
		} catch (Exception ex) {
		}
		showSpeechResultsActivity(foodId, foodData.getDescription(), foodCalories, foodWeight);
	}
	
	/**
	 * Passes the food and the voice context (spoken text, match position and recipe data) back so
	 * the speech results screen can show the chosen amount; calories and grams arrive as doubles.
	 */
	private void showSpeechResultsActivity(String foodId, String ingredientFoodName, double foodCalorie, double gram) {
		Intent intent = new Intent(ViewFoodActivity.this, com.talrito.CalorieCount.Activities.ISpeechResultsActivity.class);
		intent.putExtra(ViewFoodActivity.INTENT_FOOD_MEAL_TIME, mealTime);

		intent.putExtra("hasFoodId", true);
		intent.putExtra("foodId", foodId);

		intent.putExtra("foodCalories", foodCalorie);
		intent.putExtra("foodGrams", gram);
		intent.putExtra("spokenText", voiceSpokenText);
		intent.putExtra("position", voiceMatchesPosition);

		if (mSpeechParseRecipeData != null) {
			intent.putExtra("speechRecipeData", mSpeechParseRecipeData);
		}

		if (ingredientFoodName != null) {
			intent.putExtra("ingredientFoodName", ingredientFoodName);
		}
		navcontroller.navigate(intent);
	}

	public void onClickAddFoodToLogButton(View sender) {

		addFoodToLog();
	}

	/**
	 * Rejects a weight of 0 for a food that has a weight, choosing the message by whether the
	 * serving label mentions grams. It then builds the request one of four ways: user-defined
	 * foods by description with their nutrients, UPC foods with an id by weight and id, UPC foods
	 * without an id by description, and all other foods by weight and id.
	 */
	public void addFoodToLog() {
		if (foodWeight == 0 && !isZeroWeightFood) {
			if (servingSizeButton.getText().toString().contains("grams")) {
				// The isFinishing checks keep dialogs from being shown on a screen that is
				// closing.
				if (!isFinishing()) {
					showDialog(ZERO_WEIGHT_FOOD_ERROR);
				}
			} else {
				if (!isFinishing()) {
					showDialog(ZERO_SERVING_SIZE_FOOD_ERROR);
				}
			}
		} else {
			LogFoodAddRequest addRequest = null;

			if (isUserDefinied) {
				String description = foodData.getDescription();
				if (description == null) {
					description = "";
				}

				addRequest = new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, description, addFoodToLogHandler);

				boolean hasNutrients = true;
				NutrientsData nutrientData = foodData.getNutrients();
				// A UPC food without nutrients is logged with 0 calories, and no nutrient values
				// are copied.
				if (isLogFoodByUPC && !foodData.isNutrientsAvailable()) {
					hasNutrients = false;
					addRequest.setCalories(0);
				}

				// The nutrients come from foodData, so they are the values last rescaled by
				// setCustomFoodData for the chosen amount.
				if (hasNutrients && (nutrientData != null)) {
					addRequest.setAlcohol(nutrientData.getAlcohol());
					addRequest.setCalcium(nutrientData.getCalcium());
					addRequest.setCalories(nutrientData.getCalories());
					addRequest.setProtein(nutrientData.getProtein());
					addRequest.setCarbs(nutrientData.getCarbs());
					addRequest.setCholesterol(nutrientData.getCholesterol());
					addRequest.setFat(nutrientData.getFat());
					addRequest.setFatMono(nutrientData.getFatMono());
					addRequest.setFatPoly(nutrientData.getFatPoly());
					addRequest.setFatSaturated(nutrientData.getFatSaturated());
					addRequest.setFatTrans(nutrientData.getFatTrans());
					addRequest.setFiber(nutrientData.getFiber());
					addRequest.setGrams(foodWeight);
					addRequest.setIron(nutrientData.getIron());
					addRequest.setMagnesium(nutrientData.getMagnesium());
					addRequest.setManganese(nutrientData.getManganese());
					addRequest.setNiacin(nutrientData.getNiacin());
					addRequest.setPantoAcid(nutrientData.getPantoAcid());
					addRequest.setRiboflavin(nutrientData.getRiboflavin());
					addRequest.setSelenium(nutrientData.getSelenium());
					addRequest.setSodium(nutrientData.getSodium());
					addRequest.setSugars(nutrientData.getSugars());
					addRequest.setThiamin(nutrientData.getThiamin());
					addRequest.setVitA(nutrientData.getVitA());
					addRequest.setVitB12(nutrientData.getVitB12());
					addRequest.setVitB6(nutrientData.getVitB6());
					addRequest.setVitC(nutrientData.getVitC());
					addRequest.setVitD(nutrientData.getVitD());
					addRequest.setVitE(nutrientData.getVitE());
				}
			} else {
				if (isLogFoodByUPC) {
					if (foodHasId) {
						addRequest = new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, foodWeight, foodId,
								addFoodToLogHandler);
					} else {
						String desc = foodData.getDescription();
						if (desc == null) {
							desc = "";
						}
						addRequest = new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, desc, addFoodToLogHandler);
					}
				} else {
					addRequest = new LogFoodAddRequest(getCurrentSelectedDate(), mealTime, foodWeight, foodId, addFoodToLogHandler);
				}
			}

			addRequest.setFood(foodData);

			if (!isFinishing()) {
				// The waiting dialog shown here is dismissed by AddFoodToLogHandler when the
				// response arrives.
				showDialog(DIALOG_WAITINGPROGRESS);
			}
			addRequest.send();
		}
	}

	public void onClickDeleteFoodFromLogButton(View sender) {
		// Deletes the entry for the currently selected date; DeleteFoodFromLogHandler clears that
		// date from the log cache and returns to the log screen.
		LogFoodDeleteRequest deleteRequest = new LogFoodDeleteRequest(foodLogId, getCurrentSelectedDate(), deleteFoodFromLogHandler);
		deleteRequest.send();
	}

	/**
	 * An update first deletes the entry; UpdateFoodLogHandler then calls addFoodToLog, and that
	 * add's response goes to AddFoodToLogHandler. The cache is cleared for both dates because the
	 * entry can move from origDate to the current date.
	 */
	public void onClickUpdateFoodLogButton(View sender) {
		if (foodWeight == 0 && !isZeroWeightFood) {
			if (servingSizeButton.getText().toString().contains("grams")) {
				showDialog(ZERO_WEIGHT_FOOD_ERROR);
			} else {
				showDialog(ZERO_SERVING_SIZE_FOOD_ERROR);
			}
		} else {
			GetFlogDataRequest.clearDateFromCache(origDate);
			GetFlogDataRequest.clearDateFromCache(getCurrentSelectedDate());

			LogFoodDeleteRequest updateRequest = new LogFoodDeleteRequest(foodLogId, getCurrentSelectedDate(), updateFoodLogHandler);
			updateRequest.send();
		}
	}

	/**
	 * Removing a favorite is a direct tag delete whose response flips isFavorite; adding one opens
	 * a separate screen, and returnFromAddFavorite then marks the food as a favorite.
	 */
	public void onClickToggleFavorite(View sender) {
		if (!foodId.equalsIgnoreCase("-1")) {
			if (isFavorite) {
				TagObjectDeleteRequest deleteRequest = new TagObjectDeleteRequest("food", foodId, null, favoriteResponseHandler);
				deleteRequest.send();
			} else {
				Intent intent = new Intent(ViewFoodActivity.this, com.talrito.CalorieCount.Activities.AddFavoriteActivity.class);
				intent.putExtra(ViewFoodActivity.INTENT_FOOD_MEAL_TIME, mealTime);
				intent.putExtra("favoriteType", 1);
				intent.putExtra(ViewFoodActivity.INTENT_FOOD_FOODID, foodId);
				navcontroller.navigate(intent);
			}
		}
	}

	/**
	 * Builds the serving dialog each time. The preset tab combines a whole count 0 to 9, a
	 * fraction and a unit from servingSizeData. The grams tab, offered only for non-user-defined
	 * foods, splits foodWeight into digits: 245 g opens on 2, 4 and 5. A width of -1 is
	 * MATCH_PARENT.
	 */
	public void onClickServingSizeButton(View sender) {
		servingSizeDialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;

		layout = inflater.inflate(R.layout.food_serving_size, null);

		builder.setView(layout);
		builder.setTitle(foodData.getDescription());

		LinearLayout preOptions = (LinearLayout) layout.findViewById(R.id.servingSize_preOptions);
		AdapterView.OnItemSelectedListener predefinedPickerListener = new ServingSizePredefinedItemSelectedListener();
		ScrollPicker scroller;
		scroller = createNewScrollPicker("servingSize_preWeightWhole", getStringArrayOfNumbers(0, 9), currentWeightSelection, predefinedPickerListener, 100, true);
		preOptions.addView(scroller);
		String[] fractions = { "", "1/8", "1/4", "1/3", "3/8", "1/2", "5/8", "2/3", "3/4", "7/8" };
		scroller = createNewScrollPicker("servingSize_preWeightFraction", fractions, currentWeightFractionSelection, predefinedPickerListener, 100, true);
		preOptions.addView(scroller);
		ArrayList<String> servingSizeList = new ArrayList<String>();
		if (servingSizeData != null) {
			for (int i = 0; i < servingSizeData.size(); i++) {
				servingSizeList.add(servingSizeData.get(i).getDesc());
			}
		}
		scroller = createNewScrollPicker("servingSize_preWeightUnits", servingSizeList, 0, predefinedPickerListener, -1, true);
		preOptions.addView(scroller);

		if (!isUserDefinied) {
			LinearLayout customOptions = (LinearLayout) layout.findViewById(R.id.servingSize_customOptions);
			ArrayList<String> numbers = getStringArrayOfNumbers(0, 9);
			AdapterView.OnItemSelectedListener gramsListener = new ServingSizeGramsItemSelectedListener();
			scroller = createNewScrollPicker("servingSize_customGrams1", numbers, foodWeight / 100, gramsListener, 75, false);
			customOptions.addView(scroller);
			scroller = createNewScrollPicker("servingSize_customGrams2", numbers, (foodWeight % 100) / 10, gramsListener, 75, false);
			customOptions.addView(scroller);
			scroller = createNewScrollPicker("servingSize_customGrams3", numbers, foodWeight % 10, gramsListener, 75, false);
			customOptions.addView(scroller);			
			scroller = createNewScrollPicker("serviceSize_customUnits", new String[] { " grams" }, 0, gramsListener, -1, false);
			customOptions.addView(scroller);
			
			// The toggle flips the ViewFlipper between the preset pickers, child 0, and the grams
			// pickers, and re-fires the listeners of the side now in view so the info fields show
			// that side's weight and calories.
			ToggleButton toggle = ((ToggleButton) layout.findViewById(R.id.servingSize_weightMode));
			toggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ToggleButton toggle = (ToggleButton) v;
					TableLayout container = (TableLayout) v.getParent().getParent();

					notifyScrollPickers(!ViewFoodActivity.this.isViewingPresetPickers);
					
					ViewFlipper flipper = (ViewFlipper) container.findViewById(R.id.servingSize_optionsViewFlipper);
					flipper.showNext();

					if (toggle.isChecked()) {
					} else {
					}
				}
			});
		} else {
			((ToggleButton) layout.findViewById(R.id.servingSize_weightMode)).setVisibility(View.INVISIBLE);
		}

		// Only Set applies the choice, through SetServingSizeListener; Cancel closes the dialog
		// with no listener.
		builder.setPositiveButton("Set", new SetServingSizeListener());
		builder.setNegativeButton("Cancel", null);

		servingSizeDialog = builder.create();

		// The preset listeners are fired only after show, because they find their views through
		// servingSizeDialog; this fills the weight and calorie fields before the user touches a
		// picker.
		servingSizeDialog.show();
		
		// Notify preset pickers
		notifyScrollPickers(true);
	}

	/**
	 * Records which side is visible and makes each picker on that side re-send its current
	 * selection to its listener; index errors from a picker are ignored.
	 */
	private void notifyScrollPickers(Boolean isPresetPicker) {
		isViewingPresetPickers = isPresetPicker;
		if (isPresetPicker) {
			
			for (ScrollPicker p : presetPickers) {
				try {
					p.notifyListener();
				} catch (ArrayIndexOutOfBoundsException ex) {
				}
			}
			
		} else {
			
			for (ScrollPicker p : weightPickers) {
				try {
					p.notifyListener();
				} catch (ArrayIndexOutOfBoundsException ex) {
				}
			}
			
		}
	}
	/**
	 * Array form of the factory below; it copies the values into a list.
	 */
	public ScrollPicker createNewScrollPicker(String tagName, String[] values, int selectedIndex, AdapterView.OnItemSelectedListener listener, int width, Boolean isPresetPicker) {
		ArrayList<String> list = new ArrayList<String>();
		for (String value : values) {
			list.add(value);
		}
		
		return createNewScrollPicker(tagName, list, selectedIndex, listener, width, isPresetPicker);
	}
	
	/**
	 * The tag is how findView and findViewWithTag find this picker again. The picker is 250 px
	 * high, with the given width, and is registered in the preset or the weight list; a selection
	 * outside the values is caught and logged.
	 */
	public ScrollPicker createNewScrollPicker(String tagName, ArrayList<String> values, int selectedIndex, AdapterView.OnItemSelectedListener listener, int width, Boolean isPresetPicker) {
		ScrollPicker scroller = new ScrollPicker(getDialogContext(), null);
		scroller.setTag(tagName);
		scroller.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, values));
		scroller.setOnItemSelectedListener(listener);
		try {
			scroller.setSelection(selectedIndex);
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, 250);
		scroller.setLayoutParams(params);
		scroller.setPadding(1, 1, 1, 1);
		scroller.setMinimumHeight(100);
		
		if (isPresetPicker)
		{
			presetPickers.add(scroller);
		}
		else
		{
			weightPickers.add(scroller);
		}
		return scroller;
	}

	/**
	 * Rebuilds foodData's nutrients as origFoodData's values times factor, e.g. 120 calories at
	 * 2.5 gives 300, with calories rounded to an int. It always starts from origFoodData, so
	 * repeated calls do not compound. It needs updateCustomData and updateData to have run first;
	 * with no baseline nutrients, foodData gets a new NutrientsData with no values set here.
	 */
	public void setCustomFoodData(double factor) {
		NutrientsData nut1add = new NutrientsData();
		NutrientsData nut1 = origFoodData.getNutrients();
		if (nut1 != null) {
			nut1add.setAlcohol(nut1.getAlcohol() * factor);
			nut1add.setCalcium(nut1.getCalcium() * factor);
			nut1add.setCalories((int) Math.round(nut1.getCalories() * factor));
			nut1add.setCarbs(nut1.getCarbs() * factor);
			nut1add.setCholesterol(nut1.getCholesterol() * factor);
			nut1add.setFat(nut1.getFat() * factor);
			nut1add.setFatMono(nut1.getFatMono() * factor);
			nut1add.setFatPoly(nut1.getFatPoly() * factor);
			nut1add.setFatSaturated(nut1.getFatSaturated() * factor);
			nut1add.setFatTrans(nut1.getFatTrans() * factor);
			nut1add.setFiber(nut1.getFiber() * factor);

			nut1add.setIron(nut1.getIron() * factor);
			nut1add.setMagnesium(nut1.getMagnesium() * factor);
			nut1add.setManganese(nut1.getManganese() * factor);
			nut1add.setNiacin(nut1.getNiacin() * factor);
			nut1add.setPantoAcid(nut1.getPantoAcid() * factor);
			nut1add.setPhosphorus(nut1.getPhosphorus() * factor);
			nut1add.setPotassium(nut1.getPotassium() * factor);
			nut1add.setProtein(nut1.getProtein() * factor);
			nut1add.setRiboflavin(nut1.getRiboflavin() * factor);
			nut1add.setSelenium(nut1.getSelenium() * factor);
			nut1add.setSodium(nut1.getSodium() * factor);
			nut1add.setSugars(nut1.getSugars() * factor);
			nut1add.setThiamin(nut1.getThiamin() * factor);
			nut1add.setVitA(nut1.getVitA() * factor);
			nut1add.setVitB12(nut1.getVitB12() * factor);
			nut1add.setVitB6(nut1.getVitB6() * factor);
			nut1add.setVitC(nut1.getVitC() * factor);
			nut1add.setVitD(nut1.getVitD() * factor);
			nut1add.setVitE(nut1.getVitE() * factor);
		}
		foodData.setNutrients(nut1add);
	}

	/**
	 * Replaces origFoodData with an object that holds only a field-by-field copy of the given
	 * nutrients, so the baseline does not share a NutrientsData object with the data being shown;
	 * when the data has no nutrients, the copy keeps the values a new NutrientsData starts with.
	 */
	public void updateCustomData(FoodGetData data) {

		origFoodData = new FoodGetData();
		NutrientsData nut1add = new NutrientsData();
		NutrientsData nut1 = new NutrientsData();
		nut1 = data.getNutrients();
		if (nut1 != null) {
			nut1add.setAlcohol(nut1.getAlcohol());
			nut1add.setCalcium(nut1.getCalcium());
			nut1add.setCalories(nut1.getCalories());
			nut1add.setCarbs(nut1.getCarbs());
			nut1add.setCholesterol(nut1.getCholesterol());
			nut1add.setFat(nut1.getFat());
			nut1add.setFatMono(nut1.getFatMono());
			nut1add.setFatPoly(nut1.getFatPoly());
			nut1add.setFatSaturated(nut1.getFatSaturated());
			nut1add.setFatTrans(nut1.getFatTrans());
			nut1add.setFiber(nut1.getFiber());

			nut1add.setIron(nut1.getIron());
			nut1add.setMagnesium(nut1.getMagnesium());
			nut1add.setManganese(nut1.getManganese());
			nut1add.setNiacin(nut1.getNiacin());
			nut1add.setPantoAcid(nut1.getPantoAcid());
			nut1add.setPhosphorus(nut1.getPhosphorus());
			nut1add.setPotassium(nut1.getPotassium());
			nut1add.setProtein(nut1.getProtein());
			nut1add.setRiboflavin(nut1.getRiboflavin());
			nut1add.setSelenium(nut1.getSelenium());
			nut1add.setSodium(nut1.getSodium());
			nut1add.setSugars(nut1.getSugars());
			nut1add.setThiamin(nut1.getThiamin());
			nut1add.setVitA(nut1.getVitA());
			nut1add.setVitB12(nut1.getVitB12());
			nut1add.setVitB6(nut1.getVitB6());
			nut1add.setVitC(nut1.getVitC());
			nut1add.setVitD(nut1.getVitD());
			nut1add.setVitE(nut1.getVitE());
		}
		origFoodData.setNutrients(nut1add);
	}

	public String findServingSize() {
		String servingSize = null;

		return servingSize;
	}

	/**
	 * Handles the add-to-log result: it dismisses the waiting dialog, sends credential errors to
	 * login and network errors to a message, and returns to the log screen after either a saved
	 * add or an offline response.
	 */
	private class AddFoodToLogHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;

		public AddFoodToLogHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}

		public void handleResponse(APIResponse response) {
			Log.i(TAG, "JSON ==> " + response.toString());
			try {
				dismissDialog(DIALOG_WAITINGPROGRESS);
			} catch (IllegalArgumentException ex) {
			}
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else {
				if (response instanceof API.OfflineResponse) {
					loadFoodLogScreen();
				}
				if (response instanceof LogFoodAddResponse) {
					loadFoodLogScreen();
				}
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
	}

	/**
	 * On a successful delete the cached log for the current date is cleared before the log screen
	 * opens, so that screen does not show the removed entry.
	 */
	private class DeleteFoodFromLogHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;

		public DeleteFoodFromLogHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}

		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else {
				if (response instanceof LogFoodDeleteResponse) {
					GetFlogDataRequest.clearDateFromCache(getCurrentSelectedDate());
					loadFoodLogScreen();
				}
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
	}

	private void loadFoodLogScreen() {
		Intent intent = new Intent(ViewFoodActivity.this, com.talrito.CalorieCount.v2.Activities.FoodActivity.class);
		navcontroller.navigate(intent, true);
	}

	private void updateFavoritesDisplay() {
		favoriteButton.setText(isFavorite ? "Remove Favorite" : "Add Favorite");
		favoriteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Each add-tag or delete-tag response flips isFavorite and redraws; onCreate's subclass
	 * replaces this with a lookup that sets the flag from the number of tagged objects.
	 */
	private class FoodFavoriteResponseHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;

		public FoodFavoriteResponseHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}

		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else {
				if (response instanceof TagObjectAddResponse) {
					isFavorite = !isFavorite;
					updateDisplay();
				} else if (response instanceof TagObjectDeleteResponse) {
					isFavorite = !isFavorite;
					updateDisplay();
				}
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
	}

	/**
	 * Handles food loads. Standard foods are kept as delivered, stored in TattooDB under their id
	 * and scaled only when shown. Custom foods get the synthetic serving when they have none, are
	 * stored locally when they have a log id, and are rescaled by their first serving's grams as
	 * in processCustomFood.
	 */
	private class GetFoodHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;

		public GetFoodHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}

		public void handleResponse(APIResponse response) {
			Log.i(TAG, "JSON => " + response.toString());
			try {
				dismissDialog(LOADING_DIALOG);
			} catch (Exception ex) {
			}
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else {
				if (response instanceof FoodGetResponse) {
					FoodGetResponse tResponse = (FoodGetResponse) response;
					FoodGetData data = tResponse.getFoodGetData();

					// The baseline must be copied before updateData, because the display code
					// reads origFoodData.
					updateCustomData(tResponse.getFoodGetData());
					updateData(data);

					TattooDB db = new TattooDB();
					db.put(data.getFoodId(), data);

					if (isZeroWeightFood) {
						foodWeightString = "1 serving";
					} else {
						foodWeightString = Integer.toString(Math.round(foodWeight)) + " grams";
					}
					updateDisplay();
					try {
						dismissDialog(LOADING_DIALOG);
					} catch (Exception ex) {
					}
				} else if (response instanceof UfoodGetResponse) {
					UfoodGetResponse ugResponse = (UfoodGetResponse) response;
					UfoodGetData customFoodData = new UfoodGetData();
					customFoodData = ugResponse.getUfoodGetData();

					if (customFoodData.getServings() == null || customFoodData.getServings().size() == 0) {
						ArrayList<FoodGetServingData> servingList = new ArrayList<FoodGetServingData>();
						FoodGetServingData serving = null;

						Log.i(TAG, "creating serving sizes...");

						int calories = customFoodData.getNutrients().getCalories();
						serving = new FoodGetServingData();
						serving.setDesc(String.valueOf(calories) + " Cal. Serving");
						serving.setGrams(0);
						serving.setAmount(1);
						serving.setLoggedCount(100);
						servingList.add(serving);

						customFoodData.setServings(servingList);
					}

					UfoodGetData customFoodDataForDb = new UfoodGetData();
					customFoodDataForDb = customFoodData;
					if (customFoodDataForDb != null) {
						if (foodLogId > 0) {
							try {
								getDatabaseHelper().storeCustomFoodDetailsInDb(customFoodDataForDb, foodLogId);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}

					updateCustomData(customFoodData);
					updateData(customFoodData);

					double factor = ((((FoodGetServingData) customFoodData.getServings().get(0)).getGrams()) / 100.0);
					if (factor == 0.0) {
						isZeroWeightFood = true;
						factor = 1.0;
					}
					setCustomFoodData(factor);

					if (isZeroWeightFood) {
						foodWeightString = "1 " + customFoodData.getNutrients().getCalories() + " Cal. Serving";
					} else {
						foodWeightString = Integer.toString(Math.round(foodWeight)) + " grams";
					}

					updateDisplay();
					try {
						dismissDialog(LOADING_DIALOG);
					} catch (Exception ex) {
					}
				}
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}

	}

	/**
	 * Does nothing unless isInFront is set. It writes the header date and serving label, the food
	 * name and subtitle, grade, confidence, action buttons, nutrition card and pie chart.
	 */
	private void updateDisplay() {
		if (isInFront) {
			((TextView) findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
			
			// The "Just Calories" layout has no serving size button.
			if (servingSizeButton != null) {
				servingSizeButton.setText(foodWeightString);
				servingSizeButton.setVisibility(View.VISIBLE);
			}

			if ((foodData != null) && (foodNameTextView != null)) {

				// setup targeted advertising
				AdRequest request = new AdRequest();
				// The ad request carries the food group and its value as mediation extras.
				request.addMediationExtra("fgroup", foodData.getFGroup());
				request.addMediationExtra("fgroup_val", foodData.getFGroupVal());
				navcontroller.initializeAdUnit(request);

				foodNameTextView.setText(Html.fromHtml(foodData.getDescription()));
				String manuName = foodData.getManuName();
				if (manuName == null) {
					manuName = "";
				}
				// The subtitle shows the manufacturer name, falls back to the second description,
				// and is hidden when both are empty.
				if (manuName.length() == 0) {
					String desc2 = foodData.getDescription2();
					if (desc2 == null) {
						desc2 = "";
					}
					if (desc2.length() == 0) {
						foodManuNameTextView.setVisibility(View.GONE);
					} else {
						foodManuNameTextView.setText(desc2);
					}
				} else {
					foodManuNameTextView.setText(manuName);
				}
				// Blank grades and the text "null" or "false" show as "?".
				if (foodData.getGrade() != null && !foodData.getGrade().trim().equals("") && !foodData.getGrade().trim().equals("null")
						&& !foodData.getGrade().trim().equals("false")) {
					foodGradeTextView.setText(foodData.getGrade());
				} else {
					foodGradeTextView.setText("?");
				}

				favoriteButton.setText(isFavorite ? "Remove Favorite" : "Add Favorite");

				// Confidence is a fraction shown as a percentage, e.g. 0.85 becomes 85; NaN shows
				// "0".
				if (Double.isNaN(foodData.getConfidence())) {
					foodConfidenceTextView.setText("0");
				} else {
					foodConfidenceTextView.setText(DisplayDecimalFormat.format(foodData.getConfidence() * 100));
				}

				// Outside add mode this recomputes delete versus edit: a moved date means edit;
				// otherwise zero-weight foods compare scaled calories with baseline calories, and
				// other foods compare grams, so with origFoodWeight 150, picking 200 gives edit
				// and going back to 150 gives delete.
				if (!isVoiceLogger) {
					if (viewMode != VIEW_FOOD_MODE_ADD) {
						if (!origDate.equals(getCurrentSelectedDate())) {
							viewMode = VIEW_FOOD_MODE_EDIT;
						} else {
							if (isZeroWeightFood) {
								if (foodData.getNutrients().getCalories() != origFoodData.getNutrients().getCalories()) {
									viewMode = VIEW_FOOD_MODE_EDIT;
								} else {
									viewMode = VIEW_FOOD_MODE_DELETE;
								}
							} else {
								if (origFoodWeight != foodWeight) {
									viewMode = VIEW_FOOD_MODE_EDIT;
								} else {
									viewMode = VIEW_FOOD_MODE_DELETE;
								}
							}
						}
					}
				}

				if (viewMode == VIEW_FOOD_MODE_ADD) {
					addButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.GONE);
				} else if (viewMode == VIEW_FOOD_MODE_DELETE) {
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					updateButton.setVisibility(View.GONE);
				} else if (viewMode == VIEW_FOOD_MODE_UPDATE_AMOUNT) {
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					favoriteButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.GONE);
					updateAmountButton.setVisibility(View.VISIBLE);
				} else {
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.VISIBLE);
				}

				updateNutritionalCard();

				// Breakdown fractions become percentages for five slices in the order carbs, fat,
				// protein, alcohol, other; without a breakdown the chart keeps its previous
				// slices.
				FoodGetBreakdownData tempBreakdown = foodData.getBreakdown();
				float[] pieChartData = new float[5];
				if (tempBreakdown != null) {
					pieChartData[0] = (float) tempBreakdown.getCarbs() * 100;
					pieChartData[1] = (float) tempBreakdown.getFat() * 100;
					pieChartData[2] = (float) tempBreakdown.getProtein() * 100;
					pieChartData[3] = (float) tempBreakdown.getAlcohol() * 100;
					pieChartData[4] = (float) tempBreakdown.getOther() * 100;

					pieChartView.setSlices(pieChartData);
				}
			}
		}
	}

	@Override
	public void setCurrentSelectedDate(Date newDate) {
		super.setCurrentSelectedDate(newDate);
		if (viewMode == VIEW_FOOD_MODE_ADD || viewMode == VIEW_FOOD_MODE_UPDATE_AMOUNT) {
			origDate = getCurrentSelectedDate();
		}
		updateDisplay();
	}

	/**
	 * Reads the unscaled origFoodData nutrients; the scaling to the chosen amount happens in the
	 * two adjust methods. Fat calories are fat grams times 9. Poly and mono fat pass -1 so no
	 * percentage is shown, and the four vitamin and mineral rows pass no amount view, so only
	 * their percentage is shown.
	 */
	private void updateNutritionalCard() {

		NutrientsData tempNutrients = new NutrientsData();
		tempNutrients = origFoodData.getNutrients();
		if (tempNutrients != null) {
			if (foodCalories > 0) {
				ncTotalCalsTextView.setText(adjustNutritionalDisplayValue(foodCalories * (tempNutrients.getCalories() / (double) foodCalories)));
			} else {
				ncTotalCalsTextView.setText(adjustNutritionalDisplayValue(tempNutrients.getCalories()));
			}
			ncFatCalsTextView.setText(adjustNutritionalDisplayValue(tempNutrients.getFat() * 9));

			updateNutrients(ncTotalFatTextView, ncTotalFatPctTextView, tempNutrients.getFat(), RDA.TOTAL_FAT, "g");
			updateNutrients(ncSatFatTextView, ncSatFatPctTextView, tempNutrients.getFatSaturated(), RDA.SATURATED_FAT, "g");
			updateNutrients(ncPolyFatTextView, ncPolyFatPctTextView, tempNutrients.getFatPoly(), -1.0, "g");
			updateNutrients(ncMonoFatTextView, ncMonoFatPctTextView, tempNutrients.getFatMono(), -1.0, "g");
			updateNutrients(ncCholestTextView, ncCholestPctTextView, tempNutrients.getCholesterol(), RDA.CHOLESTEROL, "mg");
			updateNutrients(ncSodiumTextView, ncSodiumPctTextView, tempNutrients.getSodium(), RDA.SODIUM, "mg");
			updateNutrients(ncTotalCarbsTextView, ncTotalCarbsPctTextView, tempNutrients.getCarbs(), RDA.CARBOHYDRATES, "g");
			updateNutrients(ncFiberTextView, ncFiberPctTextView, tempNutrients.getFiber(), RDA.FIBER, "g");
			updateNutrients(ncSugarTextView, ncSugarPctTextView, tempNutrients.getSugars(), RDA.SUGARS, "g");
			updateNutrients(ncProteinTextView, ncProteinPctTextView, tempNutrients.getProtein(), RDA.PROTEIN, "g");

			updateNutrients(null, ncVitaminATextView, tempNutrients.getVitA(), RDA.VIT_A, "");
			updateNutrients(null, ncVitaminCTextView, tempNutrients.getVitC(), RDA.VIT_C, "");
			updateNutrients(null, ncCalciumTextView, tempNutrients.getCalcium(), RDA.CALCIUM, "");
			updateNutrients(null, ncIronTextView, tempNutrients.getIron(), RDA.IRON, "");

		}
	}

	/**
	 * Writes the amount with its unit when an amount view is given, and the percentage only when
	 * the reference amount is above 0.
	 */
	private void updateNutrients(TextView amountTextView, TextView percentTextView, double amount, double rda, String units) {
		if (amountTextView != null) {
			amountTextView.setText(adjustNutritionalDisplayValue(amount) + units);
		}
		if (rda > 0) {
			percentTextView.setText(adjustNutritionalPercentageDisplayValue(amount, rda));
		}
	}

	/**
	 * A value of 0 shows "0" with no scaling. Otherwise a per-100 g value is scaled by foodWeight,
	 * e.g. 12 g fat per 100 g at 250 g shows 30; a user-defined zero-gram serving uses the ratio
	 * of scaled to baseline calories, e.g. 250 over 100 gives 2.5.
	 */
	private String adjustNutritionalDisplayValue(double value) {
		String retval = null;

		if (value == 0.0) {
			retval = "0";
		} else {
			double displayValue;
			if (isUserDefinied) {
				if ((((FoodGetServingData) foodData.getServings().get(0)).getGrams()) == 0) {
					double factor = (double) foodData.getNutrients().getCalories() / origFoodData.getNutrients().getCalories();
					displayValue = value * factor;
				} else {
					displayValue = foodWeight * value / 100.0;
				}
			} else {
				displayValue = foodWeight * value / 100.0;
			}
			retval = DisplayDecimalFormat.format(displayValue);
		}
		return retval;
	}

	/**
	 * foodWeight × amount / rda equals the scaled amount as a percentage of rda: sodium 400 mg per
	 * 100 g at 150 g with rda 2400 gives 150 × 400 / 2400 = 25.
	 */
	private String adjustNutritionalPercentageDisplayValue(double amount, double rda) {
		String retval = null;

		if (amount == 0.0) {
			retval = "0";
		} else {
			double displayValue;
			if (isUserDefinied && (((FoodGetServingData) foodData.getServings().get(0)).getGrams()) == 0) {
				// A 0 g serving has no weight to scale by, so the calorie ratio is used as in
				// adjustNutritionalDisplayValue.
				double factor = (double) foodData.getNutrients().getCalories() / origFoodData.getNutrients().getCalories();
				displayValue = 100.0 * factor * amount / rda;
			} else {
				displayValue = foodWeight * amount / rda;
			}
			retval = DisplayDecimalFormat.format(displayValue);
		}
		return retval;
	}

	/**
	 * Sets foodData and, except for the voice logger, picks the mode: custom-search or re-add
	 * gives add; a moved date gives edit; otherwise an entry id above 0 gives delete and no entry
	 * gives add. Collections.sort reorders the food's own serving list in place.
	 */
	private void updateData(FoodGetData data) {

		foodData = data;

		if (!isVoiceLogger) {
			if (isUserDefinied && cameFromCustomSearch) {
				viewMode = ViewFoodActivity.VIEW_FOOD_MODE_ADD;
			} else if (foodReAdd) {
				viewMode = ViewFoodActivity.VIEW_FOOD_MODE_ADD;
			} else if (!getCurrentSelectedDate().equals(origDate)) {
				viewMode = ViewFoodActivity.VIEW_FOOD_MODE_EDIT;
			} else {
				if (foodLogId > 0) {
					viewMode = ViewFoodActivity.VIEW_FOOD_MODE_DELETE;
				} else {
					viewMode = ViewFoodActivity.VIEW_FOOD_MODE_ADD;
				}
			}
		}

		servingSizeData = data.getServings();

		if (servingSizeData != null) {
			Collections.sort(servingSizeData, new ServingSizeComparator());
			// In add mode the default amount is one of the most-logged serving, and its grams
			// become both foodWeight and the baseline; an empty list throws here and is ignored,
			// keeping the earlier weight.
			if (viewMode == ViewFoodActivity.VIEW_FOOD_MODE_ADD) {
				try {
					foodWeightString = "1 " + servingSizeData.get(0).getDesc();
					foodWeight = servingSizeData.get(0).getGrams();
					origFoodWeight = foodWeight;

				} catch (Exception ex) {
				}
			}
		}
	}

	private class SetServingSizeListener implements DialogInterface.OnClickListener {
		/**
		 * Text that Integer.parseInt rejects yields 0, which addFoodToLog then reports as an
		 * invalid amount unless the food is zero-weight.
		 */
		private int parseValue(String value) {
			int retval = 0;
			if (value != "N/A") {
				try {
					retval = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					retval = 0;
				}
			}
			return retval;
		}

		/**
		 * Reads the weight the picker listeners wrote into the info field, recomputes the mode as
		 * updateDisplay does, and builds the label and scale: whole index 2 with "1/2" and unit
		 * "cup" gives "2 1/2 cup" and a scale of 2.5. On the grams tab the scale stays 1.
		 */
		public void onClick(DialogInterface dialog, int which) {
			String weightString = ((TextView) servingSizeDialog.findViewById(R.id.servingSize_infoWeight)).getText().toString();
			foodWeight = parseValue(weightString);
			double factor = 1;

			if (!isVoiceLogger) {
				if (viewMode != ViewFoodActivity.VIEW_FOOD_MODE_ADD) {
					if (!getCurrentSelectedDate().equals(origDate)) {
						viewMode = ViewFoodActivity.VIEW_FOOD_MODE_EDIT;
					} else {
						if (origFoodWeight == foodWeight) {
							viewMode = ViewFoodActivity.VIEW_FOOD_MODE_DELETE;
						} else {
							// A changed weight on a screen with a log id of 0 or more counts as an
							// edit, and only a negative id makes it an add.
							if (foodLogId >= 0) {
								viewMode = ViewFoodActivity.VIEW_FOOD_MODE_EDIT;
							} else {
								viewMode = ViewFoodActivity.VIEW_FOOD_MODE_ADD;
							}
						}
					}
				}
			}

			Dialog d = (Dialog) dialog;
			ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.servingSize_optionsViewFlipper);
			if (flipper != null) {
				if (flipper.getDisplayedChild() == 0) {

					String weightFraction = "";
					String weightUnits = "";

					// Whole number of servings
					String weightWhole = "";
					View list = flipper.findViewWithTag("servingSize_preWeightWhole");
					int weightWholeNum = 0;
					// The picker positions are remembered so the dialog reopens on the same
					// amount, 0 included.
					currentWeightSelection = getSpinnerSelectedIndex(list);
					// The whole-number list holds 0 to 9, so the selected index equals the number
					// picked.
					if (getSpinnerSelectedIndex(list) != 0) {
						weightWhole = getSpinnerSelectedValue(list) + " ";
						weightWholeNum = getSpinnerSelectedIndex(list);
					}

					// Fractional serving size
					list = flipper.findViewWithTag("servingSize_preWeightFraction");
					currentWeightFractionSelection = getSpinnerSelectedIndex(list);
					if (getSpinnerSelectedIndex(list) != 0) {
						weightFraction = getSpinnerSelectedValue(list) + " ";
					}

					// Display '0' when neither a whole nor a fractional
					// amount is selected
					if (weightWhole.equals(weightFraction))
						weightWhole = "0 ";

					// Serving unit measure
					list = flipper.findViewWithTag("servingSize_preWeightUnits");
					String item = getSpinnerSelectedValue(list);
					if (item != null) {
						weightUnits = item.toString();
					}

					weightString = weightWhole + weightFraction + weightUnits;
					foodWeightString = weightString;

					factor = weightWholeNum;

					// The fraction text such as "3/8 " is split at the slash and added to the
					// whole count: 2 + 3/8 gives 2.375; a parse failure leaves the whole count as
					// the scale.
					if (weightFraction != null) {
						try {
							if (!weightFraction.trim().equals("")) {
								String numerator = weightFraction.substring(0, weightFraction.indexOf('/')).trim();
								String denominator = weightFraction.substring(weightFraction.indexOf('/') + 1).trim();
								double _numberator = Double.parseDouble(weightFraction.substring(0, weightFraction.indexOf('/')).trim());
								double _denominator = Double.parseDouble(weightFraction.substring(weightFraction.indexOf('/') + 1).trim());
								factor = factor + (_numberator / _denominator);
							}
						} catch (Exception ex) {

						}
					}

				} else {
					if (isZeroWeightFood) {
						foodWeightString = "got the right place";
					} else {
						// The grams tab labels the serving by the picked gram count, e.g. "245
						// grams".
						foodWeightString = Integer.toString(foodWeight) + " grams";
					}
				}
			}

			// For a user-defined food with a weighed serving, servings become a grams-over-100
			// scale: 2.5 servings of 40 g gives 2.5 × 40 / 100 = 1.0.
			if (isUserDefinied) {
				FoodGetServingData serving = (FoodGetServingData) foodData.getServings().get(0);
				if ((serving.getGrams()) != 0) {
					factor = factor * (serving.getGrams()) / 100.0;
				}
			}

			setCustomFoodData(factor);
			updateDisplay();

		}
	}

	/**
	 * Adds the three digit pickers as hundreds, tens and units, so 2, 4 and 5 give 245 g, then
	 * takes foodData's calories as per 100 g: at 120 that gives 294. It writes foodWeight and
	 * foodCalories at once and shows both in the dialog's info fields.
	 */
	private class ServingSizeGramsItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			double _weight = 0;
			double _calories = 0;
			if (servingSizeDialog != null) {

				try {
					View list = findView(parent, view, "servingSize_customGrams1", R.id.servingSize_customOptions);
					_weight += getSpinnerSelectedIndex(list) * 100;
				} catch (IndexOutOfBoundsException ex) {
				}

				try {
					View list = findView(parent, view, "servingSize_customGrams2", R.id.servingSize_customOptions);
					_weight += getSpinnerSelectedIndex(list) * 10;
				} catch (IndexOutOfBoundsException ex) {
				}

				try {
					View list = findView(parent, view, "servingSize_customGrams3", R.id.servingSize_customOptions);
					_weight += getSpinnerSelectedIndex(list);
				} catch (IndexOutOfBoundsException ex) {
				}

				_calories = foodData.getNutrients().getCalories() * _weight / 100.0;
				foodWeight = (int) _weight;
				foodCalories = (int) _calories;

				((TextView) servingSizeDialog.findViewById(R.id.servingSize_infoCalories)).setText(DisplayDecimalFormat.format(_calories));
				((TextView) servingSizeDialog.findViewById(R.id.servingSize_infoWeight)).setText(DisplayDecimalFormat.format(_weight));

			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Preset pickers live in the preset options section, so that section is the default search
	 * root.
	 */
	private View findView(AdapterView<?> parent, View view, String tagLookingFor) {
		return findView(parent, view, tagLookingFor, R.id.servingSize_preOptions);
	}

	/**
	 * Searches the given section of the open dialog for the tag. When it is not found there, it
	 * tries the parent of the picker that fired, or else the fired view itself and its children.
	 * It returns null when no dialog is open.
	 */
	private View findView(AdapterView<?> parent, View view, String tagLookingFor, int layoutid) {
		View found = null;

		if (servingSizeDialog != null) {

			View layout = servingSizeDialog.findViewById(layoutid);
			if (layout != null) {
				String vtag = "";

				found = layout.findViewWithTag(tagLookingFor);

				if (found == null) {

					if (view.getTag() != null) {
						vtag = view.getTag().toString();
					}

					if (parent != null) {
						LinearLayout _layout = (LinearLayout) parent.getParent();
						found = _layout.findViewWithTag(tagLookingFor);
					} else {
						if (parent == null && vtag.equals(tagLookingFor)) {
							found = view;
						} else {
							found = view.findViewWithTag(tagLookingFor);
						}
					}
				}
			}
		}

		return found;
	}

	/**
	 * Returns 0 for null or for any view that is neither a Spinner nor a ScrollPicker.
	 */
	public int getSpinnerSelectedIndex(View list) {
		int selectedIndex = 0;

		if (list instanceof Spinner) {
			selectedIndex = ((Spinner) list).getSelectedItemPosition();
		} else if (list instanceof ScrollPicker) {
			selectedIndex = ((ScrollPicker) list).getSelectedItemPosition();
		}

		return selectedIndex;
	}

	/**
	 * Returns an empty string for null or for any view that is neither a Spinner nor a
	 * ScrollPicker.
	 */
	public String getSpinnerSelectedValue(View list) {
		String selectedIndex = "";

		if (list instanceof Spinner) {
			selectedIndex = ((Spinner) list).getSelectedItem().toString();
		} else if (list instanceof ScrollPicker) {
			selectedIndex = ((ScrollPicker) list).getSelectedItem();
		}

		return selectedIndex;
	}

	/**
	 * Works out the amount as whole plus fraction, e.g. 2 and "1/4" give 2.25, then finds the
	 * serving at the unit picker's position. A zero-gram serving gives weight 0 and baseline
	 * calories times the amount. Otherwise weight is grams × amount rounded, so 30 g × 2.25 gives
	 * 68, and calories are the per-100 g value × 68 / 100, so 120 gives 82.
	 */
	public class ServingSizePredefinedItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			double _calories = 0;
			double _amount = 0.0;
			double _weight = 0.0;
			View preweightview;
			String fraction = "";

			try {
				View list = findView(parent, view, "servingSize_preWeightWhole");
				_amount += getSpinnerSelectedIndex(list);
			} catch (IndexOutOfBoundsException ex) {
			}

			try {
				preweightview = findView(parent, view, "servingSize_preWeightFraction");
				fraction = getSpinnerSelectedValue(preweightview);
			} catch (IndexOutOfBoundsException ex) {
				preweightview = null;
			}

			if (!fraction.equals("")) {
				String numerator = fraction.substring(0, fraction.indexOf('/'));
				String denominator = fraction.substring(fraction.indexOf('/') + 1);
				_amount += Double.parseDouble(numerator) / Double.parseDouble(denominator);
			}

			View preWeightUnitSpinner = findView(parent, view, "servingSize_preWeightUnits");
			int preWeightUnitPosition = getSpinnerSelectedIndex(preWeightUnitSpinner);

			if (preWeightUnitPosition >= 0) {

				FoodGetServingData _servingData = null;
				// An unknown unit position leaves the weight and calories at 0.
				if (servingSizeData.size() > 0) {
					try {
						_servingData = servingSizeData.get(preWeightUnitPosition);
					} catch (IndexOutOfBoundsException ex) {
						_servingData = null;
					}
				}
				if (_servingData != null) {

					if ((_servingData.getGrams()) == 0) {
						_weight = Math.round((_servingData.getGrams()) * _amount);
						if (origFoodData.getNutrients() != null) {
							_calories = Math.round(origFoodData.getNutrients().getCalories() * _amount);
						} else {
							_calories = 0;
						}
					} else {
						_weight = Math.round((_servingData.getGrams()) * _amount);

						if (origFoodData.getNutrients() != null) {
							_calories = Math.round((origFoodData.getNutrients().getCalories() * _weight) / 100.0);
						} else {
							_calories = 0;
						}
					}
				}

				if (servingSizeDialog != null) {
					TextView txtCalories = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoCalories);
					TextView txtWeight = (TextView) servingSizeDialog.findViewById(R.id.servingSize_infoWeight);

					foodWeight = (int) _weight;
					foodCalories = (int) _calories;

					if (txtCalories != null) {
						txtCalories.setText(DisplayDecimalFormat.format(_calories));
					}

					if (txtWeight != null) {
						txtWeight.setText(DisplayDecimalFormat.format(_weight));
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Marks the food as a favorite and redraws the favorite button.
	 */
	public void returnFromAddFavorite() {
		isFavorite = true;
		updateFavoritesDisplay();
	}

	/**
	 * Handles the update flow, in which a successful delete of the old entry calls addFoodToLog to
	 * log the food again with the current amount, meal and date.
	 */
	private class UpdateFoodLogHandler implements APIResponseHandler {
		public Context getContext() { return activity; }

		private AbstractCalorieCountActivity activity = null;

		public UpdateFoodLogHandler(AbstractCalorieCountActivity activity) {
			this.activity = activity;
		}

		public void handleResponse(APIResponse response) {
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			} else {
				// An add response here goes straight to the log screen.
				if (response instanceof LogFoodAddResponse) {
					loadFoodLogScreen();
				} else if (response instanceof LogFoodDeleteResponse) {
					addFoodToLog();
				}
			}
		}

		public AbstractCalorieCountActivity getActivity() {
			return activity;
		}
	}
}
