/*
 * Tests the day-analysis screen and the profile form it depends on, against the app's API with a
 * signed-in user. Set-up sends request objects through ActivityLogTest's Reply handler, and each
 * send() is followed by await() so the data exists before any screen starts. The profile tests
 * fill the form with ActivityLogTest.pick for the drop-down fields and with scroll for weight and
 * height, which moves the number dialog's seek bar. Screens load their data asynchronously, so the
 * first value is read through waitFor and plain assertions follow.
 */
package com.talrito.CalorieCount;

import static com.talrito.CalorieCount.ActivityLogTest.profiledUser;
import static com.talrito.CalorieCount.ActivityLogTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.SeekBar;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.request.LogActivityAddRequest;
import com.talrito.CalorieCount.request.LogFoodAddRequest;
import com.talrito.CalorieCount.v2.Activities.AnalysisActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The analysis of a day, and completing the profile it needs. */
public class AnalysisTest extends AbstractAppTest {
	/**
	 * Logs grams of the given food to meal 1 for today, and blocks until the API answers so later
	 * screens already see the entry.
	 */
	static void logFood(String foodId, int grams) throws Exception {
		ActivityLogTest.Reply reply = new ActivityLogTest.Reply();
		new LogFoodAddRequest(new Date(), 1, grams, foodId, reply).send();
		reply.await();
	}

	@Test
	public void analysisOfADayShowsTheSumsOfLoggedFoodAndActivity() throws Exception {
		profiledUser("analyst");
		logFood("10019", 200);
		logFood("10001", 100);
		ActivityLogTest.logRunning(30);
		ActivityLogTest.Reply reply = new ActivityLogTest.Reply();
		// A custom entry of 20 minutes whose calories are set directly, so its 100 calories count
		// in the exercise total beside the run.
		LogActivityAddRequest custom = new LogActivityAddRequest(new Date(), 20, reply);
		custom.setCalories(100);
		custom.setDescription("Digging");
		custom.send();
		reply.await();

		final AnalysisActivity a = start(AnalysisActivity.class, null);
		// Waiting on the food sum also waits for the whole analysis to load, which the plain
		// assertions after it rely on.
		waitFor(() -> "382".equals(text(a, R.id.analysis_summary_food)));
		assertEquals("432", text(a, R.id.analysis_summary_exercise));
		// the rest of the day burns at the resting rate: BMR 1700 over 1390 minutes
		assertEquals("1641", text(a, R.id.analysis_summary_other));
		// The net is food minus exercise minus the resting burn: 382 − 432 − 1641 = −1691. The
		// 1390 resting minutes are 1440 less the 30 run and the 20 dug, and 1700 × 1390 / 1440 ≈
		// 1641.
		assertEquals("-1691", text(a, R.id.analysis_summary_net));
		assertEquals("62/102g", text(a, R.id.analysis_chart_proteinAmount));
		assertEquals("Good", text(a, R.id.analysis_chart_proteinTrend));
		assertEquals("+382", text(a, R.id.nav_actionbar_stat_food));
		assertEquals("-432", text(a, R.id.nav_actionbar_stat_activity));
		assertEquals("2090", text(a, R.id.nav_actionbar_stat_remaining));
	}

	/** Moves the seek bar of the open scroller dialog to progress and closes it. */
	static void scroll(UpdateProfileActivity a, int progress) throws Exception {
		// The weight and height scrollers both use the tag "Weight Popup", so this one helper
		// serves both fields.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Weight Popup") != null);
		Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Weight Popup")).getDialog();
		((SeekBar) d.findViewById(R.id.seekbarNumbers)).setProgress(progress);
		d.findViewById(R.id.btnDone).performClick();
		// Waiting for the dialog to close lets the next field's click open a fresh dialog instead
		// of finding this one again.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Weight Popup") == null);
	}

	@Test
	public void newUserWithoutHeightCompletesTheProfileThenSeesTheAnalysis() throws Exception {
		signIn("newcomer", "pw");
		// A user with no height opens analysis from the menu; the analysis screen toasts and
		// passes on to the profile form.
		start(CalorieCampActivity.class, null).findViewById(R.id.nav_menu_log_analysis).performClick();
		next(AnalysisActivity.class);
		assertEquals("Please complete your profile first", toast());
		final UpdateProfileActivity p = next(UpdateProfileActivity.class);
		waitFor(() -> "Pounds / Inches".equals(text(p, R.id.txtUnit)));
		// Saving the empty form must be refused before any field is set.
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Please fill in all fields", toast());

		ActivityLogTest.pick(p, R.id.txtGender, 1);
		p.findViewById(R.id.txtWeight).performClick();
		scroll(p, 150);
		assertEquals("150.0 lbs", text(p, R.id.txtWeight));
		p.findViewById(R.id.txtHeight).performClick();
		// Progress counts inches: 65 = 5 × 12 + 5, shown as "5 ft 5 in".
		scroll(p, 65);
		assertEquals("5 ft 5 in", text(p, R.id.txtHeight));
		ActivityLogTest.pick(p, R.id.txtBodyType, 1);
		ActivityLogTest.pick(p, R.id.txtActivityLevel, 0);
		// Clears the earlier "Please fill in all fields" toast, so the next assertion can only
		// match a toast raised by this save.
		ShadowToast.reset();
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Profile updated", toast());
		assertTrue(p.isFinishing());

		final AnalysisActivity a = start(AnalysisActivity.class, null);
		// the target comes from the saved profile: 5 ft 5 in, 150 lbs, female, sedentary
		waitFor(() -> "0/79g".equals(text(a, R.id.analysis_chart_proteinAmount)));
	}

	@Test
	public void aCompleteProfileKeepsItsStartWeightWhenTheWeightChanges() throws Exception {
		profiledUser("regular");
		final UpdateProfileActivity p = start(UpdateProfileActivity.class, null);
		// Lets the form's own profile load finish first, so it cannot overwrite the values set
		// below.
		waitForApi();
		ActivityLogTest.pick(p, R.id.txtGender, 0);
		p.findViewById(R.id.txtWeight).performClick();
		scroll(p, 750);
		p.findViewById(R.id.txtHeight).performClick();
		scroll(p, 175);
		ActivityLogTest.pick(p, R.id.txtBodyType, 1);
		ActivityLogTest.pick(p, R.id.txtActivityLevel, 0);
		p.findViewById(R.id.btnSave).performClick();
		assertEquals("Profile updated", toast());
		ActivityLogTest.Reply reply = new ActivityLogTest.Reply();
		API.get_user(UserController.GetUserId(), reply);
		// The weight was scrolled to progress 750, yet start_weight stays 80, so saving a new
		// weight leaves the start weight unchanged.
		assertEquals(80, reply.await().getJson().getInt("start_weight"));
	}
}
