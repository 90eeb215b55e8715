/*
 * Fetches the user's calorie analysis for one day and pushes four figures to a display: eaten,
 * burned, net total and remaining. The base class sends the request, handles the cache and does
 * the arithmetic in updateStats and updateConsumptionBar. It then calls the overridable bind, but
 * only when isAvailableToUpdate allows it. The two inner subclasses, built through the static
 * createController overloads, choose the display: an activity's action bar or an ongoing system
 * notification. The last daily target seen is kept in a static field shared by every controller.
 */
package com.talrito.CalorieCount.Controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.ConversionUtil;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity;
import com.talrito.CalorieCount.Activities.CalCampSettingsActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserAnalysisResponse;
import com.talrito.CalorieCount.data.UserAnalysisData;
import com.talrito.CalorieCount.data.UserAnalysisDayData;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * The base implementations are defaults: no activity, always updatable, and bind and removeStats
 * do nothing. Subclasses override what they need.
 */
public class StatsBarController {
    protected AbstractCalorieCountLegacyActivity getActivityContext() { return null; }

    protected Boolean isAvailableToUpdate() { return true; }

    /**
     * Inner, non-static class, so each instance also holds the outer StatsBarController it was
     * created through; createController supplies a throwaway one.
     */
    public class ActivityStatsController extends StatsBarController
    {
        private AbstractCalorieCountLegacyActivity activity;

        public ActivityStatsController(AbstractCalorieCountLegacyActivity value)
        {
            activity = value;
        }

        @Override
        protected Boolean isAvailableToUpdate() {
            // Skips binding when the activity is gone or not in front, so responses that arrive
            // after the user leaves do not touch its views.
            return activity != null && activity.isInFront ? true : false;
        }

        @Override
        protected AbstractCalorieCountLegacyActivity getActivityContext() {
            return this.activity;
        }

        @Override
        protected void bind(int caloriesEaten, int caloriesBurned, int total, int remaining) {
            // Eaten is shown with a leading plus and burned with a leading minus; total and
            // remaining are shown unsigned.
            activity.bindText(R.id.nav_actionbar_stat_food, "+" + ConversionUtil.toString(caloriesEaten));
            activity.bindText(R.id.nav_actionbar_stat_activity, "-" + ConversionUtil.toString(caloriesBurned));
            activity.bindText(R.id.nav_actionbar_stat_total, ConversionUtil.toString(total));
            activity.bindText(R.id.nav_actionbar_stat_remaining, ConversionUtil.toString(remaining));
        }
    }

    /**
     * Shows the figures in a notification using a plain Context; getActivityContext stays null, so
     * requests made through it fall back to the application context.
     */
    public class ServiceStatsController extends StatsBarController
    {
        private Context context;

        public ServiceStatsController(Context value)
        {
            context = value;
        }

        @Override
        public void removeStats() {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

            // Uses the same id that bind passes to notify, so it removes exactly the notification
            // bind posts.
            mNotificationManager.cancel(NOTIFICATION);
        }

        @Override
        public void updateStats(Date date) {
            // The no-argument updateStats dispatches here too, so it is gated as well. When the
            // setting is off no request is sent, but a notification already shown is not removed.
            if( CalCampSettingsActivity.shouldShowNotification() )
            {
                super.updateStats(date);
            }
        }

        /**
         * Fixed id shared by notify and cancel, so each bind replaces the previous notification
         * instead of adding another.
         */
        private int NOTIFICATION = 13399;

        @Override
        protected void bind(int caloriesEaten, int caloriesBurned, int total, int remaining)
        {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

            int icon = R.drawable.cc_notification_icon;
            CharSequence tickerText = "Calorie Count";
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);
            Context notContext = CalorieCountApplication.getInstance().getApplicationContext();

            // Tapping opens FoodActivity with a referrer extra; SINGLE_TOP with CLEAR_TOP reuses
            // an existing instance rather than stacking another.
            Intent notificationIntent = new Intent(notContext, FoodActivity.class);
            notificationIntent.putExtra("referrer", "notification");
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The data carries the current elapsed realtime, so each bind's intent differs from
            // the previous one in its data.
            notificationIntent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
            PendingIntent contentIntent = PendingIntent.getActivity(notContext, 0, notificationIntent, 0);

            RemoteViews contentView = new RemoteViews(notContext.getPackageName(), R.layout.calcamp_notification);
            contentView.setTextViewText(R.id.nav_actionbar_stat_food, Integer.toString(caloriesEaten));
            contentView.setTextViewText(R.id.nav_actionbar_stat_activity, Integer.toString(caloriesBurned));
            contentView.setTextViewText(R.id.nav_actionbar_stat_total, Integer.toString(total));
            contentView.setTextViewText(R.id.nav_actionbar_stat_remaining, Integer.toString(remaining));

            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            // NO_CLEAR plus ONGOING_EVENT keep the user from dismissing it; it goes away only
            // through removeStats.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            mNotificationManager.notify(NOTIFICATION, notification);
            Log.d("calorie count", "showing notification");
        }
    }

    /**
     * Static, so a target learned by any controller is visible through every instance; it stays 0
     * until a response with analysis data arrives.
     */
    private static int lastKnownTargetCalories;

    public static StatsBarController createController(Context context)
    {
        return new StatsBarController().new ServiceStatsController(context);
    }

    public static StatsBarController createController(AbstractCalorieCountLegacyActivity activity)
    {
        return new StatsBarController().new ActivityStatsController(activity);
    }

    public int getLastKnownTargetCalories()
    {
        return lastKnownTargetCalories;
    }

    public void updateStats()
    {
        // Truncates now to local midnight: 14:37:12.500 becomes 00:00:00.000 of the same day, and
        // that single day is requested.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        updateStats(cal.getTime());
    }

    public void removeStats()
    {
    }

    public void updateStats(final Date date)
    {
        // Sends a one-day request, with start and end both set to the given date. Its handler
        // passes only analysis responses to updateConsumptionBar; error responses are ignored and
        // leave the display as it is.
        GetUserAnalysisRequest analysis = new GetUserAnalysisRequest(new APIResponseHandler() {
            @Override
            public void handleResponse(APIResponse response) {
                if (!(response instanceof ErrorResponse) && response instanceof GetUserAnalysisResponse) {
                    GetUserAnalysisResponse analResponse = (GetUserAnalysisResponse) response;
                    updateConsumptionBar(analResponse, date);
                }
            }
            @Override
            public AbstractCalorieCountActivity getActivity() {
                return getActivityContext();
            }
            @Override
            public Context getContext() {
                AbstractCalorieCountLegacyActivity a = getActivityContext();
                // Without an activity, the request falls back to the application-wide context.
                return a != null ? a.getApplicationContext() : CalorieCountApplication.getInstance().getApplicationContext();
            }
        });

        analysis.setDateStart(date);
        analysis.setDateEnd(date);
        analysis.send();

        // Show cached figures right away while the request is pending
        GetUserAnalysisResponse cached = GetUserAnalysisRequest.getCachedAnalysis(date);
        if( cached != null )
        {
            updateConsumptionBar(cached, date);
        }
    }

    /**
     * Receives the figures already computed; subclasses override it to render them.
     */
    protected void bind(int caloriesEaten, int caloriesBurned, int total, int remaining)
    {
    }

    private void updateConsumptionBar(final GetUserAnalysisResponse analResponse, final Date date)
    {
        // The response is cached for the date only when a top activity exists to run the store on
        // its UI thread, and the store happens after this method returns.
        if( CalorieCountApplication.getTopActivity() != null ) {
            CalorieCountApplication.getTopActivity().runOnUiThread(new Runnable() {
                public void run() {

                    GetUserAnalysisRequest.setCache(analResponse, date);
                }
            });
        }

        // All four figures stay zero when the response has no analysis data.
        int caloriesEaten = 0;
        int caloriesBurned = 0;
        int total = 0;
        int remaining = 0;

        UserAnalysisData d = analResponse.getUserAnalysisData();
        if( d != null ) {
            int target = d.getDailyCals();
            // With no day entries the whole target is left: target 2000 gives remaining 2000 and
            // the other figures 0.
            remaining = target;
            lastKnownTargetCalories = target;

            if( !d.getDays().isEmpty() )
            {
                // Only the first day is read, matching the one-day request range. Target 2000,
                // eaten 1500 and burned 300 give total 1200 and remaining 800; eating past the
                // target makes remaining negative.
                UserAnalysisDayData day = d.getDays().get(0);
                caloriesEaten = day.getCalories();
                caloriesBurned = (int) day.getAlogData().getLogCals();
                total = caloriesEaten - caloriesBurned;
                remaining = target - total;
            }
        }

        // Figures are computed first either way, so lastKnownTargetCalories updates even when the
        // display does not.
        if( isAvailableToUpdate() ) {
            bind(caloriesEaten, caloriesBurned, total, remaining);
        }
    }
}
