/*
 * Keeps the premium and restore flags in the app's credential preferences, and caches the premium
 * plan list fetched from the API in a static field. isPremium and isRestored read the flags with a
 * false default. The setters write with commit, which saves synchronously before returning.
 * notifyPremiumPurchased sets the premium flag once and shows a confirmation dialog on the top
 * activity. initializePremium fills the plan cache through API.premium_plans and passes the plans
 * to an optional callback; isPremiumInitialized reports whether the cache has been filled.
 */
package com.talrito.CalorieCount.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountLegacyActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.NavigationController;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.PremiumPlansData;

import org.json.JSONObject;

public class PurchaseManager
{
    private static final String TAG = "PurchaseManager";
    private static final String PREMIUM_KEY = "com.talrito.caloriecount.isPremium";
    private static final String RESTORE_KEY = "com.talrito.caloriecount.iap_restore";
    /**
     * Process-wide cache of the last successful premium_plans reply; it is null until the first
     * success and is never cleared here.
     */
    private static PremiumPlansData premiumPlans = null;

    public static boolean isPremiumInitialized()
    {
        return premiumPlans != null;
    }

    public static Boolean isPremium()
    {
        // check local premium preference
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        return prefs.getBoolean(PREMIUM_KEY, false);
    }

    public static void setIsPremium(Boolean value)
    {
        // set premium preference
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        prefs.edit().putBoolean(PREMIUM_KEY, value).commit();
    }

    public static Boolean isRestored()
    {
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        return prefs.getBoolean(RESTORE_KEY, false);
    }

    public static void setIsRestored(Boolean value)
    {
        SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
        prefs.edit().putBoolean(RESTORE_KEY, value).commit();
    }

    /**
     * Does nothing when the flag is already set, so repeated purchase notices show the dialog
     * once. The flag is written before the dialog is built, so it stays set even if showing the
     * dialog fails. The top activity must be a live activity context for the dialog to appear.
     */
    public static void notifyPremiumPurchased()
    {
        if(isPremium() == false)
        {
            Log.d(TAG, "unlocking premium");
            setIsPremium(true);

            final Context context = CalorieCountApplication.getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Premium Membership");
            builder.setMessage(R.string.premium_purchased_text);
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            // The positive button opens the premium screen with the activity captured when the
            // dialog was built.
            builder.setPositiveButton(R.string.premium_survey_text, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    NavigationController.staticnavigateToPremium(context);
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }
    public static void restorePurchases()
    {
        isRestored();
    }

    /**
     * Receives either the cached plans or the freshly fetched ones.
     */
    public interface PremiumHandler
    {
        public void handle(PremiumPlansData premiumPlans);
    }

    /**
     * When plans are already cached, the handler gets them at once and a fresh request is still
     * sent, so the handler can run twice. On an error reply the message is toasted and the cache
     * is left as it was. On success the cache is replaced before the handler runs. With a null
     * handler the call only refreshes the cache.
     */
    public static void initializePremium(final AbstractCalorieCountLegacyActivity context, final PremiumHandler handler)
    {
        if(isPremiumInitialized() && handler != null)
        {
            handler.handle(PurchaseManager.premiumPlans);
        }

        API.premium_plans(new APIResponseHandler()
        {
            @Override
            public void handleResponse(APIResponse response)
            {
                if(response instanceof ErrorResponse)
                {
                    ErrorResponse err = (ErrorResponse)response;
                    context.toast(err.getMessage());
                }
                else
                {
                    JSONObject json = response.getJson();
                    PremiumPlansData value = PremiumPlansData.fromJson(json);
                    premiumPlans = value;
                    if(handler != null)
                    {
                        handler.handle(PurchaseManager.premiumPlans);
                    }
                }
            }

            // The same activity serves the request machinery both as its activity and as its
            // context.
            @Override
            public AbstractCalorieCountActivity getActivity()
            {
                return context;
            }

            @Override
            public Context getContext()
            {
                return context;
            }
        });
    }
}
