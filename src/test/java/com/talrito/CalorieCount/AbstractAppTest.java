package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.db.DatabaseHelper;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;

import backend.BackendServer;

/**
 * Starts the backend stand-in once per JVM and points the app's API setting at it; helpers to
 * drive screens as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AbstractAppTest {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("caloriecount.api.url", server.baseUrl());
			com.facebook.Settings.setFacebookDomain("localhost");
			// twitter4j reads its endpoints from system properties: the Twitter stand-in.
			String base = server.baseUrl();
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		}
	}

	/** A fresh application per test: the app keeps its one-time set-up in statics. */
	@Before
	public void initApp() throws Exception {
		BackendServer.reset();
		setStatic(CalorieCountApplication.class, "isInitialized", false);
		setStatic(CalorieCountApplication.class, "dbHelper", null);
		setStatic(DatabaseHelper.class, "instance", null);
		CalorieCountApplication.getInstance().init();
	}

	/**
	 * Lets the API finish this test's calls: one left over meets the next test's reset server with
	 * error 230, whose handling throws when the call has no activity and ends the API thread.
	 */
	@After
	public void drain() throws Exception {
		waitForApi();
	}

	/**
	 * Waits until no API call is queued or running and no reply waits for the main thread, as a user
	 * waits for a screen to finish loading: the API skips a call whose twin is still running, so a
	 * screen opened or pulled too soon can miss its data.
	 */
	protected static void waitForApi() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Thread.sleep(200);
				return !((java.util.Map<?, ?>) api("callMap")).containsValue(true)
						&& ((java.util.concurrent.ThreadPoolExecutor) api("asyncThreadPool")).getActiveCount() == 0
						&& !(Boolean) api("waitingForPostRequest")
						&& ((java.util.Collection<?>) api("authorizedFifo")).isEmpty()
						&& ((java.util.Collection<?>) api("unauthorizedFifo")).isEmpty()
						&& shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	private static Object api(String name) throws Exception {
		java.lang.reflect.Field f = API.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Registers a user through the app's API and stores the credentials as sign-up does. */
	protected static String signIn(final String user, final String password) throws Exception {
		final APIResponse[] reply = new APIResponse[1];
		API.register_user(user, user + "@example.com", password, "1980-01-01", false, new APIResponseHandler() {
			public void handleResponse(APIResponse response) { reply[0] = response; }
			public AbstractCalorieCountActivity getActivity() { return null; }
			public android.content.Context getContext() { return RuntimeEnvironment.getApplication(); }
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return reply[0] != null; }
		});
		if (reply[0] instanceof ErrorResponse) throw new AssertionError(((ErrorResponse) reply[0]).getMessage());
		String userid = reply[0].getJson().getString("userid");
		UserController.StoreUserInfo(userid, user, API.getMd5Hash(password));
		return userid;
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return org.robolectric.shadows.ShadowToast.getLatestToast() != null; }
		});
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast().trim();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity the app starts, checks its class and starts it. */
	protected static <T extends Activity> T next(final Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		assertNotNull(intent[0].getComponent());
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return start(type, intent[0]);
	}
}
