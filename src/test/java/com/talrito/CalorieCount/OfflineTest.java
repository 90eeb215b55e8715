/*
 * Checks that food logged while the network is down is kept locally, queued, and sent to the
 * server exactly once when the connection returns. network flips the active network and broadcasts
 * the change, and serverEntries reads today's log through an authorized API call. A second log
 * made with no screen open must also queue and be sent once the network is back, leaving two
 * entries.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.v2.Activities.FoodActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Logging while offline, and the replay of the queue when the connection returns. */
public class OfflineTest extends AbstractAppTest {
	/**
	 * One application context for every helper of the class.
	 */
	private static final Context app = RuntimeEnvironment.getApplication();

	/** The connection goes down or comes back, and the system says so. */
	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network; up sets both the connected state and the isConnected flag.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
		// Setting the network info tells no one; the broadcast lets connectivity receivers react.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Today's food log entries as the server holds them. */
	private static JSONArray serverEntries() throws Exception {
		final APIResponse[] reply = new APIResponse[1];
		APIMethodInvocation call = new APIMethodInvocation("get_flog_data", APIMethodType.get, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public Context getContext() { return app; }
		});
		// Locale.US keeps the digits ASCII whatever the default locale.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		call.put("userid", APIMethodInvocation.getCachedUserid());
		call.put("date_start", today);
		call.put("date_end", today);
		API.queueAuthorizedCall(call);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
		JSONArray days = reply[0].getJson().getJSONArray("days");
		// An empty days array is returned as is, so length 0 means nothing logged.
		return days.length() == 0 ? days : days.getJSONObject(0).getJSONArray("entries");
	}

	@Test
	public void foodLoggedOfflineShowsAndReachesTheServerOnce() throws Exception {
		signIn("traveller", "pw1");
		FoodActivity f = start(FoodActivity.class, null);
		f.findViewById(R.id.txtSearch).performClick();
		// Tapping the search field posts work to the main looper; idle runs it so the search box
		// exists before typing.
		shadowOf(Looper.getMainLooper()).idle();
		type(f, R.id.foodSearch_searchCriteriaString, "apple");
		f.findViewById(R.id.activitySearch_searchButton).performClick();
		final ListView results = (ListView) f.findViewById(R.id.food_serp_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return results.getAdapter() != null && results.getAdapter().getCount() > 0; }
		});

		// Pending calls finish while online, so only the add below is sent offline.
		waitForApi();
		network(false);
		// Taps the add button of the first search result.
		results.getAdapter().getView(0, null, results).findViewById(R.id.btnAdd).performClick();
		assertEquals("Added to your log", toast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return CalorieCountApplication.getDatabaseHelper().hasQueuedRequests(); }
		});
		f.onBackPressed();
		// Advances the main looper by one second so delayed tasks after going back have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Apple", ((TextView) f.findViewById(R.id.txtName)).getText().toString());

		network(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception { return serverEntries().length() > 0; }
		});
		// After the first entry appears the test waits another real second, so a second send of
		// the queued log would show as a second entry.
		final long settled = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return System.currentTimeMillis() > settled; }
		});
		JSONArray entries = serverEntries();
		assertEquals(1, entries.length());
		assertEquals("10001", entries.getJSONObject(0).getString("food_id"));
		// 182 grams is the serving the add button logged.
		assertEquals(182, entries.getJSONObject(0).getInt("grams"));

		// Sent offline with no screen to tell, as a queued request sent again is, a log still waits for the network.
		network(false);
		// Logged for now at meal time 2, food 10001, 100 grams.
		FoodLogTest.logFood(new Date(), 2, "10001", 100);
		waitFor(() -> CalorieCountApplication.getDatabaseHelper().hasQueuedRequests());
		network(true);
		// Two entries: the earlier one and this one, each sent once.
		waitFor(() -> serverEntries().length() == 2);
	}
}
