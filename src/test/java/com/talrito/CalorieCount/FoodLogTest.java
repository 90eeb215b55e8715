/*
 * Tests the food log screen end to end: viewing a day, searching and logging, food details,
 * favourites, deleting, meal notes and completing a day. Most helpers find views by what they show
 * rather than by id: texts() collects the visible text of a view tree, and shows, gone, row and
 * pick build on it, while find matches content descriptions and action-bar item titles. The
 * waiting helpers return Callables that waitFor polls, so a test waits until the screen shows the
 * expected state before it clicks. GetFlogDataRequest's cache is cleared before every test and
 * again inside completeAndReopenTheDay, so a later open() does not start from data an earlier test
 * or step left cached.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.CalCampSettingsActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;
import com.talrito.CalorieCount.v2.Activities.SubmitReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The food log: view a day, search and log, details, favourites, delete, notes, complete the day. */
@Config(qualifiers = "w400dp-h1600dp")
public class FoodLogTest extends AbstractAppTest {
	/**
	 * The cache is static, so without this a day loaded by one test could show in the next.
	 */
	@Before
	public void emptyCache() {
		GetFlogDataRequest.clearCache();
	}

	@Test
	public void searchAppleAndLogItToLunchWithAServing() throws Exception {
		signIn("eater", "pw1");
		start(CalorieCampActivity.class, null).findViewById(R.id.nav_menu_log_food).performClick();
		FoodActivity a = next(FoodActivity.class);
		see(a, "+Breakfast");
		a.findViewById(R.id.txtSearch).performClick();
		waitFor(has(a, R.id.foodSearch_searchCriteriaString));
		type(a, R.id.foodSearch_searchCriteriaString, "apple");
		a.findViewById(R.id.activitySearch_searchButton).performClick();
		see(a, "Apple");
		View row = row(a, "Apple");
		// Waiting on the calories also waits for the row to be filled in, not just created.
		waitFor(shows(row, "95"));
		row.findViewById(R.id.foodSearch_resultContainer).performClick();
		row.findViewById(R.id.serp_item_drawer_meal).performClick();
		// Picks from the meal drop-down, which opens in its own window.
		pick("Lunch");
		// A look at the custom tab changes no serving.
		TextView serving = (TextView) row.findViewById(R.id.serp_item_drawer_serving);
		serving.performClick();
		AlertDialog d = dialog();
		((TabHost) d.findViewById(R.id.tabServingSizes)).setCurrentTab(1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted update so the serving text is current before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serving.getText().toString().endsWith(" medium (3\" dia)"));
		serving.performClick();
		d = dialog();
		((TextView) d.findViewById(R.id.txtServingSize)).setText("2");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(shows(row, "189"));
		row.findViewById(R.id.btnAdd).performClick();
		assertEquals("Added to your log", toast());
		// Drawn again, the row stays logged; its minus takes the entry off the log, and its plus logs it again.
		final ListView results = (ListView) a.findViewById(R.id.food_serp_list);
		final int apple = results.getPositionForView(row);
		// Builds the row afresh from the adapter and waits until its add button's tag is true, so
		// the logged state survives the row being rebound.
		waitFor(() -> (Boolean) results.getAdapter().getView(apple, null, results).findViewById(R.id.btnAdd).getTag());
		row.findViewById(R.id.btnAdd).performClick();
		// The same button now removes the entry, leaving the log empty; a further click logs it
		// once more.
		waitFor(() -> LegacyFoodTest.foodLog().length() == 0);
		row.findViewById(R.id.btnAdd).performClick();
		waitFor(() -> LegacyFoodTest.foodLog().length() == 1);
		a.onBackPressed();
		// The day view shows the two servings logged to lunch.
		see(a, "189 calories (364g)");
		assertEquals("189", dayTotal(a));
	}

	@Test
	public void foodDetailsLogAChosenServingToDinner() throws Exception {
		signIn("taster", "pw1");
		FoodActivity a = open();
		a.findViewById(R.id.txtSearch).performClick();
		waitFor(has(a, R.id.foodSearch_searchCriteriaString));
		type(a, R.id.foodSearch_searchCriteriaString, "banana");
		a.findViewById(R.id.activitySearch_searchButton).performClick();
		see(a, "Banana");
		row(a, "Banana").findViewById(R.id.serp_item_drawer_info).performClick();
		see(a, "105");
		assertEquals("A", text(a, R.id.txtFoodGrade));
		a.findViewById(R.id.edittxtServingSize).performClick();
		AlertDialog d = dialog();
		((android.widget.AutoCompleteTextView) d.findViewById(R.id.txtServingType)).showDropDown();
		// Selects the serving type from the drop-down, which changes the calories to 134.
		pick("cup, sliced");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		see(a, "134");
		a.findViewById(R.id.edittxtMeal).performClick();
		pick("Dinner");
		a.findViewById(R.id.btnAddLog).performClick();
		assertEquals("Food added to your log", toast());
		a.onBackPressed();
		see(a, "134 calories (150g)");
	}

	@Test
	public void changeTheDateToSeeThatDay() throws Exception {
		signIn("dater", "pw1");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// Logs to meal 3 of yesterday, so today's total must still read 0.
		logFood(day.getTime(), 3, "10002", 118);
		FoodActivity a = open();
		assertEquals("0", dayTotal(a));
		a.findViewById(R.id.btnDateDecrement).performClick();
		see(a, "Banana, raw");
		assertEquals("105", dayTotal(a));
		a.findViewById(R.id.header_currentlySelectedDate).performClick();
		Calendar today = Calendar.getInstance();
		DatePickerDialog d = (DatePickerDialog) dialog();
		// Sets the picker back to today; the positive button applies it.
		d.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		see(a, "Today");
		waitFor(gone(a, "Banana, raw"));
		assertEquals("0", dayTotal(a));
	}

	@Test
	public void favouriteAndUnfavouriteAFood() throws Exception {
		signIn("fan", "pw1");
		logFood(new Date(), 1, "10001", 182);
		FoodActivity a = open();
		row(a, "Apple, raw, with skin").performClick();
		// The favourite action is found by its content description, which changes to
		// FOOD_UNFAVORITE once the food is a favourite.
		tap(a, "FOOD_FAVORITE");
		waitFor(has(a, R.id.txtTagName));
		type(a, R.id.txtTagName, "fruit");
		// Confirms the tag name typed for the new favourite.
		tap(a, "Add");
		tap(a, "FOOD_UNFAVORITE");
		waitFor(has(a, "FOOD_FAVORITE"));
		a.onBackPressed();
		see(a, "Apple, raw, with skin");
		row(a, "Apple, raw, with skin").performClick();
		// Reopening the food still shows FOOD_FAVORITE, so the unfavourite was kept.
		waitFor(has(a, "FOOD_FAVORITE"));
	}

	@Test
	public void deleteALoggedFood() throws Exception {
		signIn("dropper", "pw1");
		logFood(new Date(), 2, "10001", 182);
		FoodActivity a = open();
		see(a, "Apple, raw, with skin");
		row(a, "Apple, raw, with skin").findViewById(R.id.foodLog_entry_row).performLongClick();
		AlertDialog d = dialog();
		// Clicks the second item of the long-press dialog, which removes the entry and drops the
		// total to 0.
		d.getListView().performItemClick(null, 1, 1);
		waitFor(gone(a, "Apple, raw, with skin"));
		assertEquals("0", dayTotal(a));
	}

	@Test
	public void addAndDeleteAMealNote() throws Exception {
		signIn("noter", "pw1");
		FoodActivity a = open();
		row(a, "+Dinner").findViewById(R.id.btnNote).performClick();
		waitFor(has(a, R.id.btnSubmit));
		a.findViewById(R.id.btnSubmit).performClick();
		// A note with no text is refused; after text is entered, calories above 1000 are refused
		// next.
		assertEquals("Please enter some text", toast());
		type(a, R.id.txtTitle, "Party");
		type(a, R.id.txtContent, "cake and punch");
		type(a, R.id.txtCalories, "1200");
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Calories must be 1000 or less", toast());
		type(a, R.id.txtCalories, "450");
		a.findViewById(R.id.btnSubmit).performClick();
		// The complete-day button shows again once the note form closes and the log is back.
		waitFor(has(a, R.id.btnCompleteDay));
		see(a, "Party");
		assertEquals("450", dayTotal(a));
		row(a, "Party").findViewById(R.id.foodLog_entry_row).performClick();
		// A plain click on a note opens a dialog whose first item removes it.
		dialog().getListView().performItemClick(null, 0, 0);
		waitFor(gone(a, "Party"));
		assertEquals("0", dayTotal(a));
	}

	@Test
	public void completeAndReopenTheDay() throws Exception {
		signIn("finisher", "pw1");
		// With submitting turned off, completing only marks the day and shows Reopen Day.
		CalCampSettingsActivity.saveCompleteShowSubmit(false);
		FoodActivity a = open();
		a.findViewById(R.id.btnCompleteDay).performClick();
		see(a, "Reopen Day");
		// Clearing the cache and reopening shows that the completed state came back from the API.
		GetFlogDataRequest.clearCache();
		a = open();
		see(a, "Reopen Day");
		a.findViewById(R.id.btnUnCompleteDay).performClick();
		see(a, "Complete Day");
		GetFlogDataRequest.clearCache();
		CalCampSettingsActivity.saveCompleteShowSubmit(true);
		a = open();
		// With submitting on, no reopen button shows, and completing opens the report form.
		assertEquals(View.GONE, a.findViewById(R.id.btnUnCompleteDay).getVisibility());
		a.findViewById(R.id.btnCompleteDay).performClick();
		next(SubmitReportActivity.class);
	}

	@Test
	public void searchWithNoResultsShowsAnEmptyList() throws Exception {
		signIn("seeker", "pw1");
		FoodActivity a = open();
		a.findViewById(R.id.txtSearch).performClick();
		waitFor(has(a, R.id.foodSearch_searchCriteriaString));
		type(a, R.id.foodSearch_searchCriteriaString, "qwxz");
		a.findViewById(R.id.activitySearch_searchButton).performClick();
		final ListView list = (ListView) a.findViewById(R.id.food_serp_list);
		waitFor(new Callable<Boolean>() {
			// Waits for the results adapter itself, so an empty count is not read from an earlier
			// adapter or before any is set.
			public Boolean call() { return list.getAdapter() instanceof com.talrito.CalorieCount.v2.Adapters.FoodResultArrayAdapter; }
		});
		assertEquals(0, list.getAdapter().getCount());
	}

	// helpers

	FoodActivity open() throws Exception {
		// "+Breakfast" appears once the day's log has loaded, so callers may click right away.
		FoodActivity a = start(FoodActivity.class, null);
		see(a, "+Breakfast");
		return a;
	}

	/** Logs a food through the app's API, as another screen would have. */
	static void logFood(Date day, int meal, String foodId, int grams) throws Exception {
		// A one-element array lets the anonymous handler store the reply in a variable the
		// enclosing method can read.
		final APIResponse[] reply = new APIResponse[1];
		API.log_food_add(day, meal, foodId, grams, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public android.content.Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
	}

	static String dayTotal(FoodActivity a) {
		View v = a.findViewById(R.id.btnCompleteDay);
		// Several views share the id txtCalories (the note form has one too), so the lookup is
		// confined to the parent of the complete-day button, where the day total sits.
		return ((TextView) ((View) v.getParent()).findViewById(R.id.txtCalories)).getText().toString();
	}

	static String text(FoodActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the action bar item titled title. */
	static void tap(final FoodActivity a, final String title) throws Exception {
		// Waits until the item is shown before clicking, since action-bar items appear after the
		// menu is built.
		waitFor(has(a, title));
		find(a.getWindow().getDecorView(), title).performClick();
	}

	static Callable<Boolean> has(final FoodActivity a, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return find(a.getWindow().getDecorView(), title) != null;
			}
		};
	}

	/**
	 * Searches depth-first, children before the node itself, and returns the first match that is
	 * also shown.
	 */
	static View find(View v, String description) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), description);
				if (f != null) return f;
			}
		}
		// A view matches on its content description or, when it is an action-bar item view, on its
		// title text; a view with no description compares as the string "null".
		boolean named = description.equals(String.valueOf(v.getContentDescription()))
				|| v.getClass().getName().endsWith("ActionMenuItemView") && description.equals(((TextView) v).getText().toString());
		return named && v.isShown() ? v : null;
	}

	static void see(FoodActivity a, String text) throws Exception {
		waitFor(shows(a, text));
	}

	static Callable<Boolean> shows(FoodActivity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	static Callable<Boolean> shows(final View v, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Matches whole texts only, so "Apple" does not match "Apple, raw".
				return texts(v).contains(text);
			}
		};
	}

	static Callable<Boolean> gone(final FoodActivity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !texts(a.getWindow().getDecorView()).contains(text);
			}
		};
	}

	static Callable<Boolean> has(final FoodActivity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id) != null;
			}
		};
	}

	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		// A hidden or gone view contributes nothing, and neither does any view below it.
		if (v.getVisibility() != View.VISIBLE) return l;
		// Buttons and edit fields are TextViews too, so their texts are included.
		if (v instanceof TextView) l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}

	static AlertDialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// DatePickerDialog extends AlertDialog, so changeTheDateToSeeThatDay can cast this result
		// back.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The row of the visible list whose texts include text. */
	static View row(FoodActivity a, String text) {
		// Only rows currently laid out are searched, and nothing waits, so callers first wait with
		// see().
		for (AbsListView l : lists(a.getWindow().getDecorView())) {
			for (int i = 0; i < l.getChildCount(); i++) {
				if (texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Clicks the item of a shown popup list (a menu or dropdown) that reads text. */
	static void pick(String text) throws Exception {
		waitFor(new Callable<Boolean>() { public Boolean call() { return true; } });
		// Popups and drop-downs live in their own windows, outside the activity's view tree, so
		// every window root is searched.
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			for (AbsListView l : lists(root)) {
				for (int i = 0; i < l.getChildCount(); i++) {
					if (texts(l.getChildAt(i)).contains(text)) {
						// The clicked position is the adapter index: the first visible position
						// plus the child's offset.
						l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
						return;
					}
				}
			}
		}
		throw new AssertionError("no item " + text);
	}

	static List<AbsListView> lists(View v) {
		List<AbsListView> l = new ArrayList<AbsListView>();
		// Only visible lists are kept, in depth-first order with each parent before its children.
		if (v.getVisibility() != View.VISIBLE) return l;
		if (v instanceof AbsListView) l.add((AbsListView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(lists(((ViewGroup) v).getChildAt(i)));
		}
		return l;
	}
}
