/*
 * Asks the get_analysis_limits API method, as a GET call for the cached user id, and passes the
 * result to the handler given at construction.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class GetAnalysisLimitsRequest {
	
	private APIMethodInvocation invocation;

	public GetAnalysisLimitsRequest(APIResponseHandler handler) {
        invocation = new APIMethodInvocation("get_analysis_limits", APIMethodType.get, handler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	public void send() {
		// Uses the no-duplication queue rather than queueAuthorizedCall.
		API.queueAuthorizedCallWithoutDuplication(invocation);
	}
}
