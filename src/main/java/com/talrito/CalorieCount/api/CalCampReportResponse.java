/*
 * Turns camp_feed_get JSON into a CalCampReportItem and provides static parsers that other
 * responses reuse. parse unwraps a nested "feed" object when one is present. Otherwise it reads
 * the scalar fields and passes each list (goals, foods, activities, achievements, comments, image
 * URLs) to its own parser. The food and activity parsers build flat lists in which header and
 * footer rows sit among the data rows. Most parsers return an empty array for missing input;
 * parseGoals returns null.
 */
package com.talrito.CalorieCount.api;

import android.util.ConversionUtil;

import com.talrito.CalorieCount.data.CalCampActivityItem;
import com.talrito.CalorieCount.data.CalCampFoodItem;
import com.talrito.CalorieCount.data.CalCampGoal;
import com.talrito.CalorieCount.data.CalCampPostBase;
import com.talrito.CalorieCount.data.CalCampReportItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camp feed report. Response to call: camp_feed_get
 */
public class CalCampReportResponse extends APIResponse {

	@Override
	public String apiMethod() {
		return "camp_feed_get";
	}

	/**
	 * Only stores the JSON. getData parses it again on every call and returns a new item each
	 * time.
	 */
	public CalCampReportResponse(JSONObject j) {
		super();
		this.json = j;
	}

	public CalCampReportItem getData() {
		return parse(json);
	}

	/**
	 * Recurses into "feed" when present, so a wrapped report and a bare one yield the same item,
	 * and each level may wrap another.
	 */
	public static CalCampReportItem parse(JSONObject jsonItem) {
		CalCampReportItem item;
		JSONObject feed = jsonItem.optJSONObject("feed");
		if (feed != null) {
			//its a feed
			item = parse(feed);
		} else {
			item = new CalCampReportItem();
			item.Id = jsonItem.optString("id", "");
			item.memberName = jsonItem.optString("username", "");
			item.memberId = jsonItem.optString("userid", "");
			item.avatarUrl = jsonItem.optString("img", "");

			item.text = jsonItem.optString("content", "");
			// A missing grade shows as "-", a missing weekday defaults to 1, and missing counts
			// default to 0.
			item.grade = jsonItem.optString("grade", "-");

			item.netCalorieCount = jsonItem.optInt("netcal", 0);
			item.calorieCount = jsonItem.optInt("calories", 0);
			item.day = jsonItem.optInt("weekday", 1);
			item.commentCount = jsonItem.optInt("comments_count", 0);
			item.likeCount = jsonItem.optInt("likes_count", 0);
			item.goalCount = jsonItem.optInt("completed_goals_count", 0);
			item.pointCount = jsonItem.optInt("earndit_points", 0);
			item.followerCount = jsonItem.optInt("supporters_count", 0);

			// An absent date_user passes an empty string to ConversionUtil.parseLongDate.
			item.postedTime = ConversionUtil.parseLongDate(jsonItem
					.optString("date_user", ""));

			item.goals = parseGoals(jsonItem);
			item.foods = parseFoods(jsonItem);
			item.activities = parseActivities(jsonItem);
			item.achievements = parseAchievements(jsonItem);
			item.comments = parseComments(jsonItem);
			item.feedimages= parseFeedImages(jsonItem);
			item.feedlargeimages = parseLargeFeedImages(jsonItem);
			// optBoolean yields false when the key is absent. The article and defaults fields stay
			// raw JSON objects, or null when absent.
			item.isAboutArticle = jsonItem.optBoolean("isAboutArticle");
			item.articleContent = jsonItem.optJSONObject("article");
			item.articleDefaults = jsonItem.optJSONObject("defaults");

		}

		return item;
	}

	/**
	 * Builds full-size image URLs. From "feed_images", every picid becomes a URL under a fixed
	 * full-size prefix, with no cap. Otherwise, from "meal_images", the picid object's "full"
	 * field is used and collection stops at three entries. Only the day object under the first key
	 * that names() lists is read, and the meal groups "1" to "4" are walked in that order.
	 */
	public static String[] parseLargeFeedImages(JSONObject report) {
		List<String> ret = new ArrayList<String>();
		try {
			JSONObject foodlmealImages = new JSONObject();
			if (report.has("feed_images")&&report.optJSONObject("feed_images")!=null&&report.getJSONObject("feed_images").length() > 0) {
				JSONArray day = report.optJSONObject("feed_images").names();
				foodlmealImages = report.optJSONObject("feed_images").getJSONObject(day.getString(0));
				if (foodlmealImages.optJSONArray("1") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("1").length(); i++) {
						JSONArray images = foodlmealImages.optJSONArray("1");
						ret.add("http://static.nutrition-app.example/meals/full/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
				if (foodlmealImages.optJSONArray("2") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("2").length(); i++) {
						JSONArray images = foodlmealImages.optJSONArray("2");
						ret.add("http://static.nutrition-app.example/meals/full/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
				if (foodlmealImages.optJSONArray("3") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("3").length(); i++) {
						JSONArray images = foodlmealImages.optJSONArray("3");
						ret.add("http://static.nutrition-app.example/meals/full/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
				if (foodlmealImages.optJSONArray("4") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("4").length(); i++) {
						JSONArray images = foodlmealImages.optJSONArray("4");
						ret.add("http://static.nutrition-app.example/meals/full/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
			}
			// meal_images is read only when feed_images is absent altogether. A feed_images key
			// that holds a non-object or an empty object yields no images.
			if (!report.has("feed_images")&&report.has("meal_images")&&report.optJSONObject("meal_images")!=null&&report.getJSONObject("meal_images").length() > 0) {
				JSONArray day = report.optJSONObject("meal_images").names();
				foodlmealImages = report.optJSONObject("meal_images").getJSONObject(day.getString(0));
				if (foodlmealImages.optJSONArray("1") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("1").length(); i++) {
						// Once three URLs are collected, the remaining iterations are skipped, so
						// at most three come from meal_images across all four groups.
						if(ret.size()>2){
							continue;
						}
						JSONArray images = foodlmealImages.optJSONArray("1");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("full"));
					}
				}
				if (foodlmealImages.optJSONArray("2") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("2").length(); i++) {
						if(ret.size()>2){
							continue;
						}
						JSONArray images = foodlmealImages.optJSONArray("2");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("full"));
					}
				}
				if (foodlmealImages.optJSONArray("3") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("3").length(); i++) {
						if(ret.size()>2){
							continue;
						}
						JSONArray images = foodlmealImages.optJSONArray("3");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("full"));
					}
				}
				if (foodlmealImages.optJSONArray("4") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("4").length(); i++) {
						if(ret.size()>2){
							continue;
						}
						JSONArray images = foodlmealImages.optJSONArray("4");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("full"));
					}
				}
				}
		} catch (JSONException e) {
			// A JSONException stops collection but keeps the URLs gathered so far; for example, a
			// bad third picid leaves two.
			e.printStackTrace();
		}
		return ret.toArray(new String[] {});
	}
	/**
	 * Thumbnail counterpart of parseLargeFeedImages. Here both sources are capped at three by the
	 * loop condition ret.size()<=2, which is checked before each add. If group "1" has two images
	 * and group "2" has four, both from "1" and one from "2" are taken, and every later loop ends
	 * at once.
	 */
	public static String[] parseFeedImages(JSONObject report) {
		List<String> ret = new ArrayList<String>();
		try {
			JSONObject foodlmealImages = new JSONObject();
			if (report.has("feed_images")&&report.optJSONObject("feed_images")!=null&&report.getJSONObject("feed_images").length() > 0) {
				JSONArray day = report.optJSONObject("feed_images").names();
				foodlmealImages = report.optJSONObject("feed_images").getJSONObject(day.getString(0));
				if (foodlmealImages.optJSONArray("1") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("1").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("1");
						ret.add("http://static.nutrition-app.example/meals/thumbs/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
				if (foodlmealImages.optJSONArray("2") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("2").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("2");
						ret.add("http://static.nutrition-app.example/meals/thumbs/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
				if (foodlmealImages.optJSONArray("3") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("3").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("3");
						ret.add("http://static.nutrition-app.example/meals/thumbs/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
				if (foodlmealImages.optJSONArray("4") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("4").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("4");
						ret.add("http://static.nutrition-app.example/meals/thumbs/"
								+ images.getJSONObject(i).getString("picid") + ".jpg");
					}
				}
			}
			if (!report.has("feed_images")&&report.has("meal_images")&&report.optJSONObject("meal_images")!=null&&report.getJSONObject("meal_images").length() > 0) {
				JSONArray day = report.optJSONObject("meal_images").names();
				foodlmealImages = report.optJSONObject("meal_images").getJSONObject(day.getString(0));
				if (foodlmealImages.optJSONArray("1") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("1").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("1");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("thumb"));
					}
				}
				if (foodlmealImages.optJSONArray("2") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("2").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("2");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("thumb"));
					}
				}
				if (foodlmealImages.optJSONArray("3") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("3").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("3");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("thumb"));
					}
				}
				if (foodlmealImages.optJSONArray("4") != null) {
					for (int i = 0; i < foodlmealImages.optJSONArray("4").length()&&ret.size()<=2; i++) {
						JSONArray images = foodlmealImages.optJSONArray("4");
						ret.add(images.getJSONObject(i).getJSONObject("picid").getString("thumb"));
					}
				}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toArray(new String[] {});
	}
	/**
	 * True unless the response has an alerts object whose "error" array is non-empty. A missing
	 * alerts object or error array counts as completed.
	 */
	public Boolean isDayCompleted() {
		Boolean flag;
		JSONObject alerts = json.optJSONObject("alerts");
		if (alerts != null) {
			JSONArray errors = alerts.optJSONArray("error");
			flag = (errors != null && errors.length() > 0) ? false : true;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * The result has the same length as the input; a non-object element leaves a null slot.
	 */
	public static CalCampPostBase[] parseComments(JSONObject report) {
		CalCampPostBase[] comments;
		JSONArray c = report.optJSONArray("comments");
		if (c == null || c.length() == 0) {
			comments = new CalCampPostBase[0];
		} else {
			comments = new CalCampPostBase[c.length()];
			for (int i = 0; i < comments.length; i++) {
				JSONObject comment = c.optJSONObject(i);
				if(comment != null){
					CalCampPostBase post = new CalCampPostBase();
					post.text = comment.optString("comment", "");
					post.avatarUrl = comment.optString("img", "");
					post.memberName = comment.optString("username", "");
					post.postedTime = ConversionUtil.parseLongDate(comment.optString("date_user", ""));
					comments[i] = post;
				}
			}
		}
		return comments;
	}

	/**
	 * Entries that are not integers become 0 through optInt.
	 */
	public static int[] parseAchievements(JSONObject report) {
		int[] vals;
		JSONArray aArray = report.optJSONArray("achievements");
		if (aArray == null || aArray.length() == 0) {
			vals = new int[0];
		} else {
			vals = new int[aArray.length()];
			for (int i = 0; i < aArray.length(); i++) {
				vals[i] = aArray.optInt(i, 0);
			}
		}
		return vals;
	}

	/**
	 * Returns a header, one row per activity_log entry, then a footer, so three entries give five
	 * items and an empty log still gives two. A non-object entry makes the whole result empty.
	 */
	public static CalCampActivityItem[] parseActivities(JSONObject report) {
		CalCampActivityItem[] activities;
		try {
			JSONArray alog = report.optJSONArray("activity_log");
			if (alog != null) {
				// The two extra slots hold the header at index 0 and the footer at the last index;
				// rows fill indexes 1 to n.
				activities = new CalCampActivityItem[alog.length() + 2];

				CalCampActivityItem header = new CalCampActivityItem();
				header.isHeader = true;
				header.text = "Activity";
				activities[0] = header;

				for (int i = 0; i < alog.length(); i++) {
					JSONObject o = alog.getJSONObject(i);
					CalCampActivityItem item = new CalCampActivityItem();
					item.text = o.optString("description", "");
					item.calories = o.optInt("calories", 0);
					item.time = o.optString("time", "");
					activities[i + 1] = item;
				}

				CalCampActivityItem footer = new CalCampActivityItem();
				footer.isFooter = true;
				footer.text = "cal";
				activities[activities.length - 1] = footer;

			} else {
				activities = new CalCampActivityItem[0];
			}
		} catch (JSONException e) {
			activities = new CalCampActivityItem[0];
		}
		return activities;
	}

	/**
	 * Builds one flat list of sections in the order Breakfast, Lunch, Dinner, Snack, Others, each
	 * a header followed by its foods. Meal images come from meal_images under the report's "day"
	 * key, with groups "1" to "4" matching the first four sections. Any JSONException, including
	 * one thrown from extractFoods, discards every section and returns an empty array.
	 */
	public static CalCampFoodItem[] parseFoods(JSONObject report) {
		CalCampFoodItem[] items;
		try {
			JSONObject foodlog = report.optJSONObject("food_log");
			JSONObject foodlmealImages = new JSONObject();
			// getJSONObject throws if meal_images is present but not an object, which empties the
			// whole result. A missing day key just leaves no images.
			if (report.has("meal_images")
					&& report.getJSONObject("meal_images").has(
							report.optString("day"))) {
				foodlmealImages = report.optJSONObject("meal_images")
						.getJSONObject(report.optString("day"));
			}
			if (foodlog == null) {
				items = new CalCampFoodItem[0];
			} else {
				ArrayList<CalCampFoodItem> foods = new ArrayList<CalCampFoodItem>();

				extractFoods("Breakfast", foodlog, foods,
						foodlmealImages.optJSONArray("1"));
				extractFoods("Lunch", foodlog, foods,
						foodlmealImages.optJSONArray("2"));
				extractFoods("Dinner", foodlog, foods,
						foodlmealImages.optJSONArray("3"));
				extractFoods("Snack", foodlog, foods,
						foodlmealImages.optJSONArray("4"));
				// Others always receives an empty image array, so its header has zero-length image
				// lists.
				extractFoods("Others", foodlog, foods, new JSONArray());

				items = foods.toArray(new CalCampFoodItem[0]);
			}
		} catch (JSONException e) {
			items = new CalCampFoodItem[0];
		}
		return items;
	}

	/**
	 * Adds nothing for an absent or empty section. Otherwise it appends a header with the
	 * section's thumbnail and full image URLs at matching indexes, then one item per food. A
	 * missing description shows as "Just Calories". Throws when an image or food entry is not the
	 * expected object.
	 */
	public static void extractFoods(String key, JSONObject foodlog,
			ArrayList<CalCampFoodItem> foods, JSONArray images)
			throws JSONException {
		JSONArray list = foodlog.optJSONArray(key);
		if (list != null && list.length() > 0) {
			CalCampFoodItem header = new CalCampFoodItem();
			header.isHeader = true;
			header.text = key;
			// A null images array gives empty arrays rather than null, so the header never carries
			// null image lists.
			if(images!=null){
				header.images = new String[images.length()];
				header.largeimages = new String[images.length()];
				for (int i = 0; i < images.length(); i++) {
					header.images[i] = images.getJSONObject(i).getJSONObject("picid").getString("thumb");
					header.largeimages[i] = images.getJSONObject(i).getJSONObject("picid").getString("full");
				}
			}else{
				header.images = new String[] {};
				header.largeimages = new String[] {};
			}
			foods.add(header);

			for (int i = 0; i < list.length(); i++) {
				JSONObject f = list.getJSONObject(i);
				CalCampFoodItem food = new CalCampFoodItem();
				food.calories = f.optInt("calories", 0);
				food.grade = f.optString("grade", "");
				food.text = f.optString("description", "Just Calories");
				foods.add(food);
			}
		}
	}

	/**
	 * The result is null, not an empty array, when "goals" is missing. A malformed element is
	 * logged and its slot stays null. A missing day count defaults to 7, and completed is true
	 * only for the value 1.
	 */
	public static CalCampGoal[] parseGoals(JSONObject report) {
		CalCampGoal[] goals;
		JSONArray gson = report.optJSONArray("goals");
		if (gson != null) {
			goals = new CalCampGoal[gson.length()];
			for (int i = 0; i < gson.length(); i++) {
				try {
					JSONObject o = gson.getJSONObject(i);
					CalCampGoal goal = new CalCampGoal();
					goal.text = o.optString("description", "");
					goal.dayCompletedCount = o.optInt("days_completed", 0);
					goal.dayCount = o.optInt("days", 7);
					goal.taskValue = o.optString("taskvalue", "--");
					goal.completed = o.optInt("completed", 0) == 1;
					goals[i] = goal;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			goals = null;
		}
		return goals;
	}
}
