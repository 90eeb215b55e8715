/*
 * Home-screen widget that shows the cached water count with a background colour chosen by that
 * count, or a sign-in layout when no user is logged in. onUpdate and the ACTION_WIDGET_UPDATE and
 * ACTION_AUTH broadcasts redraw all instances from CacheUtil. ACTION_WIDGET_RESET zeroes the
 * cached count and redraws. updateLogin maintains a daily repeating alarm that sends
 * ACTION_WIDGET_RESET back to this provider. That alarm is recomputed when the first instance is
 * added, when the last one is removed and when an auth broadcast arrives.
 */
package com.talrito.CalorieCount.v2.Widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.CacheUtil;

import java.util.Calendar;

public class WaterlogWidgetProvider extends AppWidgetProvider{
	public static final String WATERCOUNT = "WATERCOUNT";
	public static String ACTION_WIDGET_UPDATE = "ACTION_WIDGET_UPDATE";
	/**
	 * Sent by the daily alarm from updateLogin; it clears the cached water count.
	 */
	public static String ACTION_WIDGET_RESET = "ACTION_WIDGET_RESET";
	public static String ACTION_AUTH = "ACTION_AUTH";
	
	private String TAG = "WaterlogWidgetProvider";
	
	@Override
	public void onEnabled(Context context) {
		// Runs when the first instance is added, so an instance exists and the reset alarm gets
		// scheduled if the user is logged in.
		updateLogin(context);
		super.onEnabled(context);
		Log.d(TAG, "onEnabled");
	}
	@Override
	public void onDisabled(Context context) {
		// Runs after the last instance is removed; the instance count is then zero, so updateLogin
		// cancels the alarm without setting it again.
		updateLogin(context);
		super.onDisabled(context);
		Log.d(TAG, "onDisabled");
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		if(UserController.isLoggedIn()){
			RemoteViews views = new RemoteViews( context.getPackageName(),R.layout.widget_waterlog); 
			views.setTextViewText(R.id.water_count, String.valueOf(CacheUtil.getWaterLog()));
			// The count picks a colour resource that is applied as the overlay's background
			// through setBackgroundResource.
			views.setInt(R.id.water_overlay,"setBackgroundResource",getWaterColor(CacheUtil.getWaterLog()));
			Intent intent = new Intent(context, WaterLogActivity.class); 
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent,0);
		    views.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}else{
			RemoteViews views = new RemoteViews( context.getPackageName(),R.layout.widget_login); 
			Intent intent = new Intent(context, SignInActivity.class); 
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent,0);
		    views.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_waterlog);
		
		if(intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_WIDGET_RESET)){
			// The cache is zeroed first, so the getWaterColor call below reads 0 and picks the
			// empty colour.
			CacheUtil.CacheWaterLog(0);
		    // Update the TextView
		    updateViews.setTextViewText(R.id.water_count, String.valueOf(0));
		    
		    Intent waterIntent = new Intent(context, WaterLogActivity.class); 
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,waterIntent,0);
		    updateViews.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
		    updateViews.setInt(R.id.water_overlay,"setBackgroundResource",getWaterColor(CacheUtil.getWaterLog()));
			ComponentName cn = new ComponentName(context, WaterlogWidgetProvider.class); 
			AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews); 
		
		}
		else if(intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_WIDGET_UPDATE)){
			
			// Update the TextView
		    updateViews.setTextViewText(R.id.water_count, String.valueOf(CacheUtil.getWaterLog()));
		    
		    Intent waterIntent = new Intent(context, WaterLogActivity.class); 
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,waterIntent,0);
		    updateViews.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
		    updateViews.setInt(R.id.water_overlay,"setBackgroundResource",getWaterColor(CacheUtil.getWaterLog()));
			ComponentName cn = new ComponentName(context, WaterlogWidgetProvider.class); 
			AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews); 
		
		}
		else if(intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_AUTH)){
			// The redraw follows the current login state, so signing in or out switches between
			// the water layout and the sign-in layout.
			if(UserController.isLoggedIn()){
				RemoteViews updateViews1 = new RemoteViews(context.getPackageName(),R.layout.widget_waterlog);
				updateViews1.setTextViewText(R.id.water_count, String.valueOf(CacheUtil.getWaterLog()));
				updateViews1.setInt(R.id.water_overlay,"setBackgroundResource",getWaterColor(CacheUtil.getWaterLog()));
				Intent theIntent = new Intent(context, WaterLogActivity.class); 
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,theIntent ,0);
				updateViews1.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
				ComponentName cn = new ComponentName(context, WaterlogWidgetProvider.class); 
				AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews1);
		    }else{
		    	RemoteViews updateViews1 = new RemoteViews(context.getPackageName(),R.layout.widget_login);
				Intent theIntent = new Intent(context, SignInActivity.class); 
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,theIntent ,0);
				updateViews1.setOnClickPendingIntent(R.id.widgetWaterLog, pendingIntent);
				ComponentName cn = new ComponentName(context, WaterlogWidgetProvider.class); 
				AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews1);
		    }
			
			// After redrawing for the current login state, the daily reset broadcast is set
			// again.
			updateLogin(context);
		}
		
		
		// Custom actions are handled first; the base class then dispatches standard widget
		// broadcasts such as onUpdate, onEnabled and onDisabled.
		super.onReceive(context, intent);
	}
	
	// Cancels any pending daily water log reset broadcast, and while widgets are shown sets it
	// again for 00:01 each day from tomorrow
	private void updateLogin(Context context){
		// When logged out nothing is cancelled or set, so an alarm set earlier stays in place.
		if(UserController.isLoggedIn()){
			Intent i = new Intent(context, WaterlogWidgetProvider.class);
			i.setAction(WaterlogWidgetProvider.ACTION_WIDGET_RESET);
			// The same target class, action and request code give the same PendingIntent each
			// time, which lets the cancel below remove an earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,i, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// With 00:01 of today as the base, adding one day gives the first trigger; e.g. a call
			// at 15:00 first fires at 00:01 the next morning.
			Calendar TODAY = Calendar.getInstance();
			TODAY.set(Calendar.HOUR_OF_DAY, 0);
			TODAY.set(Calendar.MINUTE, 1);
			TODAY.set(Calendar.SECOND, 0);
			TODAY.set(Calendar.MILLISECOND, 0);
			mgr.cancel(pendingIntent);
			// The alarm is set again only while at least one instance of this widget exists.
			if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WaterlogWidgetProvider.class)).length > 0) {
				// RTC does not wake the device, so a reset due while it sleeps is delivered when
				// it next wakes.
				mgr.setRepeating(AlarmManager.RTC, TODAY.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		}
	}
	
	/**
	 * Maps a water count to a colour resource: 0 gives water_empty, 1 to 9 give their own shades,
	 * e.g. 3 gives water_3, and any other value, including 10 or more and negatives, gives
	 * water_filled.
	 */
	private int getWaterColor(int progress){
		int color;
		switch(progress){
			case 0:
				color = R.color.water_empty;
				break;
			case 1:
				color = R.color.water_1;
				break;
			case 2:
				color = R.color.water_2;
				break;
			case 3:
				color = R.color.water_3;
				break;
			case 4:
				color = R.color.water_4;
				break;
			case 5:
				color = R.color.water_5;
				break;
			case 6:
				color = R.color.water_6;
				break;
			case 7:
				color = R.color.water_7;
				break;
			case 8:
				color = R.color.water_8;
				break;
			case 9:
				color = R.color.water_9;
				break;
			default:
				color = R.color.water_filled;
				break;
		}
		return color;
	}

}
