/*
 * Drives FoodActivity in Robolectric to add food from the recent, favourite, meal and custom lists
 * and from a barcode scan. It checks results against what the server holds. Setup goes through
 * call, which queues an authorised API post as the signed-in user and waits for its JSON, and
 * today reads back today's food log the same way. View helpers find shown views by text or hint
 * with a Predicate walk of the window. click taps either the nearest view with a click listener or
 * the list row holding the text. BackendServer seeds saved meals directly.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Adding food from the recent, favourite, meal and custom lists, and by barcode, through FoodActivity. */
public class AddFoodTest extends AbstractAppTest {
	/**
	 * Fixed when the class loads, in US-locale yyyy-MM-dd form, and used as the log date in calls
	 * and reads.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

	@Test
	public void loggedFoodShowsUnderRecentAndIsLoggedAgain() throws Exception {
		signIn("eater", "pw1");
		// Seeds one log entry for today so the food appears in the recent list.
		call("log_food_add", "date", TODAY, "mealtime", "1", "food_id", "10001", "grams", "182");
		FoodActivity a = start(FoodActivity.class, null);
		click(a, "+Lunch");
		click(a, "Apple, raw, with skin");
		waitText(a, "Apple");
		a.findViewById(R.id.btnAddLog).performClick();
		assertEquals("Food added to your log", toast());
		JSONArray log = today();
		assertEquals(2, log.length());
		// The entry added through +Lunch is the second, stored with mealtime 2.
		assertEquals(2, log.getJSONObject(1).getInt("mealtime"));
	}

	@Test
	public void recentListsEachFoodOfTheLastWeekOnceWithoutCustomEntries() throws Exception {
		signIn("regular", "pw1");
		// Food 10002 is logged today and three days ago, and 10003 ten days ago.
		String[] days = { TODAY, day(-3), day(-10) };
		String[] foods = { "10002", "10002", "10003" };
		for (int i = 0; i < days.length; i++) {
			call("log_food_add", "date", days[i], "mealtime", "1", "food_id", foods[i], "grams", "100");
		}
		// A custom entry with only a description and calories, which the recent list should leave
		// out.
		call("log_food_add", "date", TODAY, "mealtime", "1", "description", "Soup", "calories", "90");
		FoodActivity a = start(FoodActivity.class, null);
		click(a, "Recent");
		ListView list = (ListView) row(waitText(a, "Banana, raw")).getParent();
		// Counts data rows only by subtracting header and footer rows. Exactly one row means 10002
		// once, with the older and custom foods left out.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void customFoodNeedsAName() throws Exception {
		signIn("nameless", "pw1");
		FoodActivity a = start(FoodActivity.class, null);
		click(a, "Custom");
		click(a, "Add Custom Food");
		// Only calories are filled in, so the name check must refuse the save.
		hint(a, "calories").setText("100");
		menu(a, R.id.menu_done);
		assertEquals("Please enter a value for Food Name", toast());
		// The refused form must not create a custom food on the server.
		assertEquals(0, call("get_user_custom").getJSONArray("custom_foods").length());
	}

	@Test
	public void favouriteShowsUnderFavourites() throws Exception {
		signIn("fan", "pw1");
		// Tagging the food "favorite" on the server is what puts it under Favorites.
		call("tag_object_add", "object_type", "food", "object_id", "10023", "tags", "favorite");
		FoodActivity a = start(FoodActivity.class, null);
		click(a, "Favorites");
		click(a, "Peanut butter");
		waitText(a, "smooth style");
	}

	@Test
	public void savedMealIsLoggedWithAServing() throws Exception {
		signIn("planner", "pw1");
		// Seeds a meal of two foods at 86 and 158 grams per serving.
		BackendServer.addMeal("planner", "Chicken and rice", 3, new String[] { "10019", "10009" }, new int[] { 86, 158 });
		FoodActivity a = start(FoodActivity.class, null);
		click(a, "Meals");
		click(a, "Chicken and rice");
		waitText(a, "2 foods");
		// One serving of the meal shows 347 calories.
		assertEquals("347", ActivityLogTest.text(a, R.id.txtCalories));
		a.findViewById(R.id.edittxtServingSize).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowDialog.getLatestDialog() != null; }
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtServingSize)).setText("1.5");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitText(a, "1.5 servings");
		a.findViewById(R.id.btnAddLog).performClick();
		assertEquals("Food added to your log", toast());
		JSONArray log = today();
		assertEquals(2, log.length());
		// 1.5 servings scale each food's grams: 86 × 1.5 = 129 and 158 × 1.5 = 237.
		assertEquals(129, log.getJSONObject(0).getInt("grams"));
		assertEquals(237, log.getJSONObject(1).getInt("grams"));
	}

	@Test
	public void customFoodIsAddedLoggedAgainAndDeleted() throws Exception {
		signIn("cook", "pw1");
		FoodActivity a = start(FoodActivity.class, null);
		click(a, "Custom");
		click(a, "Add Custom Food");
		hint(a, "food name").setText("Gran's stew");
		hint(a, "calories").setText("420");
		hint(a, "grams").setText("300");
		menu(a, R.id.menu_done);
		assertEquals("Food added to your log", toast());
		// Saving a custom food also logs it as today's first entry.
		assertEquals("Gran's stew", today().getJSONObject(0).getString("description"));

		click(a, "Gran's stew");
		waitText(a, "420");
		ShadowToast.reset();
		a.findViewById(R.id.btnAddLog).performClick();
		assertEquals("Food added to your log", toast());
		assertEquals("Gran's stew", today().getJSONObject(1).getString("description"));
		// Long-clicking the row opens an options alert, where item 1 removes the custom food.
		longClick(a, "Gran's stew");
		ShadowToast.reset();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Custom food removed", toast());
		final View list = a.findViewById(R.id.lsvAddFood);
		// Removal ends asynchronously, so this waits until no shown view in the list reads the
		// name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return find(list, text("Gran's stew")) == null; }
		});
	}

	@Test
	public void scannedCodeOpensItsFoodOrTheCustomFoodForm() throws Exception {
		signIn("scanner", "pw1");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Declares a camera and registers an activity that answers the scanner's SCAN intent, so
		// the app finds a scanner to launch.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ComponentName app = new ComponentName("com.google.zxing.client.android", "CaptureActivity");
		shadowOf(pm).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(app, filter);
		FoodActivity a = start(FoodActivity.class, null);

		// A known code opens its food; back returns to the list before the next scan.
		scan(a, "400123000091");
		waitText(a, "Orange juice");
		a.onBackPressed();
		scan(a, "400123000169");
		waitText(a, "Almonds");
		a.onBackPressed();
		// An unknown code opens the custom food form, showing the code.
		scan(a, "123456789012");
		waitText(a, "123456789012");
		assertTrue(hint(a, "food name").isShown());
	}

	/** Taps the scan item and answers as the scanner app does. */
	static void scan(FoodActivity a, String code) throws Exception {
		menu(a, R.id.menuScan);
		// The intent the app started for a result, so the reply matches its request.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		// Replies with the code and its format in the extras the scanner uses.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code)
				.putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
	}

	/** Taps an action-bar item as the window's menu does. */
	static void menu(Activity a, int id) {
		// Idles before, so the menu is built, and after, so the item's handler finishes.
		shadowOf(Looper.getMainLooper()).idle();
		a.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for a shown EditText whose hint equals hint. A missing hint compares as "null".
	 */
	static EditText hint(Activity a, final String hint) throws Exception {
		return (EditText) waitFor(a, new Predicate() {
			public boolean is(View v) { return v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())); }
		});
	}

	/** Calls a server method through the app's API as the signed-in user and returns the reply. */
	static JSONObject call(String method, String... kv) throws Exception {
		final APIResponse[] reply = new APIResponse[1];
		APIMethodInvocation c = new APIMethodInvocation(method, APIMethodType.post, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public android.content.Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		// Sends the cached user id first, then the given pairs.
		c.put("userid", APIMethodInvocation.getCachedUserid());
		// kv holds name and value pairs, so an odd count would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) c.put(kv[i], kv[i + 1]);
		API.queueAuthorizedCall(c);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
		// After the reply arrives, lets any further queued calls finish.
		waitForApi();
		return reply[0].getJson();
	}

	static String day(int offset) {
		// Shifts now by whole days in milliseconds: day(-3) is the date 3 × 86400000 ms ago,
		// formatted like TODAY.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** Today's food log entries as the server holds them. */
	static JSONArray today() throws Exception {
		// The server returns a days array for the range.
		JSONArray days = call("get_flog_data", "date_start", TODAY, "date_end", TODAY).getJSONArray("days");
		// No day means no entries, so this returns an empty array.
		return days.length() == 0 ? new JSONArray() : days.getJSONObject(0).getJSONArray("entries");
	}

	/**
	 * The test a view must pass in find.
	 */
	interface Predicate {
		boolean is(View v);
	}

	/** Waits for a shown view that matches and returns it. */
	static View waitFor(final Activity a, final Predicate p) throws Exception {
		// A one-element array carries the match out of the anonymous Callable.
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return (found[0] = find(a.getWindow().getDecorView(), p)) != null; }
		});
		return found[0];
	}

	static View find(View v, Predicate p) {
		// Only a shown view can match, and the search is depth-first in child order.
		if (v.isShown() && p.is(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * Matches a TextView whose text equals text exactly.
	 */
	static Predicate text(final String text) {
		return new Predicate() {
			public boolean is(View v) { return v instanceof TextView && text.equals(((TextView) v).getText().toString()); }
		};
	}

	static View waitText(Activity a, String text) throws Exception {
		return waitFor(a, text(text));
	}

	/** Taps what shows text: the nearest view that listens, or its list row through the list. */
	static void click(Activity a, String text) throws Exception {
		// Walks up from the view showing the text toward the root.
		for (View c = waitText(a, text); c.getParent() instanceof View; c = (View) c.getParent()) {
			// The first ancestor with a click listener receives the tap.
			if (c.hasOnClickListeners()) {
				c.performClick();
				return;
			}
			// Otherwise, a view sitting directly in a ListView is clicked as an item at its
			// position. If neither case is met before the root, nothing is tapped.
			if (c.getParent() instanceof ListView) {
				ListView l = (ListView) c.getParent();
				int p = l.getPositionForView(c);
				l.performItemClick(c, p, l.getItemIdAtPosition(p));
				return;
			}
		}
	}

	/** The list row that holds v. */
	static View row(View v) {
		while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
		return v;
	}

	static void longClick(Activity a, String text) throws Exception {
		View c = row(waitText(a, text));
		ListView l = (ListView) c.getParent();
		int p = l.getPositionForView(c);
		// Calls the list's long-click listener directly with the row, its position and its id.
		l.getOnItemLongClickListener().onItemLongClick(l, c, p, l.getItemIdAtPosition(p));
	}
}
