/*
 * Turns a list of ActivityData into list rows that show each item's description, using the food
 * search result layout. getView reuses a recycled row when one is given and inflates a new one
 * otherwise. The adapter keeps its own reference to the list passed in, and getView reads rows
 * from that reference.
 */
package com.talrito.CalorieCount.Controllers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.ActivityData;

import java.util.ArrayList;

public class ActivityArrayAdapter extends ArrayAdapter<ActivityData> {
	private static final String TAG = "ActivityArrayAdapter";
	public ArrayList<ActivityData> objects = null;
	private Activity activity;

	public ActivityArrayAdapter(Activity context, int textViewResourceId,
			ArrayList<ActivityData> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = convertView;

		if (retval == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			retval = vi.inflate(R.layout.food_search_result, null);
		}

		// Rows come from the kept objects list, so that list must stay in step with the adapter's
		// contents.
		ActivityData tempData = objects.get(position);

		// A null element still returns the row, but its text is left as it was from any earlier
		// item shown in that recycled view.
		if (tempData != null) {
			TextView tempText = (TextView) retval
					.findViewById(R.id.foodSearch_resultDescription);
			tempText.setText(tempData.getDescription());
		}

		return retval;
	}

	@Override
	public void clear() {
		super.clear();
		// Clears the kept list as well; the null check covers an adapter created with a null list.
		if (objects != null) {
			objects.clear();
		}

	}

	/**
	 * A null list is ignored; otherwise each element goes through add one at a time, in list
	 * order.
	 */
	public void addAll(ArrayList<ActivityData> array) {
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				add(array.get(i));
			}
		}
	}
}
