package com.talrito.CalorieCount;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Decides when to ask for a store rating, using counters kept in the nag preferences file. The
 * prefs field is read at construction, so the application instance must already exist.
 */
public class RatingsNag {
	// when to initiate the alert
	static final int TRIGGER_SESSION = 10;		// elapsed app session count
	static final int TRIGGER_LOGS = 5;			// elapsed numbers of user's logged items
	/**
	 * Compared against getMemberLength, which is in milliseconds.
	 */
	static final long TRIGGER_MEMBERLENGTH = 30L * 24 * 60 * 60 * 1000;		// membership length threshold in millis

	// shared pref consts
	static final String SESSION_COUNT = "session_count";
	static final String LOGGED_COUNT = "logged_count";
	static final String USER_DATE = "user_date";
	static final String NEVER_SHOW_AGAIN = "never_show_again";
	
	// shared preferences var
	 SharedPreferences prefs = CalorieCountApplication.getInstance().getNagPreferences();

	// rating logic
	 public Boolean shouldShowDialog() {
		 // All four must hold: not opted out, membership longer than the threshold, more than 10
		 // sessions and more than 5 logged items (so at least 11 and 6).
		 Boolean showDialog = false;
		 
		// we won't show the dialog if the user has previously said to not show dialog again
		 if (dontShowAgain() == false) {
			 if (getMemberLength() > TRIGGER_MEMBERLENGTH) {
				if (getSessionCount() > TRIGGER_SESSION) {
					if (getLoggedCount() > TRIGGER_LOGS) {
						showDialog = true;
					}
				}
			}
		 }
		 
		 return showDialog;
	 }
	
	public int getSessionCount() {
		int sessionCount = prefs.getInt(SESSION_COUNT, 0);
		return sessionCount;
	}

	// increment sessionCount ( without wrapping!!)
	public void incrementSessionCount() {
		// Capped at 100, which is above every trigger, so the stored count stops growing there.
		int sessionCount = prefs.getInt(SESSION_COUNT, 0);

		// only increment up to 100 times
		if (sessionCount < 100) {
			sessionCount = sessionCount + 1;
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putInt(SESSION_COUNT, sessionCount);
			
			prefEdit.commit();
		}
		
	}


	// logged count
	public int getLoggedCount() {
		int loggedCount = prefs.getInt(LOGGED_COUNT, 0);
		return loggedCount;
	}

	// increment logged count ( without wrapping!!)
	public void incrementLoggedCount() {
		int numlogged = prefs.getInt(LOGGED_COUNT, 0);

		// Same cap of 100 as the session count.
		if (numlogged < 100) {
			numlogged = numlogged + 1;
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putInt(LOGGED_COUNT, numlogged);
			
			prefEdit.commit();
		}
	}

	

	// user start date
	public Boolean hasSignupDate() {
		// -35 means "never set" here, so a stored date of exactly -35 reads as absent.
		long prefValue = prefs.getLong(USER_DATE,-35);
		if (prefValue != -35) {
			return true;
		}
		else {
			return false;
		}
	
		
	}
	
	// get user member length and subtract from signup date
	public long getMemberLength() {
		// With no stored date this returns 1 itself rather than an elapsed time. Otherwise it is
		// now minus signup: a signup one day ago gives 86,400,000.
		long memberDate = prefs.getLong(USER_DATE,1);
		if (memberDate != 1) {
			Calendar cal = Calendar.getInstance();
			long datesize = cal.getTimeInMillis() - memberDate;
			memberDate = datesize;
		}
		
		return memberDate;
	}	
	
	// set user start date
	public void setUserSignupDate(Calendar date) {
		SharedPreferences.Editor prefEdit = prefs.edit();
		long datetime = date.getTimeInMillis();
		prefEdit.putLong(USER_DATE,datetime);
		
		prefEdit.commit();
	}

	
	
	// helper methods
	
	public Boolean dontShowAgain() {
		return prefs.getBoolean(NEVER_SHOW_AGAIN, false);
		}
	
	/**
	 * commit writes synchronously, so the flag is on disk before the dialog closes.
	 */
	public void setDontShowAgain() {
		SharedPreferences.Editor prefEdit = prefs.edit();
		prefEdit.putBoolean(NEVER_SHOW_AGAIN, true); 
		
		prefEdit.commit();
		}
	
	/**
	 * Opted-out users keep their counters, and the signup date is never touched.
	 */
	public void resetProgress() {
		// dont reset if user has said to not nag them
		if (dontShowAgain() == false) {
			SharedPreferences.Editor prefEdit = prefs.edit();
			
			prefEdit.putInt(LOGGED_COUNT, 0);
			prefEdit.putInt(SESSION_COUNT, 0);
			
			prefEdit.commit();
		}
	}

	/**
	 * Logs the showNag event when the dialog is built, whether or not it is then shown. Rate and
	 * Never both opt out for good. Later zeroes the counters, so the prompt needs 11 more sessions
	 * and 6 more logs.
	 */
	public Dialog createDialog(Context c) {
		
		// strings from res/values/strings
		String NAG_TITLE = c.getString(R.string.nag_title);
		String NAG_MARKETPLACE = c.getString(R.string.nag_marketplace);
		String NAG_REMINDMELATER = c.getString(R.string.nag_remindmelater);
		String NAG_NEVERSHOWAGAIN = c.getString(R.string.nag_nevershowagain);
		String NAG_REQUESTTEXT = c.getString(R.string.nag_requesttext);
		
		// analytics call
		CalorieCountApplication.logAnalyticsEvent("nag", "showNag", "", 0);

		// create dialog window
		// Title
		final Dialog dialog = new Dialog(c);
		dialog.setTitle(NAG_TITLE);
		
		// Dialog content
		final Context ctx = c;
		LinearLayout ll = new LinearLayout(c);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// text
		TextView tv = new TextView(c);
		tv.setText(NAG_REQUESTTEXT);
		// Pixels, not dp.
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		// Go rate button
		Button b1 = new Button(c);
		b1.setText(NAG_MARKETPLACE);
		ll.addView(b1);
		
		// later nag button
		Button b2 = new Button(c);
		b2.setText(NAG_REMINDMELATER);
		ll.addView(b2);
		
		// Never nag (never show again) button
		Button b3 = new Button(c);
		b3.setText(NAG_NEVERSHOWAGAIN);
		ll.addView(b3);
		
		// ACTION BUTTONS CODE
		// logic for Go Rate Now
		b1.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	                 setDontShowAgain();
	                 
	                 // analytics call
	    			CalorieCountApplication.logAnalyticsEvent("nag", "showMarket", "", 0);

	        		 try {
	        			 ctx.startActivity(new Intent(Intent.ACTION_VIEW, 
	        					 Uri.parse("market://details?id=com.talrito.CalorieCount")));
	        		 } catch (ActivityNotFoundException e) {
	        			 // no app on this device handles store links
	        		 }
	               dialog.dismiss();
	         } 
	     });
		
		// logic for Later
		b2.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 resetProgress();
	        	 // analytics call
	 			CalorieCountApplication.logAnalyticsEvent("nag", "showLater", "", 0);
	               dialog.dismiss();
	         } 
	     });
		
		// logic for Never Show Again
		b3.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	                 setDontShowAgain();
	                 
	                 // analytics call
	         			CalorieCountApplication.logAnalyticsEvent("nag", "dontShowAgain", "", 0);
	         			
	               dialog.dismiss();
	         } 
	     });
		
		// Push on the content
		dialog.setContentView(ll);
		return dialog;
	}


	
	
	
}
