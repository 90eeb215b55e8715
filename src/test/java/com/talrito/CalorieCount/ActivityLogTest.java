/*
 * Drives ActivityLogActivity through Robolectric for a user with a saved profile. It covers
 * searching and logging an activity, editing minutes and deleting an entry, custom activities, and
 * favourite tags. Static helpers here are shared with other test classes. Reply collects an
 * asynchronous API reply, profiledUser signs in and saves a profile, logRunning logs an entry
 * straight through a request, and openLog waits until the log list shows a given number of
 * entries. find and menu walk the window's view tree to tap action-bar items by title. The cached
 * activity log is cleared before each test so one test's entries never appear in another's list.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.request.GetAlogDataRequest;
import com.talrito.CalorieCount.request.LogActivityAddRequest;
import com.talrito.CalorieCount.v2.Fragments.ActivityEditFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrito.CalorieCount.v2.Activities.ActivityLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The activity log: search and log, edit, delete, custom activities and favourites. */
public class ActivityLogTest extends AbstractAppTest {
	@Before
	public void clearCache() {
		// The log cache lives in statics and would otherwise carry entries across tests.
		GetAlogDataRequest.clearCache();
	}

	/** Collects the reply to a call the test makes through the app's API. */
	static class Reply implements APIResponseHandler {
		/**
		 * Null until handleResponse stores the reply.
		 */
		APIResponse response;

		public void handleResponse(APIResponse r) { response = r; }
		public AbstractCalorieCountActivity getActivity() { return null; }
		public Context getContext() { return RuntimeEnvironment.getApplication(); }

		/**
		 * Polls until a reply has arrived and returns it. Reusing the same Reply would return the
		 * earlier response at once.
		 */
		APIResponse await() throws Exception {
			waitFor(() -> response != null);
			return response;
		}
	}

	/** A signed-in user whose profile holds a height and 80 kg. */
	static void profiledUser(String name) throws Exception {
		// Every profiled user gets the password pw.
		signIn(name, "pw");
		Reply reply = new Reply();
		// Saves the profile on the server, including a weight of 80. Later screens show values
		// derived from that weight, and await keeps them from reading the profile before it is
		// saved.
		API.update_user("male", "SI", 180, 80, 1, 1, "true", reply);
		reply.await();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a field that opens a number list and picks the entry at position. */
	static void pick(Activity a, int id, int position) throws Exception {
		a.findViewById(id).performClick();
		// The tap opens a popup window whose content is the number ListView.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		// Passes the position as the id too, so the listener sees that entry as chosen.
		list.performItemClick(null, position, position);
	}

	/** What row pos of a list shows, as its adapter draws it. */
	static View row(Activity a, int list, int pos) {
		ListView l = (ListView) a.findViewById(list);
		// Builds the row through the adapter with no recycled view, so it reflects current data
		// even if the ListView has not laid it out. Clicks on the result reach the row's own
		// listeners.
		return l.getAdapter().getView(pos, null, l);
	}

	static String rowText(Activity a, int list, int pos, int id) {
		return ((TextView) row(a, list, pos).findViewById(id)).getText().toString();
	}

	/** The shown view in the window that reads title, or null. */
	static View find(View v, String title) {
		// A hidden view and its whole subtree are skipped.
		if (!v.isShown()) return null;
		// Matches on content description or TextView text. String.valueOf turns a missing
		// description into the text "null".
		if (title.equals(String.valueOf(v.getContentDescription()))
				|| v instanceof TextView && title.equals(((TextView) v).getText().toString())) return v;
		// Depth-first search in child order, so the first match found wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), title);
			if (f != null) return f;
		}
		return null;
	}

	/** Waits for the action bar to offer the item titled title and taps it. */
	static void menu(final Activity a, final String title) throws Exception {
		// The title may appear only after the fragment's menu is built, so this waits for it
		// first.
		waitFor(() -> find(a.getWindow().getDecorView(), title) != null);
		// Searches again because the lambda's result is not kept.
		find(a.getWindow().getDecorView(), title).performClick();
	}

	static void logRunning(int minutes) throws Exception {
		Reply reply = new Reply();
		// Logs for the current date with the given minutes.
		LogActivityAddRequest r = new LogActivityAddRequest(new Date(), minutes, reply);
		// Activity id 602 is the entry later tests expect to read back as Running.
		r.setActivityId(602);
		r.send();
		reply.await();
	}

	/**
	 * Opens the log and waits until the list holds exactly entries entries.
	 */
	static ActivityLogActivity openLog(int entries) throws Exception {
		final ActivityLogActivity a = start(ActivityLogActivity.class, null);
		// Lets queued API calls finish before polling the list.
		waitForApi();
		// The list holds two rows besides the entries. With one entry the count is 3 and the entry
		// sits at position 1.
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null
				&& ((ListView) a.findViewById(R.id.lsvActivities)).getCount() == entries + 2);
		return a;
	}

	@Test
	public void searchRunningAndLogHalfAnHour() throws Exception {
		profiledUser("runner");
		final ActivityLogActivity a = openLog(0);
		assertEquals("0", text(a, R.id.txtExercise));
		a.findViewById(R.id.btnAddActivity).performClick();
		waitFor(() -> a.findViewById(R.id.activitySearch_searchButton) != null);
		type(a, R.id.activitySearch_searchCriteriaString, "running");
		a.findViewById(R.id.activitySearch_searchButton).performClick();
		final ListView results = (ListView) a.findViewById(R.id.food_serp_list);
		waitFor(() -> results.getCount() > 0);
		results.performItemClick(null, 0, 0);
		waitFor(() -> a.findViewById(R.id.btnAdd) != null && a.findViewById(R.id.btnAdd).isShown());
		assertEquals("Running", text(a, R.id.txtActivityName));
		assertEquals("5 mph (12 min/mile)", text(a, R.id.txtActivityDescription));
		// 664 calories per hour for this activity at the profile's 80 kg.
		assertEquals("664", text(a, R.id.txtCaloriePerHour));
		pick(a, R.id.txtHours, 0);
		// Hours position 0 and minutes position 30 give half an hour, so the burn is 664 × 30 / 60
		// = 332.
		pick(a, R.id.txtMinutes, 30);
		assertEquals("332", text(a, R.id.txtCalorieBurned));
		a.findViewById(R.id.btnAdd).performClick();
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null && "332".equals(text(a, R.id.txtExercise)));
		// Row 1 is the first log entry; the other two rows are not entries.
		assertEquals("Running, 5 mph (12 min/mile)", rowText(a, R.id.lsvActivities, 1, R.id.txtName));
		assertEquals("30 mins", rowText(a, R.id.lsvActivities, 1, R.id.txtTime));
		assertEquals("-332", rowText(a, R.id.lsvActivities, 1, R.id.txtCalories));
	}

	@Test
	public void searchAsksTheServerWhenTheLocalListHasNoMatch() throws Exception {
		profiledUser("walker");
		final ActivityLogActivity a = openLog(0);
		a.findViewById(R.id.btnAddActivity).performClick();
		waitFor(() -> a.findViewById(R.id.activitySearch_searchButton) != null);
		type(a, R.id.activitySearch_searchCriteriaString, "brisk");
		a.findViewById(R.id.activitySearch_searchButton).performClick();
		final ListView results = (ListView) a.findViewById(R.id.food_serp_list);
		// "brisk" has no local match, so the two results come from the server.
		waitFor(() -> results.getCount() == 2);
		assertEquals("Walking", rowText(a, R.id.food_serp_list, 0, R.id.activitySearch_resultDescription));
		assertEquals("3.5 mph, brisk pace", rowText(a, R.id.food_serp_list, 0, R.id.activitySearch_resultDescription2));
	}

	@Test
	public void editMinutesThenDelete() throws Exception {
		profiledUser("editor");
		logRunning(30);
		final ActivityLogActivity a = openLog(1);
		row(a, R.id.lsvActivities, 1).findViewById(R.id.foodLog_entry_row).performClick();
		waitFor(() -> a.findViewById(R.id.btnDelete) != null && a.findViewById(R.id.btnDelete).isShown());
		// 45 minutes gives 664 × 45 / 60 = 498.
		pick(a, R.id.txtMinutes, 45);
		assertEquals("498", text(a, R.id.txtCalorieBurned));
		a.findViewById(R.id.btnUpdate).performClick();
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null && "498".equals(text(a, R.id.txtExercise)));
		assertEquals("45 mins", rowText(a, R.id.lsvActivities, 1, R.id.txtTime));

		row(a, R.id.lsvActivities, 1).findViewById(R.id.foodLog_entry_row).performClick();
		waitFor(() -> a.findViewById(R.id.btnDelete) != null && a.findViewById(R.id.btnDelete).isShown());
		a.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null && "0".equals(text(a, R.id.txtExercise)));
		// With the entry gone, only the two non-entry rows remain.
		assertEquals(2, ((ListView) a.findViewById(R.id.lsvActivities)).getCount());
	}

	@Test
	public void customActivityNeedsEveryFieldAndScalesWhenEdited() throws Exception {
		profiledUser("gardener");
		final ActivityLogActivity a = openLog(0);
		// Tab 2 holds the custom activity form.
		a.getSupportActionBar().getTabAt(2).select();
		waitFor(() -> a.findViewById(R.id.btnSubmit) != null);
		type(a, R.id.txtDescription, "Digging");
		type(a, R.id.txtDuration, "30");
		a.findViewById(R.id.btnSubmit).performClick();
		// With no calories entered, submit is refused with this toast.
		assertEquals("All fields are required", toast());
		type(a, R.id.txtCalories, "150");
		// Resets toasts so toast() returns the next one rather than the refusal.
		ShadowToast.reset();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Activity added to your log", toast());
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null && "150".equals(text(a, R.id.txtExercise)));
		assertEquals("Digging", rowText(a, R.id.lsvActivities, 1, R.id.txtName));

		row(a, R.id.lsvActivities, 1).findViewById(R.id.foodLog_entry_row).performClick();
		waitFor(() -> a.findViewById(R.id.btnDelete) != null && a.findViewById(R.id.btnDelete).isShown());
		// 150 calories in 30 minutes scales to 150 × 60 / 30 = 300 per hour.
		assertEquals("300", text(a, R.id.txtCaloriePerHour));
		// One hour and zero minutes at 300 per hour puts the total at 300.
		pick(a, R.id.txtHours, 1);
		pick(a, R.id.txtMinutes, 0);
		a.findViewById(R.id.btnUpdate).performClick();
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null && "300".equals(text(a, R.id.txtExercise)));
	}

	@Test
	public void favouriteAnActivityAndLogItFromFavourites() throws Exception {
		profiledUser("fan");
		logRunning(30);
		final ActivityLogActivity a = openLog(1);
		row(a, R.id.lsvActivities, 1).findViewById(R.id.foodLog_entry_row).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ActivityEditFragment);
		// Taps the edit fragment's favourite item by its title.
		menu(a, ActivityEditFragment.FOOD_FAVORITE);
		waitFor(() -> a.findViewById(R.id.txtTagName) != null);
		type(a, R.id.txtTagName, "morning");
		// Saves the favourite under the tag typed above.
		shadowOf(a).clickMenuItem(R.id.menu_add);
		waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ActivityEditFragment);

		a.getSupportActionBar().getTabAt(1).select();
		waitFor(() -> a.findViewById(R.id.lsvAddActivities) != null);
		final ListView tags = ((PullToRefreshListView) a.findViewById(R.id.lsvAddActivities)).getRefreshableView();
		// Waits until exactly one tag row shows besides any header and footer rows.
		waitFor(() -> tags.getCount() == tags.getHeaderViewsCount() + tags.getFooterViewsCount() + 1);
		tags.performItemClick(null, 1, 1);
		waitFor(() -> a.findViewById(R.id.lsvFood) != null && ((ListView) a.findViewById(R.id.lsvFood)).getCount() == 1);
		((ListView) a.findViewById(R.id.lsvFood)).performItemClick(null, 0, 0);
		waitFor(() -> a.findViewById(R.id.btnAdd) != null && a.findViewById(R.id.btnAdd).isShown());
		assertEquals("Running", text(a, R.id.txtActivityName));
		// Removing the favourite does not close the edit screen, so the add still works.
		menu(a, ActivityEditFragment.FOOD_UNFAVORITE);
		assertEquals("Removed from favorites", toast());
		a.findViewById(R.id.btnAdd).performClick();
		a.getSupportActionBar().getTabAt(0).select();
		// 996 is the 332 already logged plus 664, an hour at the running rate.
		waitFor(() -> a.findViewById(R.id.lsvActivities) != null && "996".equals(text(a, R.id.txtExercise)));
	}
}
