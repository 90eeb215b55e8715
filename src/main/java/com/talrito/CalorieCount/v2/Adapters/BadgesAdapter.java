/*
 * Supplies an adapter view with one badge image per drawable resource id in mBadges. getView
 * inflates view_badge only when no recycled view is passed in. It keeps the view's ImageView in a
 * ViewHolder tag and sets that position's image.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrito.CalorieCount.R;

public class BadgesAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Drawable resource ids; the array's length is the item count.
	 */
	int[] mBadges;
	
	public BadgesAdapter(Context context, int[] badges) {
		mContext = context;
		mBadges = badges;
	}
	
	@Override
	public int getCount() {
		return mBadges.length;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		ViewHolder holder;
		// A null convertView means there is no recycled view to reuse. Otherwise the holder is
		// read from the tag set at inflation, so findViewById runs once per inflated view.
		if (ret == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ret = vi.inflate(R.layout.view_badge, parent, false);
			
			holder = new ViewHolder();
			holder.imgContent = (ImageView)ret.findViewById(R.id.imgContent);
			ret.setTag(holder);
		} else {
			holder = (ViewHolder)ret.getTag();
		}
		
		if ((holder != null) && (ret != null)) {
			holder.imgContent.setImageResource(mBadges[position]);
		}

		return ret;
	}
	
	/**
	 * Stored as the tag of each inflated badge view.
	 */
	public static class ViewHolder {
        public ImageView imgContent;
    }
	
}
