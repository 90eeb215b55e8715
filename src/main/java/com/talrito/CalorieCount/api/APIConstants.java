/*
 * Shared constants for the API layer: meal-time codes, image and REST base URLs, the key and
 * secret used to build and sign requests, and the strings that name API methods and JSON fields.
 * The URL constants are computed once, during class initialization, by url(), so the system
 * property it reads must be set before this class is first used; later changes to the property
 * have no effect. APIMethodInvocation sends the method-name strings as its "method" parameter, and
 * APIResponse.response compares the same strings to choose which response class parses a reply.
 */
package com.talrito.CalorieCount.api;

public class APIConstants
{
	/**
	 * Numeric meal-time codes; the four values are distinct, running from 1 for breakfast to 4 for
	 * snack.
	 */
	public static final int MEAL_TIME_BREAKFAST = 1;
	public static final int MEAL_TIME_LUNCH = 2;
	public static final int MEAL_TIME_DINNER = 3;
	public static final int MEAL_TIME_SNACK = 4;
	
	/**
	 * JPEG suffix including the leading dot, so it can be appended directly to a file name.
	 */
	public static final String EXTENSION_JPEG = ".jpg";
	
	public static final String IMAGE_FULL_URL = url("/meals/full/", "http://static.mealtracker.example/meals/full/");
	/**
	 * Thumbnail counterpart of IMAGE_FULL_URL, resolved the same way with the /meals/thumbs/ path.
	 */
	public static final String IMAGE_THUMB_URL = url("/meals/thumbs/", "http://static.mealtracker.example/meals/thumbs/");

	/**
	 * Sentinel passed as the default when reading preferences; getCachedUserid treats a read that
	 * returns it as "no user id" and turns it into null. Being a long package-style string, it is
	 * unlikely to equal a real stored value.
	 */
	public static final String EMPTY_VALUE = "com.talrito.caloriecount.android.api.emptyvalue";
	
	public static final String gram_short = "g";
	public static final String miligram_short = "mg";
	
	/** The android package name of our application */
	public static final String APP_GOOGLE_PLAY_MARKET = "com.talrito.CalorieCount";
	public static final String PWToken = "PWToken";
	public static final String FBAppId = "YOUR_FACEBOOK_APP_ID";
	public static final String INTENT_FOOD_MEAL_TIME = "foodMealTime";
	/**
	 * Upper-case value, distinct from the lower-case free constant further down; the two never
	 * match in string comparisons.
	 */
	public static final String FREE = "FREE";

	/**
	 * Sent as the api_key parameter of every invocation built with the parameter-map constructor
	 * of APIMethodInvocation.
	 */
	protected static final String kAPIkey = "YOUR_API_KEY";
	// used to sign the request parameters (api_sig)
	protected static final String kSecret = "YOUR_API_SECRET"; 
	/**
	 * Base URL for REST calls, resolved by url() at class load with the /services/rest/ path.
	 */
	protected static final String kurlBaseString = url("/services/rest/", "https://api.mealtracker.example/services/rest/");
	/**
	 * Built from the same path and default as kurlBaseString, so the two always hold equal
	 * strings.
	 */
	protected static final String kurlBaseStringAuthorized = url("/services/rest/", "https://api.mealtracker.example/services/rest/");

	/**
	 * The system property caloriecount.api.url, a server root such as http://127.0.0.1:8080, replaces the host.
	 */
	private static String url(String path, String defaultUrl) {
		// In this class url() runs only from static field initializers, so the property is read
		// once per URL constant.
		String base = System.getProperty("caloriecount.api.url");
		return base == null ? defaultUrl : base + path;
	}
	
	/**
	 * From here on, most constants are request parameter names, JSON field names or API method
	 * names whose value equals their identifier; APIResponse.response matches method names such as
	 * food_get and log_food_add to choose a parser.
	 */
	public static final String calcium = "calcium";
	public static final String full = "full";
	public static final String breakdown = "breakdown";
	public static final String vit_a = "vit_a";
	public static final String upc = "upc";
	public static final String gm_wgt = "gm_wgt";
	public static final String meal_name = "meal_name";
	public static final String vit_c = "vit_c";
	public static final String meal_notes = "meal_notes";
	public static final String food = "food";
	public static final String fiber = "fiber";
	public static final String fullurl = "fullurl";
	public static final String fat = "fat";
	public static final String cholesterol = "cholesterol";
	public static final String servings = "servings";
	public static final String img = "img";
	public static final String foods = "foods";
	public static final String iron = "iron";
	public static final String amount = "amount";
	public static final String access_token = "access_token";
	public static final String name = "name";
	public static final String nutrients = "nutrients";
	public static final String meal_id = "meal_id";
	public static final String ufood = "ufood";
	public static final String carbs = "carbs";
	/**
	 * Holds a value, the string "-1", rather than a name equal to its identifier.
	 */
	public static final String defaultFoodId = "-1";
	public static final String sugars = "sugars";
	public static final String grams = "grams";
	public static final String sodium = "sodium";
	public static final String meal_images = "meal_images";
	public static final String meal_get = "meal_get";
	public static final String save_meal_image = "save_meal_image";
	public static final String spoken_recipe = "spoken_recipe";
	public static final String save_meal_note = "save_meal_note";
	public static final String delete_meal_note = "delete_meal_note";
	public static final String food_get = "food_get";
	public static final String ufood_get = "ufood_get";
	public static final String desc = "desc";
	public static final String fat_trans = "fat_trans";
	public static final String famount = "famount";
	public static final String protein = "protein";
	public static final String food_id = "food_id";
	public static final String food_key = "food_key";
	public static final String thumb = "thumb";
	public static final String food_search = "food_search";
	public static final String recipe = "recipe";
	public static final String parse_recipe = "parse_recipe";
	public static final String small = "small";
	public static final String food_search_upc = "food_search_upc";
	public static final String activity = "activity";
	public static final String description2 = "description2";
	public static final String calorie = "calorie";
	public static final String get_user_tags = "get_user_tags";
	public static final String activity_get = "activity_get";
	/**
	 * The log_ method names from here through log_meal_delete, plus log_weight_update, each have
	 * their own branch in APIResponse.response.
	 */
	public static final String log_food_add = "log_food_add";
	public static final String date = "date";
	public static final String log_activity_add = "log_activity_add";
	public static final String log_food_delete = "log_food_delete";
	public static final String log_activity_delete = "log_activity_delete";
	public static final String log_weight_delete = "log_weight_delete";
	public static final String log_food_tag = "log_food_tag";
	public static final String log_activity_tag = "log_activity_tag";
	public static final String log_meal_add = "log_meal_add";
	public static final String log_meal_delete = "log_meal_delete";
	public static final String tag_object_add = "tag_object_add";
	public static final String error = "error";
	public static final String tag_object_delete = "tag_object_delete";
	public static final String log_weight_update = "log_weight_update";
	public static final String weight = "weight";
	public static final String suggested_username = "suggested_username";
	/**
	 * register_user and premium_signup are the two methods for which shouldUseHttps returns true.
	 */
	public static final String register_user = "register_user";
	public static final String fat_saturated = "fat_saturated";
	public static final String get_wlog_data = "get_wlog_data";
	public static final String get_user_tags_count = "get_user_tags_count";
	public static final String get_popular_tags = "get_popular_tags";
	public static final String pictures = "pictures";
	public static final String mediumurl = "mediumurl";
	public static final String offline_response = "offline_response";
	public static final String activity_level = "activity_level";
	public static final String upsell = "upsell";
	public static final String upsell_image = "upsell_image";
	public static final String gplus_login = "gplus_login";
	public static final String facebook_login = "facebook_login";
	public static final String get_flog_data = "get_flog_data";
	public static final String msre_desc = "msre_desc";
	public static final String update_picture = "update_picture";
	public static final String update_user = "update_user";
	public static final String smallurl = "smallurl";
	public static final String get_wlog_img = "get_wlog_img";
	public static final String display_amount = "display_amount";
	public static final String gender = "gender";
	public static final String activity_search = "activity_search";
	public static final String description = "description";
	public static final String get_user_analysis = "get_user_analysis";
	public static final String log_day_complete = "log_day_complete";
	public static final String log_water_add = "log_water_add";
	public static final String get_water_data = "get_water_data";
	public static final String get_alog_data = "get_alog_data";
	public static final String weights = "weights";
	public static final String iap_verify = "iap_verify";
	public static final String calories = "calories";
	public static final String premium_details = "premium_details";
	public static final String get_bmr = "get_bmr";
	public static final String suggestions = "suggestions";
	public static final String fat_mono = "fat_mono";
	public static final String premium_signup = "premium_signup";
	public static final String objects = "objects";
	public static final String color = "color";
	public static final String get_analysis_limits = "get_analysis_limits";
	public static final String get_app_version = "get_app_version";
	public static final String premiumTitle = "premiumTitle";
	public static final String orange = "orange";
	public static final String birthdate = "birthdate";
	public static final String get_user_meals = "get_user_meals";
	public static final String get_user = "get_user";
	public static final String get_userid = "get_userid";
	public static final String check_username = "check_username";
	public static final String title = "title";
	public static final String share_val = "share_val";
	public static final String username = "username";
	public static final String userid = "userid";
	public static final String echo = "echo";
	public static final String mealtime = "mealtime";
	public static final String messages = "messages";
	public static final String model = "model";
	
	
	/**
	 * The values of the calcamp constants differ from their names, for example calcamp_feed is
	 * "camp_dashboard" and calcamp_report is "camp_feed_get". APIResponse.response compares the
	 * values, so renaming a constant is harmless, but changing a value changes which parser is
	 * chosen.
	 */
	public static final String calcamp_achievements = "camp_achievements";
	public static final String calcamp_report_new = "camp_report_new";
	public static final String calcamp_friends = "camp_friends";
	public static final String calcamp_feed = "camp_dashboard";
	public static final String calcamp_feed_like = "camp_feed_like";
	public static final String calcamp_feed_comment = "camp_comment_new";
	public static final String calcamp_report = "camp_feed_get";
	public static final String calcamp_profile = "camp_user";
	/**
	 * Unlike its neighbours, this value has no camp_ prefix.
	 */
	public static final String calcamp_add_friend = "add_friend";
	public static final String camp_supporters = "camp_supporters";
	

	public static final String id = "id";

	public static final String last_weight = "last_weight";
	public static final String height = "height";

	public static final String food_info = "food_info";
	public static final String add_user_custom = "add_user_custom";
	public static final String get_user_custom = "get_user_custom";
	public static final String custom_foods = "custom_foods";
	public static final String goal_weight = "goal_weight";
	public static final String body_type = "body_type";
	public static final String start_date = "start_date";
	/**
	 * Unlike the other log_ method names, this one has no branch in APIResponse.response, so its
	 * replies become EchoResponse through the default.
	 */
	public static final String log_custom_delete = "log_custom_delete";
	public static final String free = "free";
	public static final String start_weight = "start_weight";
	public static final String plans = "plans";
	
	public static final String item_name = "item_name";
	public static final String productName = "productName";
	public static final String price = "price";
	
	public static final String units = "units";

    public static final String features = "features";
    
    public static final String fat_poly = "fat_poly";
    
    public static final String grade = "grade";

}
