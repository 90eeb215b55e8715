package com.talrito.CalorieCount.v2.Utilities;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talrito.CalorieCount.v2.Activities.AbstractActivity;

/**
 * Shows a spinner over the activity's content while something loads.
 */
public class LoadingFragmentUtil {

	private AbstractActivity mActivity;
	private ProgressBar mProgress;

	public LoadingFragmentUtil(AbstractActivity activity) {
		mActivity = activity;
	}

	public void startLoading() {
		if (mProgress == null) {
			mProgress = new ProgressBar(mActivity);
			mProgress.setIndeterminate(true);
		}
		// setContentView empties the content frame, so the spinner is added again when detached.
		if (mProgress.getParent() == null) {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			content.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		mProgress.bringToFront();
		mProgress.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
	}
}
