package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (user agreement, privacy policy, forgotten password) inside the screen; links
 * stay in the view.
 */
public class WebViewFragment extends AbstractFragment
{
	public static WebViewFragment newInstance(Context context, String url)
	{
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}
	
	/** The screen's fragmentHolder, which starts GONE: shown while the page is up. */
	private ViewGroup holder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		holder = container;
		holder.setVisibility(View.VISIBLE);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		holder.setVisibility(View.GONE);
	}
}
