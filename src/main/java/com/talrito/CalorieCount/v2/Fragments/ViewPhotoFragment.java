/*
 * Shows a single photo full screen. newInstance stores the URL in the arguments, and onCreateView
 * inflates the layout and hands that URL, the ImageView and the inherited options to the image
 * loader.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Utilities.Common;

public class ViewPhotoFragment extends AbstractFragment {
	/** The mRootView. */
	private ViewGroup mRootView;

	/** The mActivity. */
	private ViewPhotoActivity mActivity;

	/** The mImageView. */
	private ImageView mImageView;

	/**
	 * Instantiates a new view photo fragment.
	 * 
	 * @param url
	 *            url of the photo to show.
	 * @return the view photo fragment
	 */
	public static ViewPhotoFragment newInstance(String url) {
		ViewPhotoFragment fragment = new ViewPhotoFragment();
		Bundle data = new Bundle();
		data.putString("url", url);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater
				.inflate(R.layout.fragment_viewphoto, null);

		// The cast requires the host to be a ViewPhotoActivity.
		mActivity = (ViewPhotoActivity) getActivity();

		mImageView = (ImageView) mRootView.findViewById(R.id.imgViewPhoto);

		String imageUrl = getArguments().getString("url");

		// When offline, a short error toast is shown and the activity is asked to close; finish()
		// returns normally, so the load call below still runs.
		if (!Common.isOnline(mActivity)) {
			Toast.makeText(mActivity, R.string.error_loading_message,
					Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}
		mImageLoader.displayImage(imageUrl, mImageView, options);

		return mRootView;
	}

}
