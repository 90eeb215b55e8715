// Stand-in for Google Play services' GoogleAuthUtil. The token of an account is what a run sets with
// setToken; for any other account getToken fails.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
	private static String sAccountName;
	private static String sToken;

	public static void setToken(String accountName, String token) {
		sAccountName = accountName;
		sToken = token;
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (sToken == null || accountName == null || !accountName.equals(sAccountName)) {
			throw new GoogleAuthException("No token for " + accountName);
		}
		return sToken;
	}
}
