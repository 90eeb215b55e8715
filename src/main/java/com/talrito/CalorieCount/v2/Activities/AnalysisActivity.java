/*
 * Analysis screen built on the base class's ad-aware layout with a logo in the action bar, hosting
 * a single AnalysisFragment in fragment_container.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.os.Bundle;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.AnalysisFragment;

public class AnalysisActivity extends AbstractActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_fragment_holder);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.btn_menu);
		getSupportActionBar().setCustomView(R.layout.view_logo);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// A new fragment is created on every onCreate, including recreation, and is committed even
		// if state was already saved.
		AnalysisFragment fragment = AnalysisFragment.newInstance();
		(getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)).commitAllowingStateLoss();
	}

}
