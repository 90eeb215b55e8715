/*
 * Shows one child view per adapter item in a vertical LinearLayout, built all at once with no
 * scrolling. setAdapter moves the data-set observer to the new adapter and rebuilds at once. Each
 * change notification then rebuilds every child, offering the old children back to getView as
 * convert views in order, and invalidation removes them all.
 */
package com.talrito.CalorieCount.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinearListView extends LinearLayout {
	
	AdapterView.OnItemClickListener listener;

	public LinearListView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener value) {
		this.listener = value;
	}
	
	Observer observer = new Observer(this);
	
	Adapter adapter;
	
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.removeAllViews();
		this.adapter = adapter;
		// The new adapter is registered without a null check, so it must not be null.
		this.adapter.registerDataSetObserver(this.observer);
		observer.onChanged();
	}	
	
	private class Observer extends DataSetObserver {

		LinearListView context;
		
		public Observer(LinearListView context) {
			this.context = context;
		}
		
		@Override
		public void onChanged() {
			List<View> oldViews = new ArrayList<View>(this.context.getChildCount());
			for (int i = 0; i < context.getChildCount(); i++) {
				oldViews.add(context.getChildAt(i));
			}
			// Old children are copied out before removeAllViews so they can be reused; positions
			// past the old child count get a null convert view.
			Iterator<View> iter = oldViews.iterator();
			context.removeAllViews();
			for (int i = 0; i < context.adapter.getCount(); i++) {
				View view = null;
				if (iter.hasNext()) {
					view = iter.next();
				}
				view = context.adapter.getView(i, view, context);
				// The listener is read at rebuild time, so one set later takes effect only on the
				// next change; clicks report a null parent and id 0.
				if (LinearListView.this.listener != null) {
					final int position = i;
					view.setOnClickListener(new OnClickListener(){

						public void onClick(View v) {
							LinearListView.this.listener.onItemClick(null, v, position, 0);
						}
						
					});
				}
				context.addView(view);
			}
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			context.removeAllViews();
			super.onInvalidated();
		}
		
	}

}
