/*
 * Exercises the older activity log, Calorie Camp feed, achievements, water and weight screens and
 * the reminder service under Robolectric, checking each screen's display against what the server
 * records. The shared helpers ask, text and today come from LegacyFoodTest, and profiledUser signs
 * in and saves a profile for the screens that need a weight. For the whole class spinners deliver
 * their selection at layout, by a system property set before the first test and cleared after the
 * last, so every setSelection is followed by idle to run the main looper before the next click
 * reads the choice.
 */
package com.talrito.CalorieCount;

import static com.talrito.CalorieCount.LegacyFoodTest.ask;
import static com.talrito.CalorieCount.LegacyFoodTest.text;
import static com.talrito.CalorieCount.LegacyFoodTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.Activities.ActivitySearchActivity;
import com.talrito.CalorieCount.Activities.AddActivityToLogActivity;
import com.talrito.CalorieCount.Activities.CalCampAchievementsActivity;
import com.talrito.CalorieCount.Activities.CalCampFeedActivity;
import com.talrito.CalorieCount.Activities.WaterLogActivity;
import com.talrito.CalorieCount.Activities.WeightLogActivity;
import com.talrito.CalorieCount.Controllers.NavigationController;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.notification.CalorieCountService;
import com.talrito.CalorieCount.request.GetFlogDataRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The older screens, each started by intent. */
public class LegacyScreensTest extends AbstractAppTest {
	/** Spinners report a selection at layout, as on a device, not inside setSelection. */
	@BeforeClass
	public static void deviceSpinners() {
		// Set in @BeforeClass so it is in place before any spinner of this class is built.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		// Cleared so other test classes get the default spinner behaviour back.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	static void idle() {
		// Runs every main-looper task that is due, including the selection callbacks posted at
		// layout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A signed-in user whose profile holds a height and 80 kg. */
	static void profiledUser(String name) throws Exception {
		signIn(name, "pw");
		final APIResponse[] reply = new APIResponse[1];
		// Blocks until the server answers, so screens started afterwards find the profile saved.
		API.update_user("male", "SI", 180, 80, 1, 1, "true", new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		waitFor(() -> reply[0] != null);
	}

	/**
	 * Searches activities for bicycling, opens the first result, is refused with zero duration,
	 * then logs 30 minutes and expects the log screen and the server entry (activity 101, 30 min)
	 * to agree.
	 */
	@Test
	public void searchAnActivityAndLogHalfAnHour() throws Exception {
		profiledUser("cyclist");
		ActivitySearchActivity a = start(ActivitySearchActivity.class, null);
		type(a, R.id.activitySeacrh_searchCriteriaString, "bicycling");
		a.onClickSearchButton(null);
		final ListView list = (ListView) a.findViewById(R.id.activitySearch_searchResults);
		waitFor(() -> list.getCount() > 0);
		// The add handler is called with the row view, as a click on that row would.
		a.onClickAddActivity(list.getAdapter().getView(0, null, list));

		AddActivityToLogActivity v = next(AddActivityToLogActivity.class);
		waitFor(() -> "Bicycling".equals(text(v, R.id.addActivityToLog_activityDescription)));
		// The duration spinners are added at runtime into this placeholder, so they are reached by
		// child index: 0 first, 1 second.
		ViewGroup spinners = (ViewGroup) v.findViewById(R.id.addActivity_spinnerPlaceholder);
		((Spinner) spinners.getChildAt(0)).setSelection(0);
		idle();
		v.findViewById(R.id.addActivity_addButton).performClick();
		// Only the first spinner set, at index 0, is refused with this alert and no entry is
		// logged.
		assertEquals("Please enter a valid activity duration", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		((Spinner) spinners.getChildAt(1)).setSelection(30);
		idle();
		// Index 30 on the second spinner gives 30 minutes, which the log screen shows as "30" and
		// the server stores as min 30.
		v.findViewById(R.id.addActivity_addButton).performClick();
		ActivityLogActivity l = next(ActivityLogActivity.class);
		// The entry row may not exist yet, so the null check keeps the poll from throwing.
		waitFor(() -> l.findViewById(R.id.activityLog_entry_activityName) != null
				&& "Bicycling, leisure, less than 10 mph".equals(text(l, R.id.activityLog_entry_activityName)));
		assertEquals("30", text(l, R.id.activityLog_entry_activityMinutes));
		JSONObject entry = ask("get_alog_data", "date_start", today(), "date_end", today()).getJSONArray("days")
				.getJSONObject(0).getJSONArray("entries").getJSONObject(0);
		assertEquals(101, entry.getInt("activity_id"));
		assertEquals(30, entry.getInt("min"));
	}

	/**
	 * Posts yesterday's report, waits for the feed to show it, posts today's, then pulls the list
	 * down and expects today's report as a new first row.
	 */
	@Test
	public void pullingTheFeedShowsANewReport() throws Exception {
		signIn("camper", "pw");
		// Yesterday's report makes sure the first load has a row to wait for, so the later count
		// change can only come from the refresh.
		ask("camp_report_new", "comment", "Rest day", "date", LegacyFoodTest.day(-1), "privacy", "1");
		CalCampFeedActivity a = start(CalCampFeedActivity.class, null);
		final ListView list = (ListView) a.findViewById(R.id.nav_content);
		// The adapter's count includes header rows, so they are added to every expected count.
		final int headers = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter().getCount() == headers + 1);
		// Posted after the first load, so only a refresh can bring it into the list.
		ask("camp_report_new", "comment", "First day done", "date", today(), "privacy", "1");

		// Down at y 10, a move to y 400 within 50 ms, then up at 100 ms: a 390-pixel pull at the
		// top of the list.
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> list.getAdapter().getCount() == headers + 2);
		// Position headers is the first row after the headers, so the newest report sits above
		// yesterday's.
		View row = list.getAdapter().getView(headers, null, list);
		assertEquals("First day done", ((TextView) row.findViewById(R.id.calcamp_feeditem_text)).getText().toString());
	}

	/**
	 * Logging 240 ml of water must light the fourth badge while the first stays gray, and clicking
	 * the water badge must show its text.
	 */
	@Test
	public void achievementsShowWhatTheServerAwarded() throws Exception {
		signIn("achiever", "pw");
		ask("log_water_add", "date", today(), "ml", "240");
		CalCampAchievementsActivity a = start(CalCampAchievementsActivity.class, null);
		final GridView grid = (GridView) a.findViewById(R.id.calcamp_achievements_grid);
		waitFor(() -> grid.getAdapter() != null);
		// Seven badges in the grid, earned or not.
		assertEquals(7, grid.getAdapter().getCount());
		ImageView water = (ImageView) grid.getAdapter().getView(3, null, grid);
		ImageView food = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Grid positions start at 0, image names at 1: position 3 loads 4.png, position 0 loads
		// 1_gray.png, the gray form.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(water).startsWith(server.baseUrl() + "/img/badge/4.png"));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(food).startsWith(server.baseUrl() + "/img/badge/1_gray.png"));
		grid.performItemClick(water, 3, 4);
		assertEquals("Logged water", text(a, R.id.calcamp_achievements_text));
	}

	/**
	 * Each tap on water-up adds 240 ml: two taps show 480 and the server stores 480 ml for today.
	 */
	@Test
	public void waterScreenLogsTwoGlasses() throws Exception {
		profiledUser("drinker");
		WaterLogActivity a = start(WaterLogActivity.class, null);
		// The initial load must finish before the count is read as 0.
		waitForApi();
		assertEquals("0", text(a, R.id.water_count));
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btnWaterUp).performClick();
			// The button is re-enabled when its call completes, so waiting for that keeps the two
			// taps from overlapping.
			waitFor(() -> a.findViewById(R.id.btnWaterUp).isEnabled());
		}
		assertEquals("480", text(a, R.id.water_count));
		assertEquals(480, ask("get_water_data", "date_start", today(), "date_end", today()).getJSONArray("days").getJSONObject(0).getInt("ml"));
	}

	/**
	 * Starts from the profile's 80, picks 78 and fraction index 5 on the scale dialog and expects
	 * 78.5 on screen and on the server.
	 */
	@Test
	public void weightScreenLogsAWeight() throws Exception {
		profiledUser("weigher");
		WeightLogActivity a = start(WeightLogActivity.class, null);
		waitFor(() -> "80".equals(text(a, R.id.weightLog_currentWeight)));
		a.onClickScale(null);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.weightLog_addWeight_weightWhole)).setSelection(78);
		((Spinner) d.findViewById(R.id.weightLog_addWeight_weightFraction)).setSelection(5);
		// Delivers both posted selections so OK reads 78 and the fraction.
		idle();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "78.5".equals(text(a, R.id.weightLog_currentWeight)));
		// Compared within 0.01, as the weight comes back as a double.
		assertEquals(78.5, ask("get_wlog_data", "date_start", today(), "date_end", today()).getJSONArray("days").getJSONObject(0).getDouble("weight"), 0.01);
	}

	/**
	 * With no food logged, the reminder service started by a screen must post notification 1
	 * titled "Food Logs Missing" once its daily check runs.
	 */
	@Test
	public void reminderServiceNoticesADayWithoutLogs() throws Exception {
		signIn("forgetful", "pw");
		// The static flag survives earlier tests in the same JVM; resetting it lets a screen start
		// the service again.
		setStatic(NavigationController.class, "serviceStarted", false);
		// Cleared so the check asks the server and finds the day empty.
		GetFlogDataRequest.clearCache();
		start(WaterLogActivity.class, null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CalorieCountService.class.getName(), service.getComponent().getClassName());
		// The daily check runs at 08:00: the clock's zone is set so that 08:00 is a second away.
		TimeZone zone = TimeZone.getDefault();
		long day = 86400000L, now = System.currentTimeMillis();
		// Offset = (8 h − 1 s − now mod day) mod day. At now mod day = 0 that is 28,799,000 ms, so
		// local time reads 07:59:59; at now mod day = 12 h the remainder stays negative, −4 h − 1
		// s, and 12 h minus that is again 07:59:59.
		TimeZone.setDefault(new SimpleTimeZone((int) ((8 * 3600000L - 1000 - now % day) % day), "Reminder"));
		try {
			// Only service creation and startCommand run under the shifted zone.
			Robolectric.buildService(CalorieCountService.class, service).create().startCommand(0, 1);
		} finally {
			// Restored in finally, so a failing start cannot leave later tests in the shifted
			// zone.
			TimeZone.setDefault(zone);
		}
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously under id 1, so it is polled.
		waitFor(() -> shadowOf(nm).getNotification(1) != null);
		assertEquals("Food Logs Missing", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
	}
}
