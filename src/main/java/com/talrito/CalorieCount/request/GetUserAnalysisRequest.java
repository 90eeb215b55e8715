/*
 * Requests analysis data for a date range through get_user_analysis and also keeps a static
 * per-day cache of analysis responses. The date setters format dates as yyyy-MM-dd into the
 * invocation and record that a bound was set; send fills any unset bound with today before
 * queueing. Callers fill and read the cache through setCache and getCachedAnalysis, and send never
 * touches it.
 */
package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.GetUserAnalysisResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Retrieves analysis data about a user over a date range
 *
 * @apiname get_user_analysis
 */
public class GetUserAnalysisRequest {

	/**
	 * Tolerance 0 and shared by every instance; each put also writes the value to TattooDB, keyed
	 * by the date's millisecond value.
	 */
	private static CacheByDate<GetUserAnalysisResponse> cache = new CacheByDate<GetUserAnalysisResponse>(0, GetUserAnalysisResponse.class);
	private APIMethodInvocation invocation;

    private Boolean startSet = false, endSet = false;

	public GetUserAnalysisRequest(APIResponseHandler responseHandler) {
        invocation = new APIMethodInvocation("get_user_analysis", APIMethodType.get, responseHandler);

        invocation.put("userid", APIMethodInvocation.getCachedUserid());
    }

    public void send() {
		// If neither setter was called, both bounds become the current date, so the request covers
		// today only.
		if(!startSet) setDateStart(new Date());
		if(!endSet) setDateEnd(new Date());
		API.queueAuthorizedCall(invocation);
	}

    public void setDateStart(Date dateStart) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        invocation.put("date_start", sdf.format(dateStart));
        startSet = true;
    }

    public void setDateEnd(Date dateEnd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        invocation.put("date_end", sdf.format(dateEnd));
        endSet = true;
    }

    public void setTz(boolean tz) {
        invocation.put("tz", String.valueOf(tz));
    }

	public static void setCache(GetUserAnalysisResponse value, Date date) {
		cache.put(date, value);
	}

	public static void clearCache() {
		cache.clearCache();
	}

	public static GetUserAnalysisResponse getCachedAnalysis(Date value) {
		GetUserAnalysisResponse result = null;
		// The lookup compares exact Date values, so value must equal the stored key to the
		// millisecond; the same day at another time of day is a miss.
		if (cache.containsDateRange(value, value)) {
			 ArrayList<GetUserAnalysisResponse> returnValues = cache.getValues(value, value);
			// getValues covers value up to the next midnight, so the first entry is the response
			// stored for value; the result is null on a miss.
			if(returnValues != null && !returnValues.isEmpty()) result = returnValues.get(0);
		}
		return result;
	}

	
}
