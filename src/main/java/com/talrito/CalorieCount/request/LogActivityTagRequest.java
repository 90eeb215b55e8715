/*
 * Tags a day's activity log through the log_activity_tag call; the date and tag are fixed at
 * construction, and create_empty is optional.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogActivityTagRequest {
	private APIMethodInvocation invocation;
	private Date date = null;
	
	public LogActivityTagRequest(Date date, String tag, APIResponseHandler responseHandler) {
		invocation = new APIMethodInvocation("log_activity_tag", APIMethodType.post, responseHandler);		
		invocation.put("userid", APIMethodInvocation.getCachedUserid());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		invocation.put("date", sdf.format(date));
		this.date = date;
		invocation.put("tag", tag);
	}
	
	public void send() {
		// Clearing the cached day means the next activity-log read for this date cannot reuse data
		// from before the tag.
		GetAlogDataRequest.clearDateFromCache(date);
		API.queueAuthorizedCall(invocation); 
	}
	
	public void setCreateEmpty(boolean createEmpty) {
		// Sent as the text "true" or "false".
		invocation.put("create_empty", String.valueOf(createEmpty));
	}
}
