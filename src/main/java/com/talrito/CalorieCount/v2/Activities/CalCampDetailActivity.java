/*
 * Detail screen whose content depends on the int "type" extra. Achievements show a BadgeFragment
 * built from the "achievements" int array, supporters show the signed-in user's supporters, and
 * detail shows a CalorieCampDetailFragment for a serialized "item". An unknown type, or a detail
 * request without an item, finishes the activity.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.BadgeFragment;
import com.talrito.CalorieCount.v2.Fragments.CalorieCampDetailFragment;
import com.talrito.CalorieCount.v2.Fragments.CalorieCampSupportersFragment;

public class CalCampDetailActivity extends AbstractActivity 
{
	/**
	 * Values callers put in the "type" extra to choose the content.
	 */
	public static final int CAMP_DETAIL = 1;
	public static final int CAMP_ACHIEVEMENTS = 2;
	public static final int CAMP_SUPPORTERS = 3;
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
		
		// Without a "type" extra the container stays empty and the activity stays open.
		if(this.getIntent().hasExtra("type"))
		{
			Fragment fragment;
			FragmentTransaction trans;
			int type = this.getIntent().getExtras().getInt("type");
			switch(type)
			{
				// Achievements
				case CAMP_ACHIEVEMENTS:
					// Missing achievements leave the screen empty instead of finishing it.
					if(getIntent().hasExtra("achievements"))
					{
						BadgeFragment badgeFramgnet = BadgeFragment.newInstance(getIntent().getIntArrayExtra("achievements"));
						trans = this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, badgeFramgnet);
						trans.commitAllowingStateLoss();
					}
					break;
				// Supporters
				case CAMP_SUPPORTERS:
					
					// Always uses the signed-in user's id from UserController, not an intent
					// extra.
					CalorieCampSupportersFragment supporterfragment = CalorieCampSupportersFragment.newInstance(UserController.GetUserId());
					trans = this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, supporterfragment);
					trans.commitAllowingStateLoss();
					break;
					// Camp Details
				case CAMP_DETAIL:
					if(getIntent().hasExtra("item"))
					{
						// The item must have been stored as a Serializable CalorieCampReportItem;
						// any other type fails the cast.
						CalCampReportItem item = (CalCampReportItem) getIntent().getExtras().getSerializable("item");
						fragment = CalorieCampDetailFragment.newInstance(item);
						trans = (getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment));
						trans.commitAllowingStateLoss();
					}
					else
						this.finish();
					break;
				default:
					this.finish();
					break;
			}
		}
	}

}
