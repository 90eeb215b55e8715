/*
 * Offers a purchase that removes ads, with the button and message reflecting billing support and
 * purchase state. bind recomputes both on every resume and again when onNotification receives the
 * matching id. Only when billing is supported and nothing has been bought is the button enabled
 * and wired to log an analytics event and start the purchase.
 */
package com.talrito.CalorieCount.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.billing.BillingHelper;

public class RemoveAdsActivity extends AbstractCalorieCountLegacyActivity {

	@Override
	protected String getAnalyticsName() {return "remove_ads";}

	private Button buyButton;
	private TextView buyText;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remove_ads);

		buyButton = (Button)findViewById(R.id.remove_ads_buy_button);
		buyText = (TextView)findViewById(R.id.remove_ads_buy_text);

		navcontroller.initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
		bind();
	}
	
	@Override
	public void onNotification(int startId) {
	  Log.i("BillingService", Integer.toString(startId));
	  // billing state changed notification
	  if (737483 == startId) {
	      this.bind();
	  }
	  super.onNotification(startId);
	}

	/**
	 * The message follows a fixed precedence. A completed purchase wins over billing being
	 * unavailable, which wins over the default offer text.
	 */
	private void bind() {
		Boolean isBillingSupported = BillingHelper.isBillingSupported();
		Boolean hasPurchasedNoAds = AdManager.hasPurchasedNoAds();
		if (isBillingSupported && !hasPurchasedNoAds) {
			buyButton.setEnabled(true);
	        buyButton.setBackgroundResource(R.drawable.btn_blue);
	        // The same product id is sent both to analytics and to the purchase request. If it
	        // changes, it must change in both places.
	        buyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CalorieCountApplication.logAnalyticsEvent("IAP", "Purchase", "comaboutcaloriecountremoveads", 0);
					BillingHelper.requestPurchase(RemoveAdsActivity.this, "comaboutcaloriecountremoveads");
				}
			});
		} else {
			buyButton.setEnabled(false);
			buyButton.setBackgroundResource(R.drawable.btn_gray);
		}
		if (hasPurchasedNoAds) {
			buyText.setText(R.string.remove_ads_text_purchased);
		} else if (!isBillingSupported) {
			buyText.setText(R.string.remove_ads_text_unavailable);
		} else {
			buyText.setText(R.string.remove_ads_text);
		}
	}

}
