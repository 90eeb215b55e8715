/*
 * Folds the lifecycles of activities built on BaseActivity into application-level start, resume,
 * pause, stop and destroy hooks. A pause is reported only after a short delay, so a move between
 * activities, where the old one pauses before the new one resumes, cancels it instead of reporting
 * it. Turning the screen off pauses at once. Rotations stay out of these hooks and fire the
 * orientation hooks instead. Each overridable hook must call its super version, which sets
 * mCalled; the callers clear the flag first and throw if it stays unset.
 */
package me.lorlato.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AndroidRuntimeException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BaseApplication extends Application {
	private static final boolean DEBUG = false;
	private static final String TAG = "Lifecycle";
	
	// Delay in milliseconds before a pause is reported
	private static final int DELAY = 500;
	
	private Handler mMainThreadHandler;
	/**
	 * Live activities keyed by hashCode and held weakly, so a tracked activity can still be
	 * collected; an empty map after pruning means nothing is running.
	 */
	private Map<Integer, WeakReference<Activity>> mActivityMap;
	
	private boolean mCalled;
	
	// Reports the pause unless a resume cancelled it in time
	private final Runnable mPauseRunnable = new Runnable() {
		@Override
		public void run() {
			if (mActive) {
				mActive = false;
				performPause();
			}
		}
	};
	private boolean mStarted = false;
	private boolean mActive = false;
	/**
	 * hashCode of the most recently started activity; only a stop from that activity ends the
	 * started state.
	 */
	private int mTopActivity;
	private int mOrientation;
	
	@Override
	public void onCreate() {
		// Created on the main thread, so the delayed pause runs there too.
		mMainThreadHandler = new Handler();
		mActivityMap = new HashMap<Integer, WeakReference<Activity>>();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		BroadcastReceiver mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
	}

	public void onStart() {
		mCalled = true;
	}

	public void onResume() {
		mCalled = true;
	}

	public void onPause() {
		mCalled = true;
	}

	public void onStop() {
		mCalled = true;
	}

	public void onDestroy() {
		mCalled = true;
	}
	
	public void onWillChangeOrientation(int newOrientation) {
		mCalled = true;
	}
	
	public void onDidChangeOrientation(int oldOrientation) {
		mCalled = true;
	}
	
	protected void onActivityCreate(Activity activity) {
		// A key that is already present makes this throw rather than overwrite the earlier entry.
		if (mActivityMap.containsKey(Integer.valueOf(activity.hashCode()))) {
			throw new RuntimeException("Creating duplicate activity");
		} else {
			mActivityMap.put(Integer.valueOf(activity.hashCode()), new WeakReference<Activity>(activity));
		}
	}
	
	protected void onActivityStart(Activity activity) {
		int oldOrientation = mOrientation;
		mTopActivity = activity.hashCode();
		mOrientation = getResources().getConfiguration().orientation;
		// During a rotation the recreated activity still reports a changing orientation, so the
		// start is not counted; oldOrientation is the value recorded at the previous activity
		// start.
		if (activity instanceof BaseActivity && ((BaseActivity) activity).isChangingOrientation()) {
			mCalled = false;
			onDidChangeOrientation(oldOrientation);
			if (!mCalled) {
				throw new SuperNotCalledException("Application " + getClass().toString()
						+ " did not call through to super.onDidChangeOrientation()");
			}
		} else {
			if (!mStarted) {
				mStarted = true;
				performStart();
			}
		}
	}
	
	protected void onActivityResume(Activity activity) {
		if (activity instanceof BaseActivity && ((BaseActivity) activity).isChangingOrientation()) {
		} else {
			if (!mActive) {
				mActive = true;
				performResume();
			}
			mMainThreadHandler.removeCallbacks(mPauseRunnable);
		}
	}

	protected void onActivityPause(Activity activity) {
		if (activity instanceof BaseActivity && ((BaseActivity) activity).isChangingOrientation()) {
		} else {
			if (mActive) {
				// Example: A pauses and posts the runnable for 500 ms later; B resumes 100 ms
				// after, removes it, and mActive stays true, so neither a pause nor a resume is
				// reported.
				mMainThreadHandler.postDelayed(mPauseRunnable, DELAY);
			}
		}
	}
	
	protected void onActivityStop(Activity activity) {
		if (activity instanceof BaseActivity && ((BaseActivity) activity).isChangingOrientation()) {
			mCalled = false;
			onWillChangeOrientation(getResources().getConfiguration().orientation);
			if (!mCalled) {
				throw new SuperNotCalledException("Application " + getClass().toString()
						+ " did not call through to super.onWillChangeOrientation()");
			}
		} else {
			// Stop settles the pause itself, so the pending delayed report is no longer needed.
			mMainThreadHandler.removeCallbacks(mPauseRunnable);
			// A stop from any activity other than the last started one, as when A stops after B
			// has started, leaves the application started.
			if (mStarted && mTopActivity == activity.hashCode()) {
				mStarted = false;
				if (mActive) {
					mActive = false;
					performPause();
				}
				performStop();
			}
		}
	}
	
	protected void onActivityDestroy(Activity activity) {
		if (mActivityMap.containsKey(Integer.valueOf(activity.hashCode()))) {
			mActivityMap.remove(Integer.valueOf(activity.hashCode()));
		} else {
			throw new RuntimeException("Destroying nonexistent activity");
		}
		// Destroy is reported only when no tracked activity remains alive and the last one did not
		// go away through a rotation.
		if (!isRunning()) {
			if (activity instanceof BaseActivity && !((BaseActivity) activity).isChangingOrientation()) {
				performDestroy();
			}
		}
	}
	
	private void performStart() {
		mCalled = false;
		onStart();
		if (!mCalled) {
			throw new SuperNotCalledException("Application " + getClass().toString()
					+ " did not call through to super.onStart()");
		}
	}
	
	private void performResume() {
		mCalled = false;
		onResume();
		if (!mCalled) {
			throw new SuperNotCalledException("Application " + getClass().toString()
					+ " did not call through to super.onResume()");
		}
	}
	
	private void performPause() {
		mCalled = false;
		onPause();
		if (!mCalled) {
			throw new SuperNotCalledException("Application " + getClass().toString()
					+ " did not call through to super.onPause()");
		}
	}
	
	private void performStop() {
		mCalled = false;
		onStop();
		if (!mCalled) {
			throw new SuperNotCalledException("Application " + getClass().toString()
					+ " did not call through to super.onStop()");
		}
	}
	
	private void performDestroy() {
		mCalled = false;
		onDestroy();
		if (!mCalled) {
			throw new SuperNotCalledException("Application " + getClass().toString()
					+ " did not call through to super.onDestroy()");
		}
	}
	
	private boolean isRunning() {
		pruneMap(mActivityMap);
		if (mActivityMap.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removing through the key-set iterator drops the entry from the map itself, so entries whose
	 * activity was collected go.
	 */
	private void pruneMap(Map<Integer, WeakReference<Activity>> map) {
		Set<Integer> keys = map.keySet();
		Iterator<Integer> it = keys.iterator();
		while (it.hasNext()) {
			WeakReference<Activity> ref = map.get(it.next());
			if (ref.get() == null) {
				it.remove();
			}
		}
	}
	
	final class SuperNotCalledException extends AndroidRuntimeException {
		private static final long serialVersionUID = 5327278023630034025L;

		public SuperNotCalledException(String msg) {
			super(msg);
		}
	}
	
	public class ScreenReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	        	// Screen off skips the delay and reports the pause at once if the application is
	        	// still active.
	        	if (mActive) {
	    			mActive = false;
	    			performPause();
	        	}
	        }
	    }
	}
}
