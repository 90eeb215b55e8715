/*
 * Builds a three-column grid whose adapter receives the achievement list converted from the ids
 * passed to newInstance.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrito.CalorieCount.v2.Adapters.BadgesAdapter;
import com.talrito.CalorieCount.v2.Controllers.AchievementController;

/**
 * Grid of every badge: those of the given achievement ids in colour, the rest grayed.
 */
public class BadgeFragment extends AbstractFragment
{
	public static BadgeFragment newInstance(int[] achievements)
	{
		BadgeFragment fragment = new BadgeFragment();
		Bundle args = new Bundle();
		// Kept in the arguments Bundle, so the ids come back when Android recreates the fragment.
		args.putIntArray("achievements", achievements);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		GridView grid = new GridView(mActivity);
		grid.setNumColumns(3);
		// The grid is built in code, not inflated, and gets a fresh adapter each time the view is
		// created.
		grid.setAdapter(new BadgesAdapter(mActivity, AchievementController.getAchievmentsArray(getArguments().getIntArray("achievements"))));
		return grid;
	}
}
