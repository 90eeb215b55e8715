/*
 * Card payment screen: the intent must carry price, productName and premiumTitle, which seed the
 * billing form fragment. LoadBillingOrderFragment pushes an order fragment holding the entered
 * card details onto the back stack, and BillingSuccessful returns RESULT_OK to the caller.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.BillingFragment;
import com.talrito.CalorieCount.v2.Fragments.BillingOrderFragment;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;

public class BillingActivity extends AbstractActivity{

	BillingFragment mBillingFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Setup is skipped when the activity is already finishing once the base onCreate returns.
		if(!this.isFinishing())
		{
			setContentView(R.layout.activity_billing);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			// The default result is cancelled, so leaving by Back or finish reports cancellation
			// unless BillingSuccessful runs.
			setResult(Activity.RESULT_CANCELED);
			if(!(getIntent().getExtras().containsKey("price") && getIntent().getExtras().containsKey("productName") && getIntent().getExtras().containsKey("premiumTitle")))
			{
				finish();
			}
			
			mBillingFragment = BillingFragment.newInstance(this, getIntent().getExtras().getString("price"), getIntent().getExtras().getString("productName"), getIntent().getExtras().getString("premiumTitle"));
			// Tagged "billing" so the form fragment can be looked up by that tag.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mBillingFragment, "billing").commit();
		}
	}
	
	public void LoadBillingOrderFragment(String productName, String creditCard, String securityCode, String expireMonth, String expireYear, String firstName, String lastName, String zip, String country, String premiumTitle, String price)
	{
		BillingOrderFragment mBillingOrderFragment = BillingOrderFragment.newInstance(this, productName, creditCard, securityCode, expireMonth, expireYear, firstName, lastName, zip, country, premiumTitle, price);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, mBillingOrderFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Back from the order fragment returns to the billing form.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	public void BillingSuccessful()
	{
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;
		switch (item.getItemId()) {
	        // Home acts as Back: it pops the order fragment if shown, otherwise it leaves with the
	        // cancelled result.
	        case android.R.id.home:
	        	onBackPressed();
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ret;
	}
	
}
