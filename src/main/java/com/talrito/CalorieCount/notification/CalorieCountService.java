/*
 * Background Android service that refreshes the stats bar for today when created and then starts a
 * daily timer. Each timer run requests yesterday's food log and, depending on the reply, may post
 * one of two reminder notifications that open FoodActivity. The timer is the shared state:
 * onCreate starts it and onDestroy cancels it. Binding returns a LocalBinder that gives local
 * clients this service instance.
 */
package com.talrito.CalorieCount.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.ConversionUtil;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.StatsBarController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.GetFlogDataResponse;
import com.talrito.CalorieCount.data.FoodLogData;
import com.talrito.CalorieCount.data.FoodLogDayData;
import com.talrito.CalorieCount.request.CacheByDate;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CalorieCountService extends Service
{
    // Unique Identification Number for the Notification.
    private int NOTIFICATION = 13399;

    /**
     * Set by startPeriodicNotifications and cancelled in onDestroy; without the cancel, the
     * timer's thread would keep firing after the service is destroyed.
     */
    private Timer mTimer;

    /**
     * Class for clients to access; hands out this service instance.
     * 
     * @see android.os.Binder
     * 
     */
    public class LocalBinder extends Binder
    {
        CalorieCountService getService()
        {
            return CalorieCountService.this;
        }
    }

    @Override
    public void onCreate()
    {
        StatsBarController stats = StatsBarController.createController(this);
        // Zeroing hour, minute, second and millisecond gives midnight at the start of today, so at
        // 14:35 the stats are updated for today at 00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        stats.updateStats(calendar.getTime());
        startPeriodicNotifications();
    }

    /**
     * Only logs the start. The timer is created in onCreate, which runs once per service instance,
     * so repeated start requests add no further timers. START_STICKY lets the system recreate the
     * service after killing it, and onCreate then schedules a new timer.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * One binder per service; onBind hands the same one to every client.
     */
    private final IBinder mBinder = new LocalBinder();

    private void startPeriodicNotifications()
    {
        // The first delay comes from ConversionUtil.milliUntil(hour). After that the task repeats
        // every 86,400,000 ms (24 * 60 * 60 * 1000). Timer.schedule uses fixed delay, so a late
        // run pushes later runs back.
        int hour = 8;
        long timeUntil = ConversionUtil.milliUntil(hour);
        Timer t = new Timer();
        mTimer = t;

        t.schedule(new TimerTask()
        {
            public void run()
            {
                Calendar cal = Calendar.getInstance();
                // Moves back one day so the request covers yesterday. Calendar.add rolls across
                // month ends, so a run on the 1st asks for the last day of the previous month.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                GetFlogDataRequest request = new GetFlogDataRequest(new APIResponseHandler()
                {
                    public void handleResponse(APIResponse response)
                    {
                        if (response instanceof GetFlogDataResponse)
                        {
                            GetFlogDataResponse tResponse = (GetFlogDataResponse) response;

                            FoodLogData foodLogData = tResponse.getFoodLogData();
                            // A null log, a null day list or an empty day list all count as
                            // nothing logged and post notification 1.
                            if (foodLogData == null || foodLogData.getFoodDayList() == null || foodLogData.getFoodDayList().isEmpty())
                            {
                                showNoLogNotification();
                                return;
                            }

                            // Only the first day is checked, since start and end are the same
                            // date.
                            FoodLogDayData day = foodLogData.getFoodDayList().get(0);
                            // A day with entries that is not marked complete posts notification 2;
                            // an empty day posts nothing.
                            if (day.getFoodEntryList() == null || day.getFoodEntryList().isEmpty())
                            {

                            }
                            else if (!day.isComplete())
                            {
                                showNotSubmittedNotification();
                            }
                        }
                    }

                    public Context getContext()
                    {
                        return null;
                    }

                    public AbstractCalorieCountActivity getActivity()
                    {
                        return null;
                    }
                });
                // Start and end are both yesterday, shifted by 0 days, so exactly one day is
                // requested.
                request.setDateStart(CacheByDate.addDays(cal.getTime(), 0));
                request.setDateEnd(CacheByDate.addDays(cal.getTime(), 0));
                request.setTZ(true);
                request.send(false);
            }
        }, timeUntil, 86400000L); // repeat once a day
    }

    /**
     * IDs 1 and 2 differ, so both reminders can be shown together, and each daily repeat replaces
     * the earlier notification with the same ID.
     */
    private void showNoLogNotification()
    {
        showNotification(1, "Food Logs Missing", "Log your meals for yesterday.");
    }

    private void showNotSubmittedNotification()
    {
        showNotification(2, "Food Log Not Submitted", "Please mark your day completed and submit your daily report.");
    }

    /**
     * Builds the notification with the icon-and-ticker constructor and setLatestEventInfo. Tapping
     * it launches FoodActivity through a PendingIntent with request code 0 and no flags.
     */
    private void showNotification(int notificationID, CharSequence title, CharSequence text)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        int icon = R.drawable.barcode_icon;
        CharSequence tickerText = "Hello";
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        // The displayed event info uses the application context from CalorieCountApplication,
        // while the intents are built from the service itself.
        Context context = CalorieCountApplication.getInstance().getApplicationContext();

        Intent notificationIntent = new Intent(this, FoodActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, title, text, contentIntent);

        // Reusing an ID replaces any notification already shown with that ID instead of adding a
        // second one.
        mNotificationManager.notify(notificationID, notification);
    }

    /**
     * Variant that shows the calcamp_notification layout as its content view and opens
     * SubmitReportActivity instead of FoodActivity.
     */
    private void showCustomNotification(int notificationID)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        int icon = R.drawable.barcode_icon;
        CharSequence tickerText = "Hello";
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        Context context = CalorieCountApplication.getInstance().getApplicationContext();

        Intent notificationIntent = new Intent(this, SubmitReportActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.calcamp_notification);

        notification.contentView = contentView;

        notification.contentIntent = contentIntent;

        mNotificationManager.notify(notificationID, notification);
    }
}
