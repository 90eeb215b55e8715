/*
 * Persists three kinds of state as JSON strings in the application's state preferences: a map of
 * achievements keyed by integer, an array of privacy levels, and a short history of logged items.
 * Each public getter fetches the preferences and passes them to a retrieve method. That method
 * parses the stored string and falls back to an empty map or array when the key is absent or
 * parsing throws. Each writer serializes and commits, and returns without writing if serialization
 * throws. A logged item is checked for a duplicate food id, then moved into a fixed-length,
 * most-recent-first array that is written back.
 */
package com.talrito.CalorieCount;

import android.content.SharedPreferences;

import com.talrito.CalorieCount.api.AchievementItem;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * AppSettings stores achievements, privacy levels and logged items in the
 * state preferences as JSON.
 * 
 */
public class AppSettings {
	private static final String KEY_ACHIEVEMENTS = "Key_Achievements2";

	private static final String KEY_LOGGED_HISTORY = "Key_Logged_History";

	private static final String KEY_PRIVACY_LEVELS = "Key_Privacy_Levels";

	/**
	 * One shared mapper serves every read and write; all members are static, so no instance is
	 * ever needed.
	 */
	private static final ObjectMapper jsonMapper = new ObjectMapper();

	/**
	 * Get a list of achievements
	 */
	public static Map<Integer, AchievementItem> getAchievements() {
		SharedPreferences pref = CalorieCountApplication.getInstance()
				.getStatePreferences();

		return retrieveAchievements(pref);
	}

	/**
	 * Add the achievements to shared pref
	 */
	public static void addAchievements(HashMap<Integer, AchievementItem> items) {

		SharedPreferences pref = CalorieCountApplication.getInstance()
				.getStatePreferences();

		String newJsonString;

		// If serialization throws, the method returns and the previously stored value stays
		// unchanged.
		try {
			newJsonString = jsonMapper.writeValueAsString(items);
		} catch (JsonGenerationException e) {
			return;
		} catch (JsonMappingException e) {
			return;
		} catch (IOException e) {
			return;
		}

		SharedPreferences.Editor editor = pref.edit();
		// The whole map replaces the stored value; entries are not merged with what was saved
		// before.
		editor.putString(KEY_ACHIEVEMENTS, newJsonString);
		editor.commit();
	}

	/**
	 * Retrieve Achievements
	 */
	public static Map<Integer, AchievementItem> retrieveAchievements(
			SharedPreferences pref) {

		String str = pref.getString(KEY_ACHIEVEMENTS, "");
		Map<Integer, AchievementItem> ret;

		if (str == "") {
			ret = new HashMap<Integer, AchievementItem>();
		} else {

			try {

                // The anonymous subclass keeps the full generic type, letting Jackson turn the
                // JSON object's string keys back into Integer keys and the values into
                // AchievementItem objects.
                TypeReference<Map<Integer, AchievementItem>> typeref = new TypeReference<Map<Integer, AchievementItem>>() {};

				ret = jsonMapper.readValue(str, typeref);

			} catch (JsonParseException e) {
				// Unreadable stored data yields an empty map instead of an exception reaching the
				// caller.
				ret = new HashMap<Integer, AchievementItem>();
			} catch (JsonMappingException e) {
				ret = new HashMap<Integer, AchievementItem>();
			} catch (IOException e) {
				ret = new HashMap<Integer, AchievementItem>();
			}
		}

		return ret;
	}

	/**
	 * Get a list of PrivacyLevel items objects
	 * 
	 * @return An array of PrivacyLevel objects, will return an empty array if
	 *         no data is found
	 */
	public static PrivacyLevel[] getPrivacyLevels() {
		SharedPreferences pref = CalorieCountApplication.getInstance()
				.getStatePreferences();

		return retrievePrivacyLevels(pref);
	}

	/**
	 * Add an array of PrivacyLevel objects to shared pref
	 * 
	 * @param items An array of PrivacyLevel objects
	 */
	public static void addPrivacyLevels(PrivacyLevel[] items) {

		SharedPreferences pref = CalorieCountApplication.getInstance()
				.getStatePreferences();

		String newJsonString;

		try {
			newJsonString = jsonMapper.writeValueAsString(items);
		} catch (JsonGenerationException e) {
			return;
		} catch (JsonMappingException e) {
			return;
		} catch (IOException e) {
			return;
		}

		SharedPreferences.Editor editor = pref.edit();
		// Replaces the whole stored array rather than appending to it.
		editor.putString(KEY_PRIVACY_LEVELS, newJsonString);
		editor.commit();
	}

	/**
	 * Retrieve Privacy Levels
	 */
	private static PrivacyLevel[] retrievePrivacyLevels(SharedPreferences pref) {

		String str = pref.getString(KEY_PRIVACY_LEVELS, "");
		PrivacyLevel[] ret;

		if (str == "") {
			// No stored value gives a zero-length array, matching the documented empty result.
			ret = new PrivacyLevel[0];
		} else {

			try {
				ret = jsonMapper.readValue(str, PrivacyLevel[].class);

			} catch (JsonParseException e) {
				ret = new PrivacyLevel[0];
			} catch (JsonMappingException e) {
				ret = new PrivacyLevel[0];
			} catch (IOException e) {
				ret = new PrivacyLevel[0];
			}
		}

		return ret;
	}

	/**
	 * Get logged items
	 */
	public static LoggedItem[] getLoggedItems() {
		SharedPreferences pref = CalorieCountApplication.getInstance()
				.getStatePreferences();

		return retrieveLoggedItems(pref);
	}

	/**
	 * Add a logged item to the sharedPref
	 */
	public static void addLoggedItem(FoodLogEntryData entry) {
		// Copies the entry's description, calories, grade, grams and food id into a new history
		// record before storing it.
		LoggedItem loggedItem = new LoggedItem();
		loggedItem.name = entry.getDescription();
		loggedItem.calories = entry.getCalories();
		loggedItem.grade = entry.getGrade();
		loggedItem.grams = entry.getGrams();
        loggedItem.foodId = entry.getFoodId();

		addLoggedItem(loggedItem);
	}

	/**
	 * Add a logged item to the sharedPref
	 */
	public static void addLoggedItem(LoggedItem item) {
		SharedPreferences pref = CalorieCountApplication.getInstance()
				.getStatePreferences();

		// Read-modify-write of the whole history: each call reloads it, and the array keeps the
		// length it was loaded with.
		LoggedItem[] items = retrieveLoggedItems(pref);

		// An item whose food id already appears in the history is neither re-added nor moved to
		// the front; the stored history is left as it was.
		if (checkIfExist(item, items) == false) {

			// addToArray changes items in place, so the array serialized below already holds the
			// new item.
			addToArray(item, items);

			String newJsonString;

			try {
				newJsonString = jsonMapper.writeValueAsString(items);
			} catch (JsonGenerationException e) {
				return;
			} catch (JsonMappingException e) {
				return;
			} catch (IOException e) {
				return;
			}

			SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_LOGGED_HISTORY, newJsonString);
			editor.commit();
		}
	}

	/**
	 *
	 * Check that the new item is not already in the array by the foodid
	 */
	private static boolean checkIfExist(LoggedItem newItem, LoggedItem[] array) {

		// Matches food ids case-insensitively; stored entries with an empty or null id are
		// skipped, so they never count as duplicates.
		boolean ret = false;

		for (int i = 0; i < array.length; i++) {
			if (array[i] != null
					&& StringUtil.isEmptyOrNull(array[i].foodId) == false
					&& array[i].foodId.equalsIgnoreCase(newItem.foodId) == true) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get Logged Items
	 */
	private static LoggedItem[] retrieveLoggedItems(SharedPreferences pref) {
		String str = pref.getString(KEY_LOGGED_HISTORY, "");
		LoggedItem[] ret;

		if (str == "") {
			// With nothing stored, or unreadable data, the history starts as createArray's null
			// slots.
			ret = createArray();
		} else {

			try {
				ret = jsonMapper.readValue(str, LoggedItem[].class);

			} catch (JsonParseException e) {
				ret = createArray();
			} catch (JsonMappingException e) {
				ret = createArray();
			} catch (IOException e) {
				ret = createArray();
			}
		}

		return ret;
	}

	private static LoggedItem[] createArray() {
		// addToArray never grows the array, so this count caps how many items a new history keeps.
		final int MAX_DATA = 10;

		LoggedItem[] items = new LoggedItem[MAX_DATA];

		return items;
	}

	/**
	 * Add the logged item to the front of the array, dropping entries with the
	 * same name and calories
	 */
	private static void addToArray(LoggedItem newItem, LoggedItem[] array) {

		// The new item takes slot 0, then the old entries follow in order, skipping any with the
		// same name and calories. For a full ten-slot history A..J and a new N, the result is N,
		// A..I with J lost; if C matched N by name and calories it becomes N, A, B, D..J.
		LoggedItem[] tmpArray = new LoggedItem[array.length];

		int currentIndex = 0;

		tmpArray[currentIndex++] = newItem;

		for (int i = 0; i < array.length; i++) {
			LoggedItem currentItem = array[i];

			if (currentItem != null
					&& currentItem.name != null
					&& currentItem.name.equals(newItem.name) == true
					&& currentItem.calories == newItem.calories) {
				continue;
			}

			// When nothing was skipped, this stops the last old entry from overflowing the
			// temporary array, so it falls off.
			if (currentIndex < array.length) {
				tmpArray[currentIndex++] = currentItem;
			}
		}

		// Copies back into the caller's array so the change is seen without a return value.
		for (int i = 0; i < array.length; i++) {
			array[i] = tmpArray[i];
		}
	}
}
