/*
 * Turns goal objects into list rows using one of two layouts. The constructor fixes the row
 * layout, and getView compares it with the default goal row to decide how to fill each row. The
 * default layout shows completed and total days, with a border for done or not done. Any other
 * layout shows the task value and a check mark that appears only for completed goals.
 */
package com.talrito.CalorieCount.Activities;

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

public class GoalListAdapter extends ArrayAdapter<CalCampGoal>
{
	/**
	 * Both constructors overwrite this value, and it also picks the binding branch in getView.
	 */
	private int rowLayout = R.layout.calcamp_profile_goalrow;
	
	private LayoutInflater inflater;
	private Activity activity;

	public GoalListAdapter(Activity context, int textViewResourceId) 
	{
		// No items are passed here, so the list starts empty until items are added to the adapter.
		super(context, textViewResourceId);
		
		this.activity = context;
		this.rowLayout = textViewResourceId;
		
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public GoalListAdapter(Activity context, CalCampGoal[] objects) 
	{
		super(context, R.layout.calcamp_profile_goalrow, objects);
		
		this.activity = context;
		this.rowLayout = R.layout.calcamp_profile_goalrow;
		
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View retval = convertView;
		
		// A recycled row still holds the last goal's look, so each branch below sets both the
		// completed and the incomplete state.
		if(retval == null)
			retval = inflater.inflate(rowLayout, null);
		
		CalCampGoal goal = getItem(position);
		((TextView)retval.findViewById(R.id.calcamp_profile_goal_text)).setText(goal.text);
		
		if(rowLayout == R.layout.calcamp_profile_goalrow)
		{
			// With 3 of 5 days done, this reads "3 / 5".
			String day = String.format("%1$s / %2$s", goal.dayCompletedCount, goal.dayCount);
			   
			((TextView)retval.findViewById(R.id.calcamp_profile_goal_days)).setText(day);
			
			if(goal.completed)
				retval.setBackgroundResource(R.drawable.calcamp_profile_goal_completed_border);
			else
				retval.setBackgroundResource(R.drawable.calcamp_profile_goal_incomplete_border);
		}
		else
		{
			((TextView)retval.findViewById(R.id.calcamp_profile_goal_days)).setText(goal.taskValue);
			
			ImageView v = (ImageView)retval.findViewById(R.id.calcamp_profile_goal_check);
			if(goal.completed)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);				
		}
			
		return retval;
	}	
}
