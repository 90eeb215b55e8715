package com.talrito.CalorieCount;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

/**
 * Downloads images into ImageViews off the UI thread, optionally keeping each drawable by URL.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	private Activity activity;
	private boolean useCache;
	private HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

	public ImageDownloader(Activity activity, boolean useCache) {
		this.activity = activity;
		this.useCache = useCache;
	}

	/**
	 * Shows the placeholder until the image at url arrives; if the view is given another URL in
	 * the meantime, the older image is dropped.
	 */
	public void loadDrawable(final String url, final ImageView view, int placeholderResId) {
		if (useCache && cache.containsKey(url)) {
			view.setTag(url);
			view.setImageDrawable(cache.get(url));
			return;
		}
		view.setImageResource(placeholderResId);
		view.setTag(url);
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
				} catch (IOException e) {
					Log.w(TAG, "could not load " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				if (drawable != null && url.equals(view.getTag())) {
					if (useCache) {
						cache.put(url, drawable);
					}
					view.setImageDrawable(drawable);
				}
			}
		}.execute();
	}
}
