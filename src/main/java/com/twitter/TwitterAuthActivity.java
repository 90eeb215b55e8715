/*
 * Shows an OAuth authorization page in a WebView and hands the verifier back to the caller. The
 * start address comes from the "url" extra, or else from the intent data. When the page navigates
 * to the callback address, the verifier query parameter is copied into the launching intent, which
 * is returned with RESULT_OK before the activity finishes.
 */
package com.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrito.CalorieCount.v2.Activities.AbstractActivity;

public class TwitterAuthActivity extends AbstractActivity {

	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);

		final Intent intent = getIntent();
		if (intent.hasExtra("url")) {
			url = intent.getExtras().getString("url");
		} else {
			Uri uri = intent.getData();
			url = uri.toString();
		}

		if (url == null) {
			finish();
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every other address itself.
				boolean result = false;
				if (url.contains(TwitterConst.CALLBACK_URL)) {
					Uri uri = Uri.parse(url);
					String verifier = uri
							.getQueryParameter(TwitterConst.IEXTRA_OAUTH_VERIFIER);
					intent.putExtra(TwitterConst.IEXTRA_OAUTH_VERIFIER,
							verifier);
					setResult(RESULT_OK, intent);
					finish();
					result = true;
				}
				return result;
			}
		});
		webView.loadUrl(url);
	}
}
