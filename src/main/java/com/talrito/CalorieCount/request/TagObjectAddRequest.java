/*
 * Queues a "tag_object_add" POST that tags an object, given by type and id, for the cached user.
 * The constructor sets the required type, id and tags, and the setters add optional notes, name,
 * flags, serving and activity values before send(). Unlike the food and weight requests, it
 * touches no local cache.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class TagObjectAddRequest {

    private APIMethodInvocation invocation;

    /**
     * All four required parameters are put as given, with no checks on them.
     */
    public TagObjectAddRequest(String objectType, String objectId, String tags, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("tag_object_add", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        invocation.put("object_type", objectType);
        invocation.put("object_id", objectId);
        invocation.put("tags", tags);
    }

    public void send() {
        API.queueAuthorizedCall(invocation);
    }

    public void setNotes(String notes) { invocation.put("notes", notes); }

    public void setObjectName(String objectName) {
        invocation.put("object_name", objectName);
    }

    /**
     * Booleans go out as "true" or "false" from String.valueOf.
     */
    public void setOverwrite(boolean overwrite) {
        invocation.put("overwrite", String.valueOf(overwrite));
    }

    public void setPrivateTag(boolean privateTag) {
        invocation.put("private_tag", String.valueOf(privateTag));
    }

    public void setServingDesc(String servingDesc) {
        invocation.put("serving_desc", servingDesc);
    }

    /**
     * Serving grams and activity minutes are sent as decimal integer strings, e.g. 150 becomes
     * "150".
     */
    public void setServingGrams(int servingGrams) {
        invocation.put("serving_grams", String.valueOf(servingGrams));
    }

    public void setActivityMins(int activityMins) {
        invocation.put("activity_mins", String.valueOf(activityMins));
    }

}
