/*
 * Collects billing details for a premium purchase and passes them on to the order step. A factory
 * stores the price, product name and premium title in the argument bundle. onCreateView reads
 * these back, finds the form views, and has PageBind attach click handlers. The month, year and
 * country fields are filled by picking from popup lists of string arrays, and the country field
 * keeps its country code in its view tag. Review checks that all eight fields are filled and hands
 * the values to the host, which must be a BillingActivity because getActivity is cast to it.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.BillingActivity;
import com.talrito.CalorieCount.v2.Utilities.ListPopupUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;

public class BillingFragment extends AbstractFragment {
    String TAG = "BILLINGFRAGMENT";
    private ViewGroup mRootView;
    private EditText mTxtCreditCard, mTxtMonth, mTxtYear, mTxtSecurity, mTxtFirstName, mTxtLastName, mTxtZip, mTxtCountry;
    private Button mBtnReview;
    private String mProductName, mPremiumTitle, mPrice;
    /**
     * Values go into the fragment argument bundle so they survive fragment recreation, and the
     * keys written here must match the ones read back in onCreateView.
     */
    public static BillingFragment newInstance(Context context, String price, String producetName, String premiumTitle)
    {
        BillingFragment f = new BillingFragment();

        Bundle args = new Bundle();
        args.putString("price", price);
        args.putString("productName", producetName);
        args.putString("premiumTitle", premiumTitle);
        f.setArguments(args);

        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_billing, null);
        // getArguments must return a bundle here, so the fragment has to be built through
        // newInstance and not with the bare constructor.
        mProductName = this.getArguments().getString("productName");
        mPrice = this.getArguments().getString("price");
        mPremiumTitle = this.getArguments().getString("premiumTitle");

        mTxtCreditCard = (EditText) mRootView.findViewById(R.id.txtCreditCard);
        mTxtMonth =  (EditText) mRootView.findViewById(R.id.txtMonth);
        mTxtYear =  (EditText) mRootView.findViewById(R.id.txtYear);
        mTxtSecurity =  (EditText) mRootView.findViewById(R.id.txtSecurity);
        mTxtFirstName =  (EditText) mRootView.findViewById(R.id.txtFirstName);
        mTxtLastName =  (EditText) mRootView.findViewById(R.id.txtLastName);
        mTxtZip =  (EditText) mRootView.findViewById(R.id.txtZip);
        mTxtCountry =  (EditText) mRootView.findViewById(R.id.txtCountry);
        mBtnReview =  (Button) mRootView.findViewById(R.id.btnReview);

        // The listeners use the fields found above, so PageBind must run after every findViewById
        // has assigned its field.
        PageBind();
		return mRootView;
	}

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.billing_info_title);
        // The country code that Review sends lives only in the view tag, and tags are not part of
        // a view's saved state. So when the field already shows a country name, the tag is rebuilt
        // by looking that name up across the countries and countryCodes arrays.
        if (!StringUtil.isEmptyOrNull(mTxtCountry))
            mTxtCountry.setTag(ListPopupUtility.getStringKeyFromData(R.array.countryCodes, R.array.countries, mTxtCountry.getText().toString(), getResources()));
    }



    private void PageBind()
    {
        //Month
        mTxtMonth.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Each click builds a new modal popup anchored under the field. The item handler
                // reads the same month array that the adapter shows, so the clicked position
                // indexes it directly and the chosen entry replaces the field's text.
                final IcsListPopupWindow popup = new IcsListPopupWindow(getActivity());

                popup.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.month)));

                popup.setModal(true);
                popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
                popup.setAnchorView(mTxtMonth);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String[] month = getResources().getStringArray(R.array.month);
                        mTxtMonth.setText(month[position]);
                        popup.dismiss();
                    }
                });
                popup.show();
            }
        });

        //Year
        mTxtYear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // This follows the month popup pattern, except that the popup is built with the
                // popupMenuStyle attribute.
                final IcsListPopupWindow popup = new IcsListPopupWindow(getActivity(), null, R.attr.popupMenuStyle);

                popup.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.year)));

                popup.setModal(true);
                popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
                popup.setAnchorView(mTxtYear);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String[] year = getResources().getStringArray(R.array.year);
                        mTxtYear.setText(year[position]);
                        popup.dismiss();
                    }
                });
                popup.show();
            }
        });

        //Country
        mTxtCountry.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final IcsListPopupWindow popup = new IcsListPopupWindow(getActivity(), null, R.attr.popupMenuStyle);

                popup.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.countries)));
                popup.setModal(true);
                popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_whitebg));
                popup.setAnchorView(mTxtCountry);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The countries and countryCodes arrays are paired by index, so they must
                        // have the same length and order. Picking the third entry sets the text to
                        // countries[2] and the tag to countryCodes[2].
                        String[] countries = getResources().getStringArray(R.array.countries);
                        String[] abbreviation = getResources().getStringArray(R.array.countryCodes);
                        mTxtCountry.setText(countries[position]);
                        mTxtCountry.setTag(abbreviation[position]);
                        popup.dismiss();
                    }
                });
                popup.show();
            }
        });



        //REVIEW - Go to ORDER
        mBtnReview.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The order step is loaded only when none of the eight fields is empty. A single
                // blank field is enough to show the all-fields-required toast instead.
                if(!( StringUtil.isEmptyOrNull(mTxtCreditCard) || StringUtil.isEmptyOrNull(mTxtMonth) || StringUtil.isEmptyOrNull(mTxtYear)
                    || StringUtil.isEmptyOrNull(mTxtSecurity) || StringUtil.isEmptyOrNull(mTxtFirstName)
                    || StringUtil.isEmptyOrNull(mTxtLastName) || StringUtil.isEmptyOrNull(mTxtZip)
                    || StringUtil.isEmptyOrNull(mTxtCountry)))
                {
                    BillingActivity master = (BillingActivity) getActivity();
                    // The argument order is product, card, security code, month, year, first name,
                    // last name, zip, country code, title, price. The security code comes before
                    // the expiry month and year, matching BillingOrderFragment.newInstance. If the
                    // country tag was never set, String.valueOf passes the text "null".
                    master.LoadBillingOrderFragment(mProductName, mTxtCreditCard.getText().toString(), mTxtSecurity.getText().toString(), mTxtMonth.getText().toString(), mTxtYear.getText().toString(),
                            mTxtFirstName.getText().toString(), mTxtLastName.getText().toString(), mTxtZip.getText().toString(), String.valueOf(mTxtCountry.getTag()), mPremiumTitle, mPrice);
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.all_fields_required, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
