/*
 * Builds a get_wlog_image-style get_wlog_img call for the user's weight-log image; callers set the
 * date range and size, then send queues the call.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetWlogImgRequest {
	private APIMethodInvocation invocation;
	
	public static enum Size {
		SMALL,
		MEDIUM,
		LARGE,
	}
	
	public GetWlogImgRequest(APIResponseHandler responseHandler) {
		invocation = new APIMethodInvocation("get_wlog_img", APIMethodType.get, responseHandler);
		invocation.put("userid", APIMethodInvocation.getCachedUserid());
	}
	
	public void send() {
		API.queueAuthorizedCallWithoutDuplication(invocation); 
	}
	
	public void setDateStart(Date dateStart) {
		// Dates are sent as yyyy-MM-dd in the US locale, so the digits do not depend on the device
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		invocation.put("date_start", sdf.format(dateStart));
	}
	
	public void setDateEnd(Date dateEnd) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		invocation.put("date_end", sdf.format(dateEnd));
	}
	
	public void setSize(Size size) {
		// Each enum value is sent as its lowercase name in the size parameter.
		switch(size) {
			case SMALL:
				invocation.put("size", "small");
				break;
			case MEDIUM:
				invocation.put("size", "medium");
				break;
			case LARGE:
				invocation.put("size", "large");
				break;
		}
	}
}
