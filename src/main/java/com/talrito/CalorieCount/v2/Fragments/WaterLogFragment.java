/*
 * Shows and edits the number of water glasses logged for the selected date. The inner model holds
 * the count and writes each change into a static date-keyed cache shared by every instance of this
 * fragment. It then recolours the overlay and runs a Runnable that makes the inner view redraw.
 * For user taps it sends the change to the API and rolls back if the API reports an error. Both
 * buttons are disabled on a tap and are re-enabled only when that API reply arrives. Resuming or
 * moving the date reloads the cached value first, then replaces it with the server's value.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.EchoResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.request.CacheByDate;
import com.talrito.CalorieCount.v2.Utilities.CacheUtil;
import com.talrito.CalorieCount.v2.Widgets.WaterlogWidgetProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterLogFragment extends AbstractDateFragment {
	
	public static WaterLogFragment newInstance() {
		WaterLogFragment fragment = new WaterLogFragment();
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so the done item is the only one
        // shown.
        menu.clear();
		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		
		// Both handled ids still fall through to the super call, whose result is returned.
		switch(menuitem.getItemId()) {
	    case android.R.id.home:
	        mActivity.toggle();
	        break;
	    case R.id.menu_done:
	        mActivity.onBackPressed();
	        break;
	    default:
	        break;
		}
	    
	    return super.onOptionsItemSelected(menuitem);
	}
	
	/**
	 * glasses starts at 8, but initialize resets it to 0 before anything is shown; maxGlasses only
	 * caps the fill percentage.
	 */
	private class WaterLogModel {
		private int glasses = 8;
		private int maxGlasses = 8;
		private CacheByDate<Integer> cache;
		private Runnable event;
		private Date currentDate;
		
		public WaterLogModel(CacheByDate<Integer> cacheInstance) {
			cache = cacheInstance;
			currentDate = getCurrentSelectedDate();
		}
		
		public Boolean isMetric() {
			// True whenever the "units" preference is anything other than "EN"; a missing
			// preference defaults to "EN", which means not metric.
			return !CalorieCountApplication.getInstance().getCredentialPreferences().getString(
			        "units", "EN").equals("EN");
		}
	
		public int getNumberOfGlasses() {
			return glasses;
		}
		
		public void setNumberOfGlasses(int value, Date date) {
			setNumberOfGlasses(value, date, true);
		}
				
		/**
		 * Steps run in a fixed order: clamp, write the cache, notify the view, sync today's
		 * widgets, recolour, then optionally call the API. oldValue is captured before assignment,
		 * so the API gets the clamped new count minus the old one (3 to 4 sends +1).
		 */
		public void setNumberOfGlasses(final int value, final Date date,
		        Boolean callAPI) {
			final int oldValue = glasses;
			this.glasses = value;
			this.currentDate = date;
			
			// Only negative counts are clamped; there is no upper limit. Decrementing from 0 stays
			// at 0 and sends a delta of 0.
			if (glasses < 0) {
				glasses = 0;
			}

			// The cache keeps the latest count per date, so initialize can show it at once before
			// the server replies.
			cache.put(date, glasses);
			if (event != null) {
				event.run();
			}
			// Date.equals compares exact instants, so this only matches when both dates hold the
			// same time value.
			if( date.equals(getTodaysDate())) {
				//Add the water to the current log
				CacheUtil.CacheWaterLog(glasses);
				//Refresh all widgets
				Intent intent = new Intent(mActivity, WaterlogWidgetProvider.class);
				intent.setAction(WaterlogWidgetProvider.ACTION_WIDGET_UPDATE);
				mActivity.sendBroadcast(intent);
			}
			
			int waterColor = getWaterColor(glasses);
			
			water_overlay.setBackgroundResource(waterColor);

			// callAPI is false for rollbacks and for values loaded from cache or server, so those
			// are never sent back as new log entries.
			if (callAPI) {

				API.log_water(date, glasses - oldValue,
				        new APIResponseHandler() {
					        @Override
					        public void handleResponse(APIResponse response) {

						        if (response instanceof ErrorResponse) {
							        ErrorResponse er = (ErrorResponse) response;
							        Toast
							                .makeText(getActivity(),
							                        er.getMessage(),
							                        Toast.LENGTH_SHORT)
							                .show();
							        // Rolls back to the previous count without sending another
							        // request.
							        setNumberOfGlasses(
							                oldValue, date, false);
						        }

						        // Runs on success and on error alike, ending the disabled state
						        // set by the click listeners.
						        btnWaterUp.setEnabled(true);
						        btnWaterDown.setEnabled(true);
					        }

					        @Override
					        public Context getContext() {
						        return mActivity.getApplicationContext();
					        }

					        @Override
					        public AbstractCalorieCountActivity getActivity() {
						        return mActivity;
					        }
				        });
			}
		}
		
		public void setHandler(Runnable value) {
			event = value;
		}
		
		public float getPercentage() {
			return getPercentage(glasses);
		}
		
		/**
		 * Fill fraction of maxGlasses, capped at 1.0: 3 glasses gives 0.375, and 10 gives 1.0.
		 */
		public float getPercentage(int value) {
			if (value >= maxGlasses) {
				return 1.0f;
			}

			return (float) value / (float) maxGlasses;
		}
		
		/**
		 * Also reloads through initialize, which fetches from the server for the new date.
		 */
		public void setCurrentDate(Date value)
		{
			this.currentDate = value;
			initialize();
		}
		
		public void increment() {
			// Uses currentDate, which is whatever date the model last set or loaded.
			setNumberOfGlasses(glasses + 1, currentDate);
		}
		
		public void decrement() {
			setNumberOfGlasses(glasses - 1, currentDate);
		}
		
		/**
		 * Starts from 0, so a date with no cached value shows an empty glass until the server
		 * answers.
		 */
		public void initialize() {
			glasses = 0;
			
			ArrayList<Integer> cachedValues = cache.getValues(currentDate, currentDate);

			if (cachedValues != null && !cachedValues.isEmpty()) {
				glasses = cachedValues.get(0);
			}

			// Shows the cached value without logging it to the API.
			setNumberOfGlasses(glasses, currentDate, false);

			// Captured so a late reply can be compared with the date the user is on when it
			// arrives.
			final Date requestDate = currentDate;
			API.get_water(requestDate,
					new APIResponseHandler() {
						@Override
						public void handleResponse(APIResponse response) {
							if (response instanceof ErrorResponse) {
								ErrorResponse er = (ErrorResponse) response;
								Toast
									.makeText(getActivity(),
											er.getMessage(),
											Toast.LENGTH_SHORT)
										.show();
							} else if (response instanceof EchoResponse) {
								EchoResponse er = (EchoResponse) response;
								JSONObject json = er.getJson();
								if (json != null) {
									try {
										JSONArray days = json
										        .getJSONArray("days");
										if (days != null && days.length() > 0) {

											// Only the first entry of "days" is read, since the
											// request covers a single date.
											float ml = (float) days
											        .getJSONObject(0)
											        .getDouble("ml");
											// Drops replies for a date the user has already moved
											// away from.
											if (requestDate.equals(currentDate)) {
												setNumberOfGlasses(
												        ConversionUtil.fromMillileters(ml), requestDate, false);
											}
										}
									} catch (JSONException ex) {
										// do nothing
									}
								}
							}
						}

						@Override
						public Context getContext() {
							return mActivity.getApplicationContext();
						}

						@Override
						public AbstractCalorieCountActivity getActivity() {
							return mActivity;
						}
					});
			}
	}
	
	/**
	 * Holds the label and overlay views. lastKnownCount is the count the last animation ended at,
	 * and the next animation starts from it.
	 */
	private class WaterLogView {
		private TextView countLabel;
		private TextView cupLabel;
		private ImageView overlay;
		private int lastKnownCount;

		public void initialize() {
			// Views are looked up only while the fragment is visible, so the fields can stay null.
			if (WaterLogFragment.this.isVisible()) {
				countLabel = (TextView)mRootView.findViewById(R.id.water_count);
				cupLabel = (TextView)mRootView.findViewById(R.id.water_cuplabel);
				overlay = (ImageView)mRootView.findViewById(R.id.water_overlay);
				// Setting 8 makes the first animation start from a full glass, because
				// getPercentage(8) is 1.0.
				lastKnownCount = 8;
			}
		}

		public void update(WaterLogModel model) {
			int newCount;
			if (WaterLogFragment.this.isVisible()) {
				newCount = model.getNumberOfGlasses();
				if (!model.isMetric()) {
					// In this branch missing views are looked up again. The metric branch instead
					// returns early, which skips the animation and the lastKnownCount update.
					if (countLabel == null) {
						initialize();
					}
					countLabel.setText(ConversionUtil.toString(newCount));
					cupLabel.setText("8 oz Cups");
				} else {
					if (countLabel == null || cupLabel == null) {
						return;
					}
					// Metric display is the glass count times 240, so 3 glasses shows 720.
					countLabel.setText(ConversionUtil.toString(newCount * 240.0f));
					cupLabel.setText("Millileters");
				}

				//Calculate the animation
				float startPosition = model.getPercentage(lastKnownCount);
				float endPosition = model.getPercentage();

				ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, startPosition, endPosition,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);

				anim.setDuration(300);
				// Keeps the final scale after the 300 ms run instead of snapping back.
				anim.setFillEnabled(true);
				anim.setFillAfter(true);

				if (overlay != null) {
					overlay.setAnimation(anim);
					anim.start();
					overlay.invalidate();
				} 
				// Updated even when overlay is null, so the next animation starts from this count.
				lastKnownCount = newCount;
			}
		}
	}
	
	private WaterLogModel model;
	private WaterLogView view;
	
	ImageView water_overlay;
	ImageView btnWaterUp;
	ImageView btnWaterDown;
	/**
	 * Static, so cached counts are shared across fragment instances and outlive a recreated
	 * fragment in the same process.
	 */
	private static CacheByDate<Integer> datacache = new CacheByDate<Integer>(
			0, Integer.class);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_water_log, container, false);
		water_overlay = (ImageView)mRootView.findViewById(R.id.water_overlay);
		// The model takes the selected date at this point; later changes go through
		// setCurrentDate.
		model = new WaterLogModel(datacache);
		// The handler below makes every setNumberOfGlasses call redraw this view.
		view = new WaterLogView();
		// Setup the model->view structure
		model.setHandler(new Runnable() {
			@Override
			public void run() {
				view.update(model);
			}
		});
		
		btnWaterUp = (ImageView)mRootView.findViewById(R.id.btnWaterUp);
		btnWaterUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				model.increment();
				// Blocks further taps until the API handler re-enables both buttons.
				btnWaterUp.setEnabled(false);
				btnWaterDown.setEnabled(false);
			}
		});

		btnWaterDown = (ImageView)mRootView.findViewById(R.id.btnWaterDown);
		btnWaterDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				model.decrement();
				btnWaterUp.setEnabled(false);
				btnWaterDown.setEnabled(false);
			}
		});

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view looks up its labels before model.initialize triggers the first update.
		view.initialize();
		model.initialize();
	}

	@Override
    public void onClickDecrementDate(View sender) {
		// The base class moves the date first, so getCurrentSelectedDate returns the new value.
		super.decrementCurrentSelectedDate();
		model.setCurrentDate( getCurrentSelectedDate() );
		model.initialize();
    }

	@Override
    public void onClickIncrementDate(View sender) {
		super.incrementCurrentSelectedDate();
		model.setCurrentDate( getCurrentSelectedDate() );
		model.initialize();
    }
	
	private int getWaterColor(int value) {
		int waterColor;
		// Counts 0 to 9 each map to their own colour; anything else, in practice 10 or more, gets
		// water_filled.
		switch (value) {
		case 0:
			waterColor = R.color.water_empty;
			break;
		case 1:
			waterColor = R.color.water_1;
			break;
		case 2:
			waterColor = R.color.water_2;
			break;
		case 3:
			waterColor = R.color.water_3;
			break;
		case 4:
			waterColor = R.color.water_4;
			break;
		case 5:
			waterColor = R.color.water_5;
			break;
		case 6:
			waterColor = R.color.water_6;
			break;
		case 7:
			waterColor = R.color.water_7;
			break;
		case 8:
			waterColor = R.color.water_8;
			break;
		case 9:
			waterColor = R.color.water_9;
			break;
		default:
			waterColor = R.color.water_filled;
			break;
		}
		
		return waterColor;
	}
}
