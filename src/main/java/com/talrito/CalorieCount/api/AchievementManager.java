/*
 * Keeps a static table of achievements by id and uses it to load badge images and announce new
 * unlocks. The table is refreshed from the server, with the AppSettings copy as a fallback.
 * unlockAchievement chains two requests: it refreshes the table, then fetches the profile. It
 * compares the profile's achievement ids with the list stored in state preferences, toasts each
 * new one on the screen last given to setContext, and stores the full current list.
 */
package com.talrito.CalorieCount.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrito.CalorieCount.AppSettings;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.data.CalCampWeek;

/**
 * The list of achievements comes from camp_achievements ({"achievements":[{"id", "image",
 * "image_gray", "image_hd", "image_hd_gray", "description"}]}) and is kept in AppSettings, which
 * also answers when the server cannot. The user's unlocked ids come from camp_user.
 */
public class AchievementManager {
	/**
	 * State preference holding the ids last seen unlocked, written as "3,7,12," with a trailing
	 * comma.
	 */
	private static final String KEY_UNLOCKED = "Key_Unlocked_Achievements";

	/**
	 * Read once when unlockAchievement starts, so a later setContext does not redirect the
	 * messages of a check already running.
	 */
	private static AbstractCalorieCountActivity current;
	/**
	 * Replaced rather than merged after each fetch; empty until the first getAllAchievements
	 * reply.
	 */
	private static Map<Integer, AchievementItem> achievements = new HashMap<Integer, AchievementItem>();

	public interface OnAchievementsHandler {
		void handle(Map<Integer, AchievementItem> achievements);
	}

	/** The screen that handlers and unlock messages use. */
	public static void setContext(AbstractCalorieCountActivity activity) {
		current = activity;
	}

	public static void getAllAchievements(final AbstractCalorieCountActivity activity, final OnAchievementsHandler handler) {
		API.calcamp_achievements(new APIResponseHandler() {
			@Override
			public void handleResponse(APIResponse response) {
				HashMap<Integer, AchievementItem> items = new HashMap<Integer, AchievementItem>();
				// An error reply, or one with no achievements array, falls back to the copy kept
				// in AppSettings.
				JSONArray array = response instanceof ErrorResponse ? null : response.getJson().optJSONArray("achievements");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						if (json != null) {
							AchievementItem item = new AchievementItem();
							item.Id = json.optInt("id");
							item.Image = json.optString("image");
							item.ImageGray = json.optString("image_gray");
							item.ImageHD = json.optString("image_hd");
							item.ImageHDGray = json.optString("image_hd_gray");
							item.Description = json.optString("description");
							// A duplicate id keeps the later object. Array elements that are not
							// objects are skipped.
							items.put(item.Id, item);
						}
					}
					AppSettings.addAchievements(items);
					achievements = items;
				} else {
					achievements = AppSettings.getAchievements();
				}
				handler.handle(achievements);
			}

			@Override
			public AbstractCalorieCountActivity getActivity() {
				return activity;
			}

			@Override
			public Context getContext() {
				return activity.getApplicationContext();
			}
		});
	}

	/** Loads the badge image of the given kind into view. */
	public static void showAchievement(int id, ImageView view, Context context, AchievementItem.BadgeType type) {
		AchievementItem item = achievements.get(id);
		// An id missing from the table passes a null URL to the image loader.
		ImageLoader.getInstance().displayImage(item == null ? null : item.getImageUrl(type), view);
	}

	/**
	 * Asks the server which achievements the user holds and shows a message on the current screen
	 * for each one not seen unlocked before.
	 */
	public static void unlockAchievement() {
		final AbstractCalorieCountActivity activity = current;
		getAllAchievements(activity, new OnAchievementsHandler() {
			@Override
			public void handle(final Map<Integer, AchievementItem> items) {
				API.calcamp_profile(new APIResponseHandler() {
					@Override
					public void handleResponse(APIResponse response) {
						// Without profile data nothing is shown and the stored list is left as it
						// was.
						if (!(response instanceof CalCampProfileResponse) || ((CalCampProfileResponse) response).getData() == null) {
							return;
						}
						CalCampWeek week = ((CalCampProfileResponse) response).getData();
						SharedPreferences prefs = CalorieCountApplication.getInstance().getStatePreferences();
						// Splitting the stored "3,7," gives ["3", "7"]; the trailing comma adds no
						// element.
						List<String> seen = Arrays.asList(prefs.getString(KEY_UNLOCKED, "").split(","));
						StringBuilder unlocked = new StringBuilder();
						for (int id : week.achievements) {
							unlocked.append(id).append(',');
							// An id is announced only if it was not stored before and the table
							// knows it. An id the table lacks is still stored, so it is never
							// announced later.
							if (!seen.contains(String.valueOf(id)) && items.containsKey(id)) {
								Toast.makeText(activity, "Achievement unlocked: " + items.get(id).Description, Toast.LENGTH_LONG).show();
							}
						}
						// The current list overwrites the old one, so an achievement that drops
						// out of the profile and later returns is announced again.
						prefs.edit().putString(KEY_UNLOCKED, unlocked.toString()).commit();
					}

					@Override
					public AbstractCalorieCountActivity getActivity() {
						return activity;
					}

					@Override
					public Context getContext() {
						return activity.getApplicationContext();
					}
				});
			}
		});
	}
}
