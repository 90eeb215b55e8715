/*
 * Queues a "log_weight_delete" POST for one date and clears that date from the weight-log cache
 * before sending. The optional complete flag is added through setComplete before send().
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWeightDeleteRequest {

    private APIMethodInvocation invocation;

    /**
     * Kept so send() can drop the matching weight-log cache entry.
     */
    private Date date;

    public LogWeightDeleteRequest(Date date, APIResponseHandler responseHandler) {

        invocation = new APIMethodInvocation("log_weight_delete", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        this.date = date;
        invocation.put("date", sdf.format(date));  // e.g. "2013-07-02"
    }

    public void send() {
        // Invalidates the weight-log cache, not the food-log cache, before the call is queued.
        GetWlogDataRequest.clearDateFromCache(date);
        API.queueAuthorizedCall(invocation);
    }

    /**
     * Adds complete as "true" or "false"; the parameter is absent if this is never called.
     */
    public void setComplete(boolean complete) {
        invocation.put("complete", String.valueOf(complete));
    }

}
