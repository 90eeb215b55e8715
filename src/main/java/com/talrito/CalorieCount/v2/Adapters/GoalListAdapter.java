/*
 * Shows goals in a list, one row per goal: completed goals get the grade_ab colour and a green
 * flag, and the rest get grey. The first constructor takes any row layout and starts with no
 * items, while the second uses row_goals with the given array. getView fills each row's txtGoal,
 * imgIcon and txtInfo from the goal at that position.
 */
package com.talrito.CalorieCount.v2.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.CalCampGoal;

public class GoalListAdapter extends ArrayAdapter<CalCampGoal> {

	private Activity mActivity;
	private int rowLayout;
	private LayoutInflater inflater;

	/**
	 * The given layout must contain txtGoal, imgIcon and txtInfo, because getView looks up all
	 * three in every row.
	 */
	public GoalListAdapter(Activity a, int layout) {
		super(a, layout);

		mActivity = a;
		rowLayout = layout;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public GoalListAdapter(Activity a, CalCampGoal objects[]) {
		super(a, R.layout.row_goals, objects);

		mActivity = a;
		rowLayout = R.layout.row_goals;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so both branches below set the text colour, the flag and the info
		// background. This keeps a reused row from a completed goal from staying green for an
		// unfinished one.
		if (convertView == null)
			// inflate this layout view
			convertView = inflater.inflate(rowLayout, null);

		CalCampGoal goal = getItem(position);

		TextView txtGoal = (TextView) convertView.findViewById(R.id.txtGoal);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		TextView txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
		
		if (goal.completed) {
			txtGoal.setTextColor(mActivity.getResources().getColor(R.color.grade_ab));
			imgIcon.setImageResource(R.drawable.flag_green);
			txtInfo.setBackgroundColor(mActivity.getResources().getColor(R.color.grade_ab));
		}
		else {
			txtGoal.setTextColor(mActivity.getResources().getColor(R.color.gray_font));
			imgIcon.setImageResource(R.drawable.flag_gray);
			txtInfo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray_stroke));
		}

		// Text is replaced on every call too, for the same recycling reason.
		txtGoal.setText(goal.text);
		txtInfo.setText(goal.taskValue);

		return convertView;

	}

}
