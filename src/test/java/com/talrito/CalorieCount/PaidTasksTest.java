/*
 * Drives the paid-tasks activity under Robolectric. open builds it from makeIntent with publisher
 * id 402 and a RemoveAdsActivity intent for purchases. bridge completes the page load and fetches
 * the JavaScript interface the page calls, and webView reaches the activity's private mView by
 * reflection. The tests then call the bridge as the page would and check the saved state, dialog
 * messages, result codes and the URL that a later launch loads.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.paidtasks.JavaScriptInterface;
import com.google.android.paidtasks.PaidTasksActivity;
import com.google.android.paidtasks.PaidTasksState;
import com.talrito.CalorieCount.Activities.RemoveAdsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** The paid-tasks survey screen: its page keeps its state through the JavaScript bridge and closes with a reward. */
public class PaidTasksTest extends AbstractAppTest {
	/**
	 * Passed to makeIntent, and seen again in the bridge name _402a and in the site= parameter of
	 * the reloaded URL.
	 */
	private static final int PUB_ID = 402;

	@Test
	public void bridgeSavesStateForTheNextSurvey() throws Exception {
		PaidTasksActivity a = open();
		JavaScriptInterface js = bridge(a);
		js.saveState("{\"age\":\"30\",\"gender\":\"f\",\"completed\":3}");
		assertEquals("{\"age\":\"30\",\"gender\":\"f\",\"completed\":3}", js.getState());
		// Read through a separate PaidTasksState built for the same publisher id, not through the
		// bridge.
		assertEquals(15, new PaidTasksState(RuntimeEnvironment.getApplication(), PUB_ID).getCentsPaid());
		// Each message the page sends shows in the dialog.
		js.dialog("Saved");
		js.dialog("Thanks");
		assertEquals("Thanks", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		js.close(false);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		// A second launch with the same id loads a URL that carries the saved age and gender as ag
		// and gnd.
		ShadowWebView web = shadowOf(webView(open()));
		assertTrue(web.getLastLoadedUrl().endsWith("?site=402&ag=30&gnd=f"));
	}

	@Test
	public void buyingClosesWithReward() throws Exception {
		PaidTasksActivity a = open();
		bridge(a).buy();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(RemoveAdsActivity.class.getName(), buy.getComponent().getClassName());
		// Delivering RESULT_OK for the purchase intent makes the activity finish with RESULT_OK
		// itself.
		shadowOf(a).receiveResult(buy, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	private static PaidTasksActivity open() {
		Context c = RuntimeEnvironment.getApplication();
		return start(PaidTasksActivity.class, PaidTasksActivity.makeIntent(c, PUB_ID, new Intent(c, RemoveAdsActivity.class), false));
	}

	/** Loads the survey page as the WebView would, then returns the bridge the page calls as _402a. */
	private static JavaScriptInterface bridge(PaidTasksActivity a) throws Exception {
		WebView web = webView(a);
		// Reporting progress 100 to the chrome client acts as the page finishing its load before
		// the bridge is read.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// Checks that the WebView is the first child of the activity's content view.
		assertEquals(web, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		return (JavaScriptInterface) shadowOf(web).getJavascriptInterface("_402a");
	}

	private static WebView webView(PaidTasksActivity a) throws Exception {
		// mView has no accessor used here, so it is read by reflection; renaming the field makes
		// both tests fail with NoSuchFieldException.
		Field f = PaidTasksActivity.class.getDeclaredField("mView");
		f.setAccessible(true);
		return (WebView) f.get(a);
	}
}
