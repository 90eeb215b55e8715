/*
 * Tests account settings, the preferences screen, Twitter linking, the "more" screen with its FAQ
 * and forum, and the ad container against BackendServer. reply calls an API method through the
 * small Call interface and polls until the handler holds a response, so tests can set up or read
 * server state directly. click and change invoke a preference's listeners as its dialog would, and
 * fromMenu opens screens from the home screen's menu. allowTwitter completes Twitter sign-in by
 * following the auth page's redirect; PhotoTest uses it too.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AdManager;
import com.talrito.CalorieCount.v2.Activities.AccountPreferenceActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.MoreSettingsActivity;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.twitter.TwitterAuthActivity;
import com.twitter.TwitterUtil;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Account settings, app preferences and linked Twitter, "more", and the ads gate. */
public class SettingsTest extends AbstractAppTest {
	/** Calls the app's API and waits for the reply's JSON. */
	private static JSONObject reply(Call call) throws Exception {
		// A one-slot array lets the anonymous handler store the response, since a local variable
		// captured by it cannot be reassigned.
		final APIResponse[] reply = new APIResponse[1];
		call.send(new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			// No activity is tied to this call; the application serves as the handler's context.
			public AbstractCalorieCountActivity getActivity() { return null; }
			public Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		// The response may arrive later and on another thread, so the slot is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
		return reply[0].getJson();
	}

	/**
	 * Lets each test choose the API method and its arguments while reply supplies the handler.
	 */
	private interface Call {
		void send(APIResponseHandler h);
	}

	private static void click(PreferenceActivity a, String key) {
		Preference p = a.findPreference(key);
		// Calls the click listener directly; a preference without one makes this throw
		// NullPointerException.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** Opens a screen from the sliding menu of the home screen. */
	private static <T extends Activity> T fromMenu(int item, Class<T> type) throws Exception {
		// Each call starts a new home screen before clicking the menu item, then expects the
		// screen that click starts.
		start(CalorieCampActivity.class, null).findViewById(item).performClick();
		return next(type);
	}

	/** What a preference's dialog does when the user enters a value. */
	private static void change(PreferenceActivity a, String key, Object value) {
		Preference p = a.findPreference(key);
		// Calls the change listener directly, skipping the dialog.
		p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	@Test
	public void accountSettingsChangesReachTheServer() throws Exception {
		final String id = signIn("settler", "pw1");
		reply(new Call() {
			// Gives the user a profile first; without one, the account screen sends the user to
			// UpdateProfileActivity, as the next test shows.
			public void send(APIResponseHandler h) { API.update_user("M", "EN", 70, 180.0, 1, 2, "true", h); }
		});
		final AccountPreferenceActivity a = fromMenu(R.id.nav_menu_account_settings, AccountPreferenceActivity.class);
		// The fields are enabled only once the account data has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return a.findPreference("preference_email").isEnabled(); }
		});
		change(a, "preference_email", "new@example.com");
		change(a, "preference_dailycalories", "1800");
		change(a, "preference_country", "CA");
		// Save sends the changes and then finishes the screen.
		shadowOf(a).clickMenuItem(R.id.menu_save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return a.isFinishing(); }
		});
		JSONObject user = reply(new Call() {
			public void send(APIResponseHandler h) { API.get_user(id, h); }
		});
		assertEquals("new@example.com", user.getString("email"));
		assertEquals(1800, user.getInt("daily_cals"));
		// The timezone sent is whatever the timezone preference holds, read back from the screen.
		assertEquals(((ListPreference) a.findPreference("preference_timezone")).getValue(), user.getString("timezone"));
	}

	@Test
	public void accountSettingsWithoutAProfileAskForIt() throws Exception {
		signIn("sparse", "pw2");
		start(AccountPreferenceActivity.class, null);
		next(UpdateProfileActivity.class);
	}

	@Test
	public void foodLogAsHomePageOpensAtStart() throws Exception {
		signIn("logger", "pw3");
		// The fully qualified name picks the app's own PreferenceActivity rather than
		// android.preference.PreferenceActivity, which this file imports.
		PreferenceActivity p = fromMenu(R.id.nav_menu_account_settings_homepage, com.talrito.CalorieCount.v2.Activities.PreferenceActivity.class);
		change(p, "preference_default_home_screen_title", "Food Log");
		// With Food Log as the home page, dispatch at start goes to FoodActivity.
		start(DispatchActivity.class, null);
		next(FoodActivity.class);
	}

	@Test
	public void twitterLinksWithTheSuppliedTokenAndUnlinks() throws Exception {
		signIn("tweeter", "pw4");
		// Sets the Twitter account the server hands out; its token is what the app must end up
		// storing.
		BackendServer.setTwitterAccount("42-supplied", "secret42", "tweeter42");
		final PreferenceActivity p = start(com.talrito.CalorieCount.v2.Activities.PreferenceActivity.class, null);
		final Preference twitter = p.findPreference("preference_twitter");
		click(p, "preference_twitter");
		allowTwitter(p);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return "Signed in".equals(twitter.getSummary()); }
		});
		assertEquals("42-supplied", TwitterUtil.getTwitterOAuthToken(CalorieCountApplication.getInstance().getCredentialPreferences()).getToken());

		// A second click on a linked account opens a dialog showing the account name and a button
		// to unlink.
		click(p, "preference_twitter");
		final AlertDialog linked = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return "tweeter42".equals(((TextView) linked.findViewById(R.id.txtUserName)).getText().toString()); }
		});
		// The negative button unlinks, and idling the looper applies the summary update before it
		// is read.
		linked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Tap to connect", twitter.getSummary());
		assertFalse(TwitterUtil.isConnected(CalorieCountApplication.getInstance().getCredentialPreferences()));
	}

	/** The user allows the app on Twitter's page, which sends the browser back to the callback, and so to from. */
	static void allowTwitter(Activity from) throws Exception {
		final TwitterAuthActivity auth = next(TwitterAuthActivity.class);
		WebView web = findWebView(auth.getWindow().getDecorView());
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header can be handed to the WebView client
		// as if the page had navigated to it.
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		// The auth screen finishes with RESULT_OK once its client has seen the callback address.
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// The request intent is rebuilt here; what matters is that from receives RESULT_OK with
		// the auth screen's result data.
		shadowOf(from).receiveResult(new Intent(from, TwitterAuthActivity.class), Activity.RESULT_OK, shadowOf(auth).getResultIntent());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView found, or null if there
	 * is none.
	 */
	static WebView findWebView(android.view.View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	@Test
	public void faqOpensInTheWebView() throws Exception {
		signIn("reader", "pw5");
		click(fromMenu(R.id.nav_menu_account_more, MoreSettingsActivity.class), "preference_more_faq");
		SaneWebViewActivity w = next(SaneWebViewActivity.class);
		// The FAQ screen loads the address held in the url_more_faq string.
		assertEquals(w.getString(R.string.url_more_faq), shadowOf(findWebView(w.getWindow().getDecorView())).getLastLoadedUrl());

		// The forums log in by a POST, so no address holds the credentials.
		SaneWebViewActivity forum = fromMenu(R.id.nav_menu_social_forum, SaneWebViewActivity.class);
		// The login address comes in the url extra and the credentials in the post extra.
		assertEquals("https://portal.example/cc/iphone/login.php", forum.getIntent().getStringExtra("url"));
		// The password is sent as its MD5 hash from API.getMd5Hash, together with md5pw=1.
		assertTrue(forum.getIntent().getStringExtra("post").startsWith("username=reader&password=" + API.getMd5Hash("pw5") + "&md5pw=1&process=login"));
	}

	@Test
	public void adsWrapScreensUntilTheServerSaysNoAds() throws Exception {
		signIn("viewer", "pw6");
		// Before the flag is set, the home screen has an ad container.
		assertNotNull(start(CalorieCampActivity.class, null).findViewById(R.id.adContainer));
		// Lets the first screen's calls finish so the flag change comes after them.
		waitForApi();
		BackendServer.setNoAds("viewer", true);
		start(CalorieCampActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return AdManager.hasPurchasedNoAds(); }
		});
		// Once hasPurchasedNoAds is true, a newly started home screen has no ad container.
		assertNull(start(CalorieCampActivity.class, null).findViewById(R.id.adContainer));
	}
}
