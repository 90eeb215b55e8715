/*
 * Chooses whether an API call is sent as GET or POST.
 */
package com.talrito.CalorieCount.api;

public enum APIMethodType {
	get,
	post
}
