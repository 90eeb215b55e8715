/*
 * Main camp screen: it shows CalorieCampFragment, sends the water-log and stats widget providers
 * their ACTION_AUTH broadcast, and asks the server for the latest app version. showCheckup opens
 * an update dialog with a store link when the server version exceeds the installed versionCode and
 * the user's update reminder setting is on. The dialog's checkbox writes directly to the reminder
 * setting that gates this prompt.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.CalorieCampFragment;
import com.talrito.CalorieCount.v2.Widgets.StatsWidgetProvider;
import com.talrito.CalorieCount.v2.Widgets.WaterlogWidgetProvider;

import org.json.JSONException;

public class CalorieCampActivity extends AbstractActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_fragment_holder);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.btn_menu);
		getSupportActionBar().setCustomView(R.layout.view_logo);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		CalorieCampFragment fragment = CalorieCampFragment.newInstance();
		(getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)).commitAllowingStateLoss();
		
		// Explicit intents address each provider class directly; the same variable is reused for
		// the second broadcast.
		Intent intent = new Intent(this, WaterlogWidgetProvider.class);
	    intent.setAction(WaterlogWidgetProvider.ACTION_AUTH);
	    sendBroadcast(intent);
	    intent = new Intent(this, StatsWidgetProvider.class);
	    intent.setAction(StatsWidgetProvider.ACTION_AUTH);
	    sendBroadcast(intent);
	    
	    API.get_app_version(new APIResponseHandler()
		{

			@Override
			public void handleResponse(APIResponse response)
			{
				// Responses without a version field are ignored.
				if(response.getJson() != null && response.getJson().has("version"))
				{
					try
					{
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						// Both checks must pass: a server version of 42 against an installed 40
						// shows the dialog only when the reminder setting is true; equal or lower
						// versions never show it.
						if(response.getJson().getInt("version") > pInfo.versionCode && UserController.GetMarketUpdateReminder(CalorieCampActivity.this))
						{
							showCheckup();
						}
					} catch (JSONException e)
					{
						// A version that is not an int only skips the prompt.
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e)
					{
						// Missing package info likewise leaves the dialog unshown.
						e.printStackTrace();
					}
				}
			}

			@Override
			public AbstractCalorieCountActivity getActivity()
			{
				return CalorieCampActivity.this;
			}

			@Override
			public Context getContext()
			{
				return CalorieCampActivity.this.getApplicationContext();
			}
		});
	}
	
	private void showCheckup()
    {
		
		// This custom view holds the remind checkbox that is looked up below.
		View factoryView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_update_app, null);
		// The Later button has no listener, so it only dismisses the dialog.
		AlertDialog viewDialog = new AlertDialog.Builder(CalorieCampActivity.this)
		.setIcon(R.drawable.market)
		.setTitle(R.string.market_update_title)
		.setView(factoryView)
		.setPositiveButton(R.string.market_update_market, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The market: URI opens the store listing for this package; FLAG_ACTIVITY_NEW_TASK
				// starts it as a separate task.
				String SPOTVITE_MARKET_URI = "market://details?id=com.talrito.CalorieCount";
			    
				String url = SPOTVITE_MARKET_URI;
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					CalorieCampActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app on this device handles store links
				}
			}
			
		})
		.setNegativeButton(R.string.market_later, null)
		.create();
		
		// Check box for remind me later
		CheckBox chkRemind = (CheckBox) factoryView.findViewById(R.id.chkRemindUpdate);
		
		// Each toggle saves the checkbox state at once, before the dialog closes; because
		// GetMarketUpdateReminder gates the prompt, the stored value decides whether it appears
		// after the next version check.
		chkRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserController.SetMarketUpdateReminder(CalorieCampActivity.this, isChecked);
            }

        });
		viewDialog.show();
    }

}
