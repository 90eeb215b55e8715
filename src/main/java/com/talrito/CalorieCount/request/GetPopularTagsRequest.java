/*
 * Requests the popular tags for one object type from get_popular_tags, as a GET call for the
 * cached user id. The optional limit and object_id setters add parameters to the same invocation,
 * so they must be called before send queues it.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class GetPopularTagsRequest {
	    
	private static final String TAG = "GetPopularTagsRequest";

	private APIMethodInvocation invocation;

	public GetPopularTagsRequest(String objectType, APIResponseHandler handler) {
        invocation = new APIMethodInvocation("get_popular_tags", APIMethodType.get, handler);
	    
	    invocation.put("userid", APIMethodInvocation.getCachedUserid());
        invocation.put("object_type", objectType);

	}
	
	public void send() {
        API.queueAuthorizedCall(invocation);
	}
	
	/**
	 * Sent as decimal text, so 20 becomes "20".
	 */
	public void setLimit(int limit) {
        invocation.put("limit", String.valueOf(limit));
	}
	
	public void setObjectId(String objectId) {
        invocation.put("object_id", objectId);
	}


}
