/*
 * Queues a "tag_object_delete" POST for an object given by type and id for the cached user. Tags,
 * serving grams and activity minutes are optional parameters added through setters before send(),
 * and no local cache is touched.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class TagObjectDeleteRequest {

    private APIMethodInvocation invocation;

    public TagObjectDeleteRequest(String objectType, String objectId, String tags, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("tag_object_delete", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        invocation.put("object_type", objectType);
        invocation.put("object_id", objectId);
    }

    public void send() {
        API.queueAuthorizedCall(invocation);
    }

    /**
     * The tags parameter of this call is set only here.
     */
    public void setTags(String tags) {
        invocation.put("tags", tags);
    }

    /**
     * Sent as decimal strings, e.g. 30 becomes "30".
     */
    public void setServingGrams(int servingGrams) {
        invocation.put("serving_grams", String.valueOf(servingGrams));
    }

    public void setActivityMins(int activityMins) {
        invocation.put("activity_mins", String.valueOf(activityMins));
    }

}
