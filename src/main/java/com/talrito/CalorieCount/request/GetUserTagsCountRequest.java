/*
 * Requests per-tag counts for one object type from get_user_tags_count, as a GET call for the
 * cached user id. The optional limit is added to the same invocation and must be set before send
 * queues it.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class GetUserTagsCountRequest {
	
	private static final String TAG = "GetUserTagsCountRequest";

	private APIMethodInvocation invocation;

	public GetUserTagsCountRequest(String objectType, APIResponseHandler handler) {
        invocation = new APIMethodInvocation("get_user_tags_count", APIMethodType.get, handler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        invocation.put("object_type", objectType);
	}
	
	public void send() {
        API.queueAuthorizedCall(invocation);
	}
	
	/**
	 * Limits the size of the response
	 */
	public void setLimit(int limit) {
        // Sent as decimal text, so 50 becomes "50".
        invocation.put("limit", String.valueOf(limit));
	}

}
