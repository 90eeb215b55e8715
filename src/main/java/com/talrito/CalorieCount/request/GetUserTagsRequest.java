/*
 * Requests the user's tags for one object type from get_user_tags, as a GET call for the cached
 * user id. Each optional setter adds one parameter to the same invocation, so all of them must run
 * before send hands it to API.queueAuthorizedCall.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class GetUserTagsRequest {
	
	private static final String TAG = "GetUserTagsRequest";

    private APIMethodInvocation invocation;

    public GetUserTagsRequest(String objectType, APIResponseHandler handler) {
        invocation = new APIMethodInvocation("get_user_tags", APIMethodType.get, handler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        invocation.put("object_type", objectType);
    }

	public void send() {
        API.queueAuthorizedCall(invocation);
	}

	/**
	 * Optional
	 */
	public void setObjectId(String objectId) {
        invocation.put("object_id", objectId);
	}

    /**
	 * Optional
	 */
	public void setTag(String tag) {
        invocation.put("tag", tag);
	}

    /**
	 * Optional
	 */
	public void setLimit(int limit) {
        invocation.put("limit", String.valueOf(limit));
	}
	
	/**
	 * Optional
	 */
	public void setSOrder(String sOrder) {
        // The value is passed through unchanged; this class does not check it.
        invocation.put("s_order", sOrder);
	}

	
}
