package com.talrito.CalorieCount.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a hidden header row: pulling down from the top of the list reveals it, and letting
 * go once it is fully shown calls the OnRefreshListener. The header then reads "Loading..." until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final int headerHeight;
	private OnRefreshListener listener;
	private boolean refreshing = false;
	private float startY = -1;
	private int pull = 0;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		addHeaderView(header, null, false);
		showHeader(0, "");
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHeader(0, "");
	}

	private void showHeader(int height, String text) {
		header.setText(text);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		}
		// Kept, not replaced: the list marks the header's own params as not recyclable.
		params.height = height;
		header.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!refreshing) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// A pull starts only while the list is scrolled to its top.
					if (startY < 0 && getFirstVisiblePosition() == 0) {
						startY = event.getY();
					}
					if (startY >= 0) {
						pull = Math.max(0, (int) (event.getY() - startY) / 2);
						showHeader(pull, pull > headerHeight ? "Release to refresh" : "Pull to refresh");
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (event.getAction() == MotionEvent.ACTION_UP && pull > headerHeight && listener != null) {
						refreshing = true;
						showHeader(headerHeight, "Loading...");
						listener.onRefresh();
					} else {
						showHeader(0, "");
					}
					startY = -1;
					pull = 0;
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
