/*
 * Social-network identifiers, request codes and saved sharing settings. Integer ids 1 to 3 map to
 * display names and preference icons. The Facebook helpers check the active Facebook SDK Session
 * for publish permission. The getter and setter pairs read and write the application's credential
 * SharedPreferences under fixed string keys, and each pair must use the same key.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.content.SharedPreferences;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.facebook.Session;

import java.util.Arrays;
import java.util.List;

public class SocialNetworkUtil {
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final int GPLUS = 3;	

	/**
	 * Request codes shared with activity-result handling; they must stay distinct from the other
	 * codes used there.
	 */
	public static final int GOOGLE_PLUS_REQUEST_AUTHORIZATION = 10000;
	public static final int REQUEST_TWITTER = 50000;
	public static final long CALORIECOUNT_TWITTER_ID = 15273508;

	public static final int REAUTH_ACTIVITY_CODE = 100;
    public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("publish_actions");
    public static final List<String> FACEBOOK_EMAIL_BIRTHDATE_PERMISSIONS = Arrays.asList("email", "user_birthday");
    
    /**
     * An id other than the three constants keeps the generic default label.
     */
    public static String getSocialNetworkNameById(int id)
    {
	    String s = "Socail Network";
		switch (id)
		{
		case SocialNetworkUtil.FACEBOOK :
			s = "Facebook";
			break;			
		case SocialNetworkUtil.TWITTER :
			s = "Twitter";
			break;			
		case SocialNetworkUtil.GPLUS :
			s = "Google+";
			break;			
		}
	
	    return s;
    }
    
    /**
     * GPLUS has no case here, so it gets the same default preference_faq icon as an unknown id.
     */
    public static int getSocialNetworkIconById(int id)
    {
    	int s = R.drawable.preference_faq;
		switch (id)
		{
		case SocialNetworkUtil.FACEBOOK :
			s = R.drawable.preference_facebook;
			break;			
		case SocialNetworkUtil.TWITTER :
			s = R.drawable.preference_twitter;
			break;			
		}
	
	    return s;
    }
    
    /**
     * Returns false when no session is active instead of dereferencing null, and true only when
     * the granted permissions include publish_actions.
     */
    public static boolean hasFacebookPublishPermission(){
        Session session = Session.getActiveSession();
        return (session != null && session.getPermissions()
                .contains("publish_actions"));
    }
    
    /**
     * Saves the token as a plain string in the credential preferences. commit writes
     * synchronously, and its boolean result is ignored.
     */
    public static void storeFacebookAccessToken(String accessToken)
    {
    	SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
    	SharedPreferences.Editor prefEditor = preference.edit();
    	prefEditor.putString("FacebookToken", accessToken);
		prefEditor.commit();
    }
    /**
     * Returns an empty string when no token has been stored.
     */
    public static String getFacebookAccessToken()
    {
    	return CalorieCountApplication.getInstance().getCredentialPreferences().getString("FacebookToken", "");
    }
    /**
     * Each share flag defaults to false until its setter has stored a value under the matching
     * key.
     */
    public static boolean isFacebookSubmitReportShareChecked()
    {
    	return CalorieCountApplication.getInstance().getCredentialPreferences().getBoolean("FacebookSubmitReportShare", false);
    }
    public static void setFacebookSubmitReportShareChecked(boolean value)
    {
    	SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
    	SharedPreferences.Editor prefEditor = preference.edit();
    	prefEditor.putBoolean("FacebookSubmitReportShare", value);
		prefEditor.commit();
    }
    public static boolean isFacebookUploadPhotoShareChecked()
    {
    	return CalorieCountApplication.getInstance().getCredentialPreferences().getBoolean("FacebookUploadPhotoShare", false);
    }
    public static void setFacebookUploadPhotoShareChecked(boolean value)
    {
    	SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
    	SharedPreferences.Editor prefEditor = preference.edit();
    	prefEditor.putBoolean("FacebookUploadPhotoShare", value);
		prefEditor.commit();
    }
    
    public static boolean isTwitterSubmitReportShareChecked()
    {
    	return CalorieCountApplication.getInstance().getCredentialPreferences().getBoolean("TwitterSubmitReportShare", false);
    }
    public static void setTwitterSubmitReportShareChecked(boolean value)
    {
    	SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
    	SharedPreferences.Editor prefEditor = preference.edit();
    	prefEditor.putBoolean("TwitterSubmitReportShare", value);
		prefEditor.commit();
    }
    public static boolean isTwitterUploadPhotoShareChecked()
    {
    	return CalorieCountApplication.getInstance().getCredentialPreferences().getBoolean("TwitterUploadPhotoShare", false);
    }
    public static void setTwitterUploadPhotoShareChecked(boolean value)
    {
    	SharedPreferences preference = CalorieCountApplication.getInstance().getCredentialPreferences();
    	SharedPreferences.Editor prefEditor = preference.edit();
    	prefEditor.putBoolean("TwitterUploadPhotoShare", value);
		prefEditor.commit();
    }
}
