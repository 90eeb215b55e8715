/*
 * Shows AddPhotoFragment for the photo URI in the launching intent, passing along the mealtime
 * extra (default 1) and the date extra.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.os.Bundle;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.AddPhotoFragment;

/**
 * 
 * This activity opens the add-photo screen for the photo
 * passed in the intent data.
 *
 */
public class UploadPhotoActivity extends AbstractActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.SplashTheme);
        setContentView(R.layout.activity_default_fragment_holder);
		
        // With no data URI the activity finishes.
        if(getIntent().getData() == null){
        	//fail if no uri
        	finish();
        }
        
        AddPhotoFragment addPhotoFragment = AddPhotoFragment.newInstance(getIntent().getData(), getIntent().getIntExtra("mealtime", 1), getIntent().getStringExtra("date"));
		// The fragment replaces the holder's contents and goes on the back stack;
		// commitAllowingStateLoss lets the commit proceed even after state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, addPhotoFragment).setTransition(4097).addToBackStack(null).commitAllowingStateLoss();
	}

}
