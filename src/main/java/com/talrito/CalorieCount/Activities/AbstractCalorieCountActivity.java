/*
 * Base activity that ties analytics tracking to the Android lifecycle and keeps signed-out users
 * on login screens. onCreate fetches the analytics object from the application singleton and
 * starts it, onRestart and onResume start it again, and onPause and onStop stop it. onResume also
 * closes the screen when no user is logged in, unless the class is a login screen, and logs a page
 * view under getAnalyticsName. Helper methods report network state, whether the app was installed
 * from the Amazon store, and whether barcode scanning can be offered.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.Analytics;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.LoginUtil;

import me.lorlato.android.app.BaseActivity;

public abstract class AbstractCalorieCountActivity extends BaseActivity {
    private static final String __TAG = "AbstractCalorieCountActivity";
    /**
     * Installer package name that isAmazonMarket compares against; it is public and not final, so
     * other code can reassign it.
     */
    public static String AMAZON_STORE = "com.amazon.venezia";

    /**
     * Set by initializeAnalytics; each lifecycle hook checks it for null, so a missing analytics
     * object only skips tracking.
     */
    private Analytics analytics;

    /**
     * True from onResume until onPause, so other code can tell whether this screen is in the
     * foreground.
     */
    public boolean isInFront = false;

    protected void initializeAnalytics() {
        analytics = CalorieCountApplication.getInstance().getAnalytics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place before the base class
        // sets up the window.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);

        initializeAnalytics();

        if (analytics != null) {
            analytics.start();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        isInFront = true;
        // finish() does not return early, so the analytics logging below still runs for a screen
        // that is closing.
        if (!UserController.isLoggedIn()) {
            if (!LoginUtil.isLoginClass(this.getClass())) {
                finish();
            }
        }

        if (!hasDataConnection()) {
        }

        if (analytics != null) {
            analytics.start();
            String pageName = getAnalyticsName();
            analytics.log(pageName);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (analytics != null) {
            analytics.checkForCrashes(this);
        }
    }


    @Override
    public void onPause() {
        isInFront = false;

        System.gc();

        super.onPause();

        if (analytics != null) {
            analytics.stop();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (analytics != null) {
            analytics.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (analytics != null) {
            analytics.stop();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }


    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException iae) {
            // Handles this exception that occurs when the Keyboard closes.
            Log.e(__TAG, "Stopped a Keyboard crash");
        }
    }


    protected String getAnalyticsName() {
        return this.getClass().getSimpleName();
    }


    public String getTargetingSection() {
        // Subclasses that do not override this report a "section_not_set" event on every call and
        // get null back.
        CalorieCountApplication.logAnalyticsEvent("targeting", "section_not_set", getAnalyticsName(), 0);
        return null;
    }


    /**
     * Returns false when there is no ConnectivityManager or no active network; a network that is
     * still connecting counts as connected.
     */
    public boolean hasDataConnection() {
        boolean retval = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                retval = netInfo.isConnectedOrConnecting();
            }
        }
        return retval;
    }


    public boolean isAmazonMarket(Context context) {
        boolean __isAmazonSignature = false;
        // getInstallerPackageName returns null when the installer is unknown, which counts as not
        // Amazon.
        String __installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (__installer != null && __installer.equals(AMAZON_STORE)) {
            __isAmazonSignature = true;
        }
        return __isAmazonSignature;
    }

    public boolean canBarcodeScan(Context context) {
        // All three conditions must hold: an Amazon install with a camera and a network still
        // returns false.
        boolean retval = !(isAmazonMarket(context)) // disabled for Amazon store installs
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && hasDataConnection();
        return retval;
    }

}
