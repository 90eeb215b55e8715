/*
 * Queues an authorized "ufood_get" GET for one item id and the cached user; the response handler
 * passed in receives the result.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

public class UfoodGetRequest {

    private APIMethodInvocation invocation;

    public UfoodGetRequest(int ufoodId, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("ufood_get", APIMethodType.get, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        // Integer.toString gives the plain decimal form, e.g. 17 becomes "17".
        invocation.put("ufood_id", Integer.toString(ufoodId));
    }

    public void send() {
        API.queueAuthorizedCall(invocation);
    }

}
