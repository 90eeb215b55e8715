/*
 * Queues a "log_food_delete" POST for one food-log entry id, first dropping that date's cached
 * food-log day so the next read fetches fresh data. The date is optional; without it the cache is
 * left as it is.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

import java.util.Date;

public class LogFoodDeleteRequest {

    /**
     * Used only to find the cached day to clear; null skips clearing.
     */
    private Date date = null;

    private APIMethodInvocation invocation;

    public LogFoodDeleteRequest(int flog_id, Date date, APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("log_food_delete", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());
        // The entry id is sent as its decimal string form, e.g. 42 becomes "42".
        invocation.put("flog_id", String.valueOf(flog_id));
        this.date = date;
    }

    public void send() {
        if (date != null) {
            GetFlogDataRequest.clearDateFromCache(date);
        }
        API.queueAuthorizedCall(invocation);
    }
}
