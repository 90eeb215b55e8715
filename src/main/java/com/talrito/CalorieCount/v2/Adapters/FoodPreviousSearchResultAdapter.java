/*
 * Lists recent searches by showing each RecentSearchItem's Value in a serp_recent row. getView
 * inflates that layout only when no recycled view is given, and casts the row itself to TextView,
 * so the layout's root must be a TextView.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.RecentSearchData;

import java.util.ArrayList;

public class FoodPreviousSearchResultAdapter extends ArrayAdapter<RecentSearchData.RecentSearchItem> {
	private final Context mContext;
	private final LayoutInflater mInflator;

	public FoodPreviousSearchResultAdapter(Context context, int resid, ArrayList<RecentSearchData.RecentSearchItem> values) {
		super(context, resid, values);
		mContext = context;
		mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflator.inflate(R.layout.serp_recent, null);

		TextView t = (TextView)convertView;
		RecentSearchData.RecentSearchItem item = getItem(position);
		t.setText(item.Value);
		return convertView;
	}
}
