package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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
		}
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
