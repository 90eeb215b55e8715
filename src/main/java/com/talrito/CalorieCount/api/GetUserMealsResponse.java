/*
 * Parses a saved-meals response into GetUserMealsData and, along the way, records each meal id in
 * a list that getMealIdList returns.
 */
package com.talrito.CalorieCount.api;

import com.talrito.CalorieCount.data.GetUserMealsData;
import com.talrito.CalorieCount.data.GetUserMealsData_Meal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserMealsResponse extends APIResponse {

	public GetUserMealsResponse(JSONObject json) {
		super();
		this.json = json;
	}

	private static final String TAG = GetUserMealsResponse.class.getSimpleName();
	/**
	 * Filled only by getUserMealsData, so it is empty until that runs, and each further call
	 * appends the ids again.
	 */
	private ArrayList<String> mealIdList = new ArrayList<String>();


	@Override
	public String apiMethod() {
		return "get_user_meals";
	}
	
	public ArrayList<String> getMealIdList() {
		return mealIdList;
	}

	public GetUserMealsData getUserMealsData() {

		GetUserMealsData foodGetUserMealsData = new GetUserMealsData();

		try {
			foodGetUserMealsData.setTotalMeals( json.optInt("total_meals"));

			ArrayList<GetUserMealsData_Meal> mealsDataList = new ArrayList<GetUserMealsData_Meal>();

			// Without a meals array, only the total is set and the method returns before status is
			// read.
			JSONArray mealsData =json.optJSONArray("meals");
			if(null==mealsData){
				return foodGetUserMealsData;
			}
			for (int i=0;i<mealsData.length();i++){
				JSONObject mealObj=mealsData.optJSONObject(i);
				if(null==mealObj){
					continue;
				}
				GetUserMealsData_Meal meal=new GetUserMealsData_Meal();
				String mealId = mealObj.optString("meal_id");
				if(null == mealId){
					mealId = "";
				}
				
				meal.setMealId(mealId);
				mealIdList.add(mealId);
				meal.setMealGrams(mealObj.optDouble("grams", 0.));
				meal.setMealCalories(mealObj.optInt("calories"));
				meal.setMealPoints(mealObj.optDouble("points", 0.));
				meal.setMealTime(mealObj.optInt("mealtime"));
				String mealName = mealObj.optString("meal_name");
				if(null == mealName){
					mealName = "";
				}
				meal.setMealName(mealName);
				String mealDateAdded = mealObj.optString("date_added");
				if(null == mealDateAdded){
					mealDateAdded = "";
				}
				meal.setMealDateAdded(mealDateAdded);
				
				// A grade sent as boolean false arrives here as the text "false" and is stored as
				// an empty grade, so only real grade text reaches the meal.
				String grade = mealObj.optString("grade", "");
				if(null == grade){
					grade = "";
				}
				if(!grade.equals("false")){
					meal.setMealGrade(grade);
				}else{
					meal.setMealGrade("");
				}
				mealsDataList.add(meal);
			}
			
			foodGetUserMealsData.setMealData(mealsDataList);
			
			String status = json.optString("status");
			if(null == status){
				status = "";
			}
			foodGetUserMealsData.setStatus(status);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return foodGetUserMealsData;
	}

}
