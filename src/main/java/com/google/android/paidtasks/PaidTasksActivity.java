package com.google.android.paidtasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class PaidTasksActivity extends Activity {
	private static final String INTENT_EXTRA_PUBID = "com.google.android.PaidTasks.PUBID";
	private static final String INTENT_EXTRA_BUY = "com.google.android.PaidTasks.BUY";
	private static final String INTENT_EXTRA_DEBUG = "com.google.android.PaidTasks.DEBUG";
	private static final int BUY_REQUEST_CODE = 0;

	/**
	 * Debug mode, taken from the intent; enables the reload menu and
	 * navigation inside the WebView
	 */
	private boolean mDebug;
	private Intent mBuyIntent;
	private PaidTasksState mState;
	private WebView mView;

	/**
	 * Construct an intent that can be sent to start (or resume) a paid tasks
	 * activity.
	 * 
	 * @param packageContext
	 *            Context which can launch the PaidTasksActivity (i.e. the
	 *            current activity or app)
	 * @param pubId
	 *            Publisher id for your application. We'll use this as the key
	 *            for our storage area.
	 * @param buyIntent
	 *            Intent to launch to buy the app. It should return RESULT_OK
	 *            to the PaidTask Activity if the purchase succeeds.
	 * @param debug
	 *            Turn this on to enable debugging via WebView.
	 * @return intent that can be given to startActivity to start a PaidTasks
	 *         session.
	 */
	public static Intent makeIntent(Context packageContext, int pubId, Intent buyIntent,
			boolean debug) {
		Intent intent = new Intent(packageContext, PaidTasksActivity.class);
		intent.putExtra(INTENT_EXTRA_PUBID, pubId);
		intent.putExtra(INTENT_EXTRA_BUY, buyIntent);
		intent.putExtra(INTENT_EXTRA_DEBUG, debug);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		mBuyIntent = intent.getParcelableExtra(INTENT_EXTRA_BUY);
		final int pubId = intent.getIntExtra(INTENT_EXTRA_PUBID, -1);
		assert pubId > 0;
		mDebug = intent.getBooleanExtra(INTENT_EXTRA_DEBUG, false);

		mState = new PaidTasksState(this, pubId);

		mView = new WebView(this);
		mView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					setContentView(mView);
				}
			}
		});
		mView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mDebug && url.contains("viewAndroidPrompt.html")) {
					showLoading();
					return false;
				} else {
					return true;
				}
			}
		});
		// Hide the scroll bars
		mView.setVerticalScrollBarEnabled(false);
		mView.setHorizontalScrollBarEnabled(false);
		// Turn on / setup javascript api
		mView.getSettings().setJavaScriptEnabled(true);
		mView.addJavascriptInterface(new JavaScriptInterface(this), "_402a");
		mView.loadUrl(getUrl(pubId));
		showLoading();
	}

	private String getUrl(int pubId) {
		PaidTasksState state = new PaidTasksState(this, pubId);
		String url = "http://clients4.google.com/survey/unit";
		url += "?site=" + pubId;
		String age = state.getAge();
		String gender = state.getGender();
		if (age.length() > 0 && gender.length() > 0) {
			url += "&ag=" + age;
			url += "&gnd=" + gender;
		}
		return url;
	}

	void showLoading() {
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ProgressBar pb = new ProgressBar(this);
		layout.addView(pb, 0, params);
		setContentView(layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mDebug) {
			return false;
		}
		menu.add("Reload").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						mView.clearCache(true);
						mView.reload();
						CookieManager.getInstance().removeAllCookie();
						showLoading();
						return true;
					}
				});
		return true;
	}

	public String getJavaScriptState() {
		return mState.getJSONState();
	}

	public void saveJavaScriptState(String state) {
		mState.saveJSONState(state);
	}

	public void close(boolean withReward) {
		setResult(withReward ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	public void buy() {
		if (mBuyIntent != null) {
			startActivityForResult(mBuyIntent, BUY_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != BUY_REQUEST_CODE || resultCode != RESULT_OK) {
			return;
		}
		close(true);
	}

	private static final int JAVASCRIPT_DIALOG_ID = 0;
	private String mDialogText;

	public void dialog(String message) {
		mDialogText = message;
		// removed first, so that the dialog is built again with this message
		removeDialog(JAVASCRIPT_DIALOG_ID);
		showDialog(JAVASCRIPT_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == JAVASCRIPT_DIALOG_ID) {
			return new AlertDialog.Builder(this)
					.setNeutralButton("Close",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).setMessage(mDialogText).create();
		}
		return null;
	}
}
