/*
 * Fills each row of a list of food search results with its description, its grade and, when the
 * fragment's per-food FoodMeta exists, the meal, serving and calorie text. Tapping a row opens or
 * closes an inline drawer with info, meal and serving buttons. lastFoodIdSelected and
 * lastDrawerShown keep at most one drawer open across taps and rebinds. Meal and serving choices
 * are written into that same FoodMeta, which the add button later reads when it logs the food
 * through the fragment. Removing a logged food takes its log id out of mLoggedIds, which this
 * class only reads and removes from.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.FoodMeta;
import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.v2.Fragments.SearchResultFragment;
import com.talrito.CalorieCount.v2.Fragments.ServingSizeSimpleDialogFragment;
import com.talrito.CalorieCount.v2.Models.FoodData;
import com.talrito.CalorieCount.v2.Utilities.GradeUtility;
import com.talrito.CalorieCount.v2.Utilities.ListItemInterfaces;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *         Custom adapter for ListView
 */
public class FoodResultArrayAdapter extends ArrayAdapter<FoodSearchItemData> {
    /**
     * Used to get resources and the layout inflater, both in binding and in click handlers.
     */
    private final Context mContext;
    private final SearchResultFragment mFragment;
    /**
     * meals and mealsCode are read at the same index by the meal popup, so the name shown and the
     * code stored belong together only while both arrays line up entry for entry.
     */
    final String[] meals;
    final int[] mealsCode;
    /**
     * The same list handed to the superclass; getView reads rows from it by position.
     */
    private ArrayList<FoodSearchItemData> objects = null;
    private ListItemInterfaces.OnCustomItemClickListener mListener;
    /**
     * "-1" marks that no row is selected; it is compared with food ids through TextUtils.equals,
     * so a null id never matches it.
     */
    private String lastFoodIdSelected = "-1";
    /**
     * The drawer view last opened, kept so that a tap on a different row can close it first.
     */
    private View lastDrawerShown = null;
    /**
     * Log ids of the foods logged from this list, by food id, as the log_food_add replies give them.
     */
    public final HashMap<String, Integer> mLoggedIds = new HashMap<String, Integer>();

    /**
     * textViewResourceId only reaches the superclass; getView inflates its own row_serp_item
     * layout.
     */
    public FoodResultArrayAdapter(Context context, SearchResultFragment fragment,
                                  int textViewResourceId,
                                  ArrayList<FoodSearchItemData> objects,
                                  ListItemInterfaces.OnCustomItemClickListener listener) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mFragment = fragment;
        meals = mContext.getResources().getStringArray(R.array.mealswithOthers);
        mealsCode = mContext.getResources().getIntArray(R.array.mealsCode);
        this.objects = objects;
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View retval = convertView;
        if (retval == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retval = inflater.inflate(R.layout.row_serp_item, null);
        }
        final FoodSearchItemData tempData = objects.get(position);
        bindSearchResult(retval, tempData, position);
        return retval;
    }

    /**
     * A null item leaves the inflated or recycled row as it was, with no listeners rebound.
     */
    private void bindSearchResult(View retval, final FoodSearchItemData tempData, final int position) {
        View container = retval.findViewById(R.id.foodSearch_resultContainer);

        if (tempData != null) {
            final String foodid = tempData.getFoodId();

            // Starts as the application's current meal and is replaced by the meta's meal when one
            // exists; the final copy fmealTime is what the info and add listeners capture.
            int mealTime = CalorieCountApplication.getCurrentMealTime();
            // A row is logged, with a minus icon, while this list holds a log id for its food.
            Boolean isCurrentlyLogged = mLoggedIds.containsKey(foodid);
            TextView txtDescription = (TextView) retval.findViewById(R.id.foodSearch_resultDescription);
            txtDescription.setText(tempData.getDescription());

            final TextView txtCalorie = (TextView) retval.findViewById(R.id.foodSearch_resultCalorie);

            // A null meta means no serving has been chosen for this food yet, so the row shows the
            // plain sub-description and a blank calorie field.
            final FoodMeta meta = mFragment.activityState.foodMetaInfo.get(tempData.getFoodId());

            final TextView txtSubDescription = (TextView) retval.findViewById(R.id.foodSearch_resultDescription2);

            if (meta == null) {
                txtSubDescription.setText(tempData.getSubDescription());
                txtCalorie.setText(StringUtil.empty());
            } else {
                mealTime = meta.getMealTime();

                // Joined as "meal, serving - sub-description"; the same format is rebuilt after
                // each meal or serving change so the row stays in step with the meta.
                String info = String.format("%s, %s - %s",
                        meta.getMealTimeDescription(true),
                        meta.getServingDescription(),
                        tempData.getSubDescription());

                txtSubDescription.setText(info);

                txtCalorie.setText(meta.getCaloriesDescription());
            }

            final int fmealTime = mealTime;

            TextView txtGrade = (TextView) retval.findViewById(R.id.foodSearch_resultGrade);

            String grade = tempData.getGrade();
            // A grade is shown only when it is non-empty and not the literal "true" or "false";
            // the color is bound in both cases.
            if (!StringUtil.isEmptyOrNull(grade) && !grade.equalsIgnoreCase("false") && !grade.equalsIgnoreCase("true")) {
                txtGrade.setText(grade);
                txtGrade.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the grade's space in the row layout.
                txtGrade.setVisibility(View.INVISIBLE);
            }
            GradeUtility.bindGradeColor(grade, txtGrade);

            View infoButton = retval.findViewById(R.id.serp_item_drawer_info);

            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mFragment.viewFood(foodid, fmealTime);
                }
            });

            final View v = retval.findViewById(R.id.foodSearch_resultContainer);

            final View drawer = retval.findViewById(R.id.serp_item_drawer);

            // Reopens the drawer when a recycled row is bound to the selected food, and closes it
            // on any other food, so an open drawer does not follow a reused view.
            if (TextUtils.equals(lastFoodIdSelected, foodid)) {
                drawer.setVisibility(View.VISIBLE);

                retval.setBackgroundResource(R.color.cc_lessimportant_bg);
                lastDrawerShown = drawer;
            } else {
                drawer.setVisibility(View.GONE);
                retval.setBackgroundResource(R.color.white);
            }

            // Each tap toggles this row's drawer; the first tap also notifies the listener with
            // the row position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {

                    final View v = drawer;
                    if (v.getVisibility() == View.GONE) {
                        mListener.onItemClicked(position);

                        lastFoodIdSelected = foodid;

                        v.setVisibility(View.VISIBLE);

                        // Meta is fetched again at tap time, since it may have been added after
                        // the row was bound.
                        final FoodMeta meta = mFragment.activityState.foodMetaInfo.get(tempData.getFoodId());

                        final Button servingButton = (Button) v.findViewById(R.id.serp_item_drawer_serving);

                        final Button mealButton = (Button) drawer.findViewById(R.id.serp_item_drawer_meal);

                        if (meta != null) {
                            mealButton.setVisibility(View.VISIBLE);
                            mealButton.setText(meta.getMealTimeDescription(false));

                            mealButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup needs the fragment's activity, so the tap is
                                    // ignored while the fragment is detached, being removed or
                                    // hidden.
                                    if (mFragment.isDetached()
                                            || mFragment.isRemoving()
                                            || mFragment.isHidden()) {
                                        return;
                                    }
                                    final IcsListPopupWindow popup = new IcsListPopupWindow(mFragment.getActivity());
                                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(mFragment.getActivity().getApplicationContext(), R.layout.simple_dropdown_item_1line, mFragment.getActivity().getResources().getStringArray(R.array.meals));

                                    popup.setAdapter(adapter);
                                    popup.setModal(true);
                                    popup.setBackgroundDrawable(mFragment.getActivity().getResources().getDrawable(R.drawable.popup_whitebg));
                                    popup.setAnchorView(mealButton);
                                    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The picked position indexes meals for the label and
                                            // mealsCode for the code; because the meta is shared,
                                            // a later add logs the food under this new meal.
                                            mealButton.setText(meals[position]);
                                            meta.setMealTime(mealsCode[position]);

                                            String info = String.format("%s, %s - %s",
                                                    meta.getMealTimeDescription(true),
                                                    meta.getServingDescription(),
                                                    tempData.getSubDescription());

                                            txtSubDescription.setText(info);

                                            popup.dismiss();
                                        }
                                    });
                                    popup.show();
                                }
                            });

                            servingButton.setVisibility(View.VISIBLE);
                            servingButton.setText(meta.getServingDescription());

                            servingButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The dialog starts from the row's texts, the fragment's
                                    // serving info for this food and the meta's current weight,
                                    // amount, serving size and original weight.
                                    final FoodData mData = new FoodData(tempData.getDescription(),
                                            tempData.getDescription2(),
                                            tempData.getGrade(),
                                            mFragment.activityState.foodServingInfo.get(tempData.getFoodId()),
                                            meta.energyKCal,
                                            meta.chosenWeight,
                                            meta.chosenAmount, meta.chosenServingSize, meta.originalWeight);

                                    ServingSizeSimpleDialogFragment popup = ServingSizeSimpleDialogFragment.newInstance(mData);

                                    popup.setServingSizeDialogFragmentListener(new ServingSizeSimpleDialogFragment.ServingSizeDialogFragmentListener() {

                                        @Override
                                        public void setFoodData(FoodData data) {
                                            // Save the chosen weight, serving size amount and serving size description
                                            meta.chosenAmount = data.getServingSize();
                                            meta.chosenServingSize = data.getServingtype();
                                            // The weight is cut to an int, not rounded, so 152.7
                                            // becomes 152.
                                            meta.chosenWeight = Double.valueOf(data.getWeight()).intValue();

                                            String wholenumber;
                                            // The whole part is the floor of the serving size: 2.5
                                            // gives "2 " and 0.5 gives an empty string, and the
                                            // entry of NumberUtility.fractions that getFraction
                                            // picks for the size is appended to it.
                                            if (Double.valueOf(Math.floor(data.getServingSize())).intValue() <= 0) {
                                                wholenumber = StringUtil.empty();
                                            } else {
                                                wholenumber = String.valueOf(Double.valueOf(Math.floor(data.getServingSize())).intValue()) + " ";
                                            }

                                            String amount = wholenumber + NumberUtility.fractions[NumberUtility.getFraction(data.getServingSize())];

                                            String servingdescription = data.getServingtype();
                                            String grams = " (" + data.getWeightString() + " g)";
                                            // A NullPointerException inside is caught and dropped,
                                            // so the updates after the failing step are simply
                                            // skipped.
                                            try {
                                                // A serving type of "grams", in any case, shows only
                                                // the weight in parentheses; an empty or null type
                                                // leaves the button text as it was.
                                                if (!StringUtil.isEmptyOrNull(servingdescription) && servingdescription.equalsIgnoreCase("grams")) {
                                                    servingButton.setText(grams);
                                                } else if (!StringUtil.isEmptyOrNull(servingdescription)) {
                                                    servingButton.setText(amount + " " + servingdescription);
                                                }

                                                String info = String.format("%s, %s - %s",
                                                        meta.getMealTimeDescription(true),
                                                        meta.getServingDescription(),
                                                        tempData.getSubDescription());

                                                txtSubDescription.setText(info);

                                                txtCalorie.setText(String.valueOf(meta.getCaloriesDescription()));
                                            } catch (NullPointerException ex) {
                                            }
                                        }
                                    });
                                    // The dialog is shown through the fragment's manager; the
                                    // listener above only runs when the dialog calls setFoodData.
                                    popup.show(mFragment.getFragmentManager(), "Serving Size Popup");
                                }
                            });
                        } else {
                            // With no meta the drawer stays open but the selection is cleared, so
                            // a later rebind of this row closes it.
                            servingButton.setVisibility(View.GONE);
                            mealButton.setVisibility(View.GONE);
                            lastFoodIdSelected = "-1";
                        }

                        ((View) v.getParent())
                                .setBackgroundResource(R.color.cc_lessimportant_bg);
                    } else {
                        // Closing the drawer resets the row background and clears the selection.
                        v.setVisibility(View.GONE);
                        ((View) v.getParent()).setBackgroundResource(R.color.white);
                        lastFoodIdSelected = "-1";
                    }

                    // A drawer from a different row is closed before this one is remembered;
                    // lastDrawerShown is updated even when this tap closed its drawer.
                    if (lastDrawerShown != null && lastDrawerShown != v) {
                        lastDrawerShown.setVisibility(View.GONE);
                        ((View) lastDrawerShown.getParent()).setBackgroundResource(R.color.white);
                    }
                    lastDrawerShown = v;
                }
            });

            ImageView btnAdd = (ImageView) container.findViewById(R.id.btnAdd);

            // The tag holds the logged state for the add button, and each tap flips it.
            btnAdd.setTag(isCurrentlyLogged);

            // A food with a stored log id shows the minus icon, and any other food shows the plus
            // icon.
            if (isCurrentlyLogged)
                btnAdd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_minus_circle));
            else
                btnAdd.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_plus_circle));

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImageView img = (ImageView) v;
                    final Boolean islogged = (Boolean) v.getTag();
                    final String foodid = tempData.getFoodId();

                    if (!islogged) {
                        // A food with no meta cannot be logged from the list, so its detail view
                        // is opened with the bound meal time instead.
                        FoodMeta meta = mFragment.activityState.foodMetaInfo.get(foodid);
                        if (meta != null) {

                            // The fragment gets the image view along with the food id, meal time
                            // and weight for the add request.
                            mFragment.AddLogFood(img, foodid, meta.getMealTime(), meta.getWeight());

                            FoodLogEntryData tempEntry = new FoodLogEntryData();

                            tempEntry.setMealtime(meta.getMealTime());
                            tempEntry.setFoodId(foodid);
                            tempEntry.setDescription(tempData.getDescription());
                            tempEntry.setGrade(tempData.getGrade());
                            // Calories and grams are cut to ints, so 98.9 calories are stored as
                            // 98.
                            tempEntry.setCalories(Double.valueOf(meta.getCalories()).intValue());
                            tempEntry.setGrams(Double.valueOf(meta.getWeight()).intValue());

                            // The new entry keeps the meal, id, description, grade, calories and
                            // grams in the app settings as well.
                            AppSettings.addLoggedItem(tempEntry);
                        } else {
                            mFragment.viewFood(foodid, fmealTime);
                        }
                    } else {
                        // The log id is taken out of mLoggedIds as it is passed on; a food with no
                        // stored id is deleted with 0.
                        mFragment.DeleteLogFood(img, mLoggedIds.containsKey(foodid) ? mLoggedIds.remove(foodid) : 0);
                    }

                    // The tag is flipped after either branch, including the detail-view case where
                    // nothing was logged.
                    v.setTag(!islogged);
                }
            });
        }
    }
}
