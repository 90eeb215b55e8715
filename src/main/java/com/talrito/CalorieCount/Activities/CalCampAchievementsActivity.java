/*
 * Shows a grid of every achievement badge, drawing unlocked ones in color and locked ones in gray.
 * The unlocked ids come from the "achievements" intent extra when viewing another user, or else
 * from the calcamp profile of the current user. Each onResume loads the full achievement map,
 * stores it in items and sets a new ImageAdapter on the grid. Tapping a cell flips the nav_content
 * ViewSwitcher to a detail view with the HD badge and its description, and tapping that image
 * flips back.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.AchievementItem;
import com.talrito.CalorieCount.api.AchievementManager;
import com.talrito.CalorieCount.api.CalCampProfileResponse;
import com.talrito.CalorieCount.data.CalCampWeek;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class CalCampAchievementsActivity extends AbstractCalorieCountLegacyActivity {
	
	/**
	 * Set in the onResume callback. The grid has no adapter, and so no cells to tap, until then,
	 * which the click listener relies on.
	 */
	private Map<Integer, AchievementItem> items;
	/**
	 * Null means the current user's achievements are shown.
	 */
	private int[] otherUserAchievements;

	@Override
	protected String getAnalyticsName() {
		return "calcamp_achievements";
	}
	@Override
    public String getTargetingSection() {
		return("community");
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calcamp_achievements);
		navcontroller.initialize();

	    Intent intent = getIntent();
	    if(intent.hasExtra("achievements")) {
	    	ArrayList<Integer> achievementIds = intent.getIntegerArrayListExtra("achievements");
	    	// Copied into a primitive array because ImageAdapter takes int[] and sorts it in
	    	// place.
	    	this.otherUserAchievements = new int[achievementIds.size()];
	    	for(int i=0; i<achievementIds.size(); i++) {
	    		this.otherUserAchievements[i] = achievementIds.get(i);
	    	}	
	    }
	    
		GridView gridView = ((GridView) findViewById(R.id.calcamp_achievements_grid));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) { 
				// showNext toggles between the switcher's children; here it moves from the grid to
				// the detail view.
				ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.nav_content);
				switcher.showNext();
				
				// The item is the achievement id Integer returned by ImageAdapter.getItem.
				int id = (Integer) parent.getItemAtPosition(position);

				ImageView img = (ImageView) findViewById(R.id.calcamp_achievements_image);
	            AchievementManager.showAchievement(id, img, CalCampAchievementsActivity.this, AchievementItem.BadgeType.HD);
	            
				AchievementItem item = items.get(id);
				TextView text = (TextView) findViewById(R.id.calcamp_achievements_text);
				text.setText(item.Description);
			}
		});
		
		View achievementsImage = findViewById(R.id.calcamp_achievements_image);
		achievementsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.nav_content);
				switcher.showNext();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the grid is rebuilt with fresh data each time the screen
		// returns.
		AchievementManager.getAllAchievements(this, new AchievementManager.OnAchievementsHandler() {
			@Override
			public void handle(Map<Integer, AchievementItem> achievements) {
				items = achievements;
				if(otherUserAchievements==null)
					loadCurrentUser(achievements);
				else
					loadOtherUser(achievements);
			}
			
			public void loadOtherUser(Map<Integer, AchievementItem> achievements) {
				ImageAdapter adapter = new ImageAdapter(CalCampAchievementsActivity.this, achievements, otherUserAchievements);
				GridView g = (GridView) findViewById(R.id.calcamp_achievements_grid);
				if (g != null) g.setAdapter(adapter);
			}
			
			public void loadCurrentUser(final Map<Integer, AchievementItem> achievements) {
				API.calcamp_profile(new APIResponseHandler() {
					@Override
					public void handleResponse(APIResponse response) {
						// On an error or an unexpected response type, a toast is shown and the
						// grid keeps its previous adapter, or none.
						if (verifyNotError(response) && response instanceof CalCampProfileResponse) {
							CalCampProfileResponse profile = (CalCampProfileResponse)response;
							CalCampWeek week = profile.getData();
							ImageAdapter adapter = new ImageAdapter(CalCampAchievementsActivity.this, achievements, week.achievements);
							GridView g = (GridView) findViewById(R.id.calcamp_achievements_grid);
							
							if (g != null) g.setAdapter(adapter);
						} else {
							Toast.makeText(CalCampAchievementsActivity.this, "Something went wrong, our apologies", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						return(CalCampAchievementsActivity.this);
					}

					@Override
					public Context getContext() {
						return(CalCampAchievementsActivity.this.getApplicationContext());
					}
				});
			}
		});
	}


	
	/**
	 * One cell per key of the achievement map, in the key set's iteration order. The unlocked ids
	 * are kept sorted so that getView can test membership with a binary search.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    private Integer[]achievementKeys;
	    private int[]unlockedAchievements;

	    public ImageAdapter(Context c, Map<Integer, AchievementItem> achievements, int[] unlockedAchievements) {
	        mContext = c;
	        achievementKeys = achievements.keySet().toArray(new Integer[]{});
	        
	        // Sorts the caller's array in place (otherUserAchievements or the profile's
	        // achievements); Arrays.binarySearch in getView requires sorted input.
	        Arrays.sort(unlockedAchievements);
	        this.unlockedAchievements = unlockedAchievements;
	    }

	    public int getCount() {
	        return achievementKeys.length;
	    }

	    public Object getItem(int position) {
	        return achievementKeys[position];
	    }

	    public long getItemId(int position) {
	        return achievementKeys[position];
	    }

	    // create a new ImageView for each item referenced by the Adapter
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) {  // if it's not recycled, initialize some attributes
	            imageView = new ImageView(mContext);
	            // Fixed 85 by 85 pixel cells with 8 pixels of padding on each side.
	            imageView.setLayoutParams(new GridView.LayoutParams(85, 85));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setPadding(8, 8, 8, 8);
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        
	        int idtoshow = achievementKeys[position];
	        // With unlocked ids {3, 7, 12}, id 7 returns index 1 and is drawn as Regular; id 5
	        // returns a negative insertion point and stays RegularGray.
	        int unlockedIndex = Arrays.binarySearch(this.unlockedAchievements, idtoshow);
	    
	        AchievementItem.BadgeType type = AchievementItem.BadgeType.RegularGray;
	        if(unlockedIndex>=0) {
	        	type = AchievementItem.BadgeType.Regular;
	        }
	    
	        AchievementManager.showAchievement(idtoshow, imageView, CalCampAchievementsActivity.this, type);

	        return imageView;
	    }
	}

}
