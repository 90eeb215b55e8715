/*
 * Gathers shared string constants for reading server JSON: sentinel strings for empty, null, zero
 * and false values, one error message, a long run of key labels grouped loosely by first letter,
 * and a comma separator. Code that parses a response looks keys up through these names so each
 * spelling lives in one place.
 */
package com.talrito.CalorieCount.data;

/**
 * Every member is a public static final String set from a literal, so Java treats each as a
 * compile-time constant and copies its value into the classes that use it; changing one means
 * recompiling those classes too.
 */
public class JSONConstants {

	// This class defines most of the JSON Object labels found in the response sent back by the server.
	
	public static final String EMPTY_STRING = "";
	
	/**
	 * Exact error text, kept whole so a received message can be compared with it by equals.
	 */
	public static final String ERROR_INVALID_UPC_CODE = "Invalid or missing UPC code";
	
	/**
	 * The four-letter word null as text, distinct from a Java null reference.
	 */
	public static final String NULL_STRING = "null";
	
	public static final String ZERO_STRING = "0";
	
	/**
	 * A grade held as the text false, not a boolean, for comparison against grade strings.
	 */
	public static final String FALSE_GRADE = "false";

	public static final String alcohol = "alcohol";
	public static final String amount = "amount";

	public static final String bad_comments = "bad_comments";
	public static final String breakdown = "breakdown";
	
	public static final String calcium = "calcium";
	public static final String calories ="calories";
	public static final String carbs = "carbs";
	/**
	 * The field name and the label it holds are spelled differently; code refers to the field name
	 * cholestrol while the JSON key matched is cholesterol.
	 */
	public static final String cholestrol = "cholesterol";
	public static final String confidence = "confidence";
	
	public static final String date_added = "date_added";
	public static final String desc = "desc";
	public static final String description = "description";
	/**
	 * A second description label, separate from desc and description above.
	 */
	public static final String description2 = "description2";
	
	public static final String famount = "famount";
	public static final String fat = "fat";
	public static final String fat_mono = "fat_mono";
	public static final String fat_poly = "fat_poly";
	public static final String fat_saturated = "fat_saturated";
	public static final String fat_trans = "fat_trans";
	public static final String fiber = "fiber";
	public static final String food_group = "food_group";
	public static final String food_id = "food_id";
	public static final String food_key = "food_key";
	public static final String foods = "foods";
	
	public static final String gm_wgt = "gm_wgt";
	public static final String good_comments = "good_comments";
	public static final String grade = "grade";
	public static final String grams = "grams";
	
	public static final String hidden = "hidden";
	
	public static final String img = "img";
	public static final String ingredients = "ingredients";
	public static final String iron = "iron";
	public static final String items_missing = "items_missing";
	
	public static final String logged_count = "logged_count";
	
	public static final String magnesium = "magnesium";
	public static final String manganese = "manganese";
	public static final String manu_id = "manu_id";
	public static final String manu_name = "manu_name";
	public static final String manufacturer = "manufacturer";
	public static final String manufacturer_name = "manufacturer_name";
	public static final String meal_id = "meal_id";
	public static final String meal_name = "meal_name";
	public static final String meals = "meals";
	public static final String mealtime = "mealtime";
	public static final String media_ads = "media_ads";
	public static final String msre_desc = "msre_desc";
	
	public static final String name = "name";	
	public static final String niacin = "niacin";
	
	public static final String nutrients = "nutrients";
	public static final String nutrients_available = "nutrients_available";
	
	public static final String ok = "ok";
	public static final String other = "other";
	
	public static final String panto_acid = "panto_acid";
	public static final String parsed = "parsed";
	public static final String phosphorus = "phosphorus";
	public static final String points = "points";
	public static final String potassium = "potassium";
	public static final String protein = "protein";
	
	public static final String riboflavin = "riboflavin";

	public static final String selected = "selected";
	public static final String selenium = "selenium";
	public static final String seq = "seq";
	public static final String servings = "servings";
	public static final String sodium = "sodium";
	public static final String status = "status";
	public static final String stats = "stats";
	public static final String sugars = "sugars";
	
	public static final String search_ary = "search_ary";
	
	public static final String thiamin = "thiamin";
	
	public static final String total_meals = "total_meals";
	public static final String u_key = "u_key";
	public static final String userid = "userid";
	
	public static final String vit_a = "vit_a";
	public static final String vit_b12 = "vit_b12";
	public static final String vit_b6 = "vit_b6";
	public static final String vit_c = "vit_c";
	public static final String version = "version";
	public static final String vit_d = "vit_d";
	public static final String vit_e = "vit_e";
	/**
	 * JSON keys are case-sensitive, so this label matches only a key written with the same capital
	 * V and K, unlike the lower-case vit_ labels above.
	 */
	public static final String Vit_K = "Vit_K";
	
	public static final String weights = "weights";
	
	public static final String zinc = "zinc";
	
	/**
	 * Separator text, not a key label.
	 */
	public static final String COMMA = ",";
	
}
