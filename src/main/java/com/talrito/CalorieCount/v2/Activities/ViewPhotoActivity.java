/*
 * Shows a full-screen, swipeable set of photos. onCreate hides the action bar and passes the
 * "pictures" string array to PictureAdapter, which builds one ViewPhotoFragment per entry. The
 * "ReturnToMainApp" flag decides whether pressing back also starts DispatchActivity.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.ViewPhotoFragment;

public class ViewPhotoActivity extends AbstractActivity {

	ViewPager mPager;
	boolean mReturnToMainApp;
	
	/**
	 * There is one page per string in mImages. FragmentStatePagerAdapter creates each fragment
	 * through getItem and keeps only the saved state of pages that are off screen.
	 */
	public static class PictureAdapter extends FragmentStatePagerAdapter {
		String[] mImages;
		
        public PictureAdapter(FragmentManager fm, String[] images) {
            super(fm);
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public Fragment getItem(int position) {
        	return ViewPhotoFragment.newInstance(mImages[position]);
        }
	} 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_viewphoto);
		getSupportActionBar().hide();
		
		// disable sliding menu swipes above the content so the pager gets them
		getSlidingMenu().setTouchModeAbove(2);
		
		// The flag is false when the intent lacks this extra.
		mReturnToMainApp = getIntent().getBooleanExtra("ReturnToMainApp", false);
		
		// getCount reads this array's length, so the "pictures" extra has to be present.
		String[] images = getIntent().getStringArrayExtra("pictures");
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(new PictureAdapter(getSupportFragmentManager(), images));
	}
	
	@Override
	public void onBackPressed() {
		
		// When the flag is set, back first starts DispatchActivity and finishes this activity, and
		// then the normal back handling runs.
		if (mReturnToMainApp) {
	        Intent intent = new Intent(this, DispatchActivity.class);
	        startActivity(intent);
	        finish();
		}
		
		super.onBackPressed();
	}
}
