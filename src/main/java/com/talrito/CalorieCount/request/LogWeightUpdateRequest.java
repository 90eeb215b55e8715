/*
 * Queues a "log_weight_update" POST for one date and weight, and keeps local state in step. On
 * every send the weight is stored in the local database as the last logged weight. With a network
 * connection the date's weight-log cache entry is dropped so it reloads. Without one, a
 * provisional day record holding just the weight replaces it. Force and comments are optional
 * parameters added through setters.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.data.WeightLogDayData;
import com.talrito.CalorieCount.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWeightUpdateRequest {

    private APIMethodInvocation invocation;
    private Date date;
    /**
     * Needed by send() for the database update and the offline cache record; the request parameter
     * holds the same value as a string.
     */
    private double weight = 0.0;

    public LogWeightUpdateRequest(Date date, double weight, APIResponseHandler responseHandler) {

        invocation = new APIMethodInvocation("log_weight_update", APIMethodType.post, responseHandler);
        invocation.put("userid", APIMethodInvocation.getCachedUserid());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        this.date = date;
        invocation.put("date", sdf.format(date));  // e.g. "2013-07-02"

        this.weight = weight;
        invocation.put("weight", String.valueOf(weight));   // e.g. "123.6"
    }

    public void send() {

        // save last logged weight
        DatabaseHelper dbHelper = CalorieCountApplication.getDatabaseHelper();
        // Runs before the network check, so the last logged weight updates even when offline.
        dbHelper.updateLastLaggoedWeight(weight);

        // Online, the cached day is only removed, so the next read fetches the server's result.
        if (CalorieCountApplication.hasNetworkConnection()) {
            GetWlogDataRequest.clearDateFromCache(date);
            API.queueAuthorizedCall(invocation);
        }
        else {
            // Offline placeholder: trend is 0.0 and comments are empty, even if setComments was
            // called, because comments live only in the request parameters.
            WeightLogDayData tempData = new WeightLogDayData();
            tempData.setDate(date);
            tempData.setWeight(weight);
            tempData.setTrend(0.0);
            tempData.setComments("");
            GetWlogDataRequest.clearDateFromCache(date);
            GetWlogDataRequest.addDateToCache(date, tempData);
            // Both branches queue the same invocation; they differ only in what the weight-log
            // cache holds afterwards.
            API.queueAuthorizedCall(invocation);
        }
    }

    /**
     * Sent as "true" or "false"; the parameter is absent unless this is called.
     */
    public void setForce(boolean force) {
        invocation.put("force", String.valueOf(force));
    }

    public void setComments(String comments) {
        invocation.put("comments", comments);
    }
}
