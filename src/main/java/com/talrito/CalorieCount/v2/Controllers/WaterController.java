/*
 * Persists one timestamp, the time of the last water update, in a private preference file named
 * WATERCONTROLLER that is separate from the credential preferences.
 */
package com.talrito.CalorieCount.v2.Controllers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class WaterController {
    private static String WATER = "WATERCONTROLLER";
    private static String LASTEUPDATE = "LASTEUPDATE";


    public static void setWaterLastUpdate(Context context, Date date){
        // save the date in shared preferences
        SharedPreferences prefs = context.getSharedPreferences(WATER, context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        // Stored as epoch milliseconds, so a null date throws NullPointerException here.
        prefEditor.putLong(LASTEUPDATE, date.getTime());
        prefEditor.commit();
    }

    public static Date getWaterLastUpdate(Context context){
        // read the date from shared preferences
        SharedPreferences prefs = context.getSharedPreferences(WATER, context.MODE_PRIVATE);
        // With nothing stored the default 0 gives the epoch instant, so callers see the oldest
        // possible date rather than null.
        long lastUpdate = prefs.getLong(LASTEUPDATE, 0);

        return new Date(lastUpdate);
    }
}
