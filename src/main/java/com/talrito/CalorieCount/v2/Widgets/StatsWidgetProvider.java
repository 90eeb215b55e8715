/*
 * Home-screen widget that shows four calorie figures (food, activity, total, remaining) read from
 * CacheUtil, or a sign-in layout when no user is logged in. When logged in, onUpdate draws the
 * cached figures at once and then sends a user-analysis request for today. Its response handler
 * recomputes the figures, writes them back to CacheUtil and redraws all instances. onReceive
 * redraws from the same cache on ACTION_WIDGET_UPDATE or ACTION_AUTH broadcasts, then passes every
 * intent on to the base class. getDate supplies the start of today as both ends of the request
 * range.
 */
package com.talrito.CalorieCount.v2.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserAnalysisResponse;
import com.talrito.CalorieCount.data.UserAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisDayData;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.CacheUtil;

import java.util.Calendar;
import java.util.Date;

public class StatsWidgetProvider extends AppWidgetProvider {
	public static final String WATERCOUNT = "WATERCOUNT";
	/**
	 * Compared case-insensitively against the incoming broadcast action in onReceive.
	 */
	public static String ACTION_WIDGET_UPDATE = "ACTION_WIDGET_UPDATE";
	public static String ACTION_AUTH = "ACTION_AUTH";
	private String TAG = "StatsWidgetProvider";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// Login state picks the layout: calorie figures when logged in, the sign-in prompt
		// otherwise.
		if(UserController.isLoggedIn()){
			RemoteViews updateViews = new RemoteViews( context.getPackageName(),R.layout.widget_caloriecount);
			updateViews.setTextViewText(R.id.nav_actionbar_stat_food, String.valueOf(CacheUtil.getFood()));
			updateViews.setTextViewText(R.id.nav_actionbar_stat_activity, String.valueOf(CacheUtil.getActivities()));
			updateViews.setTextViewText(R.id.nav_actionbar_stat_total, String.valueOf(CacheUtil.getTotal()));
			updateViews.setTextViewText(R.id.nav_actionbar_stat_remaining, String.valueOf(CacheUtil.getRemain()));
	
		    Intent waterIntent = new Intent(context, CalorieCampActivity.class); 
		    // Request code 0 and no flags; a tap on the widget root opens CalorieCampActivity.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,waterIntent,0);
		    updateViews.setOnClickPendingIntent(R.id.widgetCalorieCount, pendingIntent);
			
			// Instruct the widget manager to update the widget
		    appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
		    
		    // Used as both start and end date, so the request covers only the current day.
		    Date date = getDate();
			
			APIResponseHandler responseHandler = new APIResponseHandler() {
				@Override
				public void handleResponse(APIResponse response) {
					// An error response is ignored, so the figures already drawn from the cache
					// stay on screen.
					if(response instanceof ErrorResponse){
					}else if(response instanceof GetUserAnalysisResponse){
						GetUserAnalysisResponse analResponse=  (GetUserAnalysisResponse)response;
						// All four figures default to zero, which is what gets cached and shown if
						// the response carries no analysis data.
						int caloriesEaten = 0;
						int caloriesBurned = 0;
						int total = 0;
						int remaining = 0;
						final UserAnalysisData d = analResponse.getUserAnalysisData();
						if(d != null){
							int target = d.getDailyCals();
							// Remaining starts at the daily target, so a day with no logged
							// entries shows the whole target as remaining.
							remaining = target;
							if(!d.getDays().isEmpty()){
								// Only the first day is read; the one-day range means at most one
								// day is expected.
								final UserAnalysisDayData day = d.getDays().get(0);
								caloriesEaten = day.getCalories(); 
								// The cast drops any fractional part of the logged activity
								// calories.
								caloriesBurned = (int) day.getAlogData().getLogCals();
								// Net intake is eaten minus burned, e.g. 1800 eaten and 300 burned
								// give total 1500, and a 2000 target leaves remaining 500.
								total = caloriesEaten - caloriesBurned;
								remaining = target-total;
							}
						}
						
						// Stored before redrawing so that later cache-based redraws, such as
						// ACTION_WIDGET_UPDATE, show these same values.
						CacheUtil.CacheStat(caloriesEaten, caloriesBurned, total, remaining);
						
						RemoteViews updateViews = new RemoteViews( context.getPackageName(),R.layout.widget_caloriecount);
					    updateViews.setTextViewText(R.id.nav_actionbar_stat_food, String.valueOf(CacheUtil.getFood()));
					    updateViews.setTextViewText(R.id.nav_actionbar_stat_activity,String.valueOf(CacheUtil.getActivities()));
					    updateViews.setTextViewText(R.id.nav_actionbar_stat_total, String.valueOf(CacheUtil.getTotal()));
					    updateViews.setTextViewText(R.id.nav_actionbar_stat_remaining, String.valueOf(CacheUtil.getRemain()));
						
						Intent waterIntent = new Intent(context, CalorieCampActivity.class); 
					    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,waterIntent,0);
					    updateViews.setOnClickPendingIntent(R.id.widgetCalorieCount, pendingIntent);
						// Updating by ComponentName redraws every instance of this provider, not
						// only the ids passed to onUpdate.
						ComponentName cn = new ComponentName(context, StatsWidgetProvider.class); 
						AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews); 
					}
				}
				@Override
				public Context getContext() {return context;}
				@Override
				public AbstractCalorieCountActivity getActivity() {return null;}
			};
			GetUserAnalysisRequest request = new GetUserAnalysisRequest(responseHandler);
			request.setDateStart(date);
			request.setDateEnd(date);
			request.send();
			
		}else{
			// Logged out: the sign-in layout is shown and a tap opens SignInActivity.
			RemoteViews views = new RemoteViews( context.getPackageName(),R.layout.widget_login); 
			Intent intent = new Intent(context, SignInActivity.class); 
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent,0);
		    views.setOnClickPendingIntent(R.id.widgetCalorieCount, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_caloriecount);
		
		// The action is null-checked before comparing, because broadcasts without an action reach
		// this method too.
		if(intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_WIDGET_UPDATE)){
	
			// Update the TextViews from the cached stats
		    updateViews.setTextViewText(R.id.nav_actionbar_stat_food, String.valueOf(CacheUtil.getFood()));
		    updateViews.setTextViewText(R.id.nav_actionbar_stat_activity, String.valueOf(CacheUtil.getActivities()));
		    updateViews.setTextViewText(R.id.nav_actionbar_stat_total, String.valueOf(CacheUtil.getTotal()));
		    updateViews.setTextViewText(R.id.nav_actionbar_stat_remaining, String.valueOf(CacheUtil.getRemain()));
		    
		    Intent waterIntent = new Intent(context, CalorieCampActivity.class); 
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,waterIntent,0);
		    updateViews.setOnClickPendingIntent(R.id.widgetCalorieCount, pendingIntent);
		    
			ComponentName cn = new ComponentName(context, StatsWidgetProvider.class); 
			AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews); 
		
		}
		else if(intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_AUTH)){
			// An auth broadcast redraws according to the login state at the time it is received.
			if(UserController.isLoggedIn()){
				RemoteViews updateViews1 = new RemoteViews(context.getPackageName(),R.layout.widget_caloriecount);
				updateViews1.setTextViewText(R.id.nav_actionbar_stat_food, String.valueOf(CacheUtil.getFood()));
				updateViews1.setTextViewText(R.id.nav_actionbar_stat_activity, String.valueOf(CacheUtil.getActivities()));
				updateViews1.setTextViewText(R.id.nav_actionbar_stat_total, String.valueOf(CacheUtil.getTotal()));
				updateViews1.setTextViewText(R.id.nav_actionbar_stat_remaining, String.valueOf(CacheUtil.getRemain()));
				Intent theIntent = new Intent(context, CalorieCampActivity.class); 
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,theIntent ,0);
				updateViews1.setOnClickPendingIntent(R.id.widgetCalorieCount, pendingIntent);
				ComponentName cn = new ComponentName(context, StatsWidgetProvider.class); 
				AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews1);
				
		    }else{
		    	RemoteViews updateViews1 = new RemoteViews(context.getPackageName(),R.layout.widget_login);
				Intent theIntent = new Intent(context, SignInActivity.class); 
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,theIntent ,0);
				updateViews1.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
				ComponentName cn = new ComponentName(context, StatsWidgetProvider.class); 
				AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews1);
		    }
		}
		
		
		// Called after the custom actions so that standard widget broadcasts still reach onUpdate
		// and the other base-class callbacks.
		super.onReceive(context, intent);
	}
	
	// Start of the current day
	public Date getDate(){
		// Takes the current time in the default time zone and zeroes the time fields, e.g.
		// 14:35:22.123 becomes 00:00:00.000 of the same day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0); 
		return calendar.getTime();
	}

}
