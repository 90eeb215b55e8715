/*
 * Shows each recent search's Value text as one row in the search activity's list.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.RecentSearchData;

import java.util.ArrayList;

class FoodPreviousSearchAdapter extends ArrayAdapter<RecentSearchData.RecentSearchItem> {
	private final FoodSerpActivity activity;

	public FoodPreviousSearchAdapter(final FoodSerpActivity activity, final Context context, final int resource, final ArrayList<RecentSearchData.RecentSearchItem> values) {
		super(context, resource, values);

		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A row is inflated from serp_recent only when no recycled view is passed in. The cast
		// below requires that layout's root to be a TextView.
		if (convertView == null) {
			final LayoutInflater inflater = this.activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.serp_recent, null);
		}

		final TextView textView = (TextView) convertView;
		final RecentSearchData.RecentSearchItem item = this.getItem(position);
		textView.setText(item.Value);

		return(convertView);
	}
}
