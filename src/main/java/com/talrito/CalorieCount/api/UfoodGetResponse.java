/*
 * Parses a ufood_get reply into a UfoodGetData inside the constructor, after logging the raw JSON;
 * callers read the prebuilt result through getUfoodGetData. Scalar fields use opt* reads with
 * fallbacks, such as "-1" for food_id and "?" for grade. The breakdown and nutrients blocks, and
 * breakdown img, are read with strict get* calls. A missing strict key throws JSONException, which
 * the outer catch swallows, so later parts stay unset on an otherwise filled object. Servings have
 * their own try, so a bad serving stops only the servings loop.
 */
package com.talrito.CalorieCount.api;

import android.util.Log;

import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.NutrientsData;
import com.talrito.CalorieCount.data.UfoodGetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UfoodGetResponse extends APIResponse
{
    private static final String TAG = UfoodGetResponse.class.getName();
    private UfoodGetData ufoodData = null;


    /**
     * json must not be null: toString runs before the try, so a null reply throws out of the
     * constructor instead of being swallowed.
     */
    public UfoodGetResponse(JSONObject json)
    {
        Log.i(TAG, "JSON => " + json.toString());
        ufoodData = new UfoodGetData();

        try {
            ufoodData.setUfoodId(json.optInt("ufood_id"));
            ufoodData.setFoodId(json.optString("food_id", "-1"));
            ufoodData.setFoodGroup(json.optInt("food_group"));
            ufoodData.setDescription(json.optString("description"));
            ufoodData.setDescription2(json.optString("description2"));
            ufoodData.setManuId(json.optInt("manu_id", 0));
            ufoodData.setManuName(json.optString("manu_name"));
            ufoodData.setGrade(json.optString("grade", "?"));
            // confidence has no fallback, so a missing value becomes NaN; ufood_id and food_group
            // become 0 when absent.
            ufoodData.setConfidence(json.optDouble("confidence"));

            FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
            // getJSONObject throws when breakdown is absent. The catch then skips everything after
            // it, so setBreakdown, setNutrients and setServings are never called.
            JSONObject jsonBreakdown = json.getJSONObject("breakdown");
            breakdown.setFat(jsonBreakdown.optDouble("fat"));
            breakdown.setProtein(jsonBreakdown.optDouble("protein"));
            breakdown.setCarbs(jsonBreakdown.optDouble("carbs"));
            breakdown.setAlcohol(jsonBreakdown.optDouble("alcohol"));
            breakdown.setOther(jsonBreakdown.optDouble("other"));
            // img is required: a breakdown without it aborts the same way, after fat through other
            // were read but before the breakdown is attached.
            breakdown.setImg(jsonBreakdown.getString("img"));
            ufoodData.setBreakdown(breakdown);

            NutrientsData nutrients = new NutrientsData();
            // The nutrients block is likewise required, but each value inside it is optional and
            // defaults to 0; calories is truncated to an int.
            JSONObject jsonNutrients = json.getJSONObject("nutrients");
            nutrients.setCalories(jsonNutrients.optInt("calories", 0));
            nutrients.setFat(jsonNutrients.optDouble("fat", 0.0));
            nutrients.setFatSaturated(jsonNutrients.optDouble("fat_saturated", 0.0));
            nutrients.setFatTrans(jsonNutrients.optDouble("fat_trans", 0.0));
            nutrients.setFatPoly(jsonNutrients.optDouble("fat_poly", 0.0));
            nutrients.setFatMono(jsonNutrients.optDouble("fat_mono", 0.0));
            nutrients.setCholesterol(jsonNutrients.optDouble("cholesterol", 0.0));
            nutrients.setSodium(jsonNutrients.optDouble("sodium", 0.0));
            nutrients.setCarbs(jsonNutrients.optDouble("carbs", 0.0));
            nutrients.setSugars(jsonNutrients.optDouble("sugars", 0.0));
            nutrients.setFiber(jsonNutrients.optDouble("fiber", 0.0));
            nutrients.setProtein(jsonNutrients.optDouble("protein", 0.0));
            nutrients.setAlcohol(jsonNutrients.optDouble("alcohol", 0.0));
            nutrients.setCalcium(jsonNutrients.optDouble("calcium", 0.0));
            nutrients.setIron(jsonNutrients.optDouble("iron", 0.0));
            nutrients.setManganese(jsonNutrients.optDouble("manganese", 0.0));
            nutrients.setMagnesium(jsonNutrients.optDouble("magnesium", 0.0));
            nutrients.setNiacin(jsonNutrients.optDouble("niacin", 0.0));
            nutrients.setPantoAcid(jsonNutrients.optDouble("panto_acid", 0.0));
            nutrients.setPhosphorus(jsonNutrients.optDouble("phosphorus", 0.0));
            nutrients.setPotassium(jsonNutrients.optDouble("potassium", 0.0));
            nutrients.setRiboflavin(jsonNutrients.optDouble("riboflavin", 0.0));
            nutrients.setSelenium(jsonNutrients.optDouble("selenium", 0.0));
            nutrients.setThiamin(jsonNutrients.optDouble("thiamin", 0.0));
            nutrients.setVitA(jsonNutrients.optDouble("vit_a", 0.0));
            nutrients.setVitB6(jsonNutrients.optDouble("vit_b6", 0.0));
            nutrients.setVitB12(jsonNutrients.optDouble("vit_b12", 0.0));
            nutrients.setVitC(jsonNutrients.optDouble("vit_c", 0.0));
            nutrients.setVitD(jsonNutrients.optDouble("vit_d", 0.0));
            nutrients.setVitE(jsonNutrients.optDouble("vit_e", 0.0));
            nutrients.setZinc(jsonNutrients.optDouble("zinc", 0.0));
            ufoodData.setNutrients(nutrients);

            // desc and hidden are read strictly, so the first serving missing either one ends the
            // loop, and servings already parsed are kept. For example, with a three-entry array
            // whose second entry lacks hidden, the list holds one serving. A missing servings
            // array yields an empty list. grams and famount are truncated to ints.
            ArrayList<FoodGetServingData> servings = new ArrayList<FoodGetServingData>();

            try
            {
                JSONArray jsonServings = json.getJSONArray("servings");

                for (int i = 0; i < jsonServings.length(); i++) {
                    JSONObject jsonServing = jsonServings.getJSONObject(i);
                    FoodGetServingData serving = new FoodGetServingData();

                    serving.setAmount(jsonServing.optDouble("amount"));
                    serving.setDesc(jsonServing.getString("desc"));
                    serving.setHidden(jsonServing.getBoolean("hidden"));
                    serving.setGrams(jsonServing.optInt("grams"));
                    serving.setLoggedCount(jsonServing.optInt("logged_count", 0));
                    serving.setFamount(jsonServing.optInt("famount", 0));


                    servings.add(serving);
                }
            }
            catch (Exception e) { }
            // Runs even when the servings try failed, so once breakdown and nutrients are parsed
            // the data always gets a servings list, possibly empty.
            ufoodData.setServings(servings);
        }
        catch(JSONException e) { }
    }

    /**
     * Returns the object built in the constructor; it is not null, but it may be only partly
     * filled.
     */
    public UfoodGetData getUfoodGetData()
    {
        return ufoodData;
    }

    @Override
    public String apiMethod()
    {
        return "ufood_get";
    }



}
