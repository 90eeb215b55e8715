/*
 * Shows WeightLogFragment in the default fragment holder. The action bar shows the logo as a
 * custom view, the menu icon with up navigation and no title.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.os.Bundle;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.WeightLogFragment;

public class WeightLogActivity extends AbstractActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_default_fragment_holder);

	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setIcon(R.drawable.btn_menu);
	    getSupportActionBar().setCustomView(R.layout.view_logo);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    WeightLogFragment fragment = WeightLogFragment.newInstance();
	    // commitAllowingStateLoss still commits after the activity state has been saved, though
	    // the change can be lost if that state is restored.
	    getSupportFragmentManager().beginTransaction()
	                   .replace(R.id.fragment_container, fragment)
	                   .commitAllowingStateLoss();
	}
}
