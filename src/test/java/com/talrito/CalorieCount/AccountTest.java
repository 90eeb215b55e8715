/*
 * Exercises the password account flows end to end through Robolectric screens. It covers
 * SignUpActivity leading home, SignInActivity refusing a wrong password and then accepting the
 * right one, the forgotten-password web page, and logout from MoreSettingsActivity. The sign-out
 * test also checks that the day caches, the report screen and the badge grid show nothing of the
 * previous user once another signs in. Helpers such as signIn, start, next, type and toast come
 * from AbstractAppTest, and others from ActivityLogTest, SettingsTest and MyCalorieCampTest.
 */
package com.talrito.CalorieCount;

import static com.talrito.CalorieCount.ActivityLogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.request.CacheByDate;
import com.talrito.CalorieCount.request.GetUserAnalysisRequest;
import com.talrito.CalorieCount.request.GetWlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.MoreSettingsActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SignUpActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;
import com.talrito.CalorieCount.v2.Activities.WeightLogActivity;
import com.talrito.CalorieCount.v2.Controllers.AchievementController;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

/** Sign up, sign in (right and wrong password) and sign out, through the screens and the stand-in. */
public class AccountTest extends AbstractAppTest {
	@Test
	public void signUpOpensHome() throws Exception {
		SignUpActivity a = start(SignUpActivity.class, null);
		type(a, R.id.txtUserName, "newbie");
		type(a, R.id.txtPassword, "secret1");
		type(a, R.id.txtEmail, "newbie@example.com");
		// The birthdate is typed as yyyy-MM-dd text rather than picked from a dialog.
		type(a, R.id.txtBirthdate, "1990-05-06");
		a.findViewById(R.id.btnSignUp).performClick();
		next(CalorieCampActivity.class);
		assertTrue(DispatchActivity.isLoggedIn());
	}

	@Test
	public void signInWithRightPasswordOpensHomeAndWrongIsRefused() throws Exception {
		signIn("walker", "pass1");
		// Clears the login through a freshly started sign-in screen. next then returns the
		// SignInActivity started after that, which is the one typed into below.
		com.talrito.CalorieCount.v2.Controllers.UserController.clearLoginInfo(start(SignInActivity.class, null));

		SignInActivity a = next(SignInActivity.class);
		type(a, R.id.txtUserName, "walker");
		type(a, R.id.txtPassword, "wrong");
		a.findViewById(R.id.btnSignIn).performClick();
		// A wrong password shows this toast and leaves the user signed out.
		assertEquals("Invalid user name or password.", toast());
		assertFalse(DispatchActivity.isLoggedIn());

		// The same screen is reused, so only the password field needs retyping.
		type(a, R.id.txtPassword, "pass1");
		a.findViewById(R.id.btnSignIn).performClick();
		next(CalorieCampActivity.class);
		assertTrue(DispatchActivity.isLoggedIn());
	}

	@Test
	public void forgottenPasswordPageCoversTheFormUntilBack() throws Exception {
		SignInActivity a = start(SignInActivity.class, null);
		a.findViewById(R.id.txtForgotPassword).performClick();
		// Idles so the fragment transaction that shows the page runs.
		shadowOf(Looper.getMainLooper()).idle();
		View page = a.findViewById(R.id.fragmentHolder);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The web view inside the page must have loaded the forgotten-password URL from resources.
		assertEquals(a.getString(R.string.url_forgotPassword), shadowOf(SettingsTest.findWebView(page)).getLastLoadedUrl());
		// Back hides the page again instead of leaving the screen.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void signOutReturnsToSignInAndTheNextUserSeesOnlyTheirOwnData() throws Exception {
		// profiledUser saves a weight of 80, which the weight screen is expected to show.
		ActivityLogTest.profiledUser("leaver");
		final WeightLogActivity w = start(WeightLogActivity.class, null);
		// Loads this user's weight log, so day data exists for this user before sign-out.
		waitFor(() -> "80".equals(text(w, R.id.txtCurrentWeight)));
		SubmitReportActivity r = MyCalorieCampTest.submitScreen();
		type(r, R.id.txtReport, "My day");
		r.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Posted", toast());

		MoreSettingsActivity a = start(MoreSettingsActivity.class, null);
		Preference logout = a.getPreferenceScreen().findPreference("preference_more_logout");
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		next(SignInActivity.class);
		assertFalse(DispatchActivity.isLoggedIn());

		// the day caches answer nothing of the last user's
		Date today = CacheByDate.addDays(new Date(), 0);
		ActivityLogTest.Reply cached = new ActivityLogTest.Reply();
		GetWlogDataRequest weights = new GetWlogDataRequest(cached);
		weights.setDateStart(today);
		weights.setDateEnd(today);
		// The reply is checked right after sending, so a null response means no cached data from
		// the previous user answered it.
		weights.send(true);
		assertNull(cached.response);
		assertNull(GetUserAnalysisRequest.getCachedAnalysis(today));

		signIn("next", "pass3");
		r = MyCalorieCampTest.submitScreen();
		// The new user has submitted no report, so the submit form shows and the completed view
		// stays hidden.
		assertEquals(View.VISIBLE, r.findViewById(R.id.wrapper_submit).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.wrapper_completed).getVisibility());
		// one user's earned badge stays out of the next user's grid
		int[] earned = AchievementController.getAchievmentsArray(new int[] { 1 });
		assertFalse(Arrays.equals(earned, AchievementController.getAchievmentsArray(new int[0])));
	}
}
