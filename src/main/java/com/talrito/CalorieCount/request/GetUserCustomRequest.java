/*
 * Requests the user's custom items from get_user_custom as a GET call for the cached user id and
 * queues it when send is called.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

/**
 * Retrieves a list of custom items for the user
 *
 * @apiname get_user_custom
 */
public class GetUserCustomRequest {

	private static final String TAG = GetUserCustomRequest.class.getName();
	
	private APIMethodInvocation invocation;

	public GetUserCustomRequest(APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("get_user_custom", APIMethodType.get, responseHandler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	/**
	 * The limit is sent as decimal text and the sort order as a one-character string, so 10 and
	 * 'd' become "10" and "d".
	 */
	public GetUserCustomRequest(int limit, char sOrder, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("get_user_custom", APIMethodType.get, responseHandler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        invocation.put("limit", Integer.toString(limit));
		invocation.put("s_order", Character.toString(sOrder));
	}
	
	public void send() {
        API.queueAuthorizedCall(invocation);
	}

	/**
	 * Uses the same limit key as the three-argument constructor and must be called before send to
	 * reach the queued call.
	 */
	public void setLimit(int limit) {
        invocation.put("limit", String.valueOf(limit));
	}
	
}
