/*
 * Base fragment that holds the host activity, shared image display options and an analytics
 * session tied to the lifecycle. onCreate sets up all three, and every lifecycle method after it
 * needs mActivity set there. Analytics start on onStart and onResume and stop on onPause and
 * onStop. Each resume also logs the subclass's class name as a page and resets the ad.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.Analytics;
import com.talrito.CalorieCount.v2.Activities.AbstractActivity;
import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AbstractFragment extends SherlockFragment
{
	private Analytics analytics;
	protected AbstractActivity mActivity;
	protected ViewGroup mRootView;
	/**
	 * The loader singleton is shared by every fragment; only the options differ per instance.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	
	protected void initializeAnalytics()
	{
		this.analytics = CalorieCountApplication.getInstance().getAnalytics();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (AbstractActivity)getActivity();
		// Shows the default food icon while loading, for empty URIs and on failure. Images are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel, against 4 for
		// ARGB_8888) and scaled exactly to the target view.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_food_icon)
		.showImageForEmptyUri(R.drawable.default_food_icon)
		.showImageOnFail(R.drawable.default_food_icon)
		.cacheInMemory(true)	
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// If getAnalytics returns null, every lifecycle check below skips tracking.
		initializeAnalytics();
	}
	
	public void onResume()
	{
		super.onResume();
		if(this.analytics != null)
		{
			this.analytics.start();
			// The full class name is used, so each subclass is logged as its own page.
			String pageName = (this.getClass().getName());
			this.analytics.log(pageName);
		}
		mActivity.resetAd();
	}
	
	@Override
	public void onPause()
	{
		System.gc();
		super.onPause();
		
		if(this.analytics != null)
		{
			this.analytics.stop();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if(this.analytics != null)
		{
			this.analytics.start();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(this.analytics != null)
		{
			this.analytics.stop();
		}
	}
}
