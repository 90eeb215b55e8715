/*
 * Shared names for the OAuth flow: the callback address that ends authorization, the preference
 * file and keys for the stored token and secret, and intent extra keys.
 */
package com.twitter;

public class TwitterConst {
	public static final String CALLBACK_URL = "oauth://t4jsample";

	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	static String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_TOKEN = "oauth_token";
	static final String PREF_KEY_SECRET = "oauth_token_secret";

	static final String IEXTRA_AUTH_URL = "auth_url";
	static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	static final String IEXTRA_OAUTH_TOKEN = "oauth_token";

}
