/*
 * Sends the user's account settings to the update_user API method as a POST call. The constructor
 * fixes the method, the response handler and the cached user id. send then copies the fields of a
 * UserAccountData onto that same invocation, leaving out blank strings and null dates, and finally
 * hands it to API.queueAuthorizedCall.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.data.UserAccountData;

import java.util.Date;

/**
 * Updates the user's account settings
 * @apiname update_user
 */
public class AccountSettingsRequest {
	
	private static final String TAG = AccountSettingsRequest.class.getName();
	                           
	private APIMethodInvocation invocation;
	
	/**
	 * The handler given here receives the API response, and the userid parameter is read from the
	 * cached value when the request is built, not when it is sent.
	 */
	public AccountSettingsRequest(APIResponseHandler handler) {
        invocation = new APIMethodInvocation("update_user", APIMethodType.post, handler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	/**
	 * Nothing is queued when userData is null; numeric fields other than goal_weight are always
	 * sent, while strings and dates go through setParameter so empty values are left out.
	 */
	public void send(UserAccountData userData) {
		if (userData != null) {
			
			setParameter("name1", userData.getFirstName());
			setParameter("name2", userData.getLastName());
			setParameter("email", userData.getEmail());
			invocation.put("daily_cals", userData.getDailyCals());
			
			// goal_weight is only sent when it is positive.
			if (userData.getGoalWeight() > 0) {
				invocation.put("goal_weight", userData.getGoalWeight());
			}
			
			invocation.put("start_weight", userData.getStartWeight());
			invocation.put("height", userData.getHeight());
																
			setParameter("goal_date", userData.getGoalDate());
			setParameter("start_date", userData.getStartDate());
			setParameter("birthdate", userData.getBirthDate());
																		
			setParameter("country", userData.getCountry());
			setParameter("timezone", userData.getTimezone());

            setParameter("gender", userData.getGender());

			invocation.put("activity_level", userData.getActivityLevel());
			invocation.put("diet_type", userData.getDietType());
			invocation.put("body_type", userData.getBodyType());

		    // Queued only after every parameter above is set, so the call carries all of them.
		    API.queueAuthorizedCall(invocation);
				
		}
	}

    private void setParameter(String parameter, String value) {
        // Blank means null, empty, one space or two spaces; three spaces is not caught and is sent
        // as is.
        if (value != null && !(value.equals("") || value.equals(" ") || value.equals("  ")))
            invocation.put(parameter, value);
    }

    /**
     * A null date is left out; a non-null date is put as a Date object, not formatted here.
     */
    private void setParameter(String parameter, Date value) {
        if (value != null)
            invocation.put(parameter, value);
    }

}
