/*
 * Activity log screen with three action-bar tabs: the log, favorites and custom entry. Selecting a
 * tab replaces fragment_container with that tab's fragment. Unselecting a tab pops the back stack,
 * so fragments pushed on top do not carry over into the next tab.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.v2.Fragments.ActivityAddCustomFragment;
import com.talrito.CalorieCount.v2.Fragments.ActivityFavoriteFragment;
import com.talrito.CalorieCount.v2.Fragments.ActivityLogFragment;
import com.actionbarsherlock.app.ActionBar;
import com.slidingmenu.lib.SlidingMenu;

public class ActivityLogActivity extends AbstractActivity 
	implements ActionBar.TabListener, ActionBar.OnNavigationListener 
{
	/**
	 * Created once per activity instance and reused each time tab 0 is chosen; the other two tabs
	 * get a new fragment on every selection.
	 */
	ActivityLogFragment mActivityFragment = ActivityLogFragment.newInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.SplashTheme);
		
		setContentView(R.layout.activity_default_fragment_holder);
		
		// Turns off swipe-to-open for the sliding menu on this screen.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setIcon(R.drawable.btn_menu);

		// Builds the tabs at positions 0 to 2, one per entry of tabStrings; an InflateException
		// stops the loop and finishes the activity.
		for(int i = 0; i <= 2; i++)
		{
			try{
				ActionBar.Tab tab = getSupportActionBar().newTab();
				tab.setText(this.getResources().getString(tabStrings[i]));
				tab.setTabListener(this);
				getSupportActionBar().addTab(tab);
			}catch(InflateException e)
			{
				e.printStackTrace();
				this.finish();
				break;
			}
		}
	}

	/**
	 * Order must match the positions handled in onTabSelected.
	 */
	private int[] tabStrings = { R.string.addfood_tab_foodlog, R.string.addfood_tab_favorite, R.string.addfood_tab_custom };

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) 
	{
		// The screen uses tab navigation, so list navigation events are never handled.
		return false;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		FragmentTransaction trans;
		// commitAllowingStateLoss lets the swap run even after state is saved; an unknown position
		// falls through to the log tab.
		switch(tab.getPosition())
		{
		// favorite activities
		case 1:
			
			trans = this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ActivityFavoriteFragment.newInstance());
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			trans.commitAllowingStateLoss();
			break;
		// add a custom activity
		case 2:
			trans = this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ActivityAddCustomFragment.newInstance());
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			trans.commitAllowingStateLoss();
			break;
		default:
		case 0:
			trans = this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mActivityFragment);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			trans.commitAllowingStateLoss();
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		FragmentManager man = this.getSupportFragmentManager();
		// When the stack is non-empty, pops back to the bottom entry, found by its name,
		// inclusively.
		if (man.getBackStackEntryCount() > 0)
		{
			FragmentManager.BackStackEntry last = man.getBackStackEntryAt(0);
			man.popBackStack(last.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		// re-selection does nothing.
	}
	
	public void setDefaultTab()
	{
		// Selecting tab 0 shows the log fragment through onTabSelected; if tab 0 is already
		// selected, onTabReselected runs and does nothing.
		getSupportActionBar().getTabAt(0).select();
	}

}
