/*
 * Checks an email address against Android's stock email pattern.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.util.Patterns;

public class Validations {

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
