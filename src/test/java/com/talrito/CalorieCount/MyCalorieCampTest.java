/*
 * Tests My Calorie Camp's week view, its goal counters and day detail, and the daily report screen
 * with its privacy level and Facebook or Twitter sharing, checking what other users can see
 * through feedOf. Helpers such as report, Reply, toast, settle, swipe, rows and row come from
 * CalorieCampTest. The day caches and the Facebook session are process-wide, so they are cleared
 * before and after each test. feedOf switches the stored user, so a test that goes on acting as
 * the first user must store that user again, as the privacy test does.
 */
package com.talrito.CalorieCount;

import static com.talrito.CalorieCount.CalorieCampTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.CalCampDetailActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.MyCalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.SubmitReportFragment;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.twitter.TwitterUtil;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/** My Calorie Camp and the daily report, with its privacy level and sharing. */
public class MyCalorieCampTest extends AbstractAppTest {
	/** The day caches outlive a test in the JVM, as they outlive a user in the process. */
	@Before
	public void clearDayCaches() throws Exception {
		SubmitReportFragment.clearCache();
		// Without this a day loaded under one user in an earlier test would be shown to the next.
		GetFlogDataRequest.clearCache();
	}

	/** The SDK's session is process-wide: it must not outlive the test that opens it. */
	@After
	public void closeFacebook() {
		// Tokens are cleared before the session is dropped, so nothing of the session reaches the
		// next test.
		if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}

	/** Gives the signed-in user a height and weight, as the profile screen does. */
	static void profile() throws Exception {
		Reply r = new Reply();
		// get blocks until the reply arrives, so the profile exists before any screen checks for
		// it.
		API.update_user("male", "EN", 70, 180, 1, 1, "true", r);
		r.get();
	}

	static MyCalorieCampActivity myCamp(MyCalorieCampActivity a) throws Exception {
		// Polls until the days list inside the pager exists, has an adapter and holds more than
		// one row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView days = (ListView) a.findViewById(R.id.pager).findViewById(R.id.lsvCalCamp);
				return days != null && days.getAdapter() != null && days.getCount() > 1;
			}
		});
		return a;
	}

	/** Today's row, the last one. */
	static View today(MyCalorieCampActivity a) {
		ListView days = (ListView) a.findViewById(R.id.lsvCalCamp);
		// Scrolls to the last row and settles the layout; getChildAt counts visible children, so
		// the last visible child is then today's row.
		days.setSelection(days.getCount() - 1);
		settle();
		return days.getChildAt(days.getChildCount() - 1);
	}

	static String goal(MyCalorieCampActivity a, int i) {
		// Goal i is the i-th child of the goals list, read from its txtInfo text.
		return ((TextView) ((ViewGroup) a.findViewById(R.id.lsvGoals)).getChildAt(i).findViewById(R.id.txtInfo)).getText().toString();
	}

	static SubmitReportActivity submitScreen() throws Exception {
		start(CalorieCampActivity.class, null).findViewById(R.id.nav_menu_calcamp_submit).performClick();
		SubmitReportActivity a = next(SubmitReportActivity.class);
		settle();
		return a;
	}

	static void privacy(SubmitReportActivity a, int level) {
		a.findViewById(R.id.txtPrivacy).performClick();
		settle();
		// The privacy choices open in a popup whose content is a ListView; level serves as both
		// child index and position, so all choices are assumed to be on screen.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(list.getChildAt(level), level, 0);
	}

	/** The reports another user's feed lists. */
	static int feedOf(String id, String user, String password) throws Exception {
		Reply r = new Reply();
		// Stores this user as the app's current one, so the feed call below runs as them, and the
		// app stays that user after return.
		UserController.StoreUserInfo(id, user, API.getMd5Hash(password));
		API.calcamp_feed("everyone", 0, r);
		return r.get().getJSONArray("reports").length();
	}

	/**
	 * One logged activity and one report give the second and third goals a count of 1 and the
	 * first 0; today's row shows the report and opens it in detail; both points buttons open the
	 * rewards page.
	 */
	@Test
	public void myCalorieCampShowsTheWeekFromLogs() throws Exception {
		signIn("anna", "pw1");
		profile();
		Reply r = new Reply();
		API.log_activity_add(new Date(), 30, 300, "rowing", r);
		r.get();
		report("my day", 0);
		start(CalorieCampActivity.class, null).findViewById(R.id.nav_menu_calcamp_my).performClick();
		MyCalorieCampActivity a = myCamp(next(MyCalorieCampActivity.class));
		assertEquals("0/7", goal(a, 0));
		assertEquals("1/3", goal(a, 1));
		assertEquals("1/5", goal(a, 2));
		View today = today(a);
		assertEquals("my day", ((TextView) today.findViewById(R.id.calcamp_feeditem_text)).getText().toString());
		ListView days = (ListView) a.findViewById(R.id.lsvCalCamp);
		// The click uses today's adapter position, the last one, as the list would pass it.
		days.performItemClick(today, days.getCount() - 1, 0);
		CalCampDetailActivity d = next(CalCampDetailActivity.class);
		settle();
		assertEquals("my day", text(d, R.id.calcamp_feeditem_text));

		// Both points buttons log in on the rewards page by a POST, so no address holds the credentials.
		for (android.app.Activity from : new android.app.Activity[] { a, d }) {
			from.findViewById(R.id.btnPoints).performClick();
			Intent rewards = shadowOf(from).getNextStartedActivity();
			assertEquals(SaneWebViewActivity.class.getName(), rewards.getComponent().getClassName());
			assertTrue(rewards.getStringExtra("url").endsWith("/cc/iphone/login.php"));
			// The password is sent as its MD5 hash, with the md5pw flag set.
			assertTrue(rewards.getStringExtra("post").startsWith("username=anna&password=" + API.getMd5Hash("pw1") + "&md5pw=1&process=login"));
		}
	}

	@Test
	public void newUserIsAskedForTheProfileFirst() throws Exception {
		signIn("newbie", "pw1");
		start(MyCalorieCampActivity.class, null);
		assertEquals("Please complete your profile first", toast());
		next(UpdateProfileActivity.class);
	}

	/**
	 * anna posts a report for supporters only: it shows on her own camp and feed but not in bert's
	 * feed; a second report left at the server's default "Only me" level is hidden from bert as
	 * well.
	 */
	@Test
	public void submittedReportShowsInFeedWithItsCommentAndPrivacy() throws Exception {
		// signIn returns the user's id, kept for feedOf.
		String bert = signIn("bert", "pw2");
		String anna = signIn("anna", "pw1");
		profile();
		SubmitReportActivity a = submitScreen();
		type(a, R.id.txtReport, "A good day");
		privacy(a, 1);
		assertEquals("Supporters only", text(a, R.id.txtPrivacy));
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Posted", toast());
		assertEquals("A good day", ((TextView) today(myCamp(next(MyCalorieCampActivity.class))).findViewById(R.id.calcamp_feeditem_text)).getText().toString());

		CalorieCampActivity home = start(CalorieCampActivity.class, null);
		waitForApi();
		// A downward drag from y 100 to 400 refreshes the feed.
		swipe(home.findViewById(R.id.lsvCalCampFeed), 100, 400);
		final ListView feed = (ListView) home.findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			// settle runs inside the poll so each check sees the list laid out again.
			public Boolean call() { settle(); return rows(feed) == 1; }
		});
		assertEquals("A good day", ((TextView) row(feed, 0).findViewById(R.id.calcamp_feeditem_text)).getText().toString());
		assertEquals(0, feedOf(bert, "bert", "pw2"));

		// Left alone, the field sends the code of the default level in the server's list.
		UserController.StoreUserInfo(anna, "anna", API.getMd5Hash("pw1"));
		PrivacyLevel onlyMe = new PrivacyLevel();
		onlyMe.id = "3";
		onlyMe.text = "Only me";
		// The only level, and the default, so the untouched field shows "Only me".
		onlyMe.isDefault = true;
		AppSettings.addPrivacyLevels(new PrivacyLevel[] { onlyMe });
		SubmitReportActivity b = start(SubmitReportActivity.class, null);
		settle();
		assertEquals("Only me", text(b, R.id.txtPrivacy));
		type(b, R.id.txtReport, "A quiet day");
		// Clears the earlier "Posted" so toast() reads the one from this submit.
		ShadowToast.reset();
		b.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Posted", toast());
		assertEquals(0, feedOf(bert, "bert", "pw2"));
	}

	/**
	 * Linking Twitter and ticking Facebook forces the report to "Everyone" and locks the field, so
	 * bert's feed lists it after submit.
	 */
	@Test
	public void sharingMakesTheReportPublicAndSendsTheNetworksTokens() throws Exception {
		String bert = signIn("bert", "pw2");
		signIn("anna", "pw1");
		profile();
		// Facebook's token is what its sign-in would have given: a run supplies it. Screens left by other tests
		// must not hear of the session. Twitter is linked from the screen itself.
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		// The account the server hands out when Twitter is linked; its token must end up in the
		// credential preferences.
		BackendServer.setTwitterAccount("42-report", "secret42", "anna42");
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), com.facebook.AccessToken.createFromExistingAccessToken(
				"fb-token", null, null, AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
		SubmitReportActivity a = submitScreen();
		type(a, R.id.txtReport, "Shared day");
		// Level 2 is chosen first; the asserts after sharing show it is overridden.
		privacy(a, 2);
		final CheckBox twitter = (CheckBox) a.findViewById(R.id.chkTwitter);
		twitter.performClick();
		SettingsTest.allowTwitter(a);
		// Linking completes asynchronously, after which the box is checked.
		waitFor(() -> twitter.isChecked());
		assertEquals("42-report", TwitterUtil.getTwitterOAuthToken(CalorieCountApplication.getInstance().getCredentialPreferences()).getToken());
		a.findViewById(R.id.chkFacebook).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.chkFacebook)).isChecked());
		// Clears earlier toasts so toast() reads the one from submit.
		ShadowToast.reset();
		assertEquals("Everyone", text(a, R.id.txtPrivacy));
		assertFalse(a.findViewById(R.id.txtPrivacy).isEnabled());
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Posted", toast());
		next(MyCalorieCampActivity.class);
		assertEquals(1, feedOf(bert, "bert", "pw2"));
	}

	/**
	 * Completing the day from the food screen opens the report screen; backing out of it must
	 * still count the day, with goal three at 1/5, while today's row shows no report text.
	 */
	@Test
	public void dayCompletedWithoutReportIsOnlyMarkedComplete() throws Exception {
		signIn("anna", "pw1");
		profile();
		start(CalorieCampActivity.class, null).findViewById(R.id.nav_menu_log_food).performClick();
		final FoodActivity f = next(FoodActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return f.findViewById(R.id.btnCompleteDay).getVisibility() == View.VISIBLE; }
		});
		f.findViewById(R.id.btnCompleteDay).performClick();
		next(SubmitReportActivity.class).onBackPressed();
		MyCalorieCampActivity a = myCamp(start(MyCalorieCampActivity.class, null));
		assertEquals("1/5", goal(a, 2));
		assertNull(today(a).findViewById(R.id.calcamp_feeditem_text));
	}
}
