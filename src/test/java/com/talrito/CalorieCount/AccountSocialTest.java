/*
 * Drives Facebook and Google+ sign-in through SignInActivity under Robolectric. It checks that a
 * first-time social account reaches the matching sign-up screen and that a returning one goes
 * straight to CalorieCampActivity. Each test registers a social token on BackendServer, opens a
 * sign-in screen with open(), and taps a login button through facebookLogin or googleLogin. It
 * then follows each started activity with next(). Every SignInActivity controller is kept in
 * signIns so closeAll can tear them down, both before signOut opens a fresh screen and after each
 * test. Teardown also clears the static Facebook session and the Google account and token.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.Settings;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.PlusClient;
import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FacebookSignUpActivity;
import com.talrito.CalorieCount.v2.Activities.GPlusSignUpActivity;
import com.talrito.CalorieCount.v2.Activities.MoreSettingsActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.SocialNetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Sign in and sign up with Facebook (the served SDK, opened with a token the run supplies) and with Google+
 * (the Play-services stand-in), through the sign-in screens and the backend stand-in.
 */
public class AccountSocialTest extends AbstractAppTest {
	/**
	 * Controllers for each SignInActivity built by open(), in opening order. The Google test
	 * restarts index 0, so the first screen must stay at the front until closeAll empties the
	 * list.
	 */
	private final List<ActivityController<SignInActivity>> signIns = new ArrayList<ActivityController<SignInActivity>>();

	@Before
	public void noFacebookServer() {
		// the SDK's own requests stay on this machine
		Settings.setFacebookDomain("localhost");
	}

	@After
	public void closeSignIns() {
		// Destroys every sign-in screen still open and empties signIns, so the next test starts
		// with no tracked screens.
		closeAll();
		// the SDK keeps its session and token cache in statics
		if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
		// Clears the Google account and its token so a later test cannot pick up this test's
		// choice.
		PlusClient.setAccount(null, null);
		GoogleAuthUtil.setToken(null, null);
	}

	@Test
	public void facebookNewUserSignsUpAndKnownUserGoesStraightHome() throws Exception {
		// The last argument is null, so this token carries no birthdate. The sign-up screen
		// therefore needs one picked below.
		BackendServer.setSocialToken("fbtoken", "fb:1001", "fbfan", "fbfan@example.com", null);
		// No account exists yet for fb:1001, so this login leads to FacebookSignUpActivity rather
		// than home.
		facebookLogin(open(), "fbtoken");
		FacebookSignUpActivity s = next(FacebookSignUpActivity.class);
		assertEquals("fbfan", text(s, R.id.txtUserName));
		// Month is zero-based, so this picks 3 February 1985.
		pickDate(s, 1985, 1, 3);
		s.findViewById(R.id.btnSignUp).performClick();
		next(CalorieCampActivity.class);
		assertTrue(DispatchActivity.isLoggedIn());

		// signOut destroys the old screens and opens a fresh one. The same token now matches the
		// account created above, so the flow skips sign-up.
		facebookLogin(signOut(), "fbtoken");
		next(CalorieCampActivity.class);
		assertEquals("fbfan", UserController.GetUserName());
	}

	@Test
	public void googleNewUserSignsUpAndKnownUserGoesStraightHome() throws Exception {
		BackendServer.setSocialToken("gtoken", "g:2002", "gfan", "gfan@example.com", null);
		// Without a token the screen says so, and tries again when it comes back.
		googleLogin(open(), "gfan@example.com", null);
		assertEquals("Something went wrong. Please try again.", toast());
		GoogleAuthUtil.setToken("gfan@example.com", "gtoken");
		// Index 0 is the screen opened just above. It runs the full lifecycle cycle so that it
		// retries with the token now set.
		signIns.get(0).pause().stop().restart().resume();
		GPlusSignUpActivity s = next(GPlusSignUpActivity.class);
		assertEquals("gfan", text(s, R.id.txtUserName));
		// Zero-based month: 12 November 1979.
		pickDate(s, 1979, 10, 12);
		s.findViewById(R.id.btnSignUp).performClick();
		next(CalorieCampActivity.class);
		assertTrue(DispatchActivity.isLoggedIn());

		googleLogin(signOut(), "gfan@example.com", "gtoken");
		next(CalorieCampActivity.class);
		assertEquals("gfan", UserController.GetUserName());
	}

	@Test
	public void facebookSignUpOffersFreeNamesAndAsksNoBirthdateTheTokenHas() throws Exception {
		// Creates and signs in a password account named fbfan, so that name is already taken when
		// the Facebook sign-up checks it.
		signIn("fbfan", "pw");
		// Wipes the saved credentials. The fbfan account stays on the backend, so its name remains
		// taken.
		CalorieCountApplication.getInstance().getCredentialPreferences().edit().clear().commit();
		// This token carries a birthdate, so the sign-up screen hides its birthdate field.
		BackendServer.setSocialToken("fbtoken", "fb:1001", "fbfan", "fbfan@example.com", "1990-01-02");
		facebookLogin(open(), "fbtoken");
		FacebookSignUpActivity s = next(FacebookSignUpActivity.class);
		assertEquals(View.GONE, s.findViewById(R.id.txtBirthdate).getVisibility());
		EditText name = (EditText) s.findViewById(R.id.txtUserName);
		// Calls the focus-lost listener directly to trigger the name check. Because fbfan is
		// taken, an alert listing free names appears.
		name.getOnFocusChangeListener().onFocusChange(name, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null; }
		});
		// Picks the first offered name, which the next assertion expects to be fbfan1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("fbfan1", name.getText().toString());
		s.findViewById(R.id.btnSignUp).performClick();
		next(CalorieCampActivity.class);
		assertEquals("fbfan1", UserController.GetUserName());
	}

	/** Taps the Facebook button; the run stands in for Facebook's login screen and opens the session with its token. */
	private void facebookLogin(SignInActivity a, String token) throws Exception {
		a.findViewById(R.id.fblogin).performClick();
		// The Facebook button must launch the SDK's login activity. started() waits for and
		// consumes that intent.
		assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());
		// Opens the active session directly, with the email and birthdate permissions the app asks
		// for, in place of a real login screen. The test then expects the sign-in screen to move
		// on.
		Session.openActiveSessionWithAccessToken(a, AccessToken.createFromExistingAccessToken(token, null, null, null,
				SocialNetworkUtil.FACEBOOK_EMAIL_BIRTHDATE_PERMISSIONS), null);
	}

	/** Taps the Google+ button; the run stands in for the account picker and picks an account with a token. */
	private void googleLogin(SignInActivity a, String account, String token) throws Exception {
		a.findViewById(R.id.gPlusLogin).performClick();
		// The account-picker intent, kept so the result can be delivered against it.
		Intent pick = started();
		PlusClient.setAccount(account, null);
		// token may be null, which leaves the account without a token.
		GoogleAuthUtil.setToken(account, token);
		// Answering the picker with RESULT_OK makes the screen fetch the token for the account
		// just set.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
	}

	/**
	 * setup() creates, starts and resumes the screen. Registering the controller lets closeAll
	 * destroy it later.
	 */
	private SignInActivity open() {
		ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup();
		signIns.add(c);
		return c.get();
	}

	/** Signed in, the sign-in screens are gone; signs out from the settings and opens the sign-in screen. */
	private SignInActivity signOut() throws Exception {
		// After a login the earlier sign-in screens are still open, so they are destroyed before
		// the new flow starts.
		closeAll();
		MoreSettingsActivity m = start(MoreSettingsActivity.class, null);
		Preference logout = m.getPreferenceScreen().findPreference("preference_more_logout");
		// Runs the logout preference's listener directly. It must start SignInActivity, which the
		// assertion consumes from the started-activity queue.
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		assertEquals(SignInActivity.class.getName(), started().getComponent().getClassName());
		// Builds a new tracked screen rather than using the started intent, so closeAll can manage
		// it.
		return open();
	}

	/**
	 * Pauses, stops and destroys each tracked screen in order. On an empty list it does nothing.
	 */
	private void closeAll() {
		for (ActivityController<SignInActivity> c : signIns) {
			c.pause().stop().destroy();
		}
		signIns.clear();
	}

	/**
	 * Polls the application's started-activity queue until an intent appears and returns it. Each
	 * call consumes one intent, so two calls return two different starts.
	 */
	private static Intent started() throws Exception {
		// A one-element array lets the anonymous Callable pass its result back to this method.
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	/** Taps the birthdate field and picks a date (month zero-based) in the date picker. */
	private static void pickDate(Activity a, int year, int month, int day) {
		a.findViewById(R.id.txtBirthdate).performClick();
		// Runs the click's queued work so the date picker dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		// Confirms the date, then idles so the date listener's updates land before the caller
		// reads or submits.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads an EditText's current text. It throws ClassCastException if the id names another view
	 * type.
	 */
	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
