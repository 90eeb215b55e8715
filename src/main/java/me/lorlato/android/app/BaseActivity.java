/*
 * Base for activities that report each lifecycle step to the application when it is a
 * BaseApplication, and that detect rotation across the destroy-and-recreate cycle. It remembers
 * the orientation in effect at its last start, and a live configuration that differs means the
 * activity is between orientations. On stop it fires onWillChangeOrientation and saves the old
 * value. The recreated instance restores that value, so its first start fires
 * onDidChangeOrientation with it.
 */
package me.lorlato.android.app;

import android.os.Bundle;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class BaseActivity extends SlidingFragmentActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = "Lifecycle";
	
	private static final String BUNDLE_OLD_ORIENTATION = "_old_orientation";
	
	/**
	 * Orientation at the last start, or the value restored from before a rotation.
	 */
	private int mOrientation;
	
	public BaseApplication getApplicationDelegate() {
		if (getApplication() instanceof BaseApplication) {
			return (BaseApplication) getApplication();
		} else {
			return null;
		}
	}
	
	public boolean isChangingOrientation() {
		return mOrientation != getResources().getConfiguration().orientation;
	}
	
	public void onWillChangeOrientation(int newOrientation) { }
	public void onDidChangeOrientation(int oldOrientation) { }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).onActivityCreate(this);
		}
		
		if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_OLD_ORIENTATION)) {
			mOrientation = savedInstanceState.getInt(BUNDLE_OLD_ORIENTATION);
		} else {
			mOrientation = getResources().getConfiguration().orientation;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).onActivityStart(this);
		}
		// The application is told first, while the old value still marks a rotation; only then is
		// the stored value brought up to date.
		if (isChangingOrientation()) {
			onDidChangeOrientation(mOrientation);
		}
		mOrientation = getResources().getConfiguration().orientation;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).onActivityResume(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).onActivityPause(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).onActivityStop(this);
		}
		if (isChangingOrientation()) {
			onWillChangeOrientation(getResources().getConfiguration().orientation);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).onActivityDestroy(this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved only during a rotation, so a fresh launch starts from the live orientation.
		if (isChangingOrientation()) {
			outState.putInt(BUNDLE_OLD_ORIENTATION, mOrientation);
		}
		super.onSaveInstanceState(outState);
	}
}
