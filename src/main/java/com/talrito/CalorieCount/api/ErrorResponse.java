/*
 * Collects error codes with their messages in a per-instance map, so one response can carry
 * several errors. The static message table supplies text for codes 300 and 310 when only a code is
 * given. Callers test for particular codes with containsError, needsNewCredentials and
 * networkError, and read the text with getMessage.
 */
package com.talrito.CalorieCount.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 
 * Represents an error response.
 */
public class ErrorResponse extends APIResponse {
	/**
	 * Shared default texts looked up by ErrorResponse(int). A code not listed here is stored with
	 * a null message.
	 */
	public static HashMap<Integer, String> message = new HashMap<Integer, String>();

	static {
		message.put(300, "User name or  password not store locally." );
		message.put(310, "Operation timed out." );
	}

	private HashMap<Integer, String> map = new HashMap<Integer, String>();

	public static final int
							UNSUPPORTED_ENCODING_EXCEPTION = 400,
							CLIENT_PROTOCOL_EXCEPTION = 410,
							IO_EXCEPTION = 420,
							JSON_EXCEPTION = 430,
							MEMORY_EXCEPTION = 440,
							MISSING_USER_OR_PASS = 300,
							TIMEOUT = 310;
	
	public ErrorResponse(){
	}
	
	public ErrorResponse(int code){
		map.put(code,message.get(code));
	}
	
	public ErrorResponse(int code,String message){
		map.put(code,message);
	}
	
	public void addError(int code, String message){
		map.put(code,message);
	}
	
	public boolean containsError(int code){
		return this.map.containsKey(code);
	}
	
	public String getMessage(int code){
		return map.get(code);
	}
	
	/**
	 * Joins every message, each followed by ". ", in HashMap iteration order, which need not match
	 * insertion order. A null message appears as "null. ".
	 */
	public String getMessage(){
		StringBuilder b = new StringBuilder();
		for(Map.Entry<Integer, String> e: this.map.entrySet()){
			b.append(e.getValue()+". ");
		}
		return b.toString();
	}
	
	public Integer[] getCodes(){
		return this.map.keySet().toArray(new Integer[0]);
	}
	
	public String toString() {
		return map.toString();
	}
	
	public boolean needsNewCredentials() {
		return containsError(230) || containsError(1050) || containsError(ErrorResponse.MISSING_USER_OR_PASS);
	}

	public boolean networkError() {
		return containsError(ErrorResponse.IO_EXCEPTION);
	}

	@Override
	public String apiMethod() {
		return "error";
	}

    public ArrayList<Integer> getErrorCodes() {
        ArrayList<Integer> retval = new ArrayList<Integer>(this.map.keySet());
        return retval;
    }
}
