/*
 * Presents the premium plans screen, or a landing screen when opened through a caloriecount link,
 * and starts purchases. onCreate picks the layout by whether the intent carries a URI.
 * handlePremiumScheme may start a billing purchase or leave for the premium area, and onCreate
 * initializes navigation and calls BindPage only when that method has not finished the activity.
 * BindPage fetches the plan list asynchronously and builds rows from its leading entries, each
 * filled by bindFeatures; paid rows launch BillingActivity under REQUEST_PURCHASE, and
 * onActivityResult reacts to the outcome. isLanding switches the analytics name between landing
 * and upsell.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Activities.BillingActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.talrito.billing.BillingHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumPurchaseLandingActivity extends AbstractCalorieCountLegacyActivity
{

	/**
	 * Set once a link URI has been received, so analytics report premium_landing rather than
	 * premium_upsell.
	 */
	private Boolean isLanding = false;

    @Override
    protected String getAnalyticsName() { return isLanding ? "premium_landing" : "premium_upsell"; }
	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
          Intent intent = this.getIntent();
          Uri uri = intent.getData();

          // A URI means the screen was opened from a link, so the landing layout and scheme
          // handling apply.
          if (uri != null)
          {
              setContentView(R.layout.premium_landing);
              isLanding = true;
              if (handlePremiumScheme(uri))
              {
              	// Skips navigation setup and the plan fetch, because handlePremiumScheme has
              	// already finished the activity.
              	return; // we're done here
              }
          } else {
              setContentView(R.layout.premium_plans);
          }

          navcontroller.initialize(true);
          BindPage();
      
    }
	
	/**
	 * Request code shared by the plan buttons' startActivityForResult calls and the check in
	 * onActivityResult.
	 */
	private int REQUEST_PURCHASE = 10001;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored, as are result codes other than OK and
		// CANCELED.
		if (requestCode == REQUEST_PURCHASE) {
			TextView message = (TextView)this.findViewById(R.id.premium_landing_text);
            // A completed purchase logs the conversion, confirms with a toast, leaves for the
            // premium area and finishes this screen.
            if( resultCode == Activity.RESULT_OK ) {
            	CalorieCountApplication.logAnalyticsEvent("premium", "convert-success", UserController.GetUserId(), 0);
            	(Toast.makeText(getApplicationContext(), R.string.premium_purchased_text, Toast.LENGTH_LONG)).show();
            	navcontroller.navigateToPremium();
            	this.finish();
            } else if (resultCode == Activity.RESULT_CANCELED ) {
	            // A cancelled purchase keeps the user on this screen and only changes the message
	            // text.
	            message.setText(R.string.premium_canceled_text);      	 
	 		}
		}
	}
	
	private void goHome() {
		// Sends the user to the screen given by CalCampSettingsActivity's user class option.
		this.navcontroller.navigate(CalCampSettingsActivity.getUserClassOption(), true);
	}

	/**
	 * Helper method for processing the scheme callback.  If all the url parts match up
	 * then it will attempt to complete the purchase.
	 * 
	 * @param uri The uri of the callback.
	 * @return True if the activity has been finished, otherwise false.
	 */
	private Boolean handlePremiumScheme(Uri uri)
	{
		// Only the caloriecount scheme is acted on. The premium host starts a purchase, the
		// calcamp host leaves for the premium area when its path mentions messages, and anything
		// else just binds the landing button.
		if (uri.getScheme().equals("caloriecount") &&
				uri.getHost().equals("premium"))
		{
			// Get the path into a string and strip of the preceding slash if there is one.
			String path = uri.getPath();
			Log.i("purchase", path);
			if (path.startsWith("/"))
				path = path.substring(1, path.length());
			
			// Invoke the billing library to validate and complete the purchase.
			BillingHelper.requestPurchase(this, path);
		}

		else if (uri.getScheme().equals("caloriecount") && uri.getHost().equals("calcamp")){
			// The calcamp branch returns true only when the path contains messages; other paths
			// fall through to the button binding.
			if (uri.getPath().contains("messages")) {
				navcontroller.navigateToPremium();
				this.finish();
				return true;
			}
		}
		
		// Otherwise, there's just some user data to bind.
		View button = findViewById(R.id.premium_landing_button);
		// The landing button returns home whichever branch above ran without finishing the
		// activity.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				goHome();
			}
		});
		

		// False tells onCreate to continue with navigation setup and BindPage, including after a
		// purchase request has been started.
		return false;
	}

	public void bindFeatures(ViewGroup planitem, LayoutInflater inflater, JSONArray features) {
		LinearLayout featureList = (LinearLayout) planitem.findViewById(R.id.premium_plan_item_features);
		// Clearing first lets the same plan item be rebound without duplicating its features.
		featureList.removeAllViews();
		for (int i = 0; i < features.length(); i++) {

			try {
				JSONObject feature = features.getJSONObject(i);
				ViewGroup featureItem = (ViewGroup)inflater.inflate(R.layout.premium_feature_item, null);
				TextView featureText = (TextView) featureItem.findViewById(R.id.premium_feature_item_text);
				TextView bulletText = (TextView) featureItem.findViewById(R.id.premium_feature_item_bullet);

				String name = feature.optString("name", "");
				String color = feature.optString("color","");
				// Orange features get a plus bullet in the premium title color; any other color
				// value, or none, gets a plain bullet in the default color.
				if (color.equals("orange")) {
					bulletText.setText("+ ");
					bulletText.setTextColor(getResources().getColor(R.color.premium_title));
				} else {
					bulletText.setText("• ");
				}
				featureText.setText(name);
				featureList.addView(featureItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void BindPage()
	{
		// Make the api call to get the premium plans.
		API.premium_plans(new APIResponseHandler() {
			public Context getContext() { return PremiumPurchaseLandingActivity.this; }
			
			@Override
			public void handleResponse(APIResponse response)
			{
				
				// On an error no plans are drawn; the error message goes to the credential handler
				// instead.
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;				
					UserController.handleInvalidCredentials(getApplicationContext(), err.getMessage());
				}
				else
				{
					JSONObject json = response.getJson();
					
					try
					{
						// A missing messages object throws and is caught below, which skips only
						// the header texts; the plan list is still built.
						JSONObject messages = json.getJSONObject("messages");
						if (messages != null)
						{
							// getActivity returns this activity, so the header texts and image
							// bind into its current layout.
							this.getActivity().bindText(R.id.premium_plans_title, messages.optString("title", StringUtil.empty()));
							this.getActivity().bindImage(R.id.premium_plans_upsell_image, messages.optString("upsell_image", StringUtil.empty()));
							this.getActivity().bindText(R.id.premium_plans_upsell_text, messages.optString("upsell", StringUtil.empty()));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					LayoutInflater inflater = getLayoutInflater();
					LinearLayout list = (LinearLayout)findViewById(R.id.premium_plan_list);
					// Rows are rebuilt from scratch on each response.
					list.removeAllViews();
					
					// Indexed by plan position: 0 uses the top background, 1 the middle and 2 the
					// bottom.
					int[] backgrounds = new int[] { R.drawable.premium_plan_item_top, R.drawable.premium_plan_item_mid, R.drawable.premium_plan_item_bottom };
					ViewGroup planitem;
					
					try {
						// The plans array is read again on each pass; a missing array throws and
						// leaves the list empty.
						for (int i = 0; i < json.getJSONArray("plans").length(); i++) {
							JSONObject data = json.getJSONArray("plans").getJSONObject(i);
							final String nameString, priceString, amount, item_name;
							nameString = data.optString("name", StringUtil.empty());
							// A missing price shows as free; other missing fields become empty
							// strings.
							priceString = data.optString("price", "free");
							amount = data.optString("amount", StringUtil.empty());
							item_name = data.optString("item_name", StringUtil.empty());
							planitem = (ViewGroup) inflater.inflate(R.layout.premium_plan_item, null);	
							// FREE PLAN ITEM
							if (nameString.equalsIgnoreCase("FREE")) {
								planitem = (ViewGroup)inflater.inflate(R.layout.premium_plan_item, null);
								final TextView nameView = (TextView) planitem.findViewById(R.id.premium_plan_item_title);	
								final TextView priceView = (TextView) planitem.findViewById(R.id.premium_plan_item_subtitle);

								// The FREE plan shows an arrow instead of a buy button.
								planitem.findViewById(R.id.premium_plan_item_buy_arrow).setVisibility(View.VISIBLE);
								// The FREE row shows an arrow instead of a buy button and hides
								// its price; tapping it logs the choice and goes home instead of
								// buying.
								planitem.findViewById(R.id.premium_plan_item_buy_button).setVisibility(View.GONE);
								planitem.getChildAt(0).setBackgroundResource(backgrounds[i]);
								bindText(nameView, nameString);
								bindText(priceView, priceString);
								nameView.setTextColor(getResources().getColor(R.color.premium_free));
								priceView.setVisibility(View.INVISIBLE);

								View.OnClickListener clickHandler = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String userid = APIMethodInvocation.getCachedUserid();
										CalorieCountApplication.logAnalyticsEvent("premium", "native-" + nameString, userid, 0);
										goHome();
									}
								};

								bindFeatures(planitem, inflater, data.getJSONArray("features"));

								planitem.setOnClickListener(clickHandler);
								planitem.findViewById(R.id.premium_plan_item_buy_button).setOnClickListener(clickHandler);
							}
							else if (i == 1) {
								// Position 1 uses the separate premium_plan_itemmain layout;
								// otherwise positions 1 and 2 behave the same.
								planitem = (ViewGroup)inflater.inflate(R.layout.premium_plan_itemmain, null);
								final TextView nameView = (TextView) planitem.findViewById(R.id.premium_plan_item_title);
								final TextView priceView = (TextView) planitem.findViewById(R.id.premium_plan_item_subtitle);
								
								planitem.getChildAt(0).setBackgroundResource(backgrounds[i]);
								bindText(nameView, nameString);
								bindText(priceView, priceString);

								View.OnClickListener clickHandler = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String userid = APIMethodInvocation.getCachedUserid();
										CalorieCountApplication.logAnalyticsEvent("premium", "native-" + nameString, userid, 0);
										// amount, item_name and the plan name are captured as
										// finals so the handler can pass them to BillingActivity;
										// the result comes back to onActivityResult under
										// REQUEST_PURCHASE.
										Intent intent = new Intent(PremiumPurchaseLandingActivity.this, BillingActivity.class);
										intent.putExtra("price", amount);
										intent.putExtra("productName", item_name);
										intent.putExtra("premiumTitle", nameString);
										startActivityForResult(intent, REQUEST_PURCHASE);
									}
								};

								bindFeatures(planitem, inflater, data.getJSONArray("features"));

								planitem.setOnClickListener(clickHandler);
								planitem.findViewById(R.id.premium_plan_item_buy_button).setOnClickListener(clickHandler);
							}
							else if (i == 2) {
								planitem = (ViewGroup) inflater.inflate(R.layout.premium_plan_item, null);
								final TextView nameView = (TextView) planitem.findViewById(R.id.premium_plan_item_title);
								final TextView priceView = (TextView) planitem.findViewById(R.id.premium_plan_item_subtitle);

								planitem.getChildAt(0).setBackgroundResource(backgrounds[i]);
								bindText(nameView, nameString);
								bindText(priceView, priceString);


								View.OnClickListener clickHandler = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String userid = APIMethodInvocation.getCachedUserid();
										CalorieCountApplication.logAnalyticsEvent("premium", "native-" + nameString, userid, 0);
										Intent intent = new Intent(PremiumPurchaseLandingActivity.this, BillingActivity.class);
										intent.putExtra("price", amount);
										intent.putExtra("productName", item_name);
										intent.putExtra("premiumTitle", nameString);
										startActivityForResult(intent, REQUEST_PURCHASE);
									}
								};

								bindFeatures(planitem, inflater, data.getJSONArray("features"));

								planitem.setOnClickListener(clickHandler);
								planitem.findViewById(R.id.premium_plan_item_buy_button).setOnClickListener(clickHandler);
							}
							else if (i >= 3) break;
							list.addView(planitem);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public AbstractCalorieCountLegacyActivity getActivity() {
				// Lets the shared handler code call bindText and bindImage on this activity.
				return PremiumPurchaseLandingActivity.this;
			}
		});
	
	}

	
}
