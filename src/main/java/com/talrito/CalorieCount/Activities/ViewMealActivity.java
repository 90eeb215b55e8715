package com.talrito.CalorieCount.Activities;

import android.content.Context;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.talrito.CalorieCount.Tasks.DbHelperTask;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.LogMealAddResponse;
import com.talrito.CalorieCount.api.LogMealDeleteResponse;
import com.talrito.CalorieCount.api.MealGetResponse;
import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.MealGetData;
import com.talrito.CalorieCount.data.NutrientsData;
import com.talrito.CalorieCount.data.NutrientsData_Meal;
import com.talrito.CalorieCount.data.RDA;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ViewMealActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {
	
	private static final String TAG = "ViewMealActivity";
	
	/**
	 * Whether we are running old-style View Food Mode or new-style Serving Size Mode.
	 */
	public static final int VIEW_FOOD_MODE_SERVING_SIZE = 5;
	/**
	 * The {@link Dialog Dialog} that tells the user that they can't add zero
	 * weight foods.  However, note that zero weight foods do allow adding a 
	 * specific number of servings.
	 */
	private static final int ZERO_WEIGHT_FOOD_ERROR = 1;
	private static final int ZERO_SERVING_SIZE_FOOD_ERROR = 2;
	/**
	 * The {@link Dialog Dialog} for the loading screen.
	 */
	private static final int LOADING_DIALOG = 100;
	/**
	 * The {@link MealGetData MealGetData} that represents the meal we are viewing.
	 */
	private MealGetData mealData = null;	
	/**
	 * A copy of the original nutrients of the meal, used as the base when
	 * the serving size is changed.
	 */	
	private MealGetData origMealData = null;
	/**
	 * The id of the meal we are displaying.
	 */
	private String mealId = "";
	/**
	 * Holds the current meal time.
	 * The meal times are all positive, and therefore 
	 * initializing mealTime to -1 will mean no meal time has been selected.
	 */
	private int mealTime = -1;
	/**
	 * The number of grams in the original meal data that was loaded. 
	 */
	private int origFoodWeight = 100;
	/**
	 * Stores the number of grams that the food breakdown is based on.
	 */
	private int foodWeight = 100;
	/**
	 * Stores the weight as a nice string to be displayed.
	 */
	private String foodWeightString = "";
	/**
	 * Dialog for choosing a custom serving size.
	 */
	private AlertDialog servingSizeDialog = null;
	/**
	 * MealGetData regarding the serving size.
	 */
	private ArrayList<FoodGetServingData> servingSizeData = null;
	/**
	 * {@link TextView TextView} for the food name.
	 */
	private TextView foodNameTextView = null;
	/**
	 * {@link TextView TextView} for the food grade.
	 */
	private TextView foodGradeTextView = null;
	/**
	 * {@link Button Button} for the serving size.
	 */
	private Button servingSizeButton = null;
	/**
	 * {@link Button Button} to add the meal to the food log.
	 */
	private Button addButton = null;
	/**
	 * Meal button
	 */
	private Button mealButton;
	/**
	 * {@link TextView TextView} for the total calories.
	 */
	private TextView ncTotalCalsTextView = null;
	/**
	 * {@link TextView TextView} for the number of calories from fat.
	 */
	private TextView ncFatCalsTextView = null;
	/**
	 * {@link TextView TextView} for the total fat count.
	 */
	private TextView ncTotalFatTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily total fat intake.
	 */
	private TextView ncTotalFatPctTextView = null;
	/**
	 * {@link TextView TextView} for the saturated fat count.
	 */
	private TextView ncSatFatTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily saturated fat intake.
	 */
	private TextView ncSatFatPctTextView = null;
	/**
	 * {@link TextView TextView} for the polyunsaturated fat count.
	 */
	private TextView ncPolyFatTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily polyunsaturated fat intake.
	 */
	private TextView ncPolyFatPctTextView = null;
	/**
	 * {@link TextView TextView} for the monounsaturated fat count.
	 */
	private TextView ncMonoFatTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily monounsaturated fat intake.
	 */
	private TextView ncMonoFatPctTextView = null;
	/**
	 * {@link TextView TextView} for the cholesterol milligram count.
	 */
	private TextView ncCholestTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily cholesterol intake.
	 */
	private TextView ncCholestPctTextView = null;
	/**
	 * {@link TextView TextView} for the sodium milligram count.
	 */
	private TextView ncSodiumTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily sodium intake.
	 */
	private TextView ncSodiumPctTextView = null;
	/**
	 * {@link TextView TextView} for the total carbohydrate count.
	 */
	private TextView ncTotalCarbsTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily total carbohydrate intake.
	 */
	private TextView ncTotalCarbsPctTextView = null;
	/**
	 * {@link TextView TextView} for the fiber count.
	 */
	private TextView ncFiberTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily fiber intake.
	 */
	private TextView ncFiberPctTextView = null;
	/**
	 * {@link TextView TextView} for the sugar count.
	 */
	private TextView ncSugarTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily sugar intake.
	 */
	private TextView ncSugarPctTextView = null;
	/**
	 * {@link TextView TextView} for the protein count.
	 */
	private TextView ncProteinTextView = null;
	/**
	 * {@link TextView TextView} for the percent of daily protein intake.
	 */
	private TextView ncProteinPctTextView = null;
	/**
	 * {@link TextView TextView} for the vitamin A amount.
	 */
	private TextView ncVitaminATextView = null;
	/**
	 * {@link TextView TextView} for the vitamin C amount.
	 */
	private TextView ncVitaminCTextView = null;
	/**
	 * {@link TextView TextView} for the calcium amount.
	 */
	private TextView ncCalciumTextView = null;
	/**
	 * {@link TextView TextView} for the iron amount.
	 */
	private TextView ncIronTextView = null;	
	/**
	 * {@link PieChartView PieChartView} for displaying the daily breakdown pie chart.
	 */
	private PieChartView pieChartView = null;
	/**
	 * {@link Dialog Dialog} for choosing the meal time.
	 */
	private AlertDialog mealSelectorDialog = null;	
	/**
	 * True when it is a user defined food, because it needs a custom serving size.
	 */
	private boolean isUserDefinied = false;
	/**
	 * Stores whether the food has a 0 weight serving size.
	 */
	private boolean isZeroWeightFood = false;	
	/**
	 * The handler for the meal API.  It handles responses for log meal 
	 * adds and deletes.
	 */
	private LogMealHandler logMealHandler = null;
	/**
	 * Index for the whole amount of weight that's selected.
	 * Default, 1.
	 */
	private int currentWeightSelection = 1;
	/**
	 * Index for the fraction part of the weight selected.
	 * Default, none.
	 */
	private int currentWeightFractionSelection = 0;
	
	private final int SUCCESS = 1;
	
	@Override
	protected String getAnalyticsName() {
		return "meal_detail";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_meal);
		
		// There are two ways in: a full MealGetData in the intent, or just a "mealId" that
		// onResume fetches from the API.
		mealData = (MealGetData)this.getIntent().getSerializableExtra("mealGetData");
		if (mealData != null) {
			mealId = mealData.getMealGetData_Meal().getMealId();
			initializeServingData();
		} else {
			mealId = this.getIntent().getStringExtra("mealId");
		}
		
		// Decided only once. Only meal data passed in the intent can set this; a meal fetched
		// later leaves it false.
		if (foodWeight == 0) {
			isZeroWeightFood = true;
		}

		// A missing extra gives 0, which the meal button shows as "[Meal]". This replaces the -1
		// initial value.
		mealTime = getIntent().getIntExtra("foodMealTime", 0);
		origFoodWeight = foodWeight;
		
		getCurrentSelectedDate();
		
		// get references to the user interface
		foodNameTextView = (TextView)findViewById(R.id.viewFood_info_name);
		foodGradeTextView = (TextView)findViewById(R.id.viewFood_info_grade);
		foodGradeTextView.setText("?");
		servingSizeButton = (Button)findViewById(R.id.viewFood_servingSizeButton);
		addButton = (Button)findViewById(R.id.viewFood_addToLogButton);
		
		// Show the add to log button in this activity.
		addButton.setVisibility(View.VISIBLE);

		ncTotalCalsTextView = (TextView)findViewById(R.id.nc_totalCalories);
		ncFatCalsTextView = (TextView)findViewById(R.id.nc_fatCalories);
		ncTotalFatTextView = (TextView)findViewById(R.id.nc_totalFat);
		ncTotalFatPctTextView = (TextView)findViewById(R.id.nc_totalFatPct);
		ncSatFatTextView = (TextView)findViewById(R.id.nc_satFat);
		ncSatFatPctTextView = (TextView)findViewById(R.id.nc_satFatPct);
		ncPolyFatTextView = (TextView)findViewById(R.id.nc_polyFat);
		ncPolyFatPctTextView = (TextView)findViewById(R.id.nc_polyFatPct);
		ncMonoFatTextView = (TextView)findViewById(R.id.nc_monoFat);
		ncMonoFatPctTextView = (TextView)findViewById(R.id.nc_monoFatPct);
		ncCholestTextView = (TextView)findViewById(R.id.nc_cholest);
		ncCholestPctTextView = (TextView)findViewById(R.id.nc_cholestPct);
		ncSodiumTextView = (TextView)findViewById(R.id.nc_sodium);
		ncSodiumPctTextView = (TextView)findViewById(R.id.nc_sodiumPct);
		ncTotalCarbsTextView = (TextView)findViewById(R.id.nc_totalCarbs);
		ncTotalCarbsPctTextView = (TextView)findViewById(R.id.nc_totalCarbsPct);
		ncFiberTextView = (TextView)findViewById(R.id.nc_fiber);
		ncFiberPctTextView = (TextView)findViewById(R.id.nc_fiberPct);
		ncSugarTextView = (TextView)findViewById(R.id.nc_sugar);
		ncSugarPctTextView = (TextView)findViewById(R.id.nc_sugarPct);
		ncProteinTextView = (TextView)findViewById(R.id.nc_protein);
		ncProteinPctTextView = (TextView)findViewById(R.id.nc_proteinPct);
		ncVitaminATextView = (TextView)findViewById(R.id.nc_vitA);
		ncVitaminCTextView = (TextView)findViewById(R.id.nc_vitC);
		ncCalciumTextView = (TextView)findViewById(R.id.nc_calcium);
		ncIronTextView = (TextView)findViewById(R.id.nc_iron);

		pieChartView = (PieChartView)findViewById(R.id.viewFood_breakdown_pieChart);
		
		logMealHandler = new LogMealHandler(this);
		
	    navcontroller = new NavigationController(this);
		navcontroller.initialize();
		navcontroller.addDates();
		mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
			@Override
			public void onClick(View root) {
				displayMealSelectiorDialog();
			}
		});
		// Replaces the "[meal]" placeholder label at once with the label for mealTime.
		updateMealSelectorButton();
	}
	
	/**
	 * Builds a single "servings" entry of amount 1 carrying the meal's total grams. It falls back
	 * to 100 g when the meal part is missing.
	 */
	private void initializeServingData() {
		// Default value is 100 grams
		int mealGrams = 100;
		if (mealData.getMealGetData_Meal() != null) {
			mealGrams = (int)mealData.getMealGetData_Meal().getMealGrams();
		}
		
		FoodGetServingData servingData = new FoodGetServingData();
		servingData.setAmount(1.0);
		servingData.setGrams(mealGrams);
		servingData.setDesc("servings");
		servingData.setFamount(1);
		servingData.setHidden(false);
		
		servingSizeData = new ArrayList<FoodGetServingData>();
		this.servingSizeData.add(servingData);
		foodWeight = mealGrams;
	}
	
	@Override
	public void onResume() {
		super.onResume();	

		if (origMealData == null) {
			foodWeightString = "1 servings";
		}
		if (mealData != null) {
			if (origMealData == null) {
				updateData(mealData);
			}
			updateDisplay();
		} else {
			String userid = this.getStoredUserId();
			if (userid != null) {
				// query the api to get the meal data
				API.meal_get(mealId, new GetMealHandler(this));
			}
		}
		
		TextView titleTextView = (TextView)findViewById(R.id.header_currentlySelectedDate);
		titleTextView.setText(getCurrentSelectedDateString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					// dismissDialog throws if the loading dialog was never shown. That exception
					// is ignored so Back always finishes.
					dismissDialog(LOADING_DIALOG);
				} catch (Exception e) { }
				finish();
				retval = true;
				break;
			default:
				retval = super.onKeyDown(keyCode, event);
				break;
		}
		return retval;
	}
	
	private String getStoredUserId() {
		// The placeholder string is returned when the application instance, the preferences or the
		// stored id is unavailable.
		String userId = "com.talrito.caloriecount.android.api.emptyvalue";
		CalorieCountApplication appInstance = CalorieCountApplication.getInstance();
		if (appInstance != null) {
			SharedPreferences sharedPrefs = appInstance.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", MODE_PRIVATE);
			if (sharedPrefs != null) {
				userId = sharedPrefs.getString("com.talrito.caloriecount.android.userid", "com.talrito.caloriecount.android.api.emptyvalue");
			}
		}
		return userId;
	}
	
	/**
	 * Updates the displayed information with the current stored data.
	 * Should be called after the current data is updated.
	 */
	private void updateDisplay()
	{
		// We throw away updates until we're ready to display them.
		if (isInFront == false) { return; }
		
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		servingSizeButton.setText(foodWeightString);
		servingSizeButton.setVisibility(View.VISIBLE);
		
		if (mealData != null && foodNameTextView != null) {
			foodNameTextView.setText(mealData.getMealGetData_Meal().getMealName());
			
			// The server may send no grade, a blank one, or the strings "null" or "false". All of
			// these are shown as "?".
			if (mealData.getMealGetData_Meal().getMealGrade() == null || 
					mealData.getMealGetData_Meal().getMealGrade().trim().equals("") ||
					mealData.getMealGetData_Meal().getMealGrade().trim().equals("null") || 
					mealData.getMealGetData_Meal().getMealGrade().trim().equals("false")) {
				foodGradeTextView.setText("?");
			} else {
				foodGradeTextView.setText(mealData.getMealGetData_Meal().getMealGrade());
			}
			
			updateNutritionalCard();

			FoodGetBreakdownData tempBreakdown = mealData.getBreakdown();
			if (tempBreakdown != null) {
				// Breakdown fractions become percentages, for example 0.5 becomes 50. The slice
				// order is carbs, fat, protein, alcohol, then other.
				float[] pieChartData = { (float)tempBreakdown.getCarbs() * 100, (float)tempBreakdown.getFat() * 100, (float)tempBreakdown.getProtein() * 100, (float)tempBreakdown.getAlcohol() * 100, (float)tempBreakdown.getOther() * 100  };
				pieChartView.setSlices(pieChartData);
			}
		}
	}
	
	/**
	 * Updates our data when our current {@link MealGetData MealGetData} object is
	 * replaced.
	 * @param data
	 */
	private void updateData(MealGetData data)
	{
		// foodWeight is reset to the grams of the first serving entry, so initializeServingData
		// must have run first. The handler path calls it just before this method for that reason.
		foodWeight = servingSizeData.get(0).getGrams();
		
		// The copy is taken from the mealData field, not from the data argument. Each nutrient is
		// copied into a fresh object so that later scaling of mealData leaves this base untouched.
		// If the meal has no nutrients, the base is an empty NutrientsData_Meal.
		MealGetData tempData = mealData;
		origMealData = new MealGetData();
		NutrientsData_Meal nut = new NutrientsData_Meal();
		NutrientsData_Meal nut2 = tempData.getNutrients();
		if (nut2 != null) {
			nut.setAlcohol(nut2.getAlcohol());
			nut.setCalcium(nut2.getCalcium());
			nut.setCalories(nut2.getCalories());
			nut.setCarbs(nut2.getCarbs());
			nut.setCholesterol(nut2.getCholesterol());
			nut.setFat(nut2.getFat());
			nut.setFatMono(nut2.getFatMono());
			nut.setFatPoly(nut2.getFatPoly());
			nut.setFatSaturated(nut2.getFatSaturated());
			nut.setFatTrans(nut2.getFatTrans());
			nut.setFiber(nut2.getFiber());
			nut.setIron(nut2.getIron());
			nut.setMagnesium(nut2.getMagnesium());
			nut.setManganese(nut2.getManganese());
			nut.setNiacin(nut2.getNiacin());
			nut.setPantoAcid(nut2.getPantoAcid());
			nut.setPhosphorus(nut2.getPhosphorus());
			nut.setPotassium(nut2.getPotassium());
			nut.setProtein(nut2.getProtein());
			nut.setRiboflavin(nut2.getRiboflavin());
			nut.setSelenium(nut2.getSelenium());
			nut.setSodium(nut2.getSodium());
			nut.setSugars(nut2.getSugars());
			nut.setThiamin(nut2.getThiamin());
			nut.setVitA(nut2.getVitA());
			nut.setVitB12(nut2.getVitB12());
			nut.setVitB6(nut2.getVitB6());
			nut.setVitC(nut2.getVitC());
			nut.setVitD(nut2.getVitD());
			nut.setVitE(nut2.getVitE());
		}
		origMealData.setNutrients(nut);
	}
	
	@Override
	public void onClick(View button) {
		switch (button.getId()) {
			case R.id.mealSelectorButton:
				displayMealSelectiorDialog();
				break;
			case R.id.mealSelector_breakfast:
				// Meal times 1 to 4 are breakfast, lunch, dinner and snack. These match the labels
				// in updateMealSelectorButton and are the values sent to the API.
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
			case R.id.viewMealIngredients:
				viewMealIngredientsList();
				break;
		}
	}
	
	private void viewMealIngredientsList() {
		Intent intent = new Intent(this, MealIngredientsListActivity.class);
		intent.putExtra("foodMealTime", mealTime);
		intent.putExtra("mealGetData", this.mealData);
		navcontroller.navigate(intent);
	}
	
	@Override
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		getCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		updateDisplay();
	}
	
	@Override
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		getCurrentSelectedDate();
		((TextView)findViewById(R.id.header_currentlySelectedDate)).setText(getCurrentSelectedDateString());
		updateDisplay();
	}
	
	
	private void updateMealSelectorButton() {
		Button button = mealButton;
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
	
	private void displayMealSelectiorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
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
			case LOADING_DIALOG:
				retval = new ProgressDialog(getDialogContext());
				((ProgressDialog)retval).setMessage("Loading food data");
				break;
			default:
				break;
		}
		
		if (retval == null) {
			retval = super.onCreateDialog(id);
		}
		
		return retval;
	}

	public void onClickDeleteMealButton(View sender) {
		// The local database delete starts immediately, without waiting for the server's reply.
		String userId = CalorieCountApplication.getStoredUserId();

		API.log_meal_delete(userId, mealId, logMealHandler);
		

		// delete the local data in the db
		DbHelperTask dbHelperTask = new DbHelperTask(4, getDatabaseHelper(), mealId);
		dbHelperTask.execute();

	}
	
	public void onClickAddMealToLogButton(View sender) {
		addMealToLog();
	}
	

	public void addMealToLog() {
		// When weight is zero for a food that is not zero-weight, the dialog chosen depends on
		// whether the button label is a grams label.
		if ((foodWeight == 0) && (isZeroWeightFood == false)) {
			/**
			 * Depending on what serving size mode we're in, display a 
			 * different Dialog to tell the user to pick a serving size.
			 */
			if (servingSizeButton.getText().toString().contains("grams")) {
				showDialog(ZERO_WEIGHT_FOOD_ERROR);
			}
			else {
				showDialog(ZERO_SERVING_SIZE_FOOD_ERROR);
			}
		}
		else{
			
			String userId = CalorieCountApplication.getStoredUserId();

			// Logs foodWeight grams for the selected date and mealTime.
			API.log_meal_add(getCurrentSelectedDate(), mealTime, mealId, foodWeight, logMealHandler);

		}
	}
	
	public void onClickServingSizeButton(View sender) {
		servingSizeDialog = null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.food_serving_size, null);
		builder.setView(dialogView);
		
		// Needs meal data to be loaded, because the dialog title is taken from it.
		builder.setTitle(mealData.getMealGetData_Meal().getMealName());
		
		// set up the predefined options input
		LinearLayout preOptions = (LinearLayout)dialogView.findViewById(R.id.servingSize_preOptions);	
		
		// set up the whole amount spinner
		Spinner tempSpinner = new Spinner(getDialogContext());
		tempSpinner.setTag("servingSize_preWeightWhole");
		tempSpinner.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0, 9)));
		tempSpinner.setOnItemSelectedListener(new ServingSizePredefinedItemSelectedListener());
		// Restores the whole and fraction choices remembered from the last Set.
		tempSpinner.setSelection(currentWeightSelection);
		preOptions.addView(tempSpinner);
		
		// set up the fraction spinner
		String[] fractions = new String[]{ "", "1/8", "1/4", "1/3", "3/8", "1/2", "5/8", "2/3", "3/4", "7/8" };
		Spinner tempSpinner1 = new Spinner(getDialogContext());
		tempSpinner1.setTag("servingSize_preWeightFraction");
		tempSpinner1.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, fractions));
		tempSpinner1.setOnItemSelectedListener(new ServingSizePredefinedItemSelectedListener());
		tempSpinner1.setSelection(currentWeightFractionSelection);
		preOptions.addView(tempSpinner1);
		
		// set up the serving size spinner
		ArrayList<String> servingSizeList = new ArrayList<String>();
		for (int i = 0; i < servingSizeData.size(); i++) {
			servingSizeList.add(servingSizeData.get(i).getDesc());
		}
		
		Spinner tempSpinner2 = new Spinner(getDialogContext());
		tempSpinner2.setTag("servingSize_preWeightUnits");
		tempSpinner2.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, servingSizeList));
		tempSpinner2.setOnItemSelectedListener(new ServingSizePredefinedItemSelectedListener());
		preOptions.addView(tempSpinner2);
		
		// setup the custom serving size input
		if (isUserDefinied == false) {
			LinearLayout customOptions = (LinearLayout)dialogView.findViewById(R.id.servingSize_customOptions);
			int _tempWeight = foodWeight;
			
			// set up hundreds grams spinner
			Spinner tempSpinner3 = new Spinner(getDialogContext());
			tempSpinner3.setTag("servingSize_customGrams1");
			tempSpinner3.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0, 9)));
			tempSpinner3.setOnItemSelectedListener(new ServingSizeGramsItemSelectedListener());
			// Splits the weight into digits. For example, 245 g gives 2, 4 and 5.
			_tempWeight = foodWeight/100;
			tempSpinner3.setSelection(_tempWeight);
			customOptions.addView(tempSpinner3);
			
			// set up tens grams spinner
			Spinner tempSpinner4 = new Spinner(getDialogContext());
			tempSpinner4.setTag("servingSize_customGrams2");
			tempSpinner4.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0, 9)));
			tempSpinner4.setOnItemSelectedListener(new ServingSizeGramsItemSelectedListener());
			_tempWeight = (foodWeight%100)/10;
			tempSpinner4.setSelection(_tempWeight);
			customOptions.addView(tempSpinner4);
			
			// set up ones grams spinner
			Spinner tempSpinner5 = new Spinner(getDialogContext());
			tempSpinner5.setTag("servingSize_customGrams3");
			tempSpinner5.setAdapter(new ArrayAdapter<String>(getDialogContext(), R.layout.cc_simple_spinner_item, getStringArrayOfNumbers(0, 9)));
			tempSpinner5.setOnItemSelectedListener(new ServingSizeGramsItemSelectedListener());
			_tempWeight = (foodWeight%10);
			tempSpinner5.setSelection(_tempWeight);
			customOptions.addView(tempSpinner5);

			// set up grams label
			TextView gramsLabel = new TextView(getDialogContext());
			gramsLabel.setText(" grams");
			customOptions.addView(gramsLabel);
			
			// initialize the toggle button
			ToggleButton toggle = (ToggleButton)dialogView.findViewById(R.id.servingSize_weightMode);
			// While disabled, user taps do not reach the click listener below.
			toggle.setEnabled(false);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton toggle = (ToggleButton)v;
					// The toggle's grandparent must be the TableLayout that contains the flipper.
					ViewFlipper flipper = (ViewFlipper)((TableLayout)v.getParent().getParent()).findViewById(R.id.servingSize_optionsViewFlipper);
					flipper.showNext();
					toggle.isChecked();
				}
			});				
		}
		else {
			ToggleButton toggle = (ToggleButton)dialogView.findViewById(R.id.servingSize_weightMode);
			toggle.setVisibility(View.INVISIBLE);
		}
		
		builder.setPositiveButton("Set", new SetServingSizeListener());
		
		builder.setNegativeButton("Cancel", null);
		// Assigned before show, because the spinner listeners find the info views through this
		// field when the first selection event fires.
		servingSizeDialog = builder.create();
		servingSizeDialog.show();
	}
	
	/**
	 * Replaces mealData's nutrients with origMealData's values multiplied by factor. Calories are
	 * rounded to a whole number while every other nutrient stays a double. origMealData must
	 * already be set by updateData, or this fails on a null base.
	 */
	public void setCustomFoodData(double factor) {
		NutrientsData_Meal nut = new NutrientsData_Meal();
		NutrientsData_Meal nut2 = origMealData.getNutrients();
		nut.setAlcohol(nut2.getAlcohol() * factor);
		nut.setCalcium(nut2.getCalcium() * factor);
		nut.setCalories((int)Math.round((nut2.getCalories() * factor)));
		nut.setCarbs(nut2.getCarbs() * factor);
		nut.setCholesterol(nut2.getCholesterol() * factor);
		nut.setFat(nut2.getFat() * factor);
		nut.setFatMono(nut2.getFatMono() * factor);
		nut.setFatPoly(nut2.getFatPoly() * factor);
		nut.setFatSaturated(nut2.getFatSaturated() * factor);
		nut.setFatTrans(nut2.getFatTrans() * factor);
		nut.setFiber(nut2.getFiber() * factor);
		nut.setIron(nut2.getIron() * factor);
		nut.setMagnesium(nut2.getMagnesium() * factor);
		nut.setManganese(nut2.getManganese() * factor);
		nut.setNiacin(nut2.getNiacin() * factor);
		nut.setPantoAcid(nut2.getPantoAcid() * factor);
		nut.setPhosphorus(nut2.getPhosphorus() * factor);
		nut.setPotassium(nut2.getPotassium() * factor);
		nut.setProtein(nut2.getProtein() * factor);
		nut.setRiboflavin(nut2.getRiboflavin() * factor);
		nut.setSelenium(nut2.getSelenium() * factor);
		nut.setSodium(nut2.getSodium() * factor);
		nut.setSugars(nut2.getSugars() * factor);
		nut.setThiamin(nut2.getThiamin() * factor);
		nut.setVitA(nut2.getVitA() * factor);
		nut.setVitB12(nut2.getVitB12() * factor);
		nut.setVitB6(nut2.getVitB6() * factor);
		nut.setVitC(nut2.getVitC() * factor);
		nut.setVitD(nut2.getVitD() * factor);
		nut.setVitE(nut2.getVitE() * factor);
		mealData.setNutrients(nut);
	}
	
	// need to implement
	public String findServingSize() {
		return null;
	}
	
	private void loadFoodLogScreen() {	
		navcontroller.navigate(com.talrito.CalorieCount.v2.Activities.FoodActivity.class);
	}
	
	@Override
	public void setCurrentSelectedDate(Date newDate) {
		super.setCurrentSelectedDate(newDate);
		getCurrentSelectedDate();
		updateDisplay();
	}

	/**
	 * Update the nutritional score card with the serving size or grams values.
	*/
	private void updateNutritionalCard() {
		NutrientsData tempNutrients = new NutrientsData();
		tempNutrients = mealData.getNutrients();

		if (tempNutrients != null) {
			double totalCals = tempNutrients.getCalories();
			ncTotalCalsTextView.setText(adjustNutritionalDisplayValue(totalCals));
			// Calories from fat are fat grams times 9. For example, 10 g gives 90.
			ncFatCalsTextView.setText(adjustNutritionalDisplayValue((tempNutrients.getFat() * 9)));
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
			// A null amount view shows only the percentage, which is how the vitamin and mineral
			// rows are filled.
			updateNutrients(null, ncVitaminATextView, tempNutrients.getVitA(), RDA.VIT_A, "");
			updateNutrients(null, ncVitaminCTextView, tempNutrients.getVitC(), RDA.VIT_C, "");
			updateNutrients(null, ncCalciumTextView, tempNutrients.getCalcium(), RDA.CALCIUM, "");
			updateNutrients(null, ncIronTextView, tempNutrients.getIron(), RDA.IRON, "");
		}
	}

	/**
	 * Convenience method to update the nutrition card with each nutrient type.
	*/
	private void updateNutrients(TextView amountTextView, TextView percentTextView, double amount, double rda, String units) {
		if (amountTextView != null) {
			amountTextView.setText(adjustNutritionalDisplayValue(amount) + units);
		}
		// An rda of zero or less leaves the percentage view untouched. The poly and mono fat rows
		// pass -1 for this reason.
		if (rda > 0) {
			percentTextView.setText(adjustNutritionalPercentageDisplayValue(amount, rda));
		}
	}
	
	private String adjustNutritionalDisplayValue(double value){
		if (value == 0) {
			return "0";
		}
			
		String returnValue = "";
		
		if (isUserDefinied){
			if (servingSizeData.get(0).getGrams() == 0) {
				// For user-defined foods with a zero-gram serving, the factor is the ratio of
				// current to original calories. For example, 600 over 300 doubles each value. An
				// original calorie count of 0 makes this factor non-finite.
				double factor = ((double)mealData.getNutrients().getCalories()/(double)origMealData.getNutrients().getCalories());
				value *= factor;
			} 
			else{
				// Otherwise the value is treated as per 100 g. For example, 5 per 100 g at 250 g
				// shows 12.5.
				value = ((value * foodWeight)/100.0);
			}
		} 
		
		returnValue = DisplayDecimalFormat.format(value);
		return returnValue;
	}
	
	private String adjustNutritionalPercentageDisplayValue(double amount, double rda) {
		if (amount == 0) {
			return "0";
		}	
			
		// This writes the field itself, so once the card has been drawn, a weight of 0 or less
		// becomes the 100 that addMealToLog sends.
		if (foodWeight <= 0) {
			foodWeight = 100;
		}
		// Percentage of daily value. For example, amount 2 at 100 g against an RDA of 50 shows 4.
		double displayValue = ((amount * foodWeight)/rda);
		
		return DisplayDecimalFormat.format(displayValue);
	}
	
	/**
	 * Orders servings by logged count, highest first, and places non-null entries before null
	 * ones.
	 */
	public class ServingSizeComparator implements Comparator<FoodGetServingData> {
		@Override
		public int compare(FoodGetServingData a, FoodGetServingData b) {
			/*
			 * Makes sure everything is initialized, then checks whether the 
			 * first is greater or less than the next, and returns the result.
			 */
			int retval = -1;
			
			if (a != null) {
				if (b == null) {
					retval = 1;
				}
				else if (a.getLoggedCount() == b.getLoggedCount()) {
					retval = 0;
				}
				else if (a.getLoggedCount() < b.getLoggedCount()) {
					retval = 1;
				}
			}
			
			return retval;
		}
	}
	
	private void showDeleteMealMessageToast(int result) {
		switch (result) {
		case SUCCESS:
			Toast.makeText(this, "Meal Successfully Deleted.", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/*
	 * Private Inner Classes
	 */	
	 private class ServingSizePredefinedItemSelectedListener implements AdapterView.OnItemSelectedListener {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				double _amount = 0;
				
				// The whole, fraction and unit spinners must share one parent (preOptions),
				// because each one is found by its tag there.
				LinearLayout _layout = (LinearLayout)arg0.getParent();
				try {
					_amount += ((Spinner)_layout.findViewWithTag("servingSize_preWeightWhole")).getSelectedItemPosition();
				} catch (IndexOutOfBoundsException e) {
				}
				String fraction = "";
				try {
					fraction = (String)((Spinner)_layout.findViewWithTag("servingSize_preWeightFraction")).getSelectedItem();
				} catch (IndexOutOfBoundsException e) {
				}

				// The empty first entry means no fraction. Otherwise "3/8" adds 3 / 8 = 0.375 to
				// the whole amount.
				if (fraction.equals("") == false) {
					String numerator = fraction.substring(0, fraction.indexOf('/'));
					String denominator = fraction.substring(fraction.indexOf('/')+1); // to get rid of '/'
					_amount += (Double.parseDouble(numerator) / Double.parseDouble(denominator));
				}
				
				Spinner preWeightUnitSpinner = (Spinner)_layout.findViewWithTag("servingSize_preWeightUnits");
				int preWeightUnitPosition = preWeightUnitSpinner.getSelectedItemPosition();
				if (preWeightUnitPosition >= 0) {
					FoodGetServingData _servingData = servingSizeData.get(preWeightUnitPosition);
					// The previewed weight and calories are both rounded. For example, 1 1/2 of a
					// 300 g serving shows 450, and 1 1/2 of 310 calories shows 465.
					double _weight = Math.round((_servingData.getGrams() * _amount));
					double _calories = Math.round(origMealData.getNutrients().getCalories() * _amount);
					((TextView)servingSizeDialog.findViewById(R.id.servingSize_infoCalories)).setText(DisplayDecimalFormat.format(_calories));
					((TextView)servingSizeDialog.findViewById(R.id.servingSize_infoWeight)).setText(DisplayDecimalFormat.format(_weight));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
	 }
	 
	 private class GetMealHandler implements APIResponseHandler {
	 	public Context getContext() { return activity; }
		
		private AbstractCalorieCountActivity activity = null;

		public GetMealHandler(AbstractCalorieCountActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void handleResponse(APIResponse response) {
			Log.e(TAG, "JSON => " + response.toString());
			
			if (response instanceof MealGetResponse) {
				MealGetResponse mMealGetResponse = (MealGetResponse)response;
				mealData = mMealGetResponse.getMealsData();
				if (mealData != null) {
					// initializeServingData must come before updateData, because updateData reads
					// servingSizeData.get(0).
					checkMealDataById(mealId);
					initializeServingData();
					updateData(mealData);
					updateDisplay();
				}
			}
		}

		private void checkMealDataById(String mealId) {
			// Meal details are written to the database only when they are not already stored.
			Boolean areMealDetailsInDb = getDatabaseHelper().areMealDetailsInDb(mealId);
			if (areMealDetailsInDb == false) {
				// update the db to include nutritional information
				DbHelperTask dbHelperTask = new DbHelperTask(6, getDatabaseHelper(), mealId, mealData);
				dbHelperTask.execute();
			} else {
				Log.i(TAG, "no change in meal data for meal id " + mealId + ", no need to update db.");
			}
			
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return this.activity;
		}
	 }
	 
	 private class SetServingSizeListener implements DialogInterface.OnClickListener {
		

		/**
		 * "N/A" and any other unparseable text give 0.
		 */
		private int parseValue(String value) {
			int intValue = 0;
			if (value != "N/A") {
				try {
					intValue = Integer.parseInt(value);
				} catch (NumberFormatException e) {
				}
			}
			return intValue;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The grams shown in the info view become the weight that gets logged. Text that
			// Integer.parseInt cannot read yields 0, which addMealToLog then refuses unless the
			// food is zero-weight.
			String weightString = ((TextView)servingSizeDialog.findViewById(R.id.servingSize_infoWeight)).getText().toString();
			foodWeight = parseValue(weightString);

			// The factor stays 1 when the dialog has no flipper, so the nutrients are reset to the
			// base values.
			double factor = 1;
			Dialog d = (Dialog)dialog;
			ViewFlipper flipper = (ViewFlipper)d.findViewById(R.id.servingSize_optionsViewFlipper);
			if (flipper != null) {
				// Child 0 of the flipper is the predefined page. There the factor is the whole
				// number plus the fraction, so a whole of 2 with 1/4 gives 2.25.
				if (flipper.getDisplayedChild() == 0) {
					int weightWholeNum = 0;
					String weightWhole = "";
					Spinner tempSpinner = (Spinner)flipper.findViewWithTag("servingSize_preWeightWhole");
					// Position 0 means a whole of 0. In that case the label gets no whole part.
					currentWeightSelection = tempSpinner.getSelectedItemPosition();
					if (tempSpinner.getSelectedItemPosition() != 0) {
						weightWhole = tempSpinner.getSelectedItem().toString()+" ";
						weightWholeNum = tempSpinner.getSelectedItemPosition();
					}
					String weightFraction = "";
					Spinner tempSpinner1 = (Spinner)flipper.findViewWithTag("servingSize_preWeightFraction");
					currentWeightFractionSelection = tempSpinner1.getSelectedItemPosition();
					if (tempSpinner1.getSelectedItemPosition() != 0) {
						weightFraction = tempSpinner1.getSelectedItem().toString()+" ";
					}
					if (weightWhole.equals(weightFraction)) {
						weightWhole = "0 ";
					}
					
					Spinner preWeightUnitSpinner = (Spinner)flipper.findViewWithTag("servingSize_preWeightUnits");
					Object preWeightUnitItem = preWeightUnitSpinner.getSelectedItem();
					String weightUnits = "";
					if (preWeightUnitItem != null) {
						weightUnits = preWeightUnitItem.toString();
					}
					
					// The label becomes the whole part, then the fraction, then the unit
					// description, as in "2 1/4 servings".
					foodWeightString = weightWhole+weightFraction+weightUnits;
					factor = weightWholeNum;
					if (weightFraction != null) {
						try {
							if (!weightFraction.trim().equals("")) {
								// For "3/8 " the numerator is 3 and the denominator is 8. Any
								// parse failure leaves the factor at the whole number alone.
								double numerator = Double.parseDouble(weightFraction.substring(0,weightFraction.indexOf('/')).trim());
								double denominator = Double.parseDouble(weightFraction.substring(weightFraction.indexOf('/')+1).trim());
								factor += numerator/denominator;
							}
						} catch (Exception e) { }
					}
				}
				else {
					if (isZeroWeightFood) {
						foodWeightString = "got the right place";
					}
					else {
						foodWeightString = foodWeight+" grams";
					}
				}
			}
			
			if (isUserDefinied) {
				FoodGetServingData serving = servingSizeData.get(0);
				if (serving.getGrams() != 0) {
					// For user-defined foods with a gram amount, the factor is also scaled per 100
					// g. For example, a factor of 2 with 250 g gives 5.
					factor *= serving.getGrams()/100.0;
				}
			}
			
			// Nutrients are always rescaled from origMealData, never from the current mealData, so
			// picking a serving twice does not compound. For example, a factor of 2 on a
			// 300-calorie base gives 600 calories every time it is chosen.
			setCustomFoodData(factor);
			
			updateDisplay();
		}
	}
	 
	 private class ServingSizeGramsItemSelectedListener implements AdapterView.OnItemSelectedListener {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				double _weight = 0;
				
				// All three grams spinners are looked up by tag in the changed spinner's parent,
				// so they must stay in the same LinearLayout (customOptions).
				LinearLayout _layout = (LinearLayout)arg0.getParent();
				try {
					// The hundreds, tens and ones positions are read as the digits themselves. For
					// example, positions 2, 4 and 5 give 245 g.
					_weight += (((Spinner)_layout.findViewWithTag("servingSize_customGrams1")).getSelectedItemPosition()*100);
				} catch (IndexOutOfBoundsException e) {
				}
				try {
					_weight += (((Spinner)_layout.findViewWithTag("servingSize_customGrams2")).getSelectedItemPosition()*10);
				} catch (IndexOutOfBoundsException e) {
				}
				try {
					_weight += (((Spinner)_layout.findViewWithTag("servingSize_customGrams3")).getSelectedItemPosition());
				} catch (IndexOutOfBoundsException e) {
				}

				// The calories preview assumes the original calories are per 100 grams. For
				// example, 250 calories with 150 g selected shows 375.
				double _calories = ((origMealData.getNutrients().getCalories() * _weight)/100);
				
				((TextView)servingSizeDialog.findViewById(R.id.servingSize_infoCalories)).setText(DisplayDecimalFormat.format(_calories));
				((TextView)servingSizeDialog.findViewById(R.id.servingSize_infoWeight)).setText(DisplayDecimalFormat.format(_weight));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
	 }
	 
	 private class LogMealHandler implements APIResponseHandler {
	 	public Context getContext() { return activity; }
		private AbstractCalorieCountActivity activity = null;

		public LogMealHandler(AbstractCalorieCountActivity activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void handleResponse(APIResponse response) {
			Log.e(TAG, "JSON ==> " + response.toString());
			
			if (response instanceof LogMealAddResponse) {
				LogMealAddResponse logMealAddResponse = (LogMealAddResponse)response;
				logMealAddResponse.getUniqueKey();
				
			} else if (response instanceof LogMealDeleteResponse) {
				LogMealDeleteResponse logMealDeleteResponse = (LogMealDeleteResponse)response;
				String status = logMealDeleteResponse.getMealDeleteStatus();
				if (status != null && status.equalsIgnoreCase("ok")) {
					showDeleteMealMessageToast(SUCCESS);
				}
			} else if (response instanceof ErrorResponse) {
				// Error responses return early and never reach the food log. Expired credentials
				// lead to login.
				ErrorResponse error = (ErrorResponse)response;
				if (error.needsNewCredentials()) {
					login();
					return;
				} else {
					if (error.networkError()) {
						displayNetworkError();					
					} 	
					return;
				}
	
			} else if (response instanceof API.OfflineResponse) {
				loadFoodLogScreen();
				return;
			} 
			// Every other response, including an add or a successful delete, ends on the food log
			// screen.
			loadFoodLogScreen();
		}
		
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return this.activity;
		}
	 }
}
