// Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu): a menu view behind the
// content view; showing the menu moves the content aside, leaving a strip of the behind offset.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private View mContent;
	private boolean mShowing;
	private boolean mSlidingEnabled = true;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mDownX;
	private boolean mTapOnContent;
	private final int mSlop;
	private final int mMargin;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = mOffset;
		addView(menu, 0, lp);
		place();
	}

	public void setContent(View content, ViewGroup.LayoutParams params) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, params);
		place();
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		if (mMenu != null) {
			mShowing = true;
			place();
		}
	}

	public void showContent() {
		mShowing = false;
		place();
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		if (mMenu != null) {
			((MarginLayoutParams) mMenu.getLayoutParams()).rightMargin = mOffset;
			mMenu.requestLayout();
		}
		place();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** The menu opens and closes at once, never part way, so there is nothing to fade. */
	public void setFadeDegree(float degree) {
	}

	private void place() {
		if (mMenu != null) {
			mMenu.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		}
		if (mContent != null) {
			mContent.setTranslationX(mShowing ? Math.max(0, getWidth() - mOffset) : 0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null && mContent != null) {
			int left = (int) mContent.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		slide(ev);
		return mMenu != null;
	}

	/** A swipe opens or closes the menu; a tap on the strip of content beside the open menu closes it. */
	private boolean slide(MotionEvent ev) {
		if (!isEnabled() || !mSlidingEnabled || mMenu == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mTapOnContent = mShowing && mDownX >= getWidth() - mOffset;
			return mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Unlike the SlidingMenu library, where the content follows the finger and settles
			// open or shut when it lifts, here the first move past the touch slop switches the
			// menu at once.
			if (!mShowing && dx > mSlop && (mTouchMode == TOUCHMODE_FULLSCREEN || (mTouchMode == TOUCHMODE_MARGIN && mDownX < mMargin))) {
				showMenu();
				return true;
			}
			if (mShowing && dx < -mSlop) {
				mTapOnContent = false;
				showContent();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTapOnContent) {
				mTapOnContent = false;
				showContent();
				return true;
			}
			break;
		}
		return false;
	}
}
