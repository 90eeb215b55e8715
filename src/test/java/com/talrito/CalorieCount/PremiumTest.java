/*
 * Tests premium purchase by card and ad removal against BackendServer. order walks through the
 * plans screen and the billing form up to the review step. The card tests then submit, and whether
 * PurchaseManager turns premium and the billing screen closes with RESULT_OK depends on
 * BackendServer.setPaid. The ad test checks RemoveAdsActivity and the remove-ads deep link while
 * nothing is bought, then flips setNoAds and waits for AdManager to pick up the change.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.PremiumPurchaseLandingActivity;
import com.talrito.CalorieCount.Activities.RemoveAdsActivity;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.api.PurchaseManager;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.v2.Activities.BillingActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Premium by card and ad removal: the server and the store answer unpaid unless a test makes the user paid. */
public class PremiumTest extends AbstractAppTest {
	/** The stats bar's cached analysis outlives a test: a paid user's would mark the next test's user premium. */
	@Before
	public void clearAnalysisCache() throws Exception {
		// Runs before each test, so no test reads an analysis cached by an earlier one.
		GetUserAnalysisRequest.clearCache();
	}

	@Test
	public void cardPurchaseIsRefusedAndUserStaysUnpaid() throws Exception {
		signIn("saver", "pass1");
		BillingActivity b = order();
		b.findViewById(R.id.btnSubmit).performClick();
		// The refusal arrives as this exact toast text; the match is exact, so any change in
		// wording breaks the test.
		assertEquals("{1601=Payment was not accepted: billing is not available}", toast());
		assertFalse(PurchaseManager.isPremium());
		assertFalse(b.isFinishing());
	}

	@Test
	public void paidCardPurchaseUnlocksPremium() throws Exception {
		signIn("payer", "pass1");
		BackendServer.setPaid("payer", true);
		final BillingActivity b = order();
		b.findViewById(R.id.btnSubmit).performClick();
		// A successful purchase finishes the billing screen asynchronously, so the test polls for
		// it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return b.isFinishing(); }
		});
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertTrue(PurchaseManager.isPremium());
	}

	@Test
	public void adRemovalIsRefusedUnlessBoughtOnServer() throws Exception {
		signIn("viewer", "pass1");
		RemoveAdsActivity a = start(RemoveAdsActivity.class, null);
		// With nothing bought, the buy button is disabled and the unavailable text is shown.
		assertFalse(a.findViewById(R.id.remove_ads_buy_button).isEnabled());
		assertEquals(a.getString(R.string.remove_ads_text_unavailable), text(a, R.id.remove_ads_buy_text));
		final PremiumPurchaseLandingActivity p = start(PremiumPurchaseLandingActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("caloriecount://premium/comaboutcaloriecountremoveads")));
		assertEquals(p.getString(R.string.remove_ads_text_unavailable), toast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ((ViewGroup) p.findViewById(R.id.premium_plan_list)).getChildCount() == 2; }
		});
		assertTrue(AdManager.shouldShowAd());

		BackendServer.setNoAds("viewer", true);
		// Starting the home screen again lets the app pick up the server's new no-ads flag.
		start(CalorieCampActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return !AdManager.shouldShowAd(); }
		});
		a = start(RemoveAdsActivity.class, null);
		assertEquals(a.getString(R.string.remove_ads_text_purchased), text(a, R.id.remove_ads_buy_text));
	}

	/** Picks the paid plan on the plans screen and fills in the card form up to the order review. */
	private BillingActivity order() throws Exception {
		final PremiumPurchaseLandingActivity p = start(PremiumPurchaseLandingActivity.class, null);
		final ViewGroup plans = (ViewGroup) p.findViewById(R.id.premium_plan_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return plans.getChildCount() == 2; }
		});
		// Child 1 is the paid plan that the card flow buys.
		plans.getChildAt(1).findViewById(R.id.premium_plan_item_buy_button).performClick();
		BillingActivity b = next(BillingActivity.class);
		type(b, R.id.txtCreditCard, "4111111111111111");
		// Reviewing with only the card number filled in is refused with all_fields_required.
		b.findViewById(R.id.btnReview).performClick();
		assertEquals(b.getString(R.string.all_fields_required), toast());
		// Reset so the later toast checks do not see this message.
		ShadowToast.reset();
		type(b, R.id.txtSecurity, "123");
		type(b, R.id.txtMonth, "12");
		type(b, R.id.txtYear, "2030");
		type(b, R.id.txtFirstName, "Sam");
		type(b, R.id.txtLastName, "Saver");
		type(b, R.id.txtZip, "12345");
		// The country is chosen from a popup list, whose first row is clicked through the
		// adapter's own view.
		b.findViewById(R.id.txtCountry).performClick();
		ListView countries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
		b.findViewById(R.id.btnReview).performClick();
		// Idles the main looper so the review step has set the price before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The review shows the paid plan's price.
		assertEquals("Total: 4.99", text(b, R.id.txtPrice));
		return b;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
