/*
 * Turns a parse_recipe reply into a SpeechParseRecipeData tree. The tree holds top-level totals,
 * an optional nutrients block, and a list of ingredients. Each ingredient carries candidate
 * matches (search_ary), and each candidate has its own serving weights. The constructor only
 * stores the JSON; getParseRecipeData does all the work and builds a new object on each call.
 * Every field is read with an opt* call, so a missing key falls back to zero, false, NaN or empty
 * text instead of throwing. Each nested list is attached only when its JSON array or object
 * exists.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.NutrientsData;
import com.talrito.CalorieCount.data.SpeechParseRecipeData;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Ingredients;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Search_Ary;
import com.talrito.CalorieCount.data.SpeechParseRecipeData_Weights;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseRecipeResponse extends APIResponse
{
    /**
     * Stores the reply as given and parses nothing yet. A null json only shows up later in
     * getParseRecipeData: there the first read throws, the catch swallows it, and an empty data
     * object comes back.
     */
    public ParseRecipeResponse(JSONObject json)
    {
        this.json = json;
    }

    private final String TAG = "ParseRecipeResponse";
    @Override
    public String apiMethod() { return "parse_recipe"; }

    /**
     * Walks the stored JSON top-down and returns the object even when parsing stops early. Any
     * field after the failing point keeps whatever default SpeechParseRecipeData gives it.
     */
    public SpeechParseRecipeData getParseRecipeData()
    {
        SpeechParseRecipeData parseRecipeData = new SpeechParseRecipeData();

        try
        {
            // optInt without a fallback yields 0 for a missing or non-numeric key, so a reply
            // lacking servings reports 0 servings.
            parseRecipeData.setItemsMissing(json.optInt("items_missing"));
            parseRecipeData.setServings(json.optInt("servings"));
            // A missing grade comes back as empty text, and the null guard keeps setGrade from
            // ever receiving null.
            String grade = json.optString("grade");
            if(grade == null) { grade = ""; }
            parseRecipeData.setGrade(grade);
            // optDouble without a fallback yields NaN rather than 0 when points is absent, so
            // anything comparing or formatting points must allow for NaN.
            parseRecipeData.setPoints(json.optDouble("points"));
            parseRecipeData.setGrams(json.optInt("grams"));

            // setNutrients is called only when the reply has a nutrients object; otherwise it is
            // never called. Inside the block, each missing nutrient defaults to 0. Calories is
            // read as an int, so a value of 250.7 is stored as 250.
            NutrientsData nutrients = new NutrientsData();
            JSONObject jsonNutrients = json.optJSONObject("nutrients");
            if(jsonNutrients != null)
            {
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
                parseRecipeData.setNutrients(nutrients);
            }

            // The ingredients list is set only when the ingredients array exists. An empty array
            // still yields an empty list. Entries that are not JSON objects are skipped, so the
            // list can be shorter than the array.
            ArrayList<SpeechParseRecipeData_Ingredients> ingredientsList = new ArrayList<SpeechParseRecipeData_Ingredients>();
            JSONArray ingrArray = json.optJSONArray("ingredients");
            if(ingrArray != null)
            {
                for (int i = 0; i < ingrArray.length(); i++)
                {
                    JSONObject jsonIngredient = ingrArray.optJSONObject(i);
                    if(jsonIngredient != null)
                    {
                        SpeechParseRecipeData_Ingredients ingredientsData = new SpeechParseRecipeData_Ingredients();
                        // Ingredient grams is read as an int and so truncated, while candidate
                        // grams further down stay doubles.
                        ingredientsData.setIngredientParsed(jsonIngredient.optBoolean("parsed", false));
                        ingredientsData.setIngredientCalories(jsonIngredient.optDouble("calories", 0.0));
                        ingredientsData.setIngredientGrams(jsonIngredient.optInt("grams", 0));

                        // Text fields default to empty text, so amount, description and name are
                        // never stored as null.
                        String amt = jsonIngredient.optString("amount", "");
                        if(amt == null) { amt = ""; }
                        ingredientsData.setIngredientAmount(amt);

                        String desc = jsonIngredient.optString("desc", "");
                        if(desc == null) { desc = ""; }
                        ingredientsData.setIngredientDescription(desc);

                        String name = jsonIngredient.optString("name", "");
                        if(name == null) { name = ""; }
                        ingredientsData.setIngredientName(name);

                        String foodId = jsonIngredient.optString("food_id", "");
                        if (name == null) { foodId = ""; }
                        ingredientsData.setIngredientFoodId(foodId);

                        // The candidate list is attached only when search_ary exists. An
                        // ingredient without that key never has setSearch_aryList called, while an
                        // empty array gives an empty list.
                        ArrayList<SpeechParseRecipeData_Search_Ary> search_aryList = new ArrayList<SpeechParseRecipeData_Search_Ary>();
                        JSONArray search_aryArray = jsonIngredient.optJSONArray("search_ary");
                        if(search_aryArray != null)
                        {
                            for(int j = 0; j < search_aryArray.length(); j++)
                            {
                                JSONObject jsonSearch_Ary = search_aryArray.optJSONObject(j);
                                if(jsonSearch_Ary != null)
                                {
                                    SpeechParseRecipeData_Search_Ary search_aryData = new SpeechParseRecipeData_Search_Ary();

                                    double calories = jsonSearch_Ary.optDouble("calories", 0.0);
                                    search_aryData.setSearch_aryCalories(calories);

                                    double grams = jsonSearch_Ary.optDouble("grams", 0.0);
                                    search_aryData.setSearch_aryGrams(grams);

                                    String searchAryFoodId = jsonSearch_Ary.optString("food_id", "");
                                    if(searchAryFoodId == null) { searchAryFoodId = ""; }
                                    search_aryData.setSearch_aryFoodId(searchAryFoodId);

                                    // A JSON null read through optString comes back as the text
                                    // "null". That text is mapped to empty so an absent
                                    // manufacturer does not appear as the word null.
                                    String searchAryManuName = jsonSearch_Ary.optString("manufacturer_name", "");
                                    if(searchAryManuName == null) { searchAryManuName = ""; }
                                    if(searchAryManuName.equals("null")) { searchAryManuName = ""; }
                                    search_aryData.setSearch_aryManufacturerName(searchAryManuName);

                                    String searchAryDesc = jsonSearch_Ary.optString("description", "");
                                    if(searchAryDesc == null) { searchAryDesc = ""; }
                                    search_aryData.setSearch_aryDescription(searchAryDesc);

                                    // weights is an object keyed by arbitrary names. Each value
                                    // that is itself an object becomes one
                                    // SpeechParseRecipeData_Weights. The key is dropped, so only
                                    // the nested fields, including seq, are kept.
                                    JSONObject weightsJson = jsonSearch_Ary.optJSONObject("weights");
                                    if(weightsJson != null)
                                    {
                                        Iterator<String> weightsIterator = weightsJson.keys();

                                        if(weightsIterator != null)
                                        {
                                            // An empty weights object still produces an empty
                                            // list, while a missing one leaves setWeightsList
                                            // uncalled.
                                            ArrayList<SpeechParseRecipeData_Weights> weightsList = new ArrayList<SpeechParseRecipeData_Weights>();
                                            while (weightsIterator.hasNext())
                                            {
                                                String currentKey = weightsIterator.next();
                                                JSONObject weightJson = weightsJson.optJSONObject(currentKey);

                                                if (weightJson != null)
                                                {
                                                    SpeechParseRecipeData_Weights weight = new SpeechParseRecipeData_Weights();
                                                    String loggedCount = weightJson.optString("logged_count", "");
                                                    if (loggedCount == null) { loggedCount = ""; }
                                                    weight.setWeightsLoggedCount(loggedCount);

                                                    String moreDesc = weightJson.optString("msre_desc", "");
                                                    if (moreDesc == null) { moreDesc = ""; }
                                                    weight.setWeightsMoreDescription(moreDesc);

                                                    double amount = weightJson.optDouble("amount", 0.0);
                                                    weight.setWeightsAmount(amount);

                                                    double gmWgt = weightJson.optDouble("gm_wgt", 0.0);
                                                    weight.setWeightsGramWeight(gmWgt);

                                                    int seq = weightJson.optInt("seq", 0);
                                                    weight.setWeightsSeq(seq);

                                                    weightsList.add(weight);
                                                }
                                            }
                                            search_aryData.setWeightsList(weightsList);
                                        }
                                    }
                                    search_aryList.add(search_aryData);
                                }
                            }
                            ingredientsData.setSearch_aryList(search_aryList);
                        }
                        ingredientsList.add(ingredientsData);
                    }
                }
                parseRecipeData.setIngredientsList(ingredientsList);
            }
        }
        catch(Exception e)
        {
            // Any exception ends parsing at that point. Lists are attached only after their loops
            // finish, so a failure midway through the ingredients leaves the ingredients list
            // unset. Top-level fields and nutrients already read are kept.
            e.printStackTrace();
        }
        return parseRecipeData;
    }
}
