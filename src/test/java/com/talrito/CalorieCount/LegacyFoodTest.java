/*
 * Drives the older food screens under Robolectric and checks both what they show and what the
 * server then holds for the signed-in user. Each test signs in a fresh user, starts a screen with
 * intent extras, acts on its views, takes the activity the action started with next, and finally
 * reads today's food log back over the app's own API with ask and foodLog. A server check only
 * comes after the screen has handed off to the following activity, since the log is written by an
 * asynchronous call. ask, text, day and today are static so LegacyScreensTest reuses them.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.Activities.FoodAddCustomActivity;
import com.talrito.CalorieCount.Activities.FoodSearchActivity;
import com.talrito.CalorieCount.Activities.InvalidUpcCodeActivity;
import com.talrito.CalorieCount.Activities.ManualUpcEntryActivity;
import com.talrito.CalorieCount.Activities.ViewFoodActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.data.FoodLogConstants;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.widget.ScrollPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The older food screens, each started by intent: search and log, view and log, custom food, UPC entry, menu. */
public class LegacyFoodTest extends AbstractAppTest {
	/** Asks the stand-in through the app's API (an authorized GET) and returns the reply's JSON. */
	static JSONObject ask(String method, String... params) throws Exception {
		// A one-element array lets the anonymous handler, which can only capture effectively final
		// locals, hand the response out; reply[0] stays null until the handler runs, which is what
		// waitFor polls.
		final APIResponse[] reply = new APIResponse[1];
		APIMethodInvocation call = new APIMethodInvocation(method, APIMethodType.get, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			// No screen owns this call, so no activity is given and the application serves as the
			// context.
			public AbstractCalorieCountActivity getActivity() { return null; }
			public Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		// params are read as name/value pairs: four strings give i = 0 and 2, so two put calls; an
		// odd count would index past the end on the last name.
		for (int i = 0; i < params.length; i += 2) call.put(params[i], params[i + 1]);
		// Queued as an authorized call, so every test signs in before calling ask.
		API.queueAuthorizedCall(call);
		// Blocks the test until the handler has stored a response; the JSON is then returned as
		// received.
		waitFor(() -> reply[0] != null);
		return reply[0].getJson();
	}

	/**
	 * Adds whole days of 86,400,000 ms to the current time and formats it in the default zone:
	 * day(-1) is yesterday, day(0) today. The L suffix makes the product a long, so it cannot
	 * overflow an int.
	 */
	static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	static String today() {
		return day(0);
	}

	/** Today's food log entries on the server. */
	static JSONArray foodLog() throws Exception {
		// A one-day range, so the days array holds at most today.
		JSONArray days = ask("get_flog_data", "date_start", today(), "date_end", today()).getJSONArray("days");
		// With no day in the reply an empty array is returned rather than failing on
		// getJSONObject(0), so callers can check length 0.
		return days.length() == 0 ? new JSONArray() : days.getJSONObject(0).getJSONArray("entries");
	}

	/**
	 * Throws if the id is missing from the layout (null) or is not a TextView (cast).
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only these three fields are compared; any other field of the entry is ignored.
	 */
	static void assertEntry(JSONObject e, String description, int grams, int meal) throws Exception {
		assertEquals(description, e.getString("description"));
		assertEquals(grams, e.getInt("grams"));
		assertEquals(meal, e.getInt("mealtime"));
	}

	/**
	 * Searches for banana from the search screen at meal time 2, opens the first result, logs its
	 * default serving, and expects the server to hold 118 grams at meal 2; destroying the screen
	 * must then drop it from the notification pipeline.
	 */
	@Test
	public void searchFoodAndLogIt() throws Exception {
		signIn("eater", "pw1");
		ActivityController<FoodSearchActivity> screen = Robolectric.buildActivity(FoodSearchActivity.class, new Intent().putExtra("foodMealTime", 2)).setup();
		FoodSearchActivity a = screen.get();
		type(a, R.id.foodSearch_searchCriteriaString, "banana");
		// The click handler is called directly with a null view, as the search button would.
		a.onClickSearchButton(null);
		final ListView list = (ListView) a.findViewById(R.id.foodSearch_searchResults);
		// Results arrive asynchronously, so the test waits for the list to fill.
		waitFor(() -> list.getCount() > 0);
		// getView builds the row the adapter would show, so its text can be checked and the same
		// view handed to performItemClick.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Banana", ((TextView) row.findViewById(R.id.foodSearch_resultDescription)).getText().toString());
		list.performItemClick(row, 0, 0);

		ViewFoodActivity v = next(ViewFoodActivity.class);
		// Name and serving size are filled only after the food loads, so both are polled together.
		waitFor(() -> "Banana".equals(text(v, R.id.viewFood_info_name)) && "118 grams".equals(text(v, R.id.viewFood_servingSizeButton)));
		v.findViewById(R.id.viewFood_addToLogButton).performClick();
		// Logging hands off to the newer FoodActivity; the server is read only after that
		// hand-off.
		next(FoodActivity.class);
		JSONArray log = foodLog();
		assertEquals(1, log.length());
		// The server's description, "Banana, raw", is longer than the list's "Banana"; the 118
		// grams match the serving shown on the button.
		assertEntry(log.getJSONObject(0), "Banana, raw", 118, 2);

		// Closed for good, the search screen hears no more of the app's notifications.
		screen.pause().stop().destroy();
		assertFalse(CalorieCountApplication.notificationPipeline.contains(a));
	}

	/**
	 * Opens a food by id at meal time 3, whose default serving reads 86 grams, picks 2 in the
	 * whole-number picker and expects 2 × 86 = 172 grams logged at meal 3.
	 */
	@Test
	public void viewFoodPickTwoServingsAndLog() throws Exception {
		signIn("viewer", "pw1");
		ViewFoodActivity v = start(ViewFoodActivity.class, new Intent().putExtra("foodId", "10019").putExtra("foodMealTime", 3));
		waitFor(() -> "86 grams".equals(text(v, R.id.viewFood_servingSizeButton)));
		v.findViewById(R.id.viewFood_servingSizeButton).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The whole-number picker is found by its tag inside the serving options container.
		ScrollPicker whole = (ScrollPicker) d.findViewById(R.id.servingSize_preOptions).findViewWithTag("servingSize_preWeightWhole");
		whole.setSelection(2);
		// notifyListener follows setSelection so the dialog's listener gets the new value before
		// OK is pressed.
		whole.notifyListener();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button text starts with "2 " once the chosen serving has been applied.
		waitFor(() -> text(v, R.id.viewFood_servingSizeButton).startsWith("2 "));
		v.findViewById(R.id.viewFood_addToLogButton).performClick();
		next(FoodActivity.class);
		assertEntry(foodLog().getJSONObject(0), "Chicken breast, meat only, roasted", 172, 3);
	}

	/**
	 * Mode 2 and meal time 1 come in as extras; a submit without a name is refused with an alert
	 * and saves nothing, and a named one is saved as a custom food, logged at meal 1 and listed in
	 * the custom food search.
	 */
	@Test
	public void customFoodNeedsANameThenIsSavedAndLogged() throws Exception {
		signIn("cook", "pw1");
		FoodAddCustomActivity a = start(FoodAddCustomActivity.class, new Intent().putExtra("addCustomFoodMode", 2).putExtra("foodMealTime", 1));
		type(a, R.id.addFoodCustom_calories, "320");
		a.onClickAddCustomButton(null);
		assertEquals("Please enter a value for Food Name", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// A total of 0 shows that the refused submit sent nothing to the server.
		assertEquals(0, ask("get_user_custom").getInt("total"));

		type(a, R.id.addFoodCustom_foodName, "Grandma's pie");
		type(a, R.id.addFoodCustom_weight, "150");
		a.onClickAddCustomButton(null);
		// A valid submit finishes the screen, so isFinishing marks the point after which the
		// server is read.
		waitFor(() -> a.isFinishing());
		JSONObject saved = ask("get_user_custom").getJSONArray("custom_foods").getJSONObject(0);
		assertEquals("Grandma's pie", saved.getString("description"));
		assertEquals(320, saved.getInt("calories"));
		// 150 grams from the weight field, meal 1 from the extras.
		assertEntry(foodLog().getJSONObject(0), "Grandma's pie", 150, 1);

		// The custom foods list shows it, and its row opens the saved food.
		FoodSearchActivity custom = start(FoodSearchActivity.class, new Intent().putExtra(FoodLogConstants.INTENT_FOOD_SEARCH_MODE, FoodLogConstants.FOOD_SEARCH_MODE_CUSTOM));
		final ListView list = (ListView) custom.findViewById(R.id.foodSearch_searchResults);
		waitFor(() -> list.getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Grandma's pie", ((TextView) row.findViewById(R.id.foodSearch_resultDescription)).getText().toString());
		list.performItemClick(row, 0, 0);
		// The row must open the view screen with the saved entry's flog_id; the default of 0
		// stands for an absent extra.
		assertEquals(saved.getInt("flog_id"), next(ViewFoodActivity.class).getIntent().getIntExtra("foodLogEntryId", 0));
	}

	/**
	 * 60.6 typed as the weight becomes 61 grams in the log, so the value is rounded to nearest;
	 * truncation would give 60.
	 */
	@Test
	public void customFoodFormRoundsADecimalWeight() throws Exception {
		signIn("baker", "pw1");
		FoodAddCustomActivity a = start(FoodAddCustomActivity.class, new Intent().putExtra("addCustomFoodMode", 2).putExtra("foodMealTime", 1));
		type(a, R.id.addFoodCustom_foodName, "Scone");
		type(a, R.id.addFoodCustom_calories, "200");
		type(a, R.id.addFoodCustom_weight, "60.6");
		a.onClickAddCustomButton(null);
		waitFor(() -> a.isFinishing());
		assertEntry(foodLog().getJSONObject(0), "Scone", 61, 1);
	}

	/**
	 * A user-defined "Just Calories" food of 250 calories is opened; stepping back one day must
	 * change the header date while the calories field keeps 250.
	 */
	@Test
	public void justCaloriesEntryMovesBetweenDays() throws Exception {
		signIn("counter", "pw1");
		ViewFoodActivity v = start(ViewFoodActivity.class, new Intent().putExtra(FoodLogConstants.INTENT_FOOD_ISUSERDEF, true)
				.putExtra("userDef_description", "Just Calories").putExtra(ViewFoodActivity.INTENT_FOOD_CALORIES, 250));
		// The header is read before the step so the two dates can be compared.
		String today = text(v, R.id.header_currentlySelectedDate);
		v.onClickDecrementDate(null);
		assertNotEquals(today, text(v, R.id.header_currentlySelectedDate));
		assertEquals("250", text(v, R.id.customFood_calories));
	}

	/**
	 * A known barcode opens its food; an unknown one opens the invalid-code screen showing the
	 * code, and Scan Again returns to manual entry with the code still in the field.
	 */
	@Test
	public void knownUpcOpensItsFoodAndUnknownOneIsRejected() throws Exception {
		signIn("scanner", "pw1");
		ManualUpcEntryActivity a = start(ManualUpcEntryActivity.class, new Intent().putExtra("foodMealTime", 4));
		type(a, R.manual_upc_entry.etEnterBarcode, "400123000138");
		a.findViewById(R.manual_upc_entry.btnManualEntry).performClick();
		ViewFoodActivity v = next(ViewFoodActivity.class);
		waitFor(() -> "Cookies, chocolate chip".equals(text(v, R.id.viewFood_info_name)));

		// The same entry screen a is reused after the first navigation; only its field changes.
		type(a, R.manual_upc_entry.etEnterBarcode, "999");
		a.findViewById(R.manual_upc_entry.btnManualEntry).performClick();
		InvalidUpcCodeActivity i = next(InvalidUpcCodeActivity.class);
		assertEquals("999", text(i, R.invalid_upc_code.tvUpc));
		i.findViewById(R.invalid_upc_code.btnScanAgain).performClick();
		// The new entry screen is started already holding the rejected code.
		assertEquals("999", text(next(ManualUpcEntryActivity.class), R.manual_upc_entry.etEnterBarcode));
	}

	/**
	 * Opening the slide menu from the search screen must show the signed-in user's name, and its
	 * log-activity item must open the older activity log with its list visible.
	 */
	@Test
	public void menuOpensOlderActivityLog() throws Exception {
		signIn("navigator", "pw1");
		FoodSearchActivity a = start(FoodSearchActivity.class, null);
		a.findViewById(R.id.nav_slide_button).performClick();
		// The username is filled in asynchronously, so it is polled.
		waitFor(() -> "navigator".equals(text(a, R.id.nav_menu_calcamp_username)));
		a.findViewById(R.id.nav_menu_log_activity).performClick();
		assertTrue(next(ActivityLogActivity.class).findViewById(R.id.activityLog_activityDisplayList).isShown());
	}

	/**
	 * With session_count 11 and user_date 31 days back, a logged_count of 5 shows no dialog while
	 * 6 shows the rating dialog, so here the logged count is what crosses the line; the dialog's
	 * third button closes it and resets session_count to 0.
	 */
	@Test
	public void aFrequentLoggerIsAskedToRateUntilLater() throws Exception {
		signIn("fan", "pw1");
		SharedPreferences nag = CalorieCountApplication.getInstance().getNagPreferences();
		// commit writes synchronously, so the values are in place before the screen starts and
		// reads them.
		nag.edit().putInt("session_count", 11).putInt("logged_count", 5)
				.putLong("user_date", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000).commit();
		start(FoodSearchActivity.class, null);
		// Nothing has shown a dialog yet, so the latest dialog is null.
		assertNull(ShadowDialog.getLatestDialog());

		nag.edit().putInt("logged_count", 6).commit();
		// A second screen start runs the check again with the raised count.
		start(FoodSearchActivity.class, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nag_title), shadowOf(d).getTitle().toString());
		// Buttons are found by position, the first child of the content view; a change in the
		// dialog's layout breaks this lookup.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(2).performClick();
		assertFalse(d.isShowing());
		// -1 as the default would mean the key was removed rather than reset to 0.
		assertEquals(0, nag.getInt("session_count", -1));
	}
}
