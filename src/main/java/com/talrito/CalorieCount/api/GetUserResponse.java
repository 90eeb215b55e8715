/*
 * Turns a get_user JSON reply into a UserAccountData, copying each field with a fallback where the
 * reply may omit it. After parsing, getUserAccountData also saves a few of the values in the
 * credential preferences and passes the no-ads flag to AdManager, so each call has these side
 * effects as well as building the result. The constructor only stores the reply in the inherited
 * json field, which getUserAccountData reads.
 */
package com.talrito.CalorieCount.api;

import android.content.SharedPreferences;
import android.util.ConversionUtil;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.data.UserAccountData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserResponse extends APIResponse {

	/**
	 * Numeric and date fields are read through json.get, which throws JSONException when the key
	 * is absent, so a reply missing one of them leaves this method before any preference is
	 * written.
	 */
	public UserAccountData getUserAccountData() throws JSONException {
		UserAccountData uad = new UserAccountData();
		
		// Name
		String firstName = ConversionUtil.toString(json, "name1", "");
		uad.setFirstName(firstName);
		String lastName = ConversionUtil.toString(json, "name2", "");
		uad.setLastName(lastName);
		
		// Username
		String memberName = ConversionUtil.toString(json, "membername", "");
		uad.setMemberName(memberName);
		String username = ConversionUtil.toString(json, "username", "");
		uad.setUsername(username);

		// Email
		String email = ConversionUtil.toString(json, "email", "");
		uad.setEmail(email);

		// Daily Cals
		int dailyCals = ConversionUtil.parseInt(json.get("daily_cals"));
		uad.setDailyCals(dailyCals);

		// Goal Date
		Date goalDate = ConversionUtil.parseDate(json.get("goal_date"));
		uad.setGoalDate(goalDate);

		// Goal Weight
		Double d = ConversionUtil.parseDouble(json.get("goal_weight"));
		uad.setGoalWeight(d);

		// Start Weight
		d = ConversionUtil.parseDouble(json.get("start_weight"));
		uad.setStartWeight(d);
		
		// Last Weight
		d = ConversionUtil.parseDouble(json.get("last_weight"));
		uad.setLastWeight(d);

		// Height
		int h = ConversionUtil.parseInt(json.get("height"));
		uad.setHeight(h);

		// Country
		String country = json.optString("country", "");
		uad.setCountry(country);

		// Timezone
		String timeZone = json.optString("timezone", "");
		uad.setTimezone(timeZone);

		// Gender
		String gender = json.optString("gender", "");
		uad.setGender(gender);

		// Diet Type
		int dietType = json.optInt("diet_type", 1);
		uad.setDietType(dietType);

		// Activity Level
		int activityLevel = json.optInt("activity_level", 1);
		uad.setActivityLevel(activityLevel);

		// Body Type
		int bodyType = json.optInt("body_type", 1);
		uad.setBodyType(bodyType);

		// Start Date
		Date startDate = ConversionUtil.parseDate(json.get("start_date"));
		uad.setStartDate(startDate);

		// Birth Date
		Date birthDate = ConversionUtil.parseDate(json.get("birthdate"));
		uad.setBirthDate(birthDate);

		// Sign Up Date
		Date signupDate = ConversionUtil.parseDate(json.get("signup_date"));
		uad.setSignUpDate(signupDate);

		// Units
		String units = json.optString("units", "EN");
		uad.setUnits(units);
		
		// Pic ID
		String picId = json.optString("picid","");
		uad.setPicId(picId);
		
		// No Ads
		int noAds = json.optInt("noads",0);
		uad.setNoads(noAds);
		
		// Add userdata into credential preferences
		SharedPreferences preferences = CalorieCountApplication.getInstance().getCredentialPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString("com.talrito.caloriecount.android.pic",uad.getPicId());
		editor.putString("com.talrito.caloriecount.android.membername",uad.getMemberName());
		editor.putString("com.talrito.caloriecount.android.gender",uad.getGender());
		editor.putLong("com.talrito.caloriecount.android.birthday",uad.getBirthDate().getTime());
		editor.commit();
		
		// The ad-removal state is set from the server's noads value on every call that gets this
		// far.
		AdManager.setAdRemovalPurchase(uad.getNoadsBoolean());
		
		return uad;
	}

	public GetUserResponse(JSONObject response) {
		this.json = response;
	}

	@Override
	public String apiMethod() {
		return "get_user";
	}
}
