/*
 * Receives the parsed response for a call and supplies the activity or context it runs in.
 */
package com.talrito.CalorieCount.api;

import android.content.Context;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;

public interface APIResponseHandler {

	public void handleResponse(APIResponse response);
	public AbstractCalorieCountActivity getActivity();
	public Context getContext();
}
