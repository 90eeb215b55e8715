/*
 * Represents one API call: method name, GET or POST type, the handler that gets the reply, an
 * optional file and the request parameters, plus helpers for the cached user id. The first
 * constructor seeds a sorted map with method, api_key and format; callers add entries with put.
 * parameterString then joins them in key order and appends an MD5 api_sig, which it keeps for
 * getSig. The second constructor takes a ready query string that parameterString returns
 * unchanged, leaving the map empty and getSig null.
 */
package com.talrito.CalorieCount.api;

import android.content.Context;
import android.net.Uri;
import android.util.ConversionUtil;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class APIMethodInvocation
{
	private static final String TAG = "APIMethodInvocation";
	
	private APIMethodType methodType;	// get or post
	private APIResponseHandler responseHandler;
	/**
	 * TreeMap sorts keys, so the query string and the signature always follow the same order.
	 */
	private TreeMap<String, String> parameters = new TreeMap<String, String>();
	private String method = null;
	private String apiSig = null;
	private Uri fileUri = null;
	private String parameterString = null;

	public APIMethodInvocation(String theMethod, APIMethodType type, APIResponseHandler handler)
	{
		this.methodType = type;
		method = theMethod;
		this.responseHandler = handler;
		parameters.put("method", method);
		parameters.put("api_key", APIConstants.kAPIkey);
		parameters.put("format", "json");
	}
	public APIMethodInvocation(String theMethod, APIMethodType type, APIResponseHandler handler, String paramterString)
	{
		this.methodType = type;
		method = theMethod;
		this.responseHandler = handler;
		this.parameterString = paramterString;
	}

	public String getSig() {
		return apiSig;
	}
	public void setFileUri(Uri fileUri) {
		this.fileUri = fileUri;
	}
	public Uri getFileUri() {
		return fileUri;
	}
	public Boolean hasfile() {
		return (this.fileUri != null) ? true : false;
	}
	public Boolean shouldUseHttps() {
		return (getMethod().equals(APIConstants.register_user) || getMethod().equals(APIConstants.premium_signup)) ? true : false;
	}
	public String getMethod() {
		return method != null ? method : "unknown";
	}
	public APIMethodType getMethodType () {
		return this.methodType;
	}
	
	public TreeMap<String, String> getParameters()
	{
		return parameters;
	}
	
	public String parameterString() {
		if (this.parameterString != null) {
			return this.parameterString;
		}
		else {
			String parameterString = "";
			// True for any first-constructor instance, whose map starts with three entries; a null
			// string passed to the second constructor yields "".
			if (parameters.size() > 2) {
				// Signature input is the secret followed by each key and raw value; for example,
				// api_key=K, format=json, method=echo gives secret +
				// "api_keyKformatjsonmethodecho".
				String signatureString = APIConstants.kSecret;
				parameterString = new String();
				Boolean needLastAmpersand = false;
				for(Map.Entry<String, String> entries : parameters.entrySet()) {
					if(needLastAmpersand) {
						needLastAmpersand = false;
						parameterString += "&";
					}
					// Non-blank values are encoded and end with "&". Null or blank values are
					// written raw (null as "null") and their "&" is deferred, so exactly one "&"
					// separates entries and precedes api_sig.
					if (entries.getValue() != null && ! entries.getValue().trim().equals("")) {
						parameterString += entries.getKey() + "=" + URLEncoder.encode(entries.getValue()) + "&";
					}
					else {
						String evalue = entries.getValue();
						parameterString += entries.getKey() + "=" + evalue;
						needLastAmpersand = true;
					}
					// Keys containing a bracket are still sent but are left out of the signature.
					if( !entries.getKey().contains("[") && !entries.getKey().contains("]") ) {
						signatureString += entries.getKey() + entries.getValue();
					}

				}
				String apiSigString = API.getMd5Hash(signatureString);
				apiSig = apiSigString;
				parameterString += (needLastAmpersand ? "&" : "") + "api_sig=" + apiSigString;
			}
			return parameterString;
		}
	}

	public void put(String key, int value) {
		put(key, ConversionUtil.toString(value));
	}

	public void put(String key, Double value) {
		put(key, ConversionUtil.toString(value));
	}
	public void put(String key, Date value) {
		put(key, ConversionUtil.toString(value));
	}
	public void put(String key, String value) {
		// Overwrites any existing key, including the seeded method, api_key and format.
		parameters.put(key, value);
	}

	public static String getCachedUserid() {
		String userid = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.userid", APIConstants.EMPTY_VALUE);
		if (userid.equals(APIConstants.EMPTY_VALUE)) {
			userid = null;
		}
		return userid;
	}
	public static int getIntUserid() {
		String stringUserid = getCachedUserid();
		// Stays -1 when no id is stored or it is not numeric; parseInt also throws
		// NumberFormatException on null.
		int userid = -1;
		try {
			userid = Integer.parseInt(stringUserid);
		}
		catch(NumberFormatException numberException) {
			// ignore
		}
		return userid;
	}
	
	APIResponseHandler getResponseHandler() {
		return responseHandler;
	}
	public void setResponseHandler(APIResponseHandler handler) {
		responseHandler = handler;
	}
	
	AbstractCalorieCountActivity getActivity() {
		return responseHandler.getActivity();
	}

	Context getContext() {
		// Prefers the activity's application context; without an activity, it asks the handler for
		// its own.
		return getActivity() != null ? getActivity().getApplicationContext() : responseHandler.getContext(); 
	}

}
