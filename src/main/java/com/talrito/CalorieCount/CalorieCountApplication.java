package com.talrito.CalorieCount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity;
import com.talrito.CalorieCount.Controllers.StatsBarController;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.Analytics;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.db.DatabaseHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.lorlato.android.app.BaseApplication;

/**
 * Application-wide state kept in statics: the app instance, database helper, selected date, meal
 * time and the notification pipeline. Most of these are set in onCreate or init, so they are null
 * or default before those run.
 */
public class CalorieCountApplication  extends BaseApplication {
    // Debug flag
    public static final boolean DEBUG = false;
    /*
     * This data structure and associated methods are used to have a common mechanism
     * to have a global method (onNotification). 
     * Activities that join this pipeline (subscribe) can act on the notify method to
     * participate in any kind of 'global state' notification. 
     * 
     */
    public static final List<AbstractCalorieCountLegacyActivity> notificationPipeline = new ArrayList<AbstractCalorieCountLegacyActivity>();

    
    public static DatabaseHelper dbHelper  = null;

    /**
     * Set in onCreate. Static helpers that read it either return early when it is null or assume
     * onCreate has already run.
     */
    private static CalorieCountApplication app = null;

    /**
     * Built lazily at local midnight today. It is null until init or getCurrentSelectedDate runs.
     */
    private static Calendar calendar;

    private static final Object initLock = new Object();
    private static boolean isInitialized = false;

    /**
     * One selection shared by all screens. It is not persisted, so a new process starts at 1
     * again.
     */
    private static int currentMealTime = 1; // default to Breakfast

    private Analytics analytics;
    private API api;

    // Receives UI broadcasts for a change to the network connection. This allows us to start offline queueing
    // when a network connection becomes available.
    private BroadcastReceiver networkBroadcastReciever = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // nothing here for now.
    }

    
    
    @Override
	public void onCreate() {
		super.onCreate();
		// Must be set before init, because RatingsNag reads its preferences through getInstance
		// while init runs.
		app = this;
		
		initImageLoader(getApplicationContext());
	}
    
    public static void initImageLoader(Context context) {
        // Below-normal thread priority keeps image decoding from competing with the UI thread.
        // LIFO loads the most recently requested image first. Only one size per image is kept in
        // memory, and disc cache files are named by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // getInstance() caller.
        ImageLoader.getInstance().init(config);
    }

	@Override
    public void onStart(){
    	super.onStart();
    }
	
    @Override
    public void onPause() {
            super.onPause();
    }
    
    @Override
    public void onStop() {
            super.onStop();
    }

    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    

    /**
     * Zeroing the time fields makes getCurrentSelectedDate return local midnight for today.
     */
    private void initCalendar()
    {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    // One-time initialization of analytics, database, API and network listening.
    public void init() {
        // Only the first call does any work; later calls return straight away.
        if (isInitialized == false) {
            synchronized (initLock) {
                // Analytics must exist before the exception handler is installed, because that
                // handler calls getAnalytics() when a crash arrives. The handler is built before
                // it replaces the default, so it captures the previous one to chain to.
                analytics = new Analytics(getApplicationContext());

                // Set up our saving exception handler
                Thread.setDefaultUncaughtExceptionHandler(new CalorieCountExceptionHandler());

                // increment the session count here
                RatingsNag nag = new RatingsNag();
                // Counted once per init, and the count stops at 100.
                nag.incrementSessionCount();

                initDatabase(this);
                api = new API();
                initCalendar();

                // From here on isInitialized() reports true, even though the receiver is not
                // registered yet.
                isInitialized = true;

                // register for network connections broadcasts so that we know when we have a connection to the outside world.
                // when we do connect up we will start any offline queueing
                // when we disconnect things go to offline queueing automatically.
                networkBroadcastReciever = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // turn on offline queueing if we have a network.
                        if (hasNetworkConnection()) {
                            // Nothing happens on losing a connection, only on regaining one.
                            API.startOfflineQueueing();
                        }
                    }
                };

                // register for network connection changes
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered on the application with no matching unregister, so it lasts as long
                // as the process.
                registerReceiver(networkBroadcastReciever, filter);
            }
        }
    }

    /**
     * Assigns dbHelper even when createDatabase fails; the IOException is only printed.
     */
    private static void initDatabase(CalorieCountApplication applicationInstance) {
        dbHelper = DatabaseHelper.getHelper(applicationInstance);

        try {
            dbHelper.createDatabase();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static boolean isInitialized() {
        synchronized (initLock) {
            return isInitialized;
        }
    }

    @Override
    public void onLowMemory() {
            super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Subscribe an activity to the notification pipeline.
     * Once subscribed, the notify method of subscribed activities will be invoked.
     * @param a - Activity to subscribe
     */
    public static void subscribe(AbstractCalorieCountLegacyActivity a){
        // Keeps each activity in the list at most once, so repeated subscribes do not notify it
        // twice.
        if(!notificationPipeline.contains(a)){
            notificationPipeline.add(a);
        }
    }
    
    /**
     * Unsubscribe an activity. If the notification pipeline contains the activity,
     * it is removed
     * @param a - activity to unsubscribe
     */
    public static void unsubscribe(AbstractCalorieCountLegacyActivity a){
        if(notificationPipeline.contains(a)){
            notificationPipeline.remove(a);
        }
    }
    
    /**
     * Notify all subscribed activities of a message. Each activity in the pipeline
     * will get the onNotification method invoked with the message identifier.
     * @param message - integer identifier for the message 'topic'
     */
    public static void notify(int message){
    	// An exception from one subscriber is printed and the loop goes on with the rest.
    	for(AbstractCalorieCountLegacyActivity a : notificationPipeline){
    		try{
                a.onNotification(message);
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
    	}
        
        // Since we want the Stats Bar to always be properly updated, refresh it now
        // when the day state changes. We do this here, since we know for certain that when
        // the day state changes this method will be called. This allows all activities that
        // leverage the main stats bar to remain coherent.
        if (message == API.NOTIFICATION_POST_POSTED) {
            // Runs only after every subscriber has handled the message.
            StatsBarController c = StatsBarController.createController(getInstance());
            c.updateStats();
        }
    }
    
    
    /**
     * The most recently subscribed activity still in the list, or null when the list is empty.
     */
    public static AbstractCalorieCountActivity getTopActivity(){
    	return notificationPipeline.isEmpty() ? null : notificationPipeline.get(notificationPipeline.size()-1);
    }
    

    // segregated shared prefs
    
    public SharedPreferences getNagPreferences() {
        final String CCAPP_NAGDATA = "com.talrito.caloriecount.android.nagFile";

        // Each getter uses its own file, so nag, state and credential data stay apart.
        SharedPreferences prefs = getSharedPreferences(CCAPP_NAGDATA, Context.MODE_PRIVATE);
        return prefs;
    }
    
    public SharedPreferences getStatePreferences() {
        final String CCAPP_STATEDATA = "com.talrito.caloriecount.android.stateFile";

        SharedPreferences prefs = getSharedPreferences(CCAPP_STATEDATA, Context.MODE_PRIVATE);
        return prefs;
    }
    
    public SharedPreferences getCredentialPreferences() {
        final String CCAPP_CRED_PREFIX = "com.talrito.caloriecount.android.credentialsFile";

        SharedPreferences prefs = getSharedPreferences(CCAPP_CRED_PREFIX, Context.MODE_PRIVATE);
        return prefs;
    }
    
    public API getApi() {
        return api;
    }
    
    /**
     * Returns the currently selected meal time.
     * @return 1 for breakfast, 2 for lunch, 3 for dinner, any other value for snack
     */
    public static int getCurrentMealTime() {
    	return currentMealTime;
    }

    
    /**
     * Sets the meal time.
     * @param value - 1 for breakfast, 2 for lunch, 3 for dinner, any other value for snack
     */
    public static void setCurrentMealTime(int value) {
    	currentMealTime = value;
    }

    
    public static String getMealTimeDescription() {
        // Any value other than 1, 2 or 3 reads as Snack, including 0 and negatives.
        return currentMealTime == 1 ? "Breakfast" : (currentMealTime == 2 ? "Lunch" : currentMealTime == 3 ? "Dinner" : "Snack");
    }
    
    
    /**
     * Returns the currently selected date
     * @return currently selected date
     */
    public Date getCurrentSelectedDate() {
        // Covers calls that arrive before init.
        if (calendar == null) {
            initCalendar();
        }
        return calendar.getTime();
    }

    
    /**
     * Sets a new date as the currently selected date
     * @param newDate
     */
    public void setCurrentSelectedDate(Date newDate) {
        // Precondition: the calendar already exists, because init or getCurrentSelectedDate has
        // run. The given time is kept as is and not reset to midnight.
        calendar.setTime(newDate);
    }
        
    public Analytics getAnalytics() {
        return analytics;
    }

    public static DatabaseHelper getDatabaseHelper() {
        // Lazy path for callers that run before init. It relies on getInstance() having been set
        // by onCreate.
        if (dbHelper == null) {
            initDatabase(CalorieCountApplication.getInstance());
        }

        return dbHelper;
    }

    /**
     * See if we have a network connection. If we can tell that we don't then we assume we are offline.
     * If we have some kind of connection then we assume we are online
     * and attempt to communicate.
     * @return true if the active network is connected
     */
    public static boolean hasNetworkConnection() {
        boolean hasNetworkConnection = false;

        // Precondition: onCreate has run, since app is used here without a null check.
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                // A network that is present but not connected still counts as offline.
                hasNetworkConnection = netInfo.isConnected();
            }
        }

        return hasNetworkConnection;
    }

    /**
     * Send off any queued up analytics events. Call right
     * before the app is done.
     */
    public static void dispatchAnalytics() {
    	if (app == null) {
    		return;
    	}
    	
        Analytics analytics = app.getAnalytics();
        
        if (analytics == null) {
        	return;
        }
        
        // Any failure while dispatching is ignored.
        try {
            analytics.dispatch();
        }
        catch (Exception e) {
        }
    }

    /**
     * Allows for logging an analytics event.
     *
     */
    public static void logAnalyticsEvent(String category, String action, String label, int value) {
    	
    	if (app == null) {
    		Log.w("analytics", String.format("Trying to log analytics for '%1$s', but app was null", category));
    		return;
    	}
    	
    	Analytics analytics = app.getAnalytics();
    	
    	if (analytics == null) {
    		Log.w("analytics", String.format("Trying to log analytics for '%1$s', but the analytics object was null", category));
    		return;
    	}
        analytics.logEvent(category, action, label, value);
    }

    /**
     * Allows for logging an analytics page view event.
     *
     */
    public static void logAnalyticsPage(String page) {
    	if (app == null) {
    		return;
    	}
    	
    	if (page == null) {
    		return;
    	}
        Analytics analytics = app.getAnalytics();
        
        if (analytics == null) {
        	return;
        }
        
        analytics.log(page);
    }

    /**
     * Allows for logging an analytics event associated with the specified error response
     *
     */
    public static void logAnalyticsEvent(String method, ErrorResponse e) {

    	if (app == null) {
    		Log.w("analytics", String.format("Trying to log analytics for '%1$s', but app was null", method));
    		return;
    	}
    	
    	Analytics analytics = app.getAnalytics();
    	
    	if (analytics == null) {
    		Log.w("analytics", String.format("Trying to log analytics for '%1$s', but the analytics object was null", method));
    		return;
    	}
        analytics.logEvent(method, e);
    }

    
    /**
     * Allows for logging an analytics event associated with the specified exception
     *
     */
    public static void logAnalyticsEvent(String method, Exception e) {
    	if (app == null) {
    		Log.w("analytics", String.format("Trying to log analytics for '%1$s', but app was null", method));
    		return;
    	}

    	Analytics analytics = app.getAnalytics();
    	
    	if (analytics == null) {
    		Log.w("analytics", String.format("Trying to log analytics for '%1$s', but the analytics object was null", method));
    		return;
    	}
        // The method name appears only in the warnings; only the exception itself is logged.
        analytics.logEvent(e);
    }
    
    
    public static CalorieCountApplication getInstance() {
    	return app;
    }
    
    /**
     * Reads the same credentials file as getCredentialPreferences. It returns the sentinel string
     * when the app is not yet created or no user id is stored, so callers compare against that
     * string rather than null.
     */
    public static String getStoredUserId()
	{
    	final String emptyValue = "com.talrito.caloriecount.android.api.emptyvalue";
    	
    	String userId = emptyValue; 
    	  
    	CalorieCountApplication appInstance = CalorieCountApplication.getInstance();
    	                         
    	if(appInstance!=null) 
    	{
            SharedPreferences sharedPrefs = appInstance.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile", Context.MODE_PRIVATE);
                            
            if (sharedPrefs != null) 
            {
            	userId = sharedPrefs.getString("com.talrito.caloriecount.android.userid", emptyValue);  
            }  
            
    	}	
    	
    	                        
    	return userId;
    	           
    }  
}
