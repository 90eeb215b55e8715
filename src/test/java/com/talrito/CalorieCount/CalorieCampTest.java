/*
 * Tests the community feed against the app's API: listing and paging reports, likes and comments
 * in a report's detail, supporting a member, deep links, feed photos and the feed cache. Set-up
 * calls the API directly with the Reply handler, whose get() waits for the answer, so the data
 * exists before a screen starts. Screens are then started and read through rows() and row(), which
 * count and index past the list's header views, while settle() and swipe() advance the main looper
 * and feed it touch events. signIn switches the current user, so the order of signIn and report
 * calls decides whose report each one is.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.v2.Activities.CalorieCampActivity;
import com.talrito.CalorieCount.v2.Activities.DeeplinkActivity;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Activities.WaterLogActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Callable;

/** The camp feed, likes, comments, report detail, supporters, deep links and photos. */
public class CalorieCampTest extends AbstractAppTest {
	/** A handler for a call made as a test's set-up; get() waits for the reply. */
	static class Reply implements APIResponseHandler {
		/**
		 * Null until the reply arrives; get() polls this field.
		 */
		APIResponse response;
		public void handleResponse(APIResponse r) { response = r; }
		/**
		 * The handler is tied to no screen; it only needs the application as its context.
		 */
		public AbstractCalorieCountActivity getActivity() { return null; }
		public Context getContext() { return RuntimeEnvironment.getApplication(); }
		/**
		 * Blocks through waitFor until handleResponse has run, then returns the reply's JSON.
		 */
		org.json.JSONObject get() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() { return response != null; }
			});
			return response.getJson();
		}
	}

	/** Posts the signed-in user's public report for the day daysAgo days back; returns its id. */
	static String report(String comment, int daysAgo) throws Exception {
		Reply r = new Reply();
		// The long literal keeps the day offset from overflowing int: 25 days × 86,400,000 ms is
		// 2,160,000,000, which is above Integer.MAX_VALUE.
		API.calcamp_report_new(comment, new Date(System.currentTimeMillis() - daysAgo * 86400000L), "1", true, false, null, false, null, null, r);
		return r.get().getString("report_id");
	}

	/** Uploads a 40x30 photo of today's breakfast; returns its id. */
	static String photo() throws Exception {
		File f = File.createTempFile("meal", ".png");
		// A fresh 40x30 bitmap, so the viewer can later tell this upload apart by its width.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		Reply r = new Reply();
		// Today's date, formatted as yyyy-MM-dd, with meal 1; the returned picid names the photo
		// in deep links.
		API.save_meal_image(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()), 1, Uri.fromFile(f), "eggs", false, null, false, null, null, r);
		return r.get().getString("picid");
	}

	/** Waits until the photo viewer shows the 40x30 photo. */
	static void showsPhoto(ViewPhotoActivity v) throws Exception {
		final ImageView img = (ImageView) v.findViewById(R.id.imgViewPhoto);
		waitFor(new Callable<Boolean>() {
			// Passes only once the drawable is a bitmap 40 wide, which is the uploaded photo
			// rather than any placeholder.
			public Boolean call() { return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 40; }
		});
	}

	/** A slow finger drag from y0 to y1. */
	static void swipe(View v, int y0, int y1) {
		// The distance must be a multiple of 20, or y never equals y1 and the loop does not end.
		int step = y1 > y0 ? 20 : -20;
		// The loop ends after the event at y1 has been sent. For 400→40 it sends DOWN at 400, MOVE
		// at 380 through 60 and UP at 40: 19 events, 100 ms apart from 0 to 1800.
		for (int y = y0, t = 0; y - step != y1; y += step, t += 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, t, y == y0 ? MotionEvent.ACTION_DOWN : y == y1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Runs the scrolling and any loading the drag started before the caller checks the list.
		settle();
	}

	static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.calcamp_feeditem_name)).getText().toString();
	}

	/** Picks an item of the activity's options menu. */
	static void menu(Activity a, int id) {
		settle();
		// A bare menu is built and passed through the activity's own create and prepare callbacks,
		// so it holds the same items, in the same state, as the real options menu.
		android.view.Menu m = new android.widget.PopupMenu(a, a.getWindow().getDecorView()).getMenu();
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
	}

	static void settle() {
		// Advances the main looper by one second of simulated time, running posts due within that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The feed's rows, header and footers left out. */
	static int rows(final ListView list) {
		// Zero while no adapter is set, so waiting callers keep polling instead of failing on
		// null.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of the feed's i-th row (0 is the first report). */
	static View row(ListView list, int i) {
		// Converts a data index to a child index; a row scrolled off screen yields null from
		// getChildAt.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	static CalorieCampActivity feed(final int rows) throws Exception {
		CalorieCampActivity a = start(CalorieCampActivity.class, null);
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// Waits for exactly this many rows, so a caller asking for 1 also fails while stale extra
		// rows remain.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return rows(list) == rows; }
		});
		return a;
	}

	@Test
	public void feedListsReportsOfTwoUsersAndPagesOn() throws Exception {
		signIn("anna", "pw1");
		// Each report is dated i days back, giving 11 reports per user on 11 distinct days.
		for (int i = 0; i < 11; i++) report("anna day " + i, i);
		signIn("bert", "pw2");
		for (int i = 0; i < 11; i++) report("bert day " + i, i);
		Reply r = new Reply();
		API.log_activity_add(new Date(), 30, 300, "rowing", r);
		r.get();
		waitForApi();
		start(DispatchActivity.class, null);
		final CalorieCampActivity a = next(CalorieCampActivity.class);
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			// The first page holds 20 of the 22 reports, and the action-bar stat reflects the
			// 300-calorie rowing entry.
			public Boolean call() { return rows(list) == 20 && text(a, R.id.nav_actionbar_stat_activity).equals("-300"); }
		});
		assertEquals("-300", text(a, R.id.nav_actionbar_stat_total));
		a.findViewById(R.id.nav_actionbar_water).performClick();
		assertEquals(WaterLogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Both users have a report dated today, and bert's was posted last, so it heads the feed
		// with anna's next.
		assertEquals("bert", name(list, 0));
		assertEquals("bert day 0", ((TextView) row(list, 0).findViewById(R.id.calcamp_feeditem_text)).getText().toString());
		assertEquals("anna", name(list, 1));
		// Fifteen upward drags reach the list's end, which loads the next page and brings the
		// count to all 22.
		for (int i = 0; i < 15; i++) swipe(a.findViewById(R.id.lsvCalCampFeed), 400, 40);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return rows(list) == 22; }
		});
	}

	@Test
	public void likeAndCommentShowInDetail() throws Exception {
		signIn("bert", "pw2");
		report("bert's day", 0);
		signIn("anna", "pw1");
		CalorieCampActivity a = feed(1);
		row((ListView) a.findViewById(android.R.id.list), 0).findViewById(R.id.wrapcontent).performClick();
		settle();
		a.findViewById(R.id.wrapper_likes).performClick();
		assertEquals("Report Liked", toast());
		assertEquals("1", text(a, R.id.calcamp_feeditem_likes));
		ShadowToast.reset();
		// A second like is refused and leaves the count at 1.
		a.findViewById(R.id.wrapper_likes).performClick();
		assertEquals("You already like this report", toast());
		assertEquals("1", text(a, R.id.calcamp_feeditem_likes));

		a.findViewById(R.id.wrapper_comments).performClick();
		settle();
		type(a, R.id.txtContent, "Well done");
		ShadowToast.reset();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Comment Posted", toast());
		settle();
		final TabHost tabs = (TabHost) a.findViewById(R.id.calcamp_report_tabhost);
		final ViewGroup comments = (ViewGroup) a.findViewById(R.id.calcamp_report_tab_comments);
		waitFor(new Callable<Boolean>() {
			// Switching away to tab 0 and back to tab 3 on each poll makes the comments tab show
			// again once the new comment has loaded.
			public Boolean call() { tabs.setCurrentTab(0); tabs.setCurrentTab(3); return comments.getChildCount() == 1; }
		});
		assertEquals("Well done", ((TextView) comments.findViewById(R.id.calcamp_feeditem_text)).getText().toString());
		assertEquals("anna", ((TextView) comments.findViewById(R.id.calcamp_feeditem_name)).getText().toString());
	}

	@Test
	public void supportAMemberAndSeeThemAmongSupportersAndInFriendsFilter() throws Exception {
		signIn("carla", "pw3");
		report("carla's day", 0);
		signIn("bert", "pw2");
		report("bert's day", 0);
		signIn("anna", "pw1");
		CalorieCampActivity a = feed(2);
		final ListView feed = (ListView) a.findViewById(android.R.id.list);
		assertEquals("bert", name(feed, 0));
		row(feed, 0).findViewById(R.id.wrapcontent).performClick();
		settle();
		// The support action runs from bert's report detail, which the row click above opened.
		menu(a, R.id.menu_support);
		assertEquals("Successfully supported this user", toast());
		assertEquals("1", text(a, R.id.calcamp_feeditem_supporters));
		a.findViewById(R.id.btnSupporters).performClick();
		settle();
		final ListView list = (ListView) a.findViewById(R.id.lsvCalCampSupporters).findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return rows(list) == 1; }
		});
		assertEquals("anna", name(list, 0));

		// A fresh feed screen; with the friends filter only bert, the one supported member,
		// remains.
		a = feed(2);
		menu(a, R.id.menu_filter_friends);
		final ListView friends = (ListView) a.findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return rows(friends) == 1; }
		});
		assertEquals("bert", name(friends, 0));
		feed(1); // the filter is kept
	}

	@Test
	public void feedLinkOpensThatReportAndPhotoLinkThePhoto() throws Exception {
		signIn("bert", "pw2");
		String id = report("from a link", 1);
		report("latest", 0);
		// The linked report is yesterday's, not the latest, so the detail shown proves the id in
		// the link was used.
		final DeeplinkActivity a = start(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("caloriecount://feed/" + id)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return a.findViewById(R.id.calcamp_feeditem_text) != null; }
		});
		assertEquals("from a link", text(a, R.id.calcamp_feeditem_text));
		// The photo link carries the uploaded picid plus ".jpg".
		start(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("caloriecount://photourl/" + photo() + ".jpg")));
		showsPhoto(next(ViewPhotoActivity.class));
	}

	@Test
	public void feedPhotoOpensInViewer() throws Exception {
		signIn("bert", "pw2");
		// The photo is uploaded before the report, and the row's picture view is then expected to
		// be visible.
		photo();
		report("with photo", 0);
		CalorieCampActivity a = feed(1);
		View row = row((ListView) a.findViewById(android.R.id.list), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgPicture1).getVisibility());
		row.findViewById(R.id.wrapperImages).performClick();
		showsPhoto(next(ViewPhotoActivity.class));
	}

	@Test
	public void feedIsCachedUntilPulledToRefresh() throws Exception {
		signIn("carla", "pw3");
		report("carla's day", 0);
		// signIn returns the user's id, kept so anna can be restored below without signing in
		// again.
		String anna = signIn("anna", "pw1");
		// Anna's feed, holding only carla's report, is loaded once and closed.
		feed(1).finish();
		signIn("bert", "pw2");
		report("bert's day", 0);
		// Stores anna's credentials directly, as the current user after bert posted.
		UserController.StoreUserInfo(anna, "anna", API.getMd5Hash("pw1"));
		CalorieCampActivity a = feed(1);
		settle();
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// Only one row shows although bert has since posted, so the feed came from the cache.
		assertEquals(1, rows(list));
		// The cached feed shows at once; its own refresh, with the pull's parameters, is let finish.
		waitForApi();
		// A downward drag at the top of the list is the pull that fetches bert's report as well.
		swipe(a.findViewById(R.id.lsvCalCampFeed), 100, 400);
		waitFor(new Callable<Boolean>() {
			// Settling inside each poll runs the refresh's posted work while waiting.
			public Boolean call() { settle(); return rows(list) == 2; }
		});
	}
}
