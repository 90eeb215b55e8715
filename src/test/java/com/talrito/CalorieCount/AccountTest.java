package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.MoreSettingsActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SignUpActivity;

import org.junit.Test;

/** Sign up, sign in (right and wrong password) and sign out, through the screens and the stand-in. */
public class AccountTest extends AbstractAppTest {
	@Test
	public void signUpOpensHome() throws Exception {
		SignUpActivity a = start(SignUpActivity.class, null);
		type(a, R.id.txtUserName, "newbie");
		type(a, R.id.txtPassword, "secret1");
		type(a, R.id.txtEmail, "newbie@example.com");
		type(a, R.id.txtBirthdate, "1990-05-06");
		a.findViewById(R.id.btnSignUp).performClick();
		next(CalorieCampActivity.class);
		assertTrue(DispatchActivity.isLoggedIn());
	}

	@Test
	public void signInWithRightPasswordOpensHomeAndWrongIsRefused() throws Exception {
		signIn("walker", "pass1");
		com.talrito.CalorieCount.v2.Controllers.UserController.clearLoginInfo(start(SignInActivity.class, null));

		SignInActivity a = next(SignInActivity.class);
		type(a, R.id.txtUserName, "walker");
		type(a, R.id.txtPassword, "wrong");
		a.findViewById(R.id.btnSignIn).performClick();
		assertEquals("Invalid user name or password.", toast());
		assertFalse(DispatchActivity.isLoggedIn());

		type(a, R.id.txtPassword, "pass1");
		a.findViewById(R.id.btnSignIn).performClick();
		next(CalorieCampActivity.class);
		assertTrue(DispatchActivity.isLoggedIn());
	}

	@Test
	public void signOutReturnsToSignIn() throws Exception {
		signIn("leaver", "pass2");
		MoreSettingsActivity a = start(MoreSettingsActivity.class, null);
		Preference logout = a.getPreferenceScreen().findPreference("preference_more_logout");
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		next(SignInActivity.class);
		assertFalse(DispatchActivity.isLoggedIn());
	}
}
