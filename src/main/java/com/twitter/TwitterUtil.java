package com.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * The linked Twitter account: its OAuth token and secret are kept in the given preferences.
 */
public class TwitterUtil {

	/** The account the follow popup offers; a placeholder, like the keys in TwitterConst. */
	public static String FOLLOW_SCREEN_NAME = "YOUR_SCREEN_NAME";

	public static boolean isConnected(SharedPreferences prefs) {
		return prefs.getString(TwitterConst.PREF_KEY_TOKEN, null) != null;
	}

	public static AccessToken getTwitterOAuthToken(SharedPreferences prefs) {
		return new AccessToken(prefs.getString(TwitterConst.PREF_KEY_TOKEN, ""), prefs.getString(TwitterConst.PREF_KEY_SECRET, ""));
	}

	public static void setTokens(SharedPreferences prefs, AccessToken token) {
		prefs.edit()
			.putString(TwitterConst.PREF_KEY_TOKEN, token.getToken())
			.putString(TwitterConst.PREF_KEY_SECRET, token.getTokenSecret())
			.commit();
	}

	public static void LogoutOfTwitter(SharedPreferences prefs) {
		prefs.edit().remove(TwitterConst.PREF_KEY_TOKEN).remove(TwitterConst.PREF_KEY_SECRET).commit();
	}

	/**
	 * Asks whether to follow FOLLOW_SCREEN_NAME; yes follows it with the linked account.
	 */
	public static void ShowTwitterFollowPopup(final Twitter twitter, Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle("Twitter")
			.setMessage("Follow @" + FOLLOW_SCREEN_NAME + " on Twitter?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								twitter.createFriendship(FOLLOW_SCREEN_NAME);
							} catch (TwitterException e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
