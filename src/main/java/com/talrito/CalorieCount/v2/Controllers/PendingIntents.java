/*
 * Builds the PendingIntent that reopens FoodActivity with a true PhotoUpload extra.
 */
package com.talrito.CalorieCount.v2.Controllers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrito.CalorieCount.v2.Activities.FoodActivity;

public class PendingIntents {

    public static String PHOTOUPLOAD = "PhotoUpload";

    public static PendingIntent photoPendingIntent(Context context){
        Intent notify = new Intent(context, FoodActivity.class);
        notify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notify.putExtra(PHOTOUPLOAD, true);
        // Request code 0 gives every call the same identity, and FLAG_CANCEL_CURRENT cancels any
        // earlier one before creating this.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notify, PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }
}
