/*
 * Loads the user's calorie camp profile from the API on create and, once it arrives, shows one
 * pager page per week listed in the response. If the response has weight, height and start date
 * but UserController finds them incomplete, the user is sent to profile editing and this screen
 * closes. A dialog jumps the pager to a week chosen by description. The sliding menu opens by a
 * full-screen swipe only on the first page and by a margin swipe on later ones. The launchFragment
 * overloads open CalCampDetailActivity with a type and, optionally, a report item or an
 * achievement array.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampProfileResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.data.CalCampWeek;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.MyCalorieCampFragment;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCalorieCampActivity extends AbstractActivity {
	
	/**
	 * Null until the first profile response is bound; until then the adapter reports no pages and
	 * displayDialog does nothing.
	 */
	private CalCampWeek week;
	private List<MyCalorieCampFragment> fragments;
	private CalorieCampAdapter mAdapter;
    private ViewPager mPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_caloriecamp);

		// Full-screen swiping matches page 0, where the pager starts once data is bound.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
        // Setting Actionbar to use Up icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.btn_menu);

        getSupportActionBar().setCustomView(R.layout.view_logo);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // Passes no week id; the response handler binds whatever week data comes back.
        getData(null);
	}
	
   public void launchFragment(CalCampReportItem data, int type) {
    	Intent intent = new Intent(this, CalCampDetailActivity.class);
    	intent.putExtra("type", type);
    	intent.putExtra("item", data);
		startActivity(intent);
	}
	
	public void launchFragment(int type) {
    	Intent intent = new Intent(this, CalCampDetailActivity.class);
    	intent.putExtra("type", type);
		startActivity(intent);
	}
	
	public void launchFragment(int[] achievements, int type) {
    	Intent intent = new Intent(this, CalCampDetailActivity.class);
    	intent.putExtra("type", type);
    	intent.putExtra("achievements", achievements);
		startActivity(intent);
	}

   /**
    * Each call builds a fresh adapter over the new week and attaches it to the pager from the
    * layout.
    */
   public void bindData(CalCampWeek data) {
    	// Generate List of Fragments to Display
    	this.week = data;
    	fragments = new ArrayList<MyCalorieCampFragment>(week.otherWeeks.length);
    	mAdapter = new CalorieCampAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        	@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {
				switch(position) {
				case 0:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;
				}
			}
        	
	    });
    }
    
    public class CalorieCampAdapter extends FragmentPagerAdapter {
    	public CalorieCampAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
        	// Zero pages when no data has been bound or the week lists no other weeks.
        	return (week == null || week.otherWeeks == null) ? 0 : week.otherWeeks.length;
		}
        
        @Override
		public MyCalorieCampFragment getItem(int position) {
			MyCalorieCampFragment fragment = MyCalorieCampFragment.newInstance();
			// Each page is keyed by the id and description of the week at the same position in
			// otherWeeks.
			fragment.setCalCampWeekId(week.otherWeeks[position].id, week.otherWeeks[position].description);
			
			if (!fragments.isEmpty())
				fragments.set(position, fragment);
			
			return fragment;
		}
        
        @Override
	    public CharSequence getPageTitle(int position) {
			return week.otherWeeks[position].description;
	    }
    }
    
    /**
     * The chosen item index goes straight to setCurrentItem, so getWeekDescriptions must list
     * weeks in the same order as otherWeeks.
     */
    public void displayDialog() {
    	if (week == null)
    		return;
    	
		String[] items = week.getWeekDescriptions();
		AlertDialog.Builder builder = new AlertDialog.Builder(MyCalorieCampActivity.this);
		builder.setTitle("Choose Week");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				mPager.setCurrentItem(item, true);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    private void getData(String weekId) {
    	API.calcamp_profile(weekId, new APIResponseHandler() {
			@Override
			public AbstractCalorieCountActivity getActivity() {
				return MyCalorieCampActivity.this;
			}

			@Override
			public Context getContext() {
				return MyCalorieCampActivity.this.getApplicationContext();
			}

			@Override
			public void handleResponse(APIResponse response) {

				// An error response shows its text and stops; nothing is bound.
				if (response instanceof ErrorResponse) {
					ErrorResponse err = (ErrorResponse) response;
					Toast.makeText(MyCalorieCampActivity.this.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();	
					return;
				}
				
				// redirect users to fill more info
				
				JSONObject json = response.getJson();
				// A missing body, or an empty weight, height or start date, skips the completeness
				// check and goes straight on to binding.
				if (json == null || JSONUtility.CheckIfJSONisEmpty(json, "last_weight") || JSONUtility.CheckIfJSONisEmpty(json, "height") || JSONUtility.CheckIfJSONisEmpty(json, "start_date")) {
				}
				else
				{
					// check more info
					try {
						// Weight is read as a double and height as an int; if UserController
						// rejects them, the user goes to profile editing and the method returns
						// before binding.
						if(!UserController.hasUserFullInfo(response.getJson().getDouble("last_weight"), response.getJson().getInt("height"))){
							Toast.makeText(MyCalorieCampActivity.this.getApplicationContext(), R.string.require_more_info, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(MyCalorieCampActivity.this
									.getApplicationContext(), UpdateProfileActivity.class);
							MyCalorieCampActivity.this.startActivity(intent);
							MyCalorieCampActivity.this.finish();
							return;

						}
					} catch (JSONException e) {
						// A parse failure here is only logged; execution continues to the binding
						// below.
						e.printStackTrace();
					}
				}
				if (response.hasErrors()) {
					Toast.makeText(getActivity(), response.errorString(), Toast.LENGTH_SHORT).show();
				} else if (response.getClass() == CalCampProfileResponse.class) {
					CalCampProfileResponse week = (CalCampProfileResponse) response;
					bindData(week.getData());
				}
			}
		});
    }
}
