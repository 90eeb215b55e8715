/*
 * Logs a food entry for the selected date and meal, in one of two modes chosen by an intent extra.
 * The calories-only form sends a LogFoodAddRequest. The paged custom-food form passes its field
 * text to API.add_user_custom. onCreate reads the extras, picks the layout and adds the date and
 * meal controls to navcontroller. The meal dialog and onClick then change mealTime, and the date
 * buttons move the selected date that both submit paths read. Both paths hand the shared
 * FoodAddCustomResponseHandler to the call, and its handleResponse decides whether the screen
 * closes.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.LogFoodAddResponse;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.request.LogFoodAddRequest;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

/**
 * Acts as the click listener whose onClick handles the four meal selector ids. Form buttons reach
 * the public onClick... methods below by their View parameter.
 */
public class FoodAddCustomActivity extends AbstractCalorieCountLegacyActivity
        implements View.OnClickListener {
    private static final String TAG = "FoodAddCustomActivity";

    @Override
    protected String getAnalyticsName() {
        return "add_custom_food";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read inside a try, so any failure here leaves the field initial values:
        // customMode 0, mealTime 0 and an empty barcode.
        try {
            final Intent input = this.getIntent();
            this.customMode = input.getIntExtra(FoodLogConstants.INTENT_ADD_CUSTOM_FOOD_MODE,
                    FoodLogConstants.ADD_CUSTOM_FOOD_MODE_CALORIES);
            // A missing foodMealTime extra gives 0, which updateMealSelectorButton shows as [Meal]
            // and which is then sent as the meal code unless the user picks one.
            this.mealTime = input.getIntExtra("foodMealTime", 0);
            if (input.hasExtra("barcode")) {
                this.mBarcode = input.getStringExtra("barcode");
            }
        } catch (final Exception e) {
        }

        // Any mode other than the calories constant gets the full form, but onKeyDown only pages
        // the flipper back when the mode equals ADD_CUSTOM_FOOD_MODE_CUSTOM.
        if (this.customMode == FoodLogConstants.ADD_CUSTOM_FOOD_MODE_CALORIES) {
            // calories only form
            setContentView(R.layout.food_add_calories);

            final EditText caloriesView = (EditText) this.findViewById(R.id.addFoodCustom_calories);
            if (caloriesView != null) {
                showKeyboard(caloriesView);
            }
        } else {
            // full custom food form
            setContentView(R.layout.food_add_custom);

            final EditText descriptionView = (EditText) this.findViewById(R.id.addFoodCustom_foodName);
            if (descriptionView != null) {
                showKeyboard(descriptionView);
            }
            // The barcode row is shown only when a non-empty barcode extra arrived, and its value
            // pre-fills editTextBarCode, whose text onClickAddCustomButton sends as the first
            // argument of add_user_custom.
            if (!StringUtil.isEmptyOrNull(this.mBarcode)) {
                this.findViewById(R.id.txtBarcode).setVisibility(View.VISIBLE);
                final View wrapperBarCode = this.findViewById(R.id.wrapperBarCode);
                wrapperBarCode.setVisibility(View.VISIBLE);
                final EditText editTextBarCode = (EditText) this.findViewById(R.id.editTextBarCode);
                editTextBarCode.setText(this.mBarcode);
            }

        }
        // addAction returns the meal button stored in mealButton, and updateMealSelectorButton
        // writes to that field, so the label update at the end of onCreate has to come after this
        // step.
        this.navcontroller.initialize();
        this.navcontroller.addDates();
        this.mealButton = this.navcontroller.addAction("[meal]", new View.OnClickListener() {
            public void onClick(View arg0) {
                displayMealSelectiorDialog();
            }
        });

        // One handler per activity instance is shared by both submit paths and holds this activity
        // for login and finishing.
        this.addFoodHandler = new FoodAddCustomResponseHandler(this);

        this.updateMealSelectorButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((TextView) this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
    }

    /**
     * Focusing and opening the soft keyboard are posted with a 200 ms delay, so the layout set in
     * onCreate is in place before the field takes focus. If no InputMethodManager is returned, the
     * field is focused but no keyboard is forced open.
     */
    private void showKeyboard(final EditText editText) {
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                final InputMethodManager imm = (InputMethodManager) FoodAddCustomActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, 0);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 200);
    }

    /**
     * Back is always consumed (retval stays true). On the custom form, a press on a sub-page
     * returns the flipper to the main page, and only a press on the main page closes the activity.
     * In any other mode it closes at once. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean retval = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.customMode == FoodLogConstants.ADD_CUSTOM_FOOD_MODE_CUSTOM) {
                    final ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.addFoodCustom_viewFlipper);
                    if (flipper.getDisplayedChild() == ADD_CUSTOM_FOOD_SCREEN_MAIN) {
                        this.finish();
                    } else {
                        flipper.setDisplayedChild(ADD_CUSTOM_FOOD_SCREEN_MAIN);
                    }
                } else {
                    this.finish();
                }
                break;
            default:
                retval = super.onKeyDown(keyCode, event);
                break;
        }

        return (retval);
    }

    /**
     * Maps the four meal selector ids to mealTime codes 1 to 4 (breakfast, lunch, dinner, snack),
     * the same codes updateMealSelectorButton labels. It then closes the dialog.
     * mealSelectorDialog is only assigned in displayMealSelectiorDialog, so these clicks depend on
     * that dialog having been opened. Other ids are ignored.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.mealSelector_breakfast:
                this.mealTime = 1;
                this.updateMealSelectorButton();
                this.mealSelectorDialog.dismiss();
                break;
            case R.id.mealSelector_lunch:
                this.mealTime = 2;
                this.updateMealSelectorButton();
                this.mealSelectorDialog.dismiss();
                break;
            case R.id.mealSelector_dinner:
                this.mealTime = 3;
                this.updateMealSelectorButton();
                this.mealSelectorDialog.dismiss();
                break;
            case R.id.mealSelector_snack:
                this.mealTime = 4;
                this.updateMealSelectorButton();
                this.mealSelectorDialog.dismiss();
                break;
        }
    }

    /**
     * Ids for showDialog, resolved in onCreateDialog. That switch takes them before the
     * superclass, so any superclass dialog using 1 or 2 would not be reached from here.
     */
    private static final int DIALOG_CALORIES_REQUIRED = 1;
    private static final int DIALOG_DESCRIPTION_REQUIRED = 2;

    /**
     * Builds a one-button alert for each required-field id. Any other id leaves retval null and is
     * passed on to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog retval = null;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getDialogContext());
        switch (id) {
            case DIALOG_CALORIES_REQUIRED:
                builder.setMessage("Please enter a value for Calories").setPositiveButton("Close", null);
                retval = builder.create();
                break;
            case DIALOG_DESCRIPTION_REQUIRED:
                builder.setMessage("Please enter a value for Food Name").setPositiveButton("Close", null);
                retval = builder.create();
                break;
        }

        if (retval == null) {
            retval = super.onCreateDialog(id);
        }

        return (retval);
    }

    /**
     * Labels the meal button from mealTime, where 0 or any value outside 1 to 4 shows [Meal]. It
     * writes to mealButton, so it can only run once onCreate has added the meal action.
     */
    private void updateMealSelectorButton() {
        final Button button = this.mealButton;

        if (this.mealTime == 1) {
            button.setText("Breakf.");
        } else if (this.mealTime == 2) {
            button.setText("Lunch");
        } else if (this.mealTime == 3) {
            button.setText("Dinner");
        } else if (this.mealTime == 4) {
            button.setText("Snack");
        } else {
            button.setText("[Meal]");
        }
    }

    /**
     * Inflates food_meal_selector into a new dialog on each call and keeps it in
     * mealSelectorDialog so onClick can dismiss it. The positive button labelled Cancel just
     * closes it and leaves mealTime unchanged.
     */
    private void displayMealSelectiorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.food_meal_selector, null);

        builder.setTitle("Meal Time");
        builder.setPositiveButton("Cancel", null);
        builder.setView(view);

        this.mealSelectorDialog = builder.create();
        this.mealSelectorDialog.show();
    }

    @Override
    public void onClickDecrementDate(final View sender) {
        this.decrementCurrentSelectedDate();

        ((TextView) this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
    }

    @Override
    public void onClickIncrementDate(final View sender) {
        this.incrementCurrentSelectedDate();

        ((TextView) this.findViewById(R.id.header_currentlySelectedDate)).setText(this.getCurrentSelectedDateString());
    }

    /**
     * Logs a calories-only entry under the fixed name Just Calories. Blank input shows the
     * calories dialog. Text that is not a whole number, such as "250.5" or "abc", shows it too,
     * because Integer.parseInt throws and the catch also covers any failure from building or
     * sending the request. The keyboard is hidden before send, and the result reaches
     * addFoodHandler.
     */
    public void onClickAddCaloriesButton(final View sender) {
        final EditText caloriesView = (EditText) this.findViewById(R.id.addFoodCustom_calories);

        final String tempString = caloriesView.getText().toString();

        if (tempString == null || tempString.trim().equals("")) {
            this.showDialog(DIALOG_CALORIES_REQUIRED);
        } else {
            try {
                // ADD API Request
                final String foodName = "Just Calories";

                final LogFoodAddRequest caloriesRequest = new LogFoodAddRequest(this.getCurrentSelectedDate(),
                        this.mealTime, foodName, this.addFoodHandler);
                caloriesRequest.setCalories(Integer.parseInt(tempString));

                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(caloriesView.getWindowToken(), 0);

                caloriesRequest.send();
            } catch (final Exception e) {
                this.showDialog(DIALOG_CALORIES_REQUIRED);
            }
        }
    }

    /**
     * Submits the full custom form. The food name is required. Calories may be blank, which counts
     * as 0, but a non-integer such as "12.5" shows the calories dialog and returns before any
     * request is built.
     */
    public void onClickAddCustomButton(final View sender) {
        final EditText descriptionView = (EditText) this.findViewById(R.id.addFoodCustom_foodName);

        final String foodName = descriptionView.getText().toString();

        if (foodName == null || foodName.trim().equals("")) {
            this.showDialog(DIALOG_DESCRIPTION_REQUIRED);
        } else {

            /* Processing of Fields on DISPLAY SCREEN */
            /* Set the calories first */
            final EditText caloriesView = (EditText) this.findViewById(R.id.addFoodCustom_calories);
            int calories;
            if (caloriesView.getText() != null) {
                final String strCalories = caloriesView.getText().toString().trim();
                if (!strCalories.equals("")) {
                    try {
                        calories = Integer.parseInt(strCalories);
                    } catch (final NumberFormatException e) {
                        this.showDialog(DIALOG_CALORIES_REQUIRED);
                        return;
                    }
                } else {
                    calories = 0;
                }
            } else {
                calories = 0;
            }

            /* Basic macros */
            final EditText fatView = (EditText) this.findViewById(R.id.addFoodCustom_fat);
            final EditText carbsView = (EditText) this.findViewById(R.id.addFoodCustom_carbs);
            final EditText proteinView = (EditText) this.findViewById(R.id.addFoodCustom_protein);
            final EditText weightView = (EditText) this.findViewById(R.id.addFoodCustom_weight);

            // ADD API Request
            final LogFoodAddRequest customRequest = new LogFoodAddRequest(this.getCurrentSelectedDate(), this.mealTime,
                    foodName, this.addFoodHandler);
            customRequest.setCustomFood();
            customRequest.setCalories(calories);

            // Each optional field is set on customRequest only when its text is non-blank, so
            // untouched fields are left unset and not written as zero. Weight is the exception: it
            // is always set.
            String tempString = fatView.getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setFat(Double.parseDouble(tempString));
            }

            tempString = carbsView.getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setCarbs(Double.parseDouble(tempString));
            }

            tempString = proteinView.getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setProtein(Double.parseDouble(tempString));
            }

            // Weight is rounded to whole grams, unlike the nutrients, which keep decimals.
            tempString = weightView.getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                // For example, "150.6" becomes 151 and "150.4" becomes 150.
                customRequest.setGrams((int) Math.round(Double.parseDouble(tempString)));
            } else {
                // A blank weight is set explicitly to 0 rather than left unset.
                customRequest.setGrams(0);
            }

            /* Other basic nutrients */
            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_satFat)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setFatSaturated(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_fiber)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setFiber(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_sodium)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setSodium(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_cholest)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setCholesterol(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_sugar)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setSugars(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_alcohol)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setAlcohol(Double.parseDouble(tempString));
            }

            /* Now get the "other" nutrient values */
            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_transFat)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setFatTrans(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_thiamin)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setThiamin(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_ribo)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setRiboflavin(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_niacin)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setNiacin(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_panto)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setPantoAcid(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_phos)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setPhosphorus(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_magnesium)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setMagnesium(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_manganese)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setManganese(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_zinc)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setZinc(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_calcium)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setCalcium(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_potassium)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setPotassium(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_iron)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setIron(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_vitA)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setVitA(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_vitB6)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setVitB6(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_vitB12)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setVitB12(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_vitC)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setVitC(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_vitD)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setVitD(Double.parseDouble(tempString));
            }

            tempString = ((EditText) this.findViewById(R.id.addFoodCustom_vitE)).getText().toString();
            if ((tempString != null) && !tempString.trim().equals("")) {
                customRequest.setVitE(Double.parseDouble(tempString));
            }
            final EditText editTextBarCode = ((EditText) this.findViewById(R.id.editTextBarCode));
            // This call receives the raw text of each field, blank ones included, rather than the
            // parsed values set on customRequest. Only calories (the parsed int, 0 when blank),
            // the date and mealTime are converted. The selenium field is read only here. The
            // arguments are positional, so their order must match the add_user_custom parameters.
            // The barcode text is read even when its row stayed hidden.
            API.add_user_custom(
                    editTextBarCode.getText().toString(),
                    foodName,
                    ConversionUtil.toString(calories),
                    weightView.getText().toString(),
                    String.valueOf(1),
                    ConversionUtil.toString(this.getCurrentSelectedDate()),
                    ((EditText) this.findViewById(R.id.addFoodCustom_vitE)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_cholest)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_magnesium)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_vitC)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_panto)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_fiber)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_vitA)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_iron)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_calcium)).getText().toString(),
                    fatView.getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_sodium)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_niacin)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_thiamin)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_transFat)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_satFat)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_sugar)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_ribo)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_vitB6)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_vitB12)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_vitD)).getText().toString(),
                    carbsView.getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_potassium)).getText().toString(),
                    ConversionUtil.toString(this.mealTime),
                    ((EditText) this.findViewById(R.id.addFoodCustom_phos)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_zinc)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_alcohol)).getText().toString(),
                    proteinView.getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_selenium)).getText().toString(),
                    ((EditText) this.findViewById(R.id.addFoodCustom_manganese)).getText().toString(),
                    this.addFoodHandler);

        }
    }

    /**
     * ONCLICK HANDLERS FOR THE CYCLING OF THE FORM
     */
    public void onClickCycleForm(final View view) {
        // Pages 0, 1 and 2 select flipper children by position, so the page constants must follow
        // the child order in food_add_custom. onKeyDown also treats page 0 as the main page.
        final ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.addFoodCustom_viewFlipper);

        switch (view.getId()) {
            case R.id.addFoodCustom_otherNutrients:
                flipper.setDisplayedChild(ADD_CUSTOM_FOOD_OTHER_NUTRIENTS);
                break;
            case R.id.addFoodCustom_otherVitMins:
                flipper.setDisplayedChild(ADD_CUSTOM_FOOD_VITMINS);
                break;
            case R.id.foodAddCustom_backToMainButton:
                flipper.setDisplayedChild(ADD_CUSTOM_FOOD_SCREEN_MAIN);
                break;
        }
    }

    /**
     * Hides the keyboard using the clicked view's window token, then closes the screen without
     * sending anything.
     */
    public void onClickCancelButton(final View view) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        this.finish();
    }

    /* Screens of the view flipper */
    private static final int ADD_CUSTOM_FOOD_SCREEN_MAIN = 0;
    /**
     * These follow ADD_CUSTOM_FOOD_SCREEN_MAIN (0) as the second and third children of the
     * flipper.
     */
    private static final int ADD_CUSTOM_FOOD_OTHER_NUTRIENTS = 1;
    private static final int ADD_CUSTOM_FOOD_VITMINS = 2;

    /**
     * customMode picks the layout in onCreate and the back behaviour in onKeyDown. mealTime is 0
     * for none or 1 to 4 as set by onClick, and is sent with both submit paths.
     */
    private int customMode = 0;
    private int mealTime = 0;
    private Button mealButton;

    /**
     * Created in onCreate, before either submit button can be pressed.
     */
    private FoodAddCustomResponseHandler addFoodHandler = null;
    private AlertDialog mealSelectorDialog = null;
    /**
     * The empty default keeps the barcode row hidden unless the intent supplies a non-empty
     * barcode.
     */
    private String mBarcode = "";

    /**
     * Receives the results of both submit paths and decides, by response type, whether the screen
     * closes.
     */
    private class FoodAddCustomResponseHandler implements APIResponseHandler {
        private AbstractCalorieCountLegacyActivity activity = null;

        public FoodAddCustomResponseHandler(final AbstractCalorieCountLegacyActivity activity) {
            super();

            this.activity = activity;
        }

        /**
         * An error needing new credentials starts login, and a network error shows the network
         * message. In both cases, and for any other error, the form stays open with its input. An
         * offline response shows a toast and closes the screen. A LogFoodAddResponse, or any other
         * response type, closes it as well.
         */
        public void handleResponse(final APIResponse response) {
            Log.i(TAG, "JSON => " + response.toString());

            if (response instanceof ErrorResponse) {
                final ErrorResponse errorResponse = (ErrorResponse) response;
                if (errorResponse.needsNewCredentials()) {
                    this.activity.login();
                } else if (errorResponse.networkError()) {
                    FoodAddCustomActivity.this.displayNetworkError();
                }
            } else if (response instanceof API.OfflineResponse) {
                Toast.makeText(this.activity, "currently offline", Toast.LENGTH_SHORT).show();

                FoodAddCustomActivity.this.finish();
            } else if (response instanceof LogFoodAddResponse) {
                FoodAddCustomActivity.this.finish();
            } else {
                FoodAddCustomActivity.this.finish();
            }
        }

        /**
         * Returns the activity given to the constructor. getContext returns that activity's
         * application context rather than the activity itself.
         */
        public AbstractCalorieCountActivity getActivity() {
            return (this.activity);
        }

        public Context getContext() {
            return (this.activity.getApplicationContext());
        }
    }
}
