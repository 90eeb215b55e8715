package com.talrito.CalorieCount.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra, keeping links inside this screen; Back steps back through
 * the pages first. With "show-progress-dialog" a dialog titled "progress-dialog-name" shows until
 * the first page has loaded. With "post", the first page is a POST of that form text to the url.
 */
public class SaneWebViewActivity extends AbstractCalorieCountActivity {
	private WebView webView;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		setContentView(webView);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("show-progress-dialog", false)) {
			progressDialog = ProgressDialog.show(this, intent.getStringExtra("progress-dialog-name"), "Loading...", true);
		}
		if (intent.hasExtra("post")) {
			webView.postUrl(intent.getStringExtra("url"), intent.getStringExtra("post").getBytes());
		} else {
			webView.loadUrl(intent.getStringExtra("url"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
