/*
 * Deletes an activity-log entry by id through the log_activity_delete call, for the given day.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

import java.util.Date;

public class LogActivityDeleteRequest {
	private APIMethodInvocation invocation;
	private Date date;
	
	public LogActivityDeleteRequest(Date date, int id, APIResponseHandler responseHandler) {
		invocation = new APIMethodInvocation("log_activity_delete", APIMethodType.post, responseHandler);		
		invocation.put("userid", APIMethodInvocation.getCachedUserid());
		this.date = date;
		invocation.put("alog_id", String.valueOf(id));
	}
	
	public void send() {
		// The day is dropped from the shared activity cache before the call is queued, so the
		// deleted entry is not read back from the cache while the call is pending.
		GetAlogDataRequest.clearDateFromCache(date);
		API.queueAuthorizedCall(invocation); 
	}
}
