/*
 * Hosts a SubmitReportFragment: it applies SplashTheme, inflates the shared fragment-holder
 * layout, enables Up navigation and places a new fragment in fragment_container.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.os.Bundle;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.SubmitReportFragment;

/**
 * Activity {@link android.app.Activity} wrapper for
 * the {@link SubmitReportFragment}
 *
 * @see SubmitReportFragment
 */
public class SubmitReportActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.SplashTheme);
        setContentView(R.layout.activity_default_fragment_holder);
        getSlidingMenu().setTouchModeAbove(2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Show the report bug section
        SubmitReportFragment fragment = SubmitReportFragment.newInstance();

        // commitAllowingStateLoss lets the commit proceed even after state was saved; each
        // onCreate puts a fresh fragment in the container.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss();
    }
}
