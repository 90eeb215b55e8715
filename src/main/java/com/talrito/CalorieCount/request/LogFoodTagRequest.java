package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Queues a "log_food_tag" POST for one date and tag, and clears that date's cached food-log day
 * before sending. Meal time and the create_empty flag are optional parameters set before send().
 */
public class LogFoodTagRequest {

        private Date date = null;

        private APIMethodInvocation invocation;

        /**
         * The date is sent as yyyy-MM-dd with Locale.US digits and is kept for cache clearing.
         */
        public LogFoodTagRequest(Date date, String tag, APIResponseHandler responseHandler) {
            invocation = new APIMethodInvocation("log_food_tag", APIMethodType.post, responseHandler);
            invocation.put("userid", APIMethodInvocation.getCachedUserid());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            invocation.put("date", sdf.format(date));
            this.date = date;
            invocation.put("tag", tag);
        }

        public void send() {
            // Clears the cached day with no null check on date, unlike the delete request.
            GetFlogDataRequest.clearDateFromCache(date);
            API.queueAuthorizedCall(invocation);
        }

        public void setMealtime(int mealtime) {
            invocation.put("mealtime", String.valueOf(mealtime));
        }

        /**
         * Sent as "true" or "false" from String.valueOf(boolean).
         */
        public void setCreateEmpty(boolean createEmpty) {
            invocation.put("create_empty", String.valueOf(createEmpty));
        }

    }
