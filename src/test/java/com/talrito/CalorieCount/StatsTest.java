package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.PreferenceActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Utilities.CacheUtil;
import com.talrito.CalorieCount.v2.Widgets.StatsWidgetProvider;
import com.talrito.CalorieCount.v2.Widgets.WaterlogWidgetProvider;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** The ongoing stats notification, the two home-screen widgets and the app-update prompt. */
public class StatsTest extends AbstractAppTest {
	/**
	 * The one context used for system services, for inflating remote views and for the API
	 * handlers below.
	 */
	private static final Context app = RuntimeEnvironment.getApplication();

	private static NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text of a view of the notification's layout. */
	private static String text(Notification n, int id) {
		// contentView holds remote views, so apply inflates them into a real view tree, with the
		// FrameLayout as parent, that findViewById can search; an id that is missing or not a
		// TextView fails here with an exception.
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Logs 182 g of apple (95 kcal) for today through the app's API. */
	private static void logApple() throws Exception {
		// The one-element array lets the anonymous handler hand the reply back to this thread,
		// where waitFor polls it.
		final APIResponse[] reply = new APIResponse[1];
		// The reply is only waited for, never checked: an error reply also ends the wait, and it
		// is the later notification wait that shows the entry took effect.
		API.log_food_add(new Date(), 1, "10001", 182, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public Context getContext() { return app; }
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
	}

	private static Notification notification() {
		// Null when nothing is posted under that id, which the switch-off test relies on.
		return shadowOf(notifications()).getNotification(13399);
	}

	/** Waits for the stats notification to show the given food calories. */
	private static Notification waitForNotification(final String food) throws Exception {
		waitFor(new Callable<Boolean>() {
			// The notification is read again on every poll because the app can post it more than
			// once as stats arrive; one showing any other food text keeps the wait going.
			public Boolean call() { return notification() != null && text(notification(), R.id.nav_actionbar_stat_food).equals(food); }
		});
		return notification();
	}

	@Test
	public void loggingFoodUpdatesTheNotification() throws Exception {
		signIn("eater", "pw1");
		logApple();
		Notification n = waitForNotification("95");
		// With only this one entry logged, the total field reads the same 95 as the food field.
		assertEquals("95", text(n, R.id.nav_actionbar_stat_total));
		// getSavedIntent reads the intent wrapped in the PendingIntent without sending it, so the
		// tap target and its referrer extra can be checked directly.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FoodActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("notification", tap.getStringExtra("referrer"));
	}

	@Test
	public void switchingTheNotificationOffRemovesItAndKeepsItOff() throws Exception {
		signIn("quiet", "pw2");
		logApple();
		waitForNotification("95");
		PreferenceActivity p = start(PreferenceActivity.class, null);
		CheckBoxPreference box = (CheckBoxPreference) p.getPreferenceScreen().findPreference("preference_show_notification_title");
		// Calls the listener the app set on the checkbox with false, which is the value an uncheck
		// passes it.
		box.getOnPreferenceChangeListener().onPreferenceChange(box, false);
		// Asserted before the looper runs, so the notification must be removed inside the listener
		// call itself.
		assertNull(notification());
		// A second log would post the notification again; after the settle it must still be
		// absent, so the setting keeps holding after it is first switched off.
		logApple();
		settle();
		assertNull(notification());
	}

	/** Gives background replies that would change nothing visible time to arrive. */
	private static void settle() throws Exception {
		// The condition is met only once a full second has passed, but waitFor keeps idling the
		// main looper meanwhile, so replies posted to the main thread are handled during the wait.
		final long end = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return System.currentTimeMillis() > end; }
		});
	}

	private static String widgetText(int widget, int id) {
		// Reads from the view the widget manager built out of the widget's latest remote views.
		return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(id)).getText().toString();
	}

	/** The host's periodic update of one widget. */
	private static void update(int widget) {
		// Delivers the update intent, naming only this widget, straight to that widget's provider
		// instead of through a broadcast.
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget });
		shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(widget).onReceive(app, i);
	}

	@Test
	public void widgetsShowTheCachedNumbers() throws Exception {
		signIn("glance", "pw3");
		logApple();
		// The log's own stats refresh asks for the same day; the widget is added once it has shown.
		waitForNotification("95");
		final int stats = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StatsWidgetProvider.class, R.layout.widget_caloriecount);
		// The update must wait until the cache holds 95; run any earlier, the widget would show
		// whatever value was cached before.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return CacheUtil.getFood() == 95; }
		});
		update(stats);
		assertEquals("95", widgetText(stats, R.id.nav_actionbar_stat_food));
		assertEquals("95", widgetText(stats, R.id.nav_actionbar_stat_total));
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(stats).performClick();
		// getNextStartedActivity hands back, and takes off the queue, the intent that the widget
		// click started.
		assertEquals(CalorieCampActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// Cached before the widget is created, so the first render at creation already shows 3 and
		// no update call is needed.
		CacheUtil.CacheWaterLog(3);
		int water = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WaterlogWidgetProvider.class, R.layout.widget_waterlog);
		assertEquals("3", widgetText(water, R.id.water_count));

		// Enabled, the water widget sets a daily reset from tomorrow at 00:01, which empties the count.
		shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(water).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The earliest scheduled alarm, which at this point has to be the water widget's reset.
		ShadowAlarmManager.ScheduledAlarm reset = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, reset.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(reset.getTriggerAtMs());
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, at.get(Calendar.MINUTE));
		assertTrue(reset.getTriggerAtMs() > System.currentTimeMillis());
		// Firing delivers the alarm's intent; the looper idle lets its receiver run before the
		// count is checked.
		alarms.fireAlarm(reset);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, CacheUtil.getWaterLog());
	}

	@Test
	public void signedOutWidgetsAskToSignIn() throws Exception {
		// No user is signed up here, so both widgets render their signed-out state as soon as they
		// are created.
		int stats = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StatsWidgetProvider.class, R.layout.widget_caloriecount);
		int water = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WaterlogWidgetProvider.class, R.layout.widget_waterlog);
		for (int w : new int[] { stats, water }) {
			// Both widgets' text is read through the widgetWaterLog id, so the stats widget's view
			// must contain a view with that id as well.
			assertEquals("Tap to sign in", widgetText(w, R.id.widgetWaterLog));
			// Each widget is clicked on a different view, widgetCalorieCount on the stats widget
			// and widgetWaterLog on the water one, and either click must start sign-in.
			shadowOf(AppWidgetManager.getInstance(app)).getViewFor(w).findViewById(w == stats ? R.id.widgetCalorieCount : R.id.widgetWaterLog).performClick();
			assertEquals(SignInActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void newerServerVersionOffersTheUpdate() throws Exception {
		signIn("updater", "pw4");
		// Raising the server's reported version before the screen opens is what must make the
		// calorie camp screen show its dialog.
		BackendServer.setAppVersion(2);
		start(CalorieCampActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null; }
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.talrito.CalorieCount", store.getDataString());
	}

	@Test
	public void sameVersionOrReminderOffOffersNothing() throws Exception {
		signIn("current", "pw5");
		// The server's version is left unchanged, so after a full second of settling no dialog may
		// have appeared.
		start(CalorieCampActivity.class, null);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BackendServer.setAppVersion(2);
		PreferenceActivity p = start(PreferenceActivity.class, null);
		CheckBoxPreference box = (CheckBoxPreference) p.getPreferenceScreen().findPreference("preference_show_reminder_title");
		// The version is raised this time, but with the reminder switched off the next calorie
		// camp screen must still show no dialog.
		box.getOnPreferenceChangeListener().onPreferenceChange(box, false);
		start(CalorieCampActivity.class, null);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
