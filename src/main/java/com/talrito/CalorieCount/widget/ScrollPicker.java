/*
 * Shows adapter strings as fixed-height text rows in a vertical picker that the user drags or
 * flings, with a fixed highlight band across the middle marking the selected row. Each row owns a
 * range of scroll positions centered on 0. Every scroll, whether from a drag, a fling stepped by
 * computeScroll, or setSelection, goes through reScrollTo, which applies it only inside the
 * ranges, picks the row whose range holds it and tells the listener when the row changes.
 * setAdapter must run before any touch or selection, since those read the ranges.
 */
package com.talrito.CalorieCount.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrito.CalorieCount.R;

public class ScrollPicker extends LinearLayout {
	
	private ArrayAdapter<String> adapter;
	private AdapterView.OnItemSelectedListener listener;
	/**
	 * Row height in pixels, used both as each child's layout height and as the width of each
	 * scroll range, so rows and ranges line up.
	 */
	private int objHeight;
	/**
	 * Last y that reScrollTo accepted; the next requested y is measured against it.
	 */
	private int mLastScroll;
	private Drawable rightShadow, leftShadow, scrollHighlight;
	
	private boolean mDragMode;
	/**
	 * Requested scroll position; drags and flings update it before the bounds check, so it can
	 * hold a value reScrollTo rejected.
	 */
	private int mScrollY;
	private int mLastY;
    private int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
    private int mMinimumVelocity;
    
    Paint linePaint;
    
    private String selectedValue = "";
    /**
     * -1 means no row was selected before, so the next selection always counts as a change.
     */
    private int previouslySelectedIndex = -1;
	private int selectedIndex = 0;
        	
	public ScrollPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setWillNotDraw(false);
		
		Resources res = getContext().getResources();
		rightShadow = res.getDrawable(R.drawable.top_shadow);
		leftShadow = res.getDrawable(R.drawable.bottom_shadow);
		scrollHighlight = res.getDrawable(R.drawable.scroll_highlight);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setColor(0xFF555555);

		mScroller = new Scroller(getContext());
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        float density = getContext().getResources().getDisplayMetrics().density;
        // Caps fling speed at 2000 density-independent pixels per second, e.g. 4000 px/s on a
        // density-2 screen.
        mMaximumVelocity = (int) (2000 * density);

        // styleable index 0: font size (read but unused), index 1: item height
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.ScrollPicker, 0, 0);
        styled.getDimensionPixelSize(0, 20);
        objHeight = styled.getDimensionPixelSize(1, 50);
        styled.recycle();
        
	}
	
	public int getSelectedItemPosition() {
		return this.selectedIndex;
	}
	
	public String getSelectedItem() {
		return this.selectedValue;
	}
	
	/**
	 * Re-selecting the current index resets the previous index, so the listener, if set, hears the
	 * same row again.
	 */
	public void notifyListener() {
		this.setSelection(this.selectedIndex);
	}
	
	public void setSelection(int index) throws ArrayIndexOutOfBoundsException {
		this.previouslySelectedIndex = -1;
		// This gives the scroll that centers the item under the highlight band. With 4 items of
		// height 50, item 0 spans -100..-50 and its center is at -100+25 = -75. With 3 items, item
		// 0 spans -75..-25 and its center is at -75+25 = -50.
		double target = this.bounds[index].begin;
		double offset = this.objHeight / 2;
		Boolean isEven = bounds.length % 2 == 0;
		
		if (isEven) {
			offset = this.objHeight / 2;
		}
		
		target += offset; 
		
		// Keeping mScrollY in step means the next drag or fling continues from the selected row.
		mScrollY = (int) target;
		reScrollTo(0, (int)target, true);
	}
	
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener value) {
		this.listener = value;
	}
	
	ItemBound[] bounds;
	
	public void setAdapter(ArrayAdapter<String> value) {
		this.adapter = value;
		if (adapter != null) {
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, this.objHeight);
			for (int i = 0; i < adapter.getCount(); i++) {
				addListItem(adapter.getItem(i), lp);
			}
			
			this.initItemBounds();
			// An empty adapter leaves no selection, and selectedValue stays empty.
			if (this.bounds.length > 0) {
				this.setSelection(0);
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Drops any children declared in the layout file, so only adapter rows are shown.
		removeAllViews();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing is offset by getScrollY because the canvas moves with the content; this keeps
		// the band and shadows fixed on screen. With a height of 200 and rows of 50, the band
		// spans 75..125 from the top and each shadow is 50 tall. The band is drawn under the rows
		// and the shadows over them.
		int shadowSize = getHeight() / 4;
		int mid = getHeight() / 2;
	    int halfheight = this.objHeight / 2;
	    int highlighttop = getScrollY() + mid - halfheight;
	    int highlightbottom = getScrollY() + mid + halfheight;
		canvas.drawLine(0, highlighttop, getWidth(), highlighttop, this.linePaint);
		this.scrollHighlight.setBounds(0, highlighttop, getWidth(), highlightbottom);
		this.scrollHighlight.draw(canvas);
		canvas.drawLine(0, highlightbottom, getWidth(), highlightbottom, this.linePaint);
		canvas.drawLine(0, getScrollY() + 0, 0, getHeight() + getScrollY(), this.linePaint);
		canvas.drawLine(getWidth(), getScrollY() + 0, getWidth(), getHeight() + getScrollY(), this.linePaint);
		super.dispatchDraw(canvas);
		rightShadow.setBounds(0, getScrollY() + getHeight() - shadowSize, getWidth(), getHeight() + getScrollY() + 1);
		this.rightShadow.draw(canvas);
		leftShadow.setBounds(0, getScrollY(), getWidth(), getScrollY() + shadowSize);
		this.leftShadow.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int y = (int) ev.getY();
        boolean handled = false;
        
        // A new touch stops any running fling so the finger takes over at once.
        if (action == MotionEvent.ACTION_DOWN) {
            mDragMode = true;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }    
        }
        
        if (!mDragMode) {
            handled = super.onTouchEvent(ev);
        } else {
        	handled = true;
            if (mVelocityTracker == null) {
                // Initialize the velocity tracker
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
            
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up scrolls forward: going from mLastY 300 to y 290 adds 10 to
                // mScrollY.
                mScrollY += mLastY - y;
                reScrollTo(0, mScrollY, true);
                break;
                
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, clamped to the maximum, and negated for the
                // fling because a finger moving down moves the content toward lower scroll values.
                velocityTracker.computeCurrentVelocity(1000);

                int initialVelocity = (int) velocityTracker.getYVelocity();
                initialVelocity = Math.max(-mMaximumVelocity, Math.min(initialVelocity, mMaximumVelocity));
                
                if ((getChildCount() > 0) && (Math.abs(initialVelocity) > mMinimumVelocity)) {
                    fling(-initialVelocity);
                }
                
            // ACTION_UP falls through to here, so drag mode ends after a fling starts; any other
            // action ends it too.
            default:
            	this.mDragMode = false;
                break;
            }   
            // Stored for every event, including the down, so the first move measures from where
            // the touch began.
            mLastY = y;
        }

        return handled;
    }
	
	/**
	 * Called by the framework while drawing; each call feeds the Scroller's current y through
	 * reScrollTo and posts another redraw, so the fling runs frame by frame until it finishes or
	 * isWithinBounds aborts it.
	 */
	public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
        	mScrollY = mScroller.getCurrY();
        	reScrollTo(0, mScrollY, true);
            postInvalidate();
        }
    }
	
	public void scrollTo(int x, int y) {
        if (!mScroller.isFinished()) {
        	mScroller.abortAnimation();
        }

        if (isWithinBounds(y)) {
        	reScrollTo(x, y, true);
        }
    }
	
	/**
	 * Adds the change in y since the last accepted call to the current scroll, rather than
	 * scrolling to y. mLastScroll advances only when the move stays in bounds, so a rejected step
	 * carries into the next difference. The selection fields update on every accepted move, and
	 * the listener, when set, is told of changes.
	 */
	private void reScrollTo(int x, int y, boolean notify) {
		int children = getChildCount();
		int scrollY = getScrollY();
		int scrollDiff = y - this.mLastScroll;
		
		if (children > 0) {
			scrollY += scrollDiff;
		}
		
		if (isWithinBounds(scrollY)) {	
	        super.scrollTo(x, scrollY);
	        this.initItemBounds();
	        Boolean changed = this.determineSelectedItem(scrollY);
	        if (this.listener != null) {
	        	if (changed) this.listener.onItemSelected(null, this, this.getSelectedItemPosition(), 0);
	        }
	        this.mLastScroll = y;
		}
	}
	
	private boolean isWithinBounds(int scrollY) {
        Boolean inBounds = false;
        if (bounds.length != 0) {
        	// Both ends are inclusive: five rows of 50 accept scrolls from -125 to 125. A fling
        	// that leaves this span is aborted, which is what stops it at the edges.
        	if (bounds[0].begin <= scrollY && bounds[bounds.length - 1].end >= scrollY) {
        	    inBounds = true;
        	}
        	
    		if (!inBounds && !mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
        return inBounds;
	}
	
	private void addListItem(String itemValue, LayoutParams lp) {
		TextView ttv = new TextView(getContext());
		ttv.setText(itemValue);
		ttv.setTextSize(25);
		ttv.setTextColor(0xFF000000);
		ttv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		addView(ttv, lp);
	}
	
	private Boolean determineSelectedItem(int scrollY) {
		Boolean changed = false;
		// The first range holding scrollY wins, so a scroll on a shared edge, such as -75 with
		// five rows of 50, selects the upper row, index 0. When no range holds it, the selection
		// is left as it was and false is returned.
		for (int i = 0; i < bounds.length; i++) {
			ItemBound item = bounds[i];
			if (item.isActive(scrollY)) {
			    this.selectedValue = this.adapter.getItem(i);
			    changed = this.previouslySelectedIndex != i;
			    this.previouslySelectedIndex = i;
			    this.selectedIndex = i;
			    break;
			}
		}
		return changed;
	}
	
	/**
	 * Bounds are built once, from the child count at the first call, and centered on scroll 0. For
	 * example, 5 children of height 50 give a start of -(5*50)/2 = -125 and the ranges -125..-75,
	 * -75..-25, -25..25, 25..75 and 75..125.
	 */
	private void initItemBounds() {
		if (bounds == null) {
			int childCount = this.getChildCount();
			int startBound = 0 - ((childCount * this.objHeight) / 2);
			bounds = new ItemBound[childCount];

			for (int i = 0; i < childCount; i++) {
				ItemBound bound = new ItemBound();
				bound.begin = startBound;
				startBound += this.objHeight;
				bound.end = startBound;
				bounds[i] = bound;
			}
		}
	}
	
	private class ItemBound {
		public double begin;
		public double end;
		
		public Boolean isActive(double y) {
			return (y >= begin && y <= end) ? true : false;
		}
	}
	
    /**
     * The Scroller gets no real limits; stopping at the edges is left to isWithinBounds, and
     * invalidate starts the computeScroll loop.
     */
    private void fling(int velocityY) {
        if (getChildCount() > 0) {
        	mScroller.fling(0, mScrollY, 0, velocityY, 0, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE);
            invalidate();
        }
    }
	
}
