/*
 * Uploads one meal photo per start request. onStart reads the photo URI from the intent data and
 * the meal date, meal time, sharing flags, tokens and caption from its extras. It then shows an
 * ongoing notification and hands everything to API.save_meal_image with a callback. The callback
 * replaces that notification with a success or failure one, shows a toast on failure, and stops
 * the service for that start id. onCreate must run first because every notification method uses
 * the NotificationManager it fetches.
 */
package com.talrito.CalorieCount.v2.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.NotifyingController;
import com.talrito.CalorieCount.v2.Controllers.PendingIntents;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

/*
 * - Allow this context to provide the loading of a photo onto the server.
 * - If applicable post to FB/Twitter
 * */


public class UploadPhotoService extends Service {
	
	public static String ACTION_UPLOAD = "ACTION_UPLOAD";
	private String TAG = "UploadPhotoService";
	
	/**
	 * The uploading notification is posted and cancelled under the first id. The success and
	 * failure notifications share the second, so a newer result replaces an older one.
	 */
	public static int UPLOADINGNOTIFICATION = 10001;
	public static int FINISHUPLOADINGNOTIFICATION = 10002;

	
	
	Boolean share_facebook;
	String share_facebook_access_token;

	Boolean share_twitter;
	String share_twitter_access_token;
	String share_twitter_access_secret;
	
	/**
	 * Created when the service is constructed, so it is bound to the main thread's Looper and its
	 * posts run there.
	 */
	private Handler handler = new Handler();
			
			
	private NotificationManager mNM;
	

	@Override
	public void onCreate() {
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	private void showUploadingNotification() {
	    CharSequence text = "Uploading";
	    CharSequence desc = "Uploading Photo";

	    // Tapping the ongoing notification launches NotifyingController; request code and flags
	    // are both 0.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, NotifyingController.class), 0);
	    Notification notification = new NotificationCompat.Builder(this)
    	    .setContentTitle(text)
    	    .setContentText(desc)
    	    .setSmallIcon(android.R.drawable.stat_sys_upload)
    	    .setContentIntent(contentIntent)
    	    .getNotification();

	    // Posted under UPLOADINGNOTIFICATION so the finish and failure methods and onDestroy can
	    // cancel it by the same id.
	    mNM.notify(UPLOADINGNOTIFICATION, notification);
	}
	
	
	private void showFinishUploadingNotification() {
		//Cancel the current uploading notification
		mNM.cancel(UPLOADINGNOTIFICATION);
		
	    CharSequence text = "Finished Uploading";
	    CharSequence desc = "Your Photo was Uploaded Successfully";

	    PendingIntent contentIntent = PendingIntents.photoPendingIntent(getApplicationContext());
	    Notification notification = new NotificationCompat.Builder(this)
    	    .setContentTitle(text)
    	    .setContentText(desc)
    	    .setSmallIcon(android.R.drawable.stat_sys_upload_done)
    	    .setContentIntent(contentIntent)
    	    .getNotification();

	    mNM.notify(FINISHUPLOADINGNOTIFICATION, notification);
	}
	
	
	private void showFailUploadingNotification() {
		//Cancel the current uploading notification
		mNM.cancel(UPLOADINGNOTIFICATION);
		
	    CharSequence text = "Error Uploading";
	    CharSequence desc = "There was a problem uploading the photo, please try again later";

	    PendingIntent contentIntent = PendingIntents.photoPendingIntent(getApplicationContext());
	    Notification notification = new NotificationCompat.Builder(this)
    	    .setContentTitle(text)
    	    .setContentText(desc)
    	    .setSmallIcon(android.R.drawable.stat_sys_upload_done)
    	    .setContentIntent(contentIntent)
    	    .getNotification();

	    mNM.notify(FINISHUPLOADINGNOTIFICATION, notification);
		
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {

		// Without a photo URI in the intent data, nothing is read, uploaded or shown.
		if(intent != null && intent.getData() != null) {

			// getInt returns 0 when the "mealtime" extra is missing.
			int mealtime = intent.getExtras().getInt("mealtime");
			String mealdate = intent.getExtras().getString("date");
			
			//Facebook
			Boolean share_facebook = intent.getExtras().getBoolean("share_facebook", false);
			String share_facebook_access_token = intent.getExtras().getString("share_facebook_access_token");
			
			//Twitter
			Boolean share_twitter = intent.getExtras().getBoolean("share_twitter", false);
			String share_twitter_access_token = intent.getExtras().getString("share_twitter_access_token");
			String share_twitter_access_secret = intent.getExtras().getString("share_twitter_access_secret");

			//Caption
			String caption = intent.getExtras().getString("caption");
			
			// Missing or empty tokens, secret and caption become "", so the API call gets non-null
			// strings for them.
			if(StringUtil.isEmptyOrNull(share_facebook_access_token))
				share_facebook_access_token = "";
			if(StringUtil.isEmptyOrNull(share_twitter_access_token))
				share_twitter_access_token = "";
			if(StringUtil.isEmptyOrNull(share_twitter_access_secret))
				share_twitter_access_secret = "";	
			if(StringUtil.isEmptyOrNull(caption))
				caption = "";
			
			
			//Do Upload
			showUploadingNotification();
			API.save_meal_image(mealdate, mealtime, intent.getData(),
					caption, share_facebook, share_facebook_access_token, share_twitter, share_twitter_access_token, share_twitter_access_secret,
					new APIResponseHandler() {
						
						@Override
						public void handleResponse(APIResponse response) {
							
							// Any ErrorResponse counts as a failure; every other response type
							// counts as success.
							if(response instanceof ErrorResponse) {
								
								final ErrorResponse err = (ErrorResponse) response;
								
								// Posting through the handler shows the toast on the main thread,
								// whatever thread the callback runs on.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
										
									}
								});

								// Show error notification
								showFailUploadingNotification();

							}
							else {
								// Show finished uploading notification
								showFinishUploadingNotification();

							}							
							// done with this upload; the service stops once no later one is running
							stopSelf(startId);
						}
	
						
						@Override
						public AbstractCalorieCountActivity getActivity() {
							// No activity is tied to this request; the application context from
							// getContext serves instead.
							return null;
						}
						
						
						@Override
						public Context getContext() {
							return getApplicationContext();
						}
				});		
			
			
		}
		
		

	}

	
	
	/**
	 * Removes the ongoing notification if the service ends mid-upload. Finish and failure
	 * notifications use the other id, so they stay.
	 */
	@Override
	public void onDestroy() {
		// Cancel the notification
		mNM.cancel(UPLOADINGNOTIFICATION);

		super.onDestroy();
	}

	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
