/*
 * performFiltering matches against the full item array, and publishResults swaps the matches into
 * the adapter's own list.
 */
package com.talrito.CalorieCount.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Suggestion list for an AutoCompleteTextView: offers every item whose text contains what was
 * typed, ignoring case (the stock ArrayAdapter only matches word starts).
 */
public class AutoCompleteArrayAdapter<T> extends ArrayAdapter<T> implements Filterable {
	/**
	 * Keeps the full set of items so entries removed by one filter come back on the next.
	 */
	private final T[] items;
	private Filter filter;

	public AutoCompleteArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		// Arrays.asList has a fixed size and clear() would throw, so the adapter gets a growable
		// copy.
		super(context, textViewResourceId, new ArrayList<T>(Arrays.asList(objects)));
		items = objects;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null constraint becomes empty, which every item contains.
					String typed = constraint == null ? "" : constraint.toString().toLowerCase();
					ArrayList<T> matches = new ArrayList<T>();
					for (T item : items) {
						if (item.toString().toLowerCase().contains(typed)) {
							matches.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Stops clear() and each add() from notifying one by one; notifyDataSetChanged
					// then notifies once.
					setNotifyOnChange(false);
					clear();
					for (T item : (ArrayList<T>) results.values) {
						add(item);
					}
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
