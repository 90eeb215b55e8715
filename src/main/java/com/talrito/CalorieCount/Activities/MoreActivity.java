/*
 * Shows a screen of extra links and account actions. Each resume sends the user to log in if no
 * user id is stored in the credentials preferences. Web pages open in an in-app viewer that takes
 * the page address from a "url" extra. Feedback goes out as an email draft that carries device
 * details. Logging out wipes the stored credentials and the cached logs and restarts at the
 * sign-in screen. Restore starts a purchase restore.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.PurchaseManager;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;

/**
 *  More from Calorie Count Page.
 */
public class MoreActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener{

	/** STATIC TAG.  Used for Log messages. */
    private static final String TAG = MoreActivity.class.getSimpleName();

    @Override
    protected String getAnalyticsName() {
	return "more";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.more);
    }

    @Override
    public void onResume() {
    	super.onResume();

    	// Mode 0 is private mode; onClickLogOut clears this same file, which removes the user id
    	// read here.
    	SharedPreferences cp = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile",0);
    	String userId = cp.getString("com.talrito.caloriecount.android.userid", null);
    	// Because the check runs on every resume, a missing user id sends the user to log in again
    	// each time the screen comes back.
    	if(userId == null) {
    		login();
    	}
    }

    @Override
    public void onClick(View sender)
    {
	/* The buttons on this screen use their own handlers. */
    }

    public void onClickRecipes(View sender)
    {
	Intent intent = new Intent(this, SaneWebViewActivity.class);
	intent.putExtra("url", getString(R.string.url_more_recipes));
	// Every screen opened for a result here uses request code 5, so results cannot be told apart
	// by their code.
	startActivityForResult(intent, 5);
    }
    
    public void onClickArticles(View sender)
    {
	Intent intent = new Intent(this, SaneWebViewActivity.class);
	intent.putExtra("url", getString(R.string.url_more_articles));
	startActivityForResult(intent, 5);
    }
    
    public void onClickAccountSettings(View sender)
    {
		Intent intent = new Intent(this, AccountSettingsActivity.class);
		intent.putExtra("url", getString(R.string.url_more_accountSettings));
		startActivityForResult(intent, 5);
    }
    
    public void onClickFaq(View sender)
    {
		Intent intent = new Intent(this, SaneWebViewActivity.class);
		intent.putExtra("url", getString(R.string.url_more_faq));
		// Only the FAQ link asks the viewer for a progress dialog, with a fixed name for it.
		intent.putExtra("show-progress-dialog", true);
		intent.putExtra("progress-dialog-name", "Calorie Count FAQ");
		startActivityForResult(intent, 5);
    }
    
    public void onClickProblem(View sender)
    {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		// If the package lookup fails, the exception is swallowed and the version stays empty in
		// the subject line.
		String version = "";
 		try 
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.talrito.CalorieCount", 0 );
			version = packageInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e1) 
		{}
		 
 		// If no user name is stored, the fallback preference key string is used in both the
 		// subject and the body.
 		String username = CalorieCountApplication.getInstance().getCredentialPreferences().getString("com.talrito.caloriecount.android.user", "com.talrito.caloriecount.android.api.emptyvalue");
		// The two leading newlines leave blank space above the device details for the user's
		// message.
		String emailBody = String.format("\n\nMember Name: %1$s\nOS version: %2$s\nManufacturer: %3$s\nModel: %4$s", 
 					username,
		                Build.VERSION.RELEASE,
		                Build.MANUFACTURER,
		                Build.MODEL);
	

		emailIntent.setType("plain/text");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"}); 
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Calorie Count for Android " + version + " Feedback from " + username); 
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		
		// The chooser lets the user pick which mail app sends the draft.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }


	public void onClickFan(View sender)
	{
		// The address comes from a string resource and is handed to whatever app handles viewing
		// it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString(R.string.url_more_fan)));
		startActivity(i);
	}

	public void onClickFollow(View sender)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString(R.string.url_more_followUs)));
		startActivity(i);
	}
	
    public void onClickLogOut(View sender)
    {
	/* Wipe out the user's log-in credentials, keeping only the user
	   name, and return to the sign-in screen. */
	SharedPreferences credentialsPrefs = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", 0);
	// The user name must be read before the clear below, or it would be lost.
	String savedUsername = credentialsPrefs.getString("com.talrito.caloriecount.android.user", "");
	
	SharedPreferences.Editor editor = getSharedPreferences("com.talrito.caloriecount.android.credentialsFile",0).edit();
	// This commit removes every key in the file, including the user id that onResume checks.
	editor.clear();
	editor.commit();
	
	// A second commit writes back only the user name, so that is the one credential left after
	// logout.
	editor.putString("com.talrito.caloriecount.android.user", savedUsername);
	editor.commit();
	
	// The cached logs are dropped so the next account does not see them.
	UserController.clearCachedLogs();
	
	Intent intent = new Intent(this, SignInActivity.class);
	// These flags clear the task, so the sign-in screen becomes its only activity and Back cannot
	// return to this screen.
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	startActivity(intent);
	finish();
    }
    
    public void onClickRestore(View sender)
    {
    	// The restored flag is reset before the restore call, and the toast appears as soon as
    	// that call returns.
    	PurchaseManager.setIsRestored(false);
    	PurchaseManager.restorePurchases();
    	toast("Restoring Transactions ...");
    }
}
