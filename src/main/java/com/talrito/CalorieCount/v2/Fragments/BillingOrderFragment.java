/*
 * Shows the premium title and total price for an already filled billing form and submits the
 * purchase. newInstance stores eleven strings in the argument bundle. onCreateView displays the
 * title and price and hands the same bundle to PageBind, whose Submit handler sends nine of those
 * values to API.premium_signup. The response either shows an error toast, or marks the user
 * premium and tells the hosting BillingActivity that billing succeeded.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.PurchaseManager;
import com.talrito.CalorieCount.v2.Activities.BillingActivity;

public class BillingOrderFragment extends AbstractFragment {
    private ViewGroup mRootView;
    private TextView mTxtPremiumTitle, mTxtPrice;
    private Button mBtnSubmit;

    public static BillingOrderFragment newInstance(Context context, String producetName, String creditCard, String securityCode,
                                                   String expireMonth, String expireYear, String firstName, String lastName, String zip,
                                                   String country, String premiumTitle, String price)
    {
        BillingOrderFragment f = new BillingOrderFragment();

        Bundle args = new Bundle();
        args.putString("productName", producetName);
        args.putString("creditCard", creditCard);
        args.putString("securityCode", securityCode);
        args.putString("expireMonth", expireMonth);
        args.putString("expireYear", expireYear);
        args.putString("firstName", firstName);
        args.putString("lastName", lastName);
        args.putString("zip", zip);
        args.putString("country", country);
        args.putString("premiumTitle", premiumTitle);
        args.putString("price", price);
        f.setArguments(args);

        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_billing_order, null);
        mTxtPremiumTitle = (TextView) mRootView.findViewById(R.id.txtPremiumTitle);
        mTxtPrice = (TextView) mRootView.findViewById(R.id.txtPrice);
        mBtnSubmit = (Button) mRootView.findViewById(R.id.btnSubmit);

        mTxtPremiumTitle.setText(this.getArguments().getString("premiumTitle"));
        // The price is appended right after the total label with nothing between them, so any
        // spacing must come from the string resource.
        mTxtPrice.setText(getResources().getString(R.string.billing_info_total) + this.getArguments().getString("price"));

		PageBind(this.getArguments());
		return mRootView;
	}

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.billing_info_title);
    }


    private void PageBind(final Bundle data)
    {
        //SUBMIT
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final BillingActivity master = (BillingActivity) getActivity();
                // The loading view is started before the signup call and is stopped inside the
                // response handler.
                master.mLoadview.startLoading();
                // The bundle is captured by the listener, so every press of Submit sends the same
                // stored values. The premium title and price are shown on screen but are not sent.
                API.premium_signup(data.getString("productName"), data.getString("creditCard"), data.getString("securityCode"),
                        data.getString("expireMonth"), data.getString("expireYear"), data.getString("firstName"), data.getString("lastName"),
                        data.getString("zip"), data.getString("country"), new APIResponseHandler() {

                    public void handleResponse(APIResponse response) {
                        // The loading view is stopped only while this fragment is visible and the
                        // activity is in front, but the result handling below runs in every case.
                        if (isVisible() && master.isInFront)
                            master.mLoadview.stopLoading();

                        if(response instanceof ErrorResponse) {
                            ErrorResponse err = (ErrorResponse) response;
                            // Inside the handler, getActivity resolves to the handler's own
                            // override below, which returns this fragment's current host.
                            Toast.makeText(getActivity().getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Premium status is recorded through PurchaseManager before
                            // BillingActivity is told that billing succeeded.
                            PurchaseManager.setIsPremium(true);
                            master.BillingSuccessful();
                        }
                    }

                    // Returns the fragment's current activity cast to
                    // AbstractCalorieCountActivity, and getContext takes the application context
                    // from that activity.
                    public AbstractCalorieCountActivity getActivity() {
                        return (AbstractCalorieCountActivity) BillingOrderFragment.this.getActivity();
                    }

                    public Context getContext() {
                        return getActivity().getApplicationContext();
                    }
                });
            }
        });

    }
}
