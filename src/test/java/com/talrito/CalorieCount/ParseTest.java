/*
 * Checks how APIResponse.response turns a method name and a JSON reply into a typed response, and
 * how ConversionUtil parses and converts values. Each test builds its reply as single-quoted JSON,
 * which org.json's JSONObject accepts. It then casts the response to the class for that method and
 * asserts on the data object that class exposes.
 */
package com.talrito.CalorieCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.ConversionUtil;

import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.FoodSearchResponse;
import com.talrito.CalorieCount.api.GetFlogDataResponse;
import com.talrito.CalorieCount.api.GetUserResponse;
import com.talrito.CalorieCount.data.FoodLogData;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.data.UserAccountData;

import org.json.JSONObject;
import org.junit.Test;

/** The parse rules the screens rely on, through the response classes the app builds from server replies. */
public class ParseTest extends AbstractAppTest {
	/**
	 * A food log reply with one day holding one Apple entry; the tests depend on its empty
	 * goal_date and on its complete flag.
	 */
	private static final String DAY = "{'daily_cals':1800,'goal_date':'','units':'SI','gender':'F','start_date':'2026-01-01',"
			+ "'last_weight':70.5,'days':[{'date':'2026-12-15','complete':true,'log_cals':95,'meal_images':{},'meal_notes':{},'entries':[{'flog_id':7,"
			+ "'is_favorited':false,'user_defined':false,'food_id':'10001','mealtime':2,'grade':'A','description':'Apple',"
			+ "'grams':182,'calories':95,'carbs':25.1,'vit_c':14.0}]}]}";

	@Test
	public void foodLogDayKeepsEntriesAndNutrients() throws Exception {
		FoodLogData log = ((GetFlogDataResponse) APIResponse.response("get_flog_data", new JSONObject(DAY))).getFoodLogData();
		assertEquals(1800, log.getDailyCals());
		// An empty goal_date string comes back as null, not as a parsed date.
		assertNull(log.getGoalDate());
		assertEquals(70.5, log.getLastWeight(), 0.001);
		// Reached through the day list and then through that day's entry list.
		FoodLogEntryData e = log.getFoodDayList().get(0).getFoodEntryList().get(0);
		assertEquals("Apple", e.getDescription());
		assertEquals(95, e.getCalories());
		assertEquals(25.1, e.getCarbs(), 0.001);
		// ConversionUtil.toString formats the parsed day back into the same text the reply held.
		assertEquals("2026-12-15", ConversionUtil.toString(log.getFoodDayList().get(0).getDate()));
	}

	@Test
	public void malformedDayDropsTheDayList() throws Exception {
		// Without the complete key the day fails to parse, and the log comes back with an empty
		// day list rather than throwing.
		FoodLogData log = ((GetFlogDataResponse) APIResponse.response("get_flog_data",
				new JSONObject(DAY.replace("'complete':true,", "")))).getFoodLogData();
		assertTrue(log.getFoodDayList().isEmpty());
	}

	@Test
	public void userProfileAndUnits() throws Exception {
		// Some numbers arrive as strings ('1650', '60.5', '170') and others as plain numbers; both
		// forms have to parse.
		UserAccountData user = ((GetUserResponse) APIResponse.response("get_user", new JSONObject("{'username':'ann',"
				+ "'daily_cals':'1650','goal_weight':'60.5','start_weight':72,'last_weight':70,'height':'170','goal_date':'2027-03-01',"
				+ "'start_date':'2026-01-01','birthdate':'1980-01-01','signup_date':'2026-01-01','units':'SI'}"))).getUserAccountData();
		assertEquals(1650, user.getDailyCals());
		assertEquals(60.5, user.getGoalWeight(), 0.001);
		assertEquals(170, user.getHeight());
		assertEquals("2027-03-01", ConversionUtil.toString(user.getGoalDate()));
		assertEquals("SI", user.getUnits());
		// The reply has no diet type, so 1 is the value the parser gives when it is absent.
		assertEquals(1, user.getDietType());
	}

	@Test
	public void searchItems() throws Exception {
		// A search reply with group suggestions and one item; only the item's fields are asserted.
		FoodSearchResponse r = (FoodSearchResponse) APIResponse.response("food_search", new JSONObject("{'spell_suggest':'',"
				+ "'group_suggest':[{'food_group':9,'food_group_name':'Fruits','match_percent':80}],'manu_suggest':[],'items':"
				+ "[{'food_id':'10001','food_group_name':'Fruits','manu_name':'','description':'Apple','description2':'raw','grade':'A'}]}"));
		FoodSearchItemData item = r.getFoodSearchData().getItems().get(0);
		assertEquals("Apple", item.getDescription());
		assertEquals("10001", item.getFoodId());
	}

	@Test
	public void conversions() {
		// Unparsable input yields null for a date and 0 for an int, not an exception.
		assertNull(ConversionUtil.parseDate("not a date"));
		assertEquals(0, ConversionUtil.parseInt("x"));
		// A whole double prints without a decimal part: 150.0 becomes "150".
		assertEquals("150", ConversionUtil.toString(150.0));
		// Converting 3 to milliliters and back returns 3.
		assertEquals(3, ConversionUtil.fromMillileters(ConversionUtil.toMillileter(3)));
		// milliUntil(3) is at most one day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
		assertTrue(ConversionUtil.milliUntil(3) <= 24L * 3600 * 1000);
	}
}
