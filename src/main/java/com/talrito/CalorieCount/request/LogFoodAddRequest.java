/*
 * Builds a "log_food_add" POST call for either a catalog food (grams plus food id) or a custom
 * entry (description, plus calories if set later), and on send() writes a provisional entry into
 * the local food-log cache before queueing the call. With a network connection, the entry comes
 * from the FoodGetData passed to setFood, catalog entries are also recorded in the app's logged
 * items, and a ratings counter is bumped. Without one, the entry is built from the local food
 * table row for foodId, or from this request's own calories and description, and the cached day
 * record is replaced. The setters after send() add request parameters, and only setCalories also
 * changes what the offline cache entry shows.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.RatingsNag;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodLogDayData;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.data.NutrientsData;
import com.talrito.CalorieCount.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogFoodAddRequest {

    /**
     * Supplies description, grade and calories for the online cache entry; while null, send()
     * caches a placeholder entry instead.
     */
    private FoodGetData food;

    /**
     * Key for the food-log day cache on both send() paths; also sent to the server formatted as
     * yyyy-MM-dd.
     */
    private Date date = null;
    private boolean isCustom = false;
    private int mealtime = -1;

    // non-custom specific data
    private int grams = 0;
    /**
     * Stays "-1" for custom requests; the offline path looks this id up in the local food table.
     */
    private String foodId = "-1";

    // custom food specific data
    private int calories = 0;
    /**
     * Null for catalog requests; used as the cached entry's text only when the offline fallback
     * applies.
     */
    private String description = null;

    /**
     * Collects every parameter for the server call; the constructors and setters write into it,
     * and send() queues it.
     */
    private APIMethodInvocation invocation;

    /**
     * Catalog constructor: isCustom stays false and description stays null. String.valueOf on the
     * food_id String sends the text "null" if food_id is null.
     */
    public LogFoodAddRequest(Date date, int mealtime, int grams, String food_id, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("log_food_add", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        // Locale.US keeps the yyyy-MM-dd digits and calendar the same whatever the device locale
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        invocation.put("date", sdf.format(date));
        invocation.put("mealtime", String.valueOf(mealtime));
        invocation.put("grams", String.valueOf(grams));
        invocation.put("food_id", String.valueOf(food_id));
        this.date = date;
        this.mealtime = mealtime;
        this.grams = grams;
        this.foodId = food_id;
    }

    /**
     * Custom constructor: grams stays 0 and foodId stays "-1", and calories stay 0 unless
     * setCalories is called before send().
     */
    public LogFoodAddRequest(Date date, int mealtime, String description, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("log_food_add", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        invocation.put("date", sdf.format(date));
        invocation.put("mealtime", String.valueOf(mealtime));
        invocation.put("description", description);
        this.date = date;
        this.description = description;
        this.mealtime = mealtime;
        this.isCustom = true;
    }

    public void setFood(FoodGetData f) {
        this.food = f;
    }

    /**
     * Updates the local cache first so the food log shows the entry at once, then queues the same
     * invocation on both paths.
     */
    public void send() {

        if (CalorieCountApplication.hasNetworkConnection()) {

            // log locally
            {
                FoodLogEntryData tempEntry = new FoodLogEntryData();
                tempEntry.setMealtime(mealtime);
                // No FoodGetData was supplied: a zero-calorie, user-defined placeholder goes into
                // the day cache but not into the logged items.
                if (food == null) {
                    tempEntry.setCalories(0);
                    tempEntry.setUserDefined(true);
                    tempEntry.setDescription("re-loading food log ...");
                }
                else {
                    NutrientsData nutrients = food.getNutrients();
                    // Nutrients may be absent on the supplied food; calories then fall back to 0
                    // instead of failing.
                    if (nutrients != null) {
                        tempEntry.setCalories(nutrients.getCalories());
                    }
                    else {
                        tempEntry.setCalories(0);
                    }

                    tempEntry.setGrams(grams);
                    tempEntry.setFoodId(foodId);
                    tempEntry.setDescription(food.getDescription());
                    tempEntry.setGrade(food.getGrade());

                    // Only entries built from a supplied food reach AppSettings' logged items; the
                    // placeholder branch skips this.
                    AppSettings.addLoggedItem(tempEntry);
                }
                // Runs for both the placeholder and the real entry, so the day cache always gains
                // one entry on this path.
                GetFlogDataRequest.addEntryToCache(date, tempEntry);
            }

            API.queueAuthorizedCall(invocation);

            // increment logged count
            RatingsNag nag = new RatingsNag();
            // The logged count rises only when a network connection was present; the offline
            // branch does not touch it.
            nag.incrementLoggedCount();
        }
        else {

            // attempt to retrieve food log day data from cache
            FoodLogDayData tempDayData = GetFlogDataRequest.getDayDataFromCache(date);
            // With no cached day for this date, a new empty day is made so the entry can still be
            // cached.
            if (tempDayData == null) {
                tempDayData = new FoodLogDayData();
            }

            System.out.println("send() food id [" + foodId + "]");

            FoodLogEntryData tempEntry = new FoodLogEntryData();
            // Ends true only when a local food row was found and copied; false sends control to
            // the request's own calories and description.
            Boolean logCustom = false;
            // Catalog requests first try the local food table for full nutrient values. If no row
            // is found, they fall back to this request's own calories and description.
            if (isCustom == false) {
                // Set before the lookup and reset to false if no row comes back, so a missing row
                // also takes the fallback.
                logCustom = true;
                DatabaseHelper dbHelper = CalorieCountApplication.getDatabaseHelper();
                FoodGetData tempData = dbHelper.getFoodData(foodId);
                if (tempData == null) {
                    logCustom = false;
                }
                else {

                    tempEntry.setFoodId(foodId);
                    tempEntry.setAlcohol(tempData.getNutrients().getAlcohol());
                    tempEntry.setCalcium(tempData.getNutrients().getCalcium());
                    tempEntry.setCalories(tempData.getNutrients().getCalories());
                    tempEntry.setCarbs(tempData.getNutrients().getCarbs());
                    tempEntry.setCholesterol(tempData.getNutrients().getCholesterol());
                    tempEntry.setDescription(tempData.getDescription());
                    tempEntry.setFat(tempData.getNutrients().getFat());
                    tempEntry.setFatMono(tempData.getNutrients().getFatMono());
                    tempEntry.setFatPoly(tempData.getNutrients().getFatPoly());
                    tempEntry.setFatSaturated(tempData.getNutrients().getFatSaturated());
                    tempEntry.setFatTrans(tempData.getNutrients().getFatTrans());
                    tempEntry.setFiber(tempData.getNutrients().getFiber());
                    tempEntry.setGrade(tempData.getGrade());
                    // Grams come from the constructor value; setGrams changes only the request
                    // parameter, not this field.
                    tempEntry.setGrams(grams);
                    tempEntry.setIron(tempData.getNutrients().getIron());
                    tempEntry.setMagnesium(tempData.getNutrients().getMagnesium());
                    tempEntry.setManganese(tempData.getNutrients().getManganese());
                    tempEntry.setMealtime(mealtime);
                    tempEntry.setNiacin(tempData.getNutrients().getNiacin());
                    tempEntry.setPantoAcid(tempData.getNutrients().getPantoAcid());
                    tempEntry.setPhosphorus(tempData.getNutrients().getPhosphorus());
                    tempEntry.setPotassium(tempData.getNutrients().getPotassium());
                    tempEntry.setProtein(tempData.getNutrients().getProtein());
                    tempEntry.setRiboflavin(tempData.getNutrients().getRiboflavin());
                    tempEntry.setSelenium(tempData.getNutrients().getSelenium());
                    tempEntry.setSodium(tempData.getNutrients().getSodium());
                    tempEntry.setSugars(tempData.getNutrients().getSugars());
                    tempEntry.setThiamin(tempData.getNutrients().getThiamin());
                    // Entries copied from the local table count as catalog entries, unlike the
                    // fallback below.
                    tempEntry.setUserDefined(false);
                    tempEntry.setVitA(tempData.getNutrients().getVitA());
                    tempEntry.setVitB12(tempData.getNutrients().getVitB12());
                    tempEntry.setVitB6(tempData.getNutrients().getVitB6());
                    tempEntry.setVitC(tempData.getNutrients().getVitC());
                    tempEntry.setVitD(tempData.getNutrients().getVitD());
                    tempEntry.setVitE(tempData.getNutrients().getVitE());

                }
            }
            // Reached by custom requests and by catalog requests with no local row. Example: a
            // catalog request for id "123" with no row and no setCalories call caches an entry
            // with 0 calories and a null description.
            if (logCustom == false) {
                tempEntry.setCalories(calories);
                tempEntry.setUserDefined(true);
                tempEntry.setDescription(description);
                tempEntry.setMealtime(mealtime);
            }

            // add new item to food log day data
            if (tempDayData.getFoodEntryList() == null) {
                tempDayData.setFoodEntryList(new ArrayList<FoodLogEntryData>());
            }
            tempDayData.getFoodEntryList().add(tempEntry);

            // clear food log day data
            GetFlogDataRequest.clearDateFromCache(date);

            // re-add record
            GetFlogDataRequest.addDateToCache(date, tempDayData);

            // The day record was removed and re-added under the same date before this, so the
            // cache holds the updated list when the call is queued.
            API.queueAuthorizedCall(invocation);

        }
    }

    /**
     * Sends savecustom=true; it has no effect on the locally cached entry.
     */
    public void setCustomFood() {
        invocation.put("savecustom", "true");
    }

    /**
     * Overwrites the grams parameter from the catalog constructor; the cached entry still uses the
     * constructor's grams.
     */
    public void setGrams(int grams) {
        invocation.put("grams", String.valueOf(grams));
    }

    /**
     * The only setter that also updates a field: the offline fallback uses that field as the
     * cached entry's calories.
     */
    public void setCalories(int calories) {
        invocation.put("calories", String.valueOf(calories));
        this.calories = calories;
    }

    /**
     * Each nutrient setter adds one named parameter as String.valueOf(double), e.g. 12.5 becomes
     * "12.5" and 3 becomes "3.0". None of them reaches the local cache entry.
     */
    public void setFat(double fat) {
        invocation.put("fat", String.valueOf(fat));
    }

    public void setFatSaturated(double fatSaturated) {
        invocation.put("fat_saturated", String.valueOf(fatSaturated));
    }

    public void setFatTrans(double fatTrans) {
        invocation.put("fat_trans", String.valueOf(fatTrans));
    }

    public void setFatPoly(double fatPoly) {
        invocation.put("fat_poly", String.valueOf(fatPoly));
    }

    public void setFatMono(double fatMono) {
        invocation.put("fat_mono", String.valueOf(fatMono));
    }

    public void setCholesterol(double cholesterol) {
        invocation.put("cholesterol", String.valueOf(cholesterol));
    }

    public void setSodium(double sodium) {
        invocation.put("sodium", String.valueOf(sodium));
    }

    public void setCarbs(double carbs) {
        invocation.put("carbs", String.valueOf(carbs));
    }

    public void setSugars(double sugars) {
        invocation.put("sugars", String.valueOf(sugars));
    }

    public void setFiber(double fiber) {
        invocation.put("fiber", String.valueOf(fiber));
    }

    public void setProtein(double protein) {
        invocation.put("protein", String.valueOf(protein));
    }

    public void setAlcohol(double alcohol) {
        invocation.put("alcohol", String.valueOf(alcohol));
    }

    public void setCalcium(double calcium) {
        invocation.put("calcium", String.valueOf(calcium));
    }

    public void setIron(double iron) {
        invocation.put("iron", String.valueOf(iron));
    }

    public void setManganese(double manganese) {
        invocation.put("manganese", String.valueOf(manganese));
    }

    public void setMagnesium(double magnesium) {
        invocation.put("magnesium", String.valueOf(magnesium));
    }

    public void setNiacin(double niacin) {
        invocation.put("niacin", String.valueOf(niacin));
    }

    public void setPantoAcid(double pantoAcid) {
        invocation.put("panto_acid", String.valueOf(pantoAcid));
    }

    public void setPhosphorus(double phosphorus) {
        invocation.put("phosphorus", String.valueOf(phosphorus));
    }

    public void setPotassium(double potassium) {
        invocation.put("potassium", String.valueOf(potassium));
    }

    public void setRiboflavin(double riboflavin) {
        invocation.put("riboflavin", String.valueOf(riboflavin));
    }

    public void setSelenium(double selenium) {
        invocation.put("selenium", String.valueOf(selenium));
    }

    public void setThiamin(double thiamin) {
        invocation.put("thiamin", String.valueOf(thiamin));
    }

    public void setVitA(double vitA) {
        invocation.put("vit_a", String.valueOf(vitA));
    }

    public void setVitB6(double vitB6) {
        invocation.put("vit_b6", String.valueOf(vitB6));
    }

    public void setVitB12(double vitB12) {
        invocation.put("vit_b12", String.valueOf(vitB12));
    }

    public void setVitC(double vitC) {
        invocation.put("vit_c", String.valueOf(vitC));
    }

    public void setVitD(double vitD) {
        invocation.put("vit_d", String.valueOf(vitD));
    }

    public void setVitE(double vitE) {
        invocation.put("vit_e", String.valueOf(vitE));
    }

    /**
     * Like the other nutrient setters, this only adds a request parameter; offline nutrient values
     * in the cache come from the local food table row.
     */
    public void setZinc(double zinc) {
        invocation.put("zinc", String.valueOf(zinc));
    }

}
