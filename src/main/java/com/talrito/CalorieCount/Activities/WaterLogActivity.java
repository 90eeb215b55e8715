/*
 * Shows and edits the number of 8 oz glasses of water logged for the selected date, drawn as a
 * count label and a fill overlay that animates between levels. WaterLogModel holds the count,
 * writes every change into a date-keyed cache and then runs a handler that makes WaterLogView
 * redraw. Changes made by the +/- buttons are sent to the server as a delta, and the buttons stay
 * disabled until the reply arrives. Each date change or resume first shows the cached value and
 * then replaces it with the server's value.
 */
package com.talrito.CalorieCount.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.EchoResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.request.CacheByDate;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterLogActivity extends AbstractCalorieCountLegacyActivity {

	/**
	 * Static, so every instance of this activity in the process shares it, and counts already seen
	 * stay available when the activity is recreated.
	 */
	private static CacheByDate<Integer> datacache = new CacheByDate<Integer>(0,
			Integer.class);

	private WaterLogView view;
	private WaterLogModel model;
	ImageView btnWaterUp;
	ImageView btnWaterDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_log);
		navcontroller.addDates();
		navcontroller.initialize();
		
		model = new WaterLogModel(datacache);
		view = new WaterLogView(this);

		// The handler must be set before onResume calls model.initialize, because each model
		// change redraws only through this runnable.
		model.setHandler(new Runnable() {
			@Override
			public void run() {
				view.update(model);
			}
		});

		btnWaterUp = (ImageView) findViewById(R.id.btnWaterUp);
		btnWaterDown = (ImageView) findViewById(R.id.btnWaterDown);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The view must look up its widgets before the model loads, because loading runs the
		// handler, which calls view.update and uses those widgets.
		view.initialize();
		model.initialize();
	}

	public void waterUpClicked(View v) {
		model.increment();
		// Disable button clicking until data can be saved to the server...
		btnWaterUp.setEnabled(false);
		btnWaterDown.setEnabled(false);
	}

	public void waterDownClicked(View v) {
		model.decrement();
		// Disable button clicking until data can be saved to the server...
		btnWaterUp.setEnabled(false);
		btnWaterDown.setEnabled(false);
	}
	
	@Override
	public void onClickDecrementDate(View sender) {
		decrementCurrentSelectedDate();
		model.setCurrentDate(getCurrentSelectedDate());
		model.initialize();
	}

	@Override
	public void onClickIncrementDate(View sender) {
		incrementCurrentSelectedDate();
		model.setCurrentDate(getCurrentSelectedDate());
		model.initialize();
	}
	
	private class WaterLogView {
		private TextView countLabel;
		private TextView cupLabel;
		private ImageView overlay;
		private int lastKnownCount;
		private Activity context;
		private TextView currentDateTextView = null;

		public WaterLogView(Activity value) {
			context = value;
		}

		public void initialize() {
			// isInFront is inherited; when it is false the widgets stay unset, and update skips
			// its work the same way.
			if (isInFront) {
				countLabel = (TextView) context.findViewById(R.id.water_count);
				cupLabel = (TextView) context
						.findViewById(R.id.water_cuplabel);
				overlay = (ImageView) context.findViewById(R.id.water_overlay);
				currentDateTextView = (TextView) context.findViewById(R.id.header_currentlySelectedDate);
				// The first animation after initialize starts from a full overlay, because
				// getPercentage(8) returns 1.0.
				lastKnownCount = 8;
			}
		}

		public void update(WaterLogModel model) {
			if (isInFront) {
			    currentDateTextView.setText(getCurrentSelectedDateString());
			    
				int newCount = model.getNumberOfGlasses();
				if (!model.isMetric()) {
					countLabel.setText(ConversionUtil.toString(newCount));
					cupLabel.setText("8 oz Cups");
				} else {
					// In metric mode each glass is shown as 240 ml, so 3 glasses display as 720.
					countLabel.setText(ConversionUtil.toString(newCount * 240.0f));
					cupLabel.setText("Millileters");
				}

				float startPosition = model.getPercentage(lastKnownCount);
				float endPosition = model.getPercentage();
				// Only the Y scale changes, with the pivot at the horizontal centre and the bottom
				// edge, so the overlay rises or falls from the bottom; fillAfter keeps the final
				// height once the animation ends.
				ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f,
						startPosition, endPosition, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
				anim.setDuration(300);
				anim.setFillEnabled(true);
				anim.setFillAfter(true);

				overlay.setAnimation(anim);
				anim.start();
				overlay.invalidate();

				lastKnownCount = newCount;
			}
		}
	};

	private class WaterLogModel {
		private int glasses = 8;
		private int maxGlasses = 8;

		private CacheByDate<Integer> cache;
		private Runnable event;

		private Date currentDate;

		/**
		 * Any "units" preference other than "EN" counts as metric, and a missing preference counts
		 * as "EN".
		 */
		public Boolean isMetric() {
			return CalorieCountApplication.getInstance()
					.getCredentialPreferences().getString("units", "EN")
					.equals("EN") == false;
		}

		public int getNumberOfGlasses() {
			return glasses;
		}

		public void setNumberOfGlasses(int value, Date date) {
			setNumberOfGlasses(value, date, true);
		}

		/**
		 * Negative values are clamped to 0 before caching and logging, so decrementing at 0 sends
		 * a delta of 0 - 0 = 0.
		 */
		public void setNumberOfGlasses(int value, Date date, Boolean callAPI) {
			final int oldValue = glasses;

			glasses = value;
			currentDate = date;

			if (glasses < 0) {
				glasses = 0;
			}

			cache.put(date, glasses);

			if (event != null) {
				event.run();
			}

			if (callAPI) {
				// The server receives the change, not the total: going from 3 to 4 glasses logs
				// +1.
				API.log_water(date, glasses - oldValue, new APIResponseHandler() {
					@Override
					public void handleResponse(APIResponse response) {
						if (response instanceof ErrorResponse) {
							ErrorResponse er = (ErrorResponse) response;
							Toast.makeText(getActivity(), er.getMessage(),
									Toast.LENGTH_SHORT).show();
							// Revert changes on error..
							setNumberOfGlasses(oldValue, date, false);
						}

						// Re-enable button clicking...
						btnWaterUp.setEnabled(true);
						btnWaterDown.setEnabled(true);

					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						return WaterLogActivity.this;
					}

					@Override
					public Context getContext() {
						return WaterLogActivity.this
								.getApplicationContext();
					}
				});
			}

		}

		public void setHandler(Runnable value) {
			event = value;
		}

		public WaterLogModel(CacheByDate<Integer> cacheInstance) {
			cache = cacheInstance;
			currentDate = getCurrentSelectedDate();
		}

		public float getPercentage() {
			return getPercentage(glasses);
		}

		/**
		 * Values at or above maxGlasses cap at 1.0, so the overlay never scales past full; for
		 * example, 3 glasses give 3 / 8 = 0.375.
		 */
		public float getPercentage(int value) {
			if (value >= maxGlasses) {
				return 1.0f;
			}

			return value / (float) maxGlasses;
		}
		
		public void setCurrentDate(Date value) {
			currentDate = value;
			initialize();
		}

		public void increment() {
			setNumberOfGlasses(glasses + 1, currentDate);
		}

		public void decrement() {
			setNumberOfGlasses(glasses - 1, currentDate);
		}

		/**
		 * The count is reset to 0 first, so a date with no cached entry shows zero until the
		 * server replies.
		 */
		public void initialize() {
			glasses = 0;
			ArrayList<Integer> cachedValues = cache.getValues(currentDate, currentDate);
			if ((cachedValues != null) && (cachedValues.isEmpty() == false)) {
				Integer cachedValue = cachedValues.get(0);
				glasses = cachedValue.intValue(); 
			}
			// This pushes the cached value to the view at once, and false keeps it from being
			// logged back to the server.
			setNumberOfGlasses(glasses, currentDate, false);
			// This captures the date of this request, so a reply that arrives after the user has
			// moved to another date can be told apart below.
			final Date requestDate = currentDate;

			// Update with latest val from the API
			API.get_water(currentDate, new APIResponseHandler() {
				@Override
				public void handleResponse(APIResponse response) {
					if (response instanceof ErrorResponse) {
						ErrorResponse er = (ErrorResponse) response;
						Toast.makeText(getActivity(), er.getMessage(),
								Toast.LENGTH_SHORT).show();
					} else if (response instanceof EchoResponse) {
						EchoResponse er = (EchoResponse) response;
						JSONObject json = er.getJson();
						if (json != null) {
							JSONArray days;
							try {
								days = json.getJSONArray("days");
							if (days != null && days.length() > 0) {
								// Only the first entry of "days" is read, and its "ml" value is
								// turned into glasses by ConversionUtil.fromMillileters.
								float ml = (float) days.getJSONObject(0).getDouble("ml");
								// Replies for a date that is no longer selected are dropped, so
								// they can't overwrite the count now on screen.
								if (requestDate.equals(currentDate)) {
									setNumberOfGlasses(
											ConversionUtil.fromMillileters(ml),
											requestDate, false);
								}
							}
							} catch (JSONException e) {
							}
						}
					}
				}

				@Override
				public AbstractCalorieCountActivity getActivity() {
					return WaterLogActivity.this;
				}

				@Override
				public Context getContext() {
					return WaterLogActivity.this
							.getApplicationContext();
				}
			});
		}
	}
}
