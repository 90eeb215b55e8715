/*
 * Manages the app's SQLite database. On first use it copies a prebuilt database from the app
 * assets into the app's database path. It then opens that file read-write into the shared db field
 * and adds any tables or u_key columns the copy lacks. Callers get one shared instance from
 * getHelper and must run createDatabase or openDatabase before the other methods, since they all
 * work through db. It caches meal data in three tables linked by mealId, stores looked-up and
 * custom foods keyed by food_key or u_key, queues post-type API invocations in request_queue, and
 * reads and writes user_data.
 */
package com.talrito.CalorieCount.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.ConversionUtil;
import android.util.Log;

import com.talrito.CalorieCount.Tasks.DbHelperTask;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIMethodType;
import com.talrito.CalorieCount.api.ActivitySearchResponse;
import com.talrito.CalorieCount.api.FoodSearchResponse;
import com.talrito.CalorieCount.data.AbstractLogData;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.data.FoodGetBreakdownData;
import com.talrito.CalorieCount.data.FoodGetData;
import com.talrito.CalorieCount.data.FoodGetServingData;
import com.talrito.CalorieCount.data.FoodSearchItemData;
import com.talrito.CalorieCount.data.GetUserMealsData;
import com.talrito.CalorieCount.data.GetUserMealsData_Meal;
import com.talrito.CalorieCount.data.MealGetData;
import com.talrito.CalorieCount.data.MealGetData_Food;
import com.talrito.CalorieCount.data.MealGetData_Meal;
import com.talrito.CalorieCount.data.NutrientsData;
import com.talrito.CalorieCount.data.NutrientsData_Meal;
import com.talrito.CalorieCount.data.UfoodGetData;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper for file creation and closing only; onCreate and onUpgrade do no schema
 * work, so every schema change happens in the checkAndAdd steps that createDatabase runs.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	
	private static final String TAG = DatabaseHelper.class.getName();
	
	/**
	 * Handed to SQLiteOpenHelper; raising it would only reach onUpgrade, which just logs, so new
	 * tables or columns belong in the checkAndAdd steps instead.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_PATH = "/data/data/com.talrito.CalorieCount/databases";
	/**
	 * The same name feeds the helper constructor and getDatabaseFilename, so copyDatabase,
	 * checkDatabase and openDatabase all work on one file.
	 */
	private static final String DB_NAME = "calorie_count.db";
	
	private static final String TABLENAME_FOOD = "food";
	private static final String TABLENAME_FOOD_WEIGHT = "foodweight";
	private static final String TABLENAME_FOOD_GRADE = "food_grade";
	private static final String TABLENAME_FOOD_UPC = "food_upc";
	private static final String TABLENAME_MEALS = "meals";
	private static final String TABLENAME_MEAL_FOODS = "mealFoods";
	private static final String TABLENAME_MEAL_NUTRIENTS = "mealNutrients";
	
	private static final String COLUMN_UPC = "upc";
	private static final String COLUMN_FOOD_ID = "food_id";
	
	private static final String COLUMN_U_KEY="u_key";
	private static final String COLUMN_FOOD_KEY="food_key";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_DESCRIPTION2 = "description2";
	private static final String COLUMN_ENERG_KCAL = "energ_kcal";
	private static final String COLUMN_FA_TOT_LIPID = "tot_lipid";
	private static final String COLUMN_FA_SAT = "fa_sat";
	private static final String COLUMN_FA_POLY = "fa_poly";
	private static final String COLUMN_FA_MONO = "fa_mono";
	private static final String COLUMN_CHOLESTRL = "cholestrl";
	private static final String COLUMN_SODIUM = "sodium";
	private static final String COLUMN_CARBOHYDRT = "carbohydrt";
	private static final String COLUMN_FIBER_TD = "fiber_td";
	private static final String COLUMN_SUGAR_TOT = "sugar_tot";
	private static final String COLUMN_PROTEIN = "protein";
	private static final String COLUMN_VIT_A = "vit_a";
	private static final String COLUMN_VIT_C = "vit_c";
	private static final String COLUMN_CALCIUM = "calcium";
	private static final String COLUMN_IRON = "iron";
	private static final String COLUMN_ALCOHOL = "alcohol";
	
	private static final String COLUMN_GM_WGT = "Gm_Wgt";
	private static final String COLUMN_MSRE_DESC = "Msre_Desc";
	private static final String COLUMN_GRADE = "grade";
	private static final String COLUMN_AMOUNT = "Amount";
	
	/**
	 * Wraps table names in the sqlite_master lookups and is stripped from the CSV fields in
	 * importCsv.
	 */
	private static final String QUOTES = "\"";
	/**
	 * Four-letter text, not SQL NULL: a food stored without a description gets this text, and the
	 * readers map any case of "null" back to an empty string.
	 */
	private static final String NULL = "NULL";
	
	/**
	 * Completed by appending a quoted table name; it counts sqlite_master entries with that name,
	 * so the checks read 1 as present and 0 as absent.
	 */
	private static final String CHECK_IF_TABLE_EXISTS = "select count() from sqlite_master where name = ";
	
	
	private static final String CREATE_TABLE_FOOD_UPC = "create table if not exists food_upc (" +
			"_id integer primary key autoincrement, " +
			"upc text, " +
			"food_id text);";
	
	/**
	 * Bound to one upc argument in getFoodIdByUPC.
	 */
	private static final String FOOD_UPC_SELECTION = COLUMN_UPC + "=?";
	
	private static final String ALTER_TABLE = "alter table ";
	/**
	 * Follows ALTER_TABLE and a table name, giving for example alter table food add column u_key
	 * text; SQLite fills the new column with NULL in every existing row.
	 */
	private static final String ADD_COLUMN_UKEY= " add column u_key text";
	
	/**
	 * Every column is text, so numbers are written with Double.toString or Integer.toString and
	 * parsed back on read. There is no key constraint; one row per mealId is kept only by the
	 * query-then-update-or-insert logic in storeMealDetailsInDb.
	 */
	private static final String CREATE_TABLE_MEALS = "create table if not exists meals (" +
			"mealId text, " +
			"mealGrade text, " +
			"mealPoints text, " +
			"mealTime text, " +
			"mealName text, " +
			"mealDateAdded text, " +
			"mealGoodComments text, " +
			"mealBadComments text, " +
			"mealGrams text, " +
			"mealCalories text);";
	
	/**
	 * Each row ties one food to a meal by mealId and names the food by food_key or by u_key; the
	 * key not in use is stored as an empty string.
	 */
	private static final String CREATE_TABLE_MEAL_FOODS = "create table if not exists mealFoods (" +
			"mealId text, " +
			"food_key text, " +
			"u_key text, " +
			"mealFoodGrams text, " +
			"mealFoodCalories text, " +
			"mealFoodDescription text, " +
			"mealFoodManufacturer text, " +
			"mealFoodManuName text);";
	
	/**
	 * One row per mealId: brk_ columns hold the breakdown, nut_ columns the nutrient totals. The
	 * column order here must stay in step with the MEALNUTRIENTS_COLINDEX constants, because rows
	 * are read with a null projection.
	 */
	private static final String CREATE_TABLE_MEAL_NUTRIENTS = "create table if not exists mealNutrients (" +
			"mealId text, " +
			"brk_img text, " +
			"brk_other text, " +
			"brk_carbs text, " +
			"brk_alcohol text, " +
			"brk_protein text, "+
			"brk_fat text, " +
			"nut_calcium text, " +
			"nut_zinc text, " +
			"nut_magnesium text," +
			"nut_selenium text, " +
			"nut_thiamin text, " +
			"nut_niacin text, " +
			"nut_fiber text, " +
			"nut_manganese text, " +
			"nut_iron text, " +
			"nut_sugars text, " +
			"nut_protein text, " +
			"nut_calories text, " +
			"nut_carbs text, " +
			"nut_panto_acid text, " +
			"nut_Vit_K text, " +
			"nut_riboflavin text, " +
			"nut_vit_b6 text, " +
			"nut_fat text, " +
			"nut_fatTrans text, " +
			"nut_fatPoly text, " +
			"nut_fatMono text, " +
			"nut_fat_saturated text, " +
			"nut_vit_c text, " +
			"nut_vit_d text, " +
			"nut_phosphorus text, " +
			"nut_vit_e text, " +
			"nut_sodium text, " +
			"nut_cholesterol text, " +
			"nut_vit_a text, " +
			"nut_vit_b12 text, " +
			"nut_alcohol text, " +
			"nut_potassium text, " +
			"nut_grams text);";
	
	private static final String QUERY_SEARCH_FOODS = "select distinct description from food where (description is not null) order by description asc";
	private static final String QUERY_SEARCH_ACTIVITIES = "select distinct description from activity order by description asc";
	
	/**
	 * The single placeholder is bound to the search text plus a percent sign, giving a prefix
	 * match on description.
	 */
	private static final String QUERY_SEARCH_ACTIVITY_RESULTS = "select uniqueid, activity_group, description, description2, met from activity where (activity.description like ?) order by description asc";
	
	/**
	 * The left outer join keeps foods that have no food_grade row, whose grade then comes back
	 * NULL. getFoodData reads by running position: 0 food_key, 1 and 2 descriptions, 3 to 18
	 * nutrients, 19 grade.
	 */
	private static final String QUERY_FOOD_DATA = "select food.food_key, food.description, food.description2, food.energ_kcal, food.tot_lipid, food.fa_sat, "
	 + " food.fa_poly, food.fa_mono, food.cholestrl, food.sodium, food.carbohydrt, food.fiber_td, food.sugar_tot, "
	 + " food.protein, food.vit_a, food.vit_c, food.calcium, food.iron, food.alcohol, "
	 + " food_grade.grade "
	 + " from food "
	 + " left outer join food_grade on (food.food_key = food_grade.food_key) "
	 + " where (food.food_key = ?) ";
	
	/**
	 * Same column layout as QUERY_FOOD_DATA, but the lookup and the grade join go through u_key,
	 * the key used for custom foods.
	 */
	private static final String QUERY_CUSTOM_FOOD_DATA = "select food.u_key, food.description, food.description2, food.energ_kcal, food.tot_lipid, food.fa_sat, "
		 + " food.fa_poly, food.fa_mono, food.cholestrl, food.sodium, food.carbohydrt, food.fiber_td, food.sugar_tot, "
		 + " food.protein, food.vit_a, food.vit_c, food.calcium, food.iron, food.alcohol, "
		 + " food_grade.grade "
		 + " from food "
		 + " left outer join food_grade on (food.u_key = food_grade.u_key) "
		 + " where (food.u_key = ?) ";
	
	private static final String QUERY_GET_ACTIVITY = "select uniqueid, activity_group, description, description2, met from activity where (activity.uniqueid = ?) ";
	
	/**
	 * Rows come back in seq order; getFoodData reads them by position.
	 */
	private static final String QUERY_FOOD_SERVINGS = "select food_key, seq, amount, msre_desc, gm_wgt, units "
	 + " from foodweight "
	 + " where (food_key = ?) "
	 + " order by seq asc ";
	
	private static final String QUERY_CUSTOM_FOOD_SERVINGS = "select u_key, seq, amount, msre_desc, gm_wgt, units "
		 + " from foodweight "
		 + " where (u_key = ?) "
		 + " order by seq asc ";
	
	/**
	 * The subquery picks the smallest request_queue_id, so requests come out lowest id first; on
	 * an empty table min() is NULL and no row matches.
	 */
	private static final String QUERY_NEXT_QUEUED_REQUEST = "select request_queue_id, method, parameter_string "
	 + "  from request_queue "
	 + "  where request_queue_id = "
	 + "    (select min(request_queue_id) from request_queue) ";
	
	/**
	 * {request_id} is replaced with the integer id read from the queue.
	 */
	private static final String DELETE_QUEUED_REQUEST = " delete from request_queue where request_queue_id = {request_id} ";

	/**
	 * Both placeholders sit inside single quotes, which is why addQueuedRequest doubles any single
	 * quote in the values.
	 */
	private static final String INSERT_QUEUED_REQUEST = "insert into request_queue (method, parameter_string) values ('{method}','{parameter_string}') ";
	private static final String COUNT_QUEUED_REQUESTS = "select count(request_queue_id) from request_queue ";

	/**
	 * getUserData reads this select by position, so the column order here must match its index
	 * steps.
	 */
	private static final String QUERY_USER_DATA = "select units, height, gender, age, activity_level, start_weight, start_date, goal_weight, last_weight, diet_type, daily_cals "
		+ "  from user_data ";
	
	/**
	 * Text fields are quoted in the template and numeric fields are not; the statement has no
	 * where clause, so it changes every user_data row.
	 */
	private static final String UPDATE_USER_DATA = "update user_data set "
		+ "  units = '{units}', "
		+ "  height = {height}, "
		+ "  gender = '{gender}', "
		+ "  age = {age}, "
		+ "  activity_level = {activity_level}, "
		+ "  start_weight = {start_weight}, "
		+ "  start_date = '{start_date}', "
		+ "  goal_weight = {goal_weight}, "
		+ "  last_weight = {last_weight}, "
		+ "  diet_type = {diet_type}, "
		+ "  daily_cals = {daily_cals} ";


	private static final String QUERY_LAST_LOGGED_WEIGHT = "select last_weight from user_data";
	private static final String UPDATE_LAST_LOGGED_WEIGHT = "update user_data set last_weight = {last_weight}";
	
	/**
	 * Distinct removes repeats that could arise from the grade join; the placeholder takes the
	 * search text plus a percent sign.
	 */
	private static final String QUERY_FOOD_SEARCH_RESULTS = "select distinct food.food_key, food.description, food.description2, food_grade.grade  from food  left outer join food_grade on (food.food_key = food_grade.food_key)  where (food.description like ?)  order by food.description asc";

	
	/**
	 * Positions of meals columns under a null projection, matching the order in
	 * CREATE_TABLE_MEALS; getMealIds also uses position 0 with its one-column projection.
	 */
	private static final int	MEALS_COLINDEX_MEALID = 0;
	private static final int	MEALS_COLINDEX_MEALGRADE = 1;
	private static final int	MEALS_COLINDEX_MEALPOINTS = 2;
	private static final int	MEALS_COLINDEX_MEALTIME = 3;
	private static final int	MEALS_COLINDEX_MEALNAME	= 4;
	private static final int	MEALS_COLINDEX_MEALDATEADDED = 5;
	private static final int	MEALS_COLINDEX_MEALGOODCOMMENTS = 6;
	private static final int	MEALS_COLINDEX_MEALBADCOMMENTS = 7;
	private static final int	MEALS_COLINDEX_MEALGRAMS = 8;
	private static final int	MEALS_COLINDEX_MEALCALORIES = 9;
	
	/**
	 * Position 0 is mealId, which the reader never needs, so these start at 1 and follow
	 * CREATE_TABLE_MEAL_FOODS.
	 */
	private static final int MEALFOODS_COLINDEX_FOODKEY = 1;
	private static final int MEALFOODS_COLINDEX_UKEY = 2;
	private static final int MEALFOODS_COLINDEX_MEALFOODGRAMS = 3;
	private static final int MEALFOODS_COLINDEX_MEALFOODCALORIES = 4;
	private static final int MEALFOODS_COLINDEX_MEALFOODDESCRIPTION = 5;
	private static final int MEALFOODS_COLINDEX_MEALFOODMANUFACTURER = 6;
	private static final int MEALFOODS_COLINDEX_MEALFOODMANUNAME = 7;
	
	/**
	 * Position 0 is mealId; the rest follow CREATE_TABLE_MEAL_NUTRIENTS column by column, so a
	 * column added there must be added here with the same position.
	 */
	private static final int MEALNUTRIENTS_COLINDEX_BREAKDOWN_IMG = 1;
	private static final int MEALNUTRIENTS_COLINDEX_BREAKDOWN_OTHER = 2;
	private static final int MEALNUTRIENTS_COLINDEX_BREAKDOWN_CARBS = 3;
	private static final int MEALNUTRIENTS_COLINDEX_BREAKDOWN_ALCOHOL = 4;
	private static final int MEALNUTRIENTS_COLINDEX_BREAKDOWN_PROTEIN = 5;
	private static final int MEALNUTRIENTS_COLINDEX_BREAKDOWN_FAT = 6;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_CALCIUM = 7;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_ZINC = 8;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_MAGNESIUM = 9;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_SELENIUM = 10;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_THIAMIN = 11;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_NIACIN = 12;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_FIBER = 13;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_MANGANESE = 14;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_IRON = 15;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_SUGARS = 16;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_PROTEIN = 17;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_CALORIES = 18;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_CARBS = 19;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_PANTOACID = 20;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINK = 21;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_RIBOFLAVIN = 22;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINB6 = 23;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_FAT = 24;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATTRANS = 25;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATPOLY = 26;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATMONO = 27;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATSATURATED = 28;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINC = 29;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMIND = 30;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_PHOSPHORUS = 31;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINE = 32;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_SODIUM = 33;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_CHOLESTROL = 34;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINA = 35;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINB12 = 36;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_ALCOHOL = 37;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_POTASSIUM = 38;
	private static final int MEALNUTRIENTS_COLINDEX_NUTRIENTS_GRAMS = 39;
	
       
    /**
     * Used for the assets read by copyDatabase and importCsv and for resolving the database path.
     */
    private final Context mContext;
    
    /**
     * Null until openDatabase. Methods that test it do nothing or return an empty or default value
     * while it is unset; the others call it directly, so createDatabase or openDatabase must run
     * first.
     */
    private SQLiteDatabase db = null;
    
    public DatabaseHelper(Context context)
    {
    	// A null CursorFactory gives the default cursor type; the helper name and version are used
    	// only when getReadableDatabase runs in createDatabase.
    	super(context, DB_NAME, null, DB_VERSION);
    	mContext = context;
    }
	
    private static DatabaseHelper instance;
    
    /**
     * Lazily creates the shared helper under the class lock; the context from the first call is
     * kept and contexts passed later are ignored.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
    	if (instance == null)
    		instance = new DatabaseHelper(context);
    	return instance;
    }
    
    @Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.e(TAG, "onCreate");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.e(TAG, "onUpgrade");
	
	}
	
	@Override
	public synchronized void close() {
	    // Closes the handle from openDatabase, then super.close() closes the helper's own
	    // connection from getReadableDatabase; the db field itself is not set back to null.
	    if(db != null)
	        db.close();
	 
	    super.close();
	}

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     * */
    public void createDatabase() throws IOException
    {
    	System.out.println("createDatabase()");
    	
        // Succeeds only if the file opens as a database, so a missing or unreadable file leads to
        // a fresh copy.
        boolean dbExist = this.checkDatabase();
        
        if (!dbExist)
        {
            // Makes SQLiteOpenHelper create the database file and its directory, so the
            // FileOutputStream in copyDatabase has a path to write to.
            this.getReadableDatabase();

            this.copyDatabase();
        }
        
        // Runs whether or not a copy was made, so db is set on every call.
        this.openDatabase();
       
        if (db != null)
        {
            // Each step checks before changing anything, so repeating them on an up-to-date file
            // only logs. The u_key columns must be present before the custom-food methods query or
            // insert u_key.
            checkAndAddUKeyColumnToFood(db);
            checkAndAddUKeyColumnToFoodWeight(db);
            checkAndAddUKeyColumnToFoodGrade(db);
            checkAndAddMealsTable(db);
            checkAndAddMealFoodsTable(db);
            checkAndAddMealNutrientsTable(db);
            checkAndAddFoodUpcTable(db);
        }
        else
        {
        	Log.e(TAG, "db is null");
        }
    }
    
    
    /**
     * Replaces the cached meal list. When the list is non-null it clears meals, mealNutrients and
     * mealFoods, then inserts one meals row per non-null entry; a null list leaves the cache as it
     * is, and an empty list empties it. Comment columns are not written here, so they stay NULL
     * until storeMealDetailsInDb fills them.
     */
    public void storeGetUserMealsDataInDb(GetUserMealsData getUserMealsData)
    {
    	 if (db != null)
         {
         	if (getUserMealsData != null)
         	{
         		ArrayList<GetUserMealsData_Meal> mealData = new ArrayList<GetUserMealsData_Meal>();
         		GetUserMealsData_Meal meal = new GetUserMealsData_Meal();
         		
         		mealData = getUserMealsData.getMealData();
         		
         		if (mealData != null)
         		{
         			// Clearing the detail tables as well means every meal's foods and nutrients
         			// have to be stored again through storeMealDetailsInDb.
         			resetMealsData();
         			
         			for (int count=0; count < mealData.size(); count++)
         			{
         				meal = mealData.get(count);
         				
         				if (meal != null)
         				{
         					ContentValues cvMealData = new ContentValues();
         					
         					cvMealData.put("mealId", meal.getMealId());
         					cvMealData.put("mealGrade", meal.getMealGrade());
         					// Numbers are kept as text, for example mealPoints 2.5 becomes "2.5"
         					// and mealTime 3 becomes "3"; getUserMeals parses them back.
         					cvMealData.put("mealPoints", Double.toString(meal.getMealPoints()));
         					cvMealData.put("mealTime", Integer.toString(meal.getMealTime()));
         					cvMealData.put("mealName", meal.getMealName());
         					cvMealData.put("mealDateAdded", meal.getMealDateAdded());
         					cvMealData.put("mealGrams", Double.toString(meal.getMealGrams()));
         					
         					String calories = Integer.toString(meal.getMealCalories());
         					
         					cvMealData.put("mealCalories", calories);
      
         					Log.e(TAG, "calories = " + Integer.toString(meal.getMealCalories()));

         					// Returns the new row id, or -1 on failure; a failed row is only
         					// logged and the loop goes on.
         					long rowPos = db.insert(TABLENAME_MEALS, null, cvMealData);

         					Log.e(TAG, "meal data added to " + TABLENAME_MEALS + " table at row no. " + rowPos);

         				}
         			}
         		}
         	}
         	
         }
	   	 else
	   	 {
	   		Log.e(TAG, "storeUserMealsInDb - Db is null");
	   	 }
    	
    }
    
    /**
     * The where clause "1" is true for every row, so all three tables are emptied; nothing happens
     * while db is null.
     */
    public void resetMealsData()
    {
    	if (db != null)
    	{
    		db.delete("meals", "1", null);
    		db.delete("mealNutrients", "1", null);
    		db.delete("mealFoods", "1", null);
    	}
    }
    
    /**
     * Removes one meal's rows from all three tables by its mealId; an id with no rows deletes
     * nothing.
     */
    public void resetMealsDataById(String mealId)
    {
    	if (db != null)
    	{
    		db.delete("meals", "mealId=?", new String[]{mealId});
    		db.delete("mealNutrients", "mealId=?", new String[]{mealId});
    		db.delete("mealFoods", "mealId=?", new String[]{mealId});
    	}
    }
    
    /**
     * Returns null while db is null and an empty list when meals has no rows; with no order by,
     * the order is whatever SQLite returns.
     */
    public ArrayList<String> getMealIds()
    {
    	ArrayList<String> mealIdList = null;
    
    	if (db != null)
    	{
    		Cursor cursor;
    		mealIdList = new ArrayList<String>();
    		
    		cursor = db.query("meals", new String[]{"mealId"}, null, null, null, null, null);
    		
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				do
    				{
    					mealIdList.add(cursor.getString(MEALS_COLINDEX_MEALID));
    				}
    				while (cursor.moveToNext());
    			}
    			cursor.close();
    		}
    	}
    			
    	return mealIdList;
    }
  
    /**
     * Returns all cached meals. totalMeals and mealData are set only when at least one row exists.
     * Each other parsed column must hold numeric text, since the parse calls throw on NULL; a NULL
     * mealCalories reads as 0.
     */
    public GetUserMealsData getUserMeals()
    {
   	 GetUserMealsData getUserMealsData = new GetUserMealsData();
		
   	 ArrayList<GetUserMealsData_Meal> mealsList = new ArrayList<GetUserMealsData_Meal>();
   	
   	 GetUserMealsData_Meal userMeal;
   	 
   	 if (db != null)
   	 {
   		 
   		 Cursor cursor;
   		 
   		 
   	
   		 cursor = db.query(TABLENAME_MEALS, null, null, null, null, null, null);
   		 
   		 if (cursor != null)
  		 {
   			 if (cursor.moveToFirst())
   			 {
   				 // The count covers every meals row, including any that share a mealId; for
   				 // example three rows give totalMeals 3 and three list entries.
   				 getUserMealsData.setTotalMeals(cursor.getCount());
   				 
   				
   				 do
   				 {
   					 userMeal = new GetUserMealsData_Meal();
   					 
   					 userMeal.setMealId(cursor.getString(MEALS_COLINDEX_MEALID));
   					 userMeal.setMealName(cursor.getString(MEALS_COLINDEX_MEALNAME));
   					 userMeal.setMealDateAdded(cursor.getString(MEALS_COLINDEX_MEALDATEADDED));
   					 userMeal.setMealGrade(cursor.getString(MEALS_COLINDEX_MEALGRADE));
   					 // These parse the text written by storeGetUserMealsDataInDb and
   					 // storeMealDetailsInDb, for example "2.5" becomes 2.5 and "3" becomes 3.
   					 userMeal.setMealPoints(Double.parseDouble(cursor.getString(MEALS_COLINDEX_MEALPOINTS)));
   					 userMeal.setMealTime(Integer.parseInt(cursor.getString(MEALS_COLINDEX_MEALTIME)));
   					 userMeal.setMealGrams(Double.parseDouble(cursor.getString(MEALS_COLINDEX_MEALGRAMS)));
   					 userMeal.setMealCalories(cursor.isNull(MEALS_COLINDEX_MEALCALORIES) ? 0 : Integer.parseInt(cursor.getString(MEALS_COLINDEX_MEALCALORIES)));
   					 
   					 mealsList.add(userMeal);
   					 
   				 }
   				 while (cursor.moveToNext());
   				 
   				getUserMealsData.setMealData(mealsList);
   			 }
   			 cursor.close();
   		 }
   		 
   	 }
   	 
   	 return getUserMealsData;
    }
    
    /**
     * Same effect as resetMealsDataById with the detail tables cleared in the other order; nothing
     * happens while db is null.
     */
    public void deleteMealById(String mealId)
    {
    	if (db != null)
   	 	{
    		db.delete("meals", "mealId=?", new String[]{mealId});
    		db.delete("mealFoods", "mealId=?", new String[]{mealId});
    		db.delete("mealNutrients", "mealId=?", new String[]{mealId});
    		
   	 	}
    }
    
    /**
     * True when at least one meals row has this id; only the first row is looked at, so duplicates
     * still give true.
     */
    public boolean areMealDetailsInDb(String mealId)
    {
    	boolean areMealDetailsInDb = false;
	    Cursor cursor;
    	
    	if (db != null)
    	{
    		cursor = db.query("meals", new String[]{"mealId"}, "mealId=?", new String[]{mealId}, null, null, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				areMealDetailsInDb = true;
    			}
    			cursor.close();
    		}
    	}
    	
    	return areMealDetailsInDb;
    }
    
    /**
     * Matches on the pair of mealId and food_key; custom foods are stored with food_key "", so
     * they match only when an empty key is passed.
     */
    public boolean areMealFoodDetailsInDb(String mealId, String foodKey)
    {
    	boolean areMealFoodDetailsInDb = false;
	    Cursor cursor;
    	
    	if (db != null)
    	{
    		cursor = db.query("mealFoods", new String[]{"mealId"}, "mealId=? AND food_key=?", new String[]{mealId, foodKey}, null, null, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				areMealFoodDetailsInDb = true;
    			}
    			cursor.close();
    		}
    	}
    	
    	return areMealFoodDetailsInDb;
    }
    
    /**
     * Same check as areMealFoodDetailsInDb but on u_key, the key used when a meal food has no
     * food_key.
     */
    public boolean areMealCustomFoodDetailsInDb(String mealId, String uniqueKey)
    {
    	boolean areMealCustomFoodDetailsInDb = false;
	    Cursor cursor;
    	
    	if (db != null)
    	{
    		cursor = db.query("mealFoods", new String[]{"mealId"}, "mealId=? AND u_key=?", new String[]{mealId, uniqueKey}, null, null, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				areMealCustomFoodDetailsInDb = true;
    			}
    			cursor.close();
    		}
    	}
    	
    	return areMealCustomFoodDetailsInDb;
    }
    
    /**
     * True when a mealNutrients row exists for the id, whatever its nutrient columns hold.
     */
    public boolean areMealNutrientsDetailsInDb(String mealId)
    {
    	boolean areMealNutrientsDetailsInDb = false;
	    Cursor cursor;
    	
    	if (db != null)
    	{
    		cursor = db.query("mealNutrients", new String[]{"mealId"}, "mealId=?", new String[]{mealId}, null, null, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				areMealNutrientsDetailsInDb = true;
    			}
    			cursor.close();
    		}
    	}
    	
    	return areMealNutrientsDetailsInDb;
    }
    
    /**
     * Writes one meal's details into three tables: the meals row, one mealFoods row per food and
     * the mealNutrients row. Each write first queries for an existing row and then updates or
     * inserts, so repeated calls with the same mealId refresh rows rather than adding them. The
     * mealId parameter drives every lookup and every child row, while the meals row's mealId
     * column comes from the fetched meal data. Nothing happens while db or mealGetData is null.
     */
    public void storeMealDetailsInDb(String mealId, MealGetData mealGetData)
    {
    	long rowNum = -1;
    	
    	if (db != null)
    	{
    		if (mealGetData != null)
    		{	
	   			ContentValues cvMeals = new ContentValues();
	   			MealGetData_Meal mealData = mealGetData.getMealGetData_Meal();
	   				
	   			// When the meal part is null, cvMeals carries only the comment columns, so an
	   			// update changes just those and an insert leaves the other columns NULL.
	   			if (mealData != null)
	   			{
	   				cvMeals.put("mealId", mealData.getMealId());
	   				cvMeals.put("mealGrade", mealData.getMealGrade());
	   				cvMeals.put("mealGrams", Double.toString(mealData.getMealGrams()));
	   				cvMeals.put("mealName", mealData.getMealName());
	   				cvMeals.put("mealPoints", Double.toString(mealData.getMealPoints()));
	   				cvMeals.put("mealTime", Integer.toString(mealData.getMealTime()));
	   			}
	   			
	   			// add good comments, stored as one comma separated string
	   			ArrayList<String> goodCommentsArray = new ArrayList<String>();
	   			goodCommentsArray = mealGetData.getGoodCommentsList();
	   			
	   			StringBuffer sb = new StringBuffer();
	   			String sComment;
	   			
	   			// A null list leaves mealGoodComments out of the values, so an update keeps the
	   			// old text and an insert leaves it NULL; an empty list writes an empty string.
	   			if (goodCommentsArray != null)
	   			{
	   	   			for (int index=0; index < goodCommentsArray.size(); index++)
	   				{
	   					sComment = goodCommentsArray.get(index);
	   					if (sComment != null)
	   					{
		   					// Null entries are skipped, and a comma is written only before items
		   					// after the first stored one. Example: ["Low fat", null, "High fiber"]
		   					// is stored as "Low fat,High fiber".
		   					if (sb.length() > 0)
		   					{
		   						sb.append(",");
		   					}
		   					sb.append(sComment);
	   					}
	   				}
	   	   			cvMeals.put("mealGoodComments", sb.toString());
	   			}

	   				
	   			// add bad comments
	   			ArrayList<String> badCommentsArray = new ArrayList<String>();
	   			badCommentsArray = mealGetData.getBadCommentsList();	

	   			sb = new StringBuffer();
	   			// Same rule as the good comments: a null list leaves the column out, and otherwise
	   			// the non-null items are joined with commas.
	   			if (badCommentsArray != null)
	   			{
		   			for (int index=0; index < badCommentsArray.size(); index++)
		   			{
		   				sComment = badCommentsArray.get(index);
		   				if (sComment != null)
		   				{
			   				if (sb.length() > 0)
			   				{
			   					sb.append(",");
			   				}
			   				sb.append(sComment);	
		   				}
		   			}
		   			
		   			cvMeals.put("mealBadComments", sb.toString());
	   			}
	   			
	   			// The check runs after the values are built and uses the mealId parameter; update
	   			// returns the rows changed, insert the new row id or -1.
	   			if (areMealDetailsInDb(mealId))
	   			{
	   				rowNum = db.update("meals", cvMeals, "mealId=?", new String[]{mealId});
	   				Log.e(TAG, "UPDATING "+ TABLENAME_MEALS + " table with mealId = " + mealId + ". Rows affected = " + rowNum);
	   			}
	   			else
	   			{
	   				rowNum = db.insert("meals", null, cvMeals);
	   				Log.e(TAG, "INSERTING "+ TABLENAME_MEALS + " table with mealId = " + mealId + ". at row num = " + rowNum);
	   			}
	   			
	   			// add the food list
	   			MealGetData_Food mealFood;
	   			
	   			ArrayList<MealGetData_Food> mMealFoodList = new ArrayList<MealGetData_Food>();
	   			mMealFoodList = mealGetData.getMealGetData_FoodList();
	   				
	   			if (mMealFoodList != null)
	   			{
	   				mealFood = new MealGetData_Food();

	   				for (int index=0; index < mMealFoodList.size(); index++)
	   				{
	   					ContentValues cvMealFoods = new ContentValues();
	   					mealFood = mMealFoodList.get(index);
	   					// Null entries in the food list are skipped.
	   					if (mealFood != null)
	   					{
	   						boolean hasFoodId = false;
	   						boolean hasUKey = false;
	   						cvMealFoods.put("mealId", mealId);
	   						
	   						// A null key is stored as an empty string, so a custom food row has
	   						// food_key "" and a regular one u_key ""; hasFoodId and hasUKey record
	   						// which key was really given.
	   						String foodKey = mealFood.getMealFoodKey();
	   						if (foodKey != null)
	   						{
		   						hasFoodId = true;
	   						}
	   						else
	   						{
	   							foodKey = "";
	   						}
	   						cvMealFoods.put("food_key", foodKey);
	   						
	   						String uKey = mealFood.getMealFoodUniqueKey();
	   						if (uKey != null)
	   						{
	   							hasUKey = true;
	   						}
	   						else
	   						{
	   							uKey = "";
	   						}
	   						cvMealFoods.put("u_key", uKey);

	   						cvMealFoods.put("mealFoodGrams", Double.toString(mealFood.getMealFoodGrams()));
	   						cvMealFoods.put("mealFoodCalories", Integer.toString(mealFood.getMealFoodCalories()));
	   						cvMealFoods.put("mealFoodDescription", mealFood.getMealFoodDescription());
	   						cvMealFoods.put("mealFoodManuName", mealFood.getMealFoodManufacturerName());
	   						cvMealFoods.put("mealFoodManufacturer", Integer.toString(mealFood.getMealFoodManufacturerId()));
	   						
	   						// food_key wins when both keys are given, and the match then uses only
	   						// mealId and food_key. For example, a food with key F and u_key 7 in
	   						// meal M updates the row where mealId is M and food_key is F.
	   						if (hasFoodId)
	   						{
	   							Log.e(TAG, "hasFoodId");
	   				   			
	   				   			if (areMealFoodDetailsInDb(mealId, foodKey))
	   				   			{
	   				   				rowNum = db.update("mealFoods", cvMealFoods, "mealId=? AND food_key=?", new String[]{mealId, foodKey});
	   				   				Log.e(TAG, "UPDATING "+ TABLENAME_MEAL_FOODS + " table with mealId = " + mealId + ". Rows affected = " + rowNum);
	   				   			}
	   				   			else
	   				   			{
	   				   				rowNum = db.insert("mealFoods", null, cvMealFoods);
	   				   				Log.e(TAG, "INSERTING "+ TABLENAME_MEAL_FOODS + " table with mealId = " + mealId + ". at row num = " + rowNum);
	   				   			}
	   	   					}
	   	   					else if (hasUKey)
	   	   					{
	   	   						Log.e(TAG, "hasUKey");
	   	   			
	   	   			   			if (areMealCustomFoodDetailsInDb(mealId, uKey))
	   	   			   			{
	   	   			   				rowNum = db.update("mealFoods", cvMealFoods, "mealId=? AND u_key=?", new String[]{mealId, uKey});
	   	   			   				Log.e(TAG, "UPDATING "+ TABLENAME_MEAL_FOODS + " table with mealId = " + mealId + ". Rows affected = " + rowNum);
	   	   			   			}
	   	   			   			else
	   	   			   			{
	   	   			   				rowNum = db.insert("mealFoods", null, cvMealFoods);
	   	   			   				Log.e(TAG, "INSERTING "+ TABLENAME_MEAL_FOODS + " table with mealId = " + mealId + ". at row num = " + rowNum);
	   	   			   			}
	   	   					}
	   	   	   				else
	   	   	   				{
	   	   	   					// With neither key there is nothing to match on, so each call
	   	   	   					// inserts another row for that food.
	   	   	   					rowNum = db.insert("mealFoods", null, cvMealFoods);
	   	   	   				}
	   					}
	   				}
	   			}
	   			
	   			NutrientsData_Meal nutrients = new NutrientsData_Meal();
	   			nutrients = mealGetData.getNutrients();
	   			
	   			// The nutrients row is written even when both nutrients and breakdown are null,
	   			// holding only mealId; getMealDetailsById tests nut_calories and brk_fat for NULL
	   			// to tell that case apart.
	   			ContentValues cvMealNutrients = new ContentValues();
				cvMealNutrients.put("mealId", mealId);
	   				
	   			if (nutrients != null)
	   			{
	   				// Calories and grams are stored with Integer.toString because the reader
	   				// parses them with parseInt; for example 250 becomes "250". Storing either one
	   				// in the "12.0" form would make that parse throw.
	   				cvMealNutrients.put("nut_calories", Integer.toString(nutrients.getCalories()));
	   				cvMealNutrients.put("nut_fat", Double.toString(nutrients.getFat()));
	   				cvMealNutrients.put("nut_fat_saturated", Double.toString(nutrients.getFatSaturated()));
	   				cvMealNutrients.put("nut_fatPoly", Double.toString(nutrients.getFatPoly()));
	   				cvMealNutrients.put("nut_fatMono", Double.toString(nutrients.getFatMono()));
	   				cvMealNutrients.put("nut_fatTrans", Double.toString(nutrients.getFatTrans()));
	   				cvMealNutrients.put("nut_cholesterol", Double.toString(nutrients.getCholesterol()));
	   				cvMealNutrients.put("nut_sodium", Double.toString(nutrients.getSodium()));
	   				cvMealNutrients.put("nut_carbs", Double.toString(nutrients.getCarbs()));
	   				cvMealNutrients.put("nut_sugars", Double.toString(nutrients.getSugars()));
	   				cvMealNutrients.put("nut_fiber", Double.toString(nutrients.getFiber()));
	   				cvMealNutrients.put("nut_protein", Double.toString(nutrients.getProtein()));
	   				cvMealNutrients.put("nut_calcium", Double.toString(nutrients.getCalcium()));
	   				cvMealNutrients.put("nut_iron", Double.toString(nutrients.getIron()));
	   				cvMealNutrients.put("nut_manganese", Double.toString(nutrients.getManganese()));
	   				cvMealNutrients.put("nut_magnesium", Double.toString(nutrients.getMagnesium()));
	   				cvMealNutrients.put("nut_niacin", Double.toString(nutrients.getNiacin()));
	   				cvMealNutrients.put("nut_panto_acid", Double.toString(nutrients.getPantoAcid()));
	   				cvMealNutrients.put("nut_potassium", Double.toString(nutrients.getPotassium()));
	   				cvMealNutrients.put("nut_phosphorus", Double.toString(nutrients.getPhosphorus()));
	   				cvMealNutrients.put("nut_riboflavin", Double.toString(nutrients.getRiboflavin()));
	   				cvMealNutrients.put("nut_selenium", Double.toString(nutrients.getSelenium()));
	   				cvMealNutrients.put("nut_thiamin", Double.toString(nutrients.getThiamin()));
	   				cvMealNutrients.put("nut_vit_a", Double.toString(nutrients.getVitA()));
	   				cvMealNutrients.put("nut_vit_b6", Double.toString(nutrients.getVitB6()));
	   				cvMealNutrients.put("nut_vit_b12", Double.toString(nutrients.getVitB12()));
	   				cvMealNutrients.put("nut_vit_c", Double.toString(nutrients.getVitC()));
	   				cvMealNutrients.put("nut_vit_d", Double.toString(nutrients.getVitD()));
	   				cvMealNutrients.put("nut_vit_e", Double.toString(nutrients.getVitE()));
	   				cvMealNutrients.put("nut_Vit_K", Double.toString(nutrients.getVitK()));
	   				cvMealNutrients.put("nut_grams", Integer.toString(nutrients.getGrams()));
	   				cvMealNutrients.put("nut_alcohol", Double.toString(nutrients.getAlcohol()));
	   				cvMealNutrients.put("nut_zinc", Double.toString(nutrients.getZinc()));

	   			}
	   			
	   			
	   			FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
	   			breakdown = mealGetData.getBreakdown();
	   			
	   			if (breakdown != null)
	   			{
	   				cvMealNutrients.put("brk_fat", Double.toString(breakdown.getFat()));
	   				cvMealNutrients.put("brk_protein", Double.toString(breakdown.getProtein()));
	   				cvMealNutrients.put("brk_carbs", Double.toString(breakdown.getCarbs()));
	   				cvMealNutrients.put("brk_alcohol", Double.toString(breakdown.getAlcohol()));
	   				// Put as a Double, not as a string; getMealDetailsById reads it back with
	   				// parseDouble like the other breakdown values.
	   				cvMealNutrients.put("brk_other", Double.valueOf(breakdown.getOther()));
	   				cvMealNutrients.put("brk_img", breakdown.getImg());
	   			}
	   			
	   			// Keyed by the mealId parameter, so each meal keeps one nutrients row across
	   			// repeated calls.
	   			if (areMealNutrientsDetailsInDb(mealId))
	   			{
	   				rowNum = db.update("mealNutrients", cvMealNutrients, "mealId=?", new String[]{mealId});
	   				Log.e(TAG, "UPDATING "+ TABLENAME_MEAL_NUTRIENTS + " table with mealId = " + mealId + ". Rows affected = " + rowNum);
	   			}
	   			else
	   			{
	   				rowNum = db.insert("mealNutrients", null, cvMealNutrients);
	   				Log.e(TAG, "INSERTING "+ TABLENAME_MEAL_NUTRIENTS + " table with mealId = " + mealId + ". at row num = " + rowNum);
	   			}
    		}		
    	}
    }
    
    /**
     * Rebuilds a MealGetData for one mealId from the three cached tables. Returns null when no
     * meals row exists and an empty MealGetData while db is null. Otherwise it fills the meal, its
     * comment lists, its foods sorted by description, and nutrients and breakdown when their
     * columns are set. Meal grams and time must hold numeric text, since they are parsed here.
     */
    public MealGetData getMealDetailsById(String mealId)
    {
    	MealGetData mealGetData = new MealGetData();
    	Cursor cursor;
    	
    	if (db != null)
    	{
    		cursor = db.query("meals", null, "mealId=?", new String[]{mealId}, null, null, null);
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				MealGetData_Meal mealData = new MealGetData_Meal();
    					
    				// mealUserId gets the argument, while mealId comes from the stored row.
    				mealData.setMealUserId(mealId);
    				mealData.setMealId(cursor.getString(MEALS_COLINDEX_MEALID));
    				mealData.setMealGrams(Double.parseDouble(cursor.getString(MEALS_COLINDEX_MEALGRAMS)));
    				mealData.setMealName(cursor.getString(MEALS_COLINDEX_MEALNAME));
    				mealData.setMealTime(Integer.parseInt(cursor.getString(MEALS_COLINDEX_MEALTIME)));
    				mealData.setMealGrade(cursor.getString(MEALS_COLINDEX_MEALGRADE));
    					
    				mealGetData.setMealGetData_Meal(mealData);
    					
    				String goodComments = cursor.getString(MEALS_COLINDEX_MEALGOODCOMMENTS);
    					
    				if (goodComments != null)
    				{
    					ArrayList<String> goodCommentsList = new ArrayList<String>();
    					// Splitting on commas restores the list joined by storeMealDetailsInDb, so
    					// "Low fat,High fiber" gives two items. A comment that itself held a comma
    					// comes back as two items, and an empty stored string gives a list with
    					// one empty string.
    					String[] goodCommentsArray = goodComments.split(",");
    						
    					if (goodCommentsArray != null)
    					{
    						for (int index=0; index < goodCommentsArray.length; index++)
    						{
    							if (goodCommentsArray[index] != null)
    							{
    								goodCommentsList.add(goodCommentsArray[index]);
    							}
    						}
    					}
    						
    					mealGetData.setGoodCommentsList(goodCommentsList);	
    				}
   					
    				String badComments = cursor.getString(MEALS_COLINDEX_MEALBADCOMMENTS);
    				if (badComments != null)
    				{
    					ArrayList<String> badCommentsList = new ArrayList<String>();
    					String[] badCommentsArray = badComments.split(",");
   						
    					if (badCommentsArray != null)
    					{
    						for (int index=0; index < badCommentsArray.length; index++)
    						{
    							if (badCommentsArray[index] != null)
    							{
    								badCommentsList.add(badCommentsArray[index]);
    							}
    						}
    					}
    						
    					mealGetData.setBadCommentsList(badCommentsList);	
    				}
    					

    					
    			}
    			else
    			{
    				// Returning here skips the foods and nutrients queries, so a meal without its
    				// meals row yields nothing at all.
    				mealGetData = null;
    				Log.e(TAG, "getMealDetailsById - meals cursor is empty");
    				cursor.close();
    				return null;
    			}
    			cursor.close();
    		}
    		
    			
    		ArrayList<MealGetData_Food> foodList = new ArrayList<MealGetData_Food>();
    		MealGetData_Food foodData;
    		
    		// Foods are sorted by description; the food list is set only when at least one row
    		// exists.
    		cursor = db.query("mealFoods", null, "mealId=?", new String[]{mealId}, null, null, "mealFoodDescription ASC");
    			
    		if (cursor != null)
    		{
    			if (cursor.moveToFirst())
    			{
    				do
    				{
    					foodData = new MealGetData_Food();
    						
    					// These parses match what storeMealDetailsInDb writes, for example
    					// mealFoodGrams "150.0" and mealFoodCalories "250"; the manufacturer id
    					// must also hold integer text.
    					foodData.setMealFoodGrams(Double.parseDouble(cursor.getString(MEALFOODS_COLINDEX_MEALFOODGRAMS)));
    					foodData.setMealFoodCalories(Integer.parseInt(cursor.getString(MEALFOODS_COLINDEX_MEALFOODCALORIES)));
    					foodData.setMealFoodUniqueKey(cursor.getString(MEALFOODS_COLINDEX_UKEY));
    					foodData.setMealFoodKey(cursor.getString(MEALFOODS_COLINDEX_FOODKEY));
    					foodData.setMealFoodDescription(cursor.getString(MEALFOODS_COLINDEX_MEALFOODDESCRIPTION));
    					foodData.setMealFoodManufacturerId(Integer.parseInt(cursor.getString(MEALFOODS_COLINDEX_MEALFOODMANUFACTURER)));
    					foodData.setMealFoodManufacturerName(cursor.getString(MEALFOODS_COLINDEX_MEALFOODMANUNAME));
    						
    					foodList.add(foodData);
    						
    				}
    				while (cursor.moveToNext());
    						
    				mealGetData.setMealGetData_FoodList(foodList);
    			}
    			else
    			{
    				Log.e(TAG, "getMealDetailsById - mealFoods cursor is empty");
    			}
    				
    			cursor.close();
    		}
   			else
   			{
   				Log.e(TAG, "getMealDetailsById - mealFoods cursor is empty");
    		}
    			
    		cursor = db.query("mealNutrients", null, "mealId=?", new String[]{mealId}, null, null, null);
    			
    		NutrientsData_Meal nutrients = new NutrientsData_Meal();
     		if (cursor != null)
    		{	
    			if (cursor.moveToFirst())
    			{
    				// Nutrients and breakdown are read only when their columns are set, since the
    				// row may be written without them. Set columns must hold numeric text, because
    				// parseInt and parseDouble throw on other text.
    				if (!cursor.isNull(MEALNUTRIENTS_COLINDEX_NUTRIENTS_CALORIES))
    				{
    				nutrients.setCalories(Integer.parseInt(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_CALORIES)));
    				nutrients.setFat(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_FAT)));
    				nutrients.setFatSaturated(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATSATURATED)));
    				nutrients.setFatTrans(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATTRANS)));
    				nutrients.setFatPoly(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATPOLY)));
    				nutrients.setFatMono(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_FATMONO)));
    				nutrients.setCholesterol(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_CHOLESTROL)));
    				nutrients.setSodium(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_SODIUM)));
    				nutrients.setCarbs(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_CARBS)));
    				nutrients.setSugars(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_SUGARS)));
    				nutrients.setFiber(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_FIBER)));
    				nutrients.setProtein(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_PROTEIN)));
    				nutrients.setAlcohol(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_ALCOHOL)));
    				nutrients.setCalcium(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_CALCIUM)));
    				nutrients.setIron(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_IRON)));
    				nutrients.setManganese(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_MANGANESE)));
    				nutrients.setMagnesium(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_MAGNESIUM)));
    				nutrients.setNiacin(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_NIACIN)));				
    				nutrients.setPantoAcid(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_PANTOACID)));
    				nutrients.setPhosphorus(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_PHOSPHORUS)));
    				nutrients.setPotassium(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_POTASSIUM)));
    				nutrients.setRiboflavin(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_RIBOFLAVIN)));
    				nutrients.setSelenium(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_SELENIUM)));
    				nutrients.setThiamin(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_THIAMIN)));
    				nutrients.setVitA(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINA)));
    				nutrients.setVitB6(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINB6)));
    				nutrients.setVitB12(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINB12)));
    				nutrients.setVitC(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINC)));
    				nutrients.setVitD(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMIND)));
     				nutrients.setVitE(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINE)));
    				nutrients.setVitK(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_VITAMINK)));
    				nutrients.setZinc(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_ZINC)));
    				nutrients.setGrams(Integer.parseInt(cursor.getString(MEALNUTRIENTS_COLINDEX_NUTRIENTS_GRAMS)));
    					
    				mealGetData.setNutrients(nutrients);
    				}
    					
    				// The breakdown is read only when brk_fat is set; brk_img may still be NULL,
    				// and then the image is null.
    				if (!cursor.isNull(MEALNUTRIENTS_COLINDEX_BREAKDOWN_FAT))
    				{
    				FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
    				breakdown.setFat(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_BREAKDOWN_FAT)));
    				breakdown.setProtein(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_BREAKDOWN_PROTEIN)));
    				breakdown.setCarbs(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_BREAKDOWN_CARBS)));
    				breakdown.setAlcohol(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_BREAKDOWN_ALCOHOL)));
    				breakdown.setOther(Double.parseDouble(cursor.getString(MEALNUTRIENTS_COLINDEX_BREAKDOWN_OTHER)));
    				breakdown.setImg(cursor.getString(MEALNUTRIENTS_COLINDEX_BREAKDOWN_IMG));
    					
    				mealGetData.setBreakdown(breakdown);
    				}
    			}
     			cursor.close();
    		}
    		else
    		{
   				Log.e(TAG, "getMealDetailsById - mealNutrients cursor is empty");
    		}
    	}
    	
    	return mealGetData;
    }
    
    
    private void checkAndAddUKeyColumnToFood(SQLiteDatabase db)
    {
        SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_FOOD + QUOTES);
        // simpleQueryForLong returns the first column of the single result row, here the count
        // from sqlite_master.
        long tableCount = statment.simpleQueryForLong();
        
        if (tableCount == 1)
        {
        	Log.e(TAG, TABLENAME_FOOD + " table exists, checking if u_key column exists");
        	
        	final String PRAGMA_TABLE = "pragma table_info('" + TABLENAME_FOOD + "')";
     
        	Cursor c = db.rawQuery(PRAGMA_TABLE, null); 
        	if (c != null)
        	{
        		String data;

        		boolean columnUKeyExists = false;
        		
        		if (c.moveToFirst())
    	     	{
        			do
        			{
        				data = c.getString(c.getColumnIndexOrThrow("name"));
         	        
        				// Scanning goes on after a match; the flag only goes from false to true,
        				// so one match is enough to skip the alter.
        				if ((data != null) && (data.equals(COLUMN_U_KEY)))
        				{
        					columnUKeyExists = true;
         	            
        					Log.e(TAG, COLUMN_U_KEY + " column exists in " + TABLENAME_FOOD + " table, skipped adding it.");
        				}
        			}
        			while (c.moveToNext());
        	      
        			if (columnUKeyExists == false)
        			{
        				Log.e(TAG, COLUMN_U_KEY + " column does not exist in " + TABLENAME_FOOD + " table, adding it.");
        				
        				db.execSQL(ALTER_TABLE + TABLENAME_FOOD + ADD_COLUMN_UKEY);
        			}
    	     	}
        		else
        		{
        			Log.e(TAG, "no pragma table_info for " + TABLENAME_FOOD + " table");
        		}
        		
        		c.close();
        	}
        }
        else
        {
        	Log.e(TAG, TABLENAME_FOOD + " table does not exist. Cannot add " + COLUMN_U_KEY + " column");
        }   
    }
    
    /**
     * Same column check and alter as for food, applied to foodweight, where the custom-food
     * servings are stored by u_key.
     */
    private void checkAndAddUKeyColumnToFoodWeight(SQLiteDatabase db)
    {
        SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_FOOD_WEIGHT + QUOTES);
        long tableCount = statment.simpleQueryForLong();
        
        if (tableCount == 1)
        {
        	Log.e(TAG, TABLENAME_FOOD_WEIGHT + " table exists, checking if u_key column exists.");
        	final String PRAGMA_TABLE = "pragma table_info('" + TABLENAME_FOOD_WEIGHT + "')";
        	
        	Cursor c = db.rawQuery(PRAGMA_TABLE, null); 
     
        	if (c != null)
        	{
        		String data;
        		boolean columnUKeyExists = false;
        		
        		if (c.moveToFirst())
    	     	{
        			do
        			{
        				data = c.getString(c.getColumnIndexOrThrow("name"));
         	        
        				if ((data != null) && (data.equals(COLUMN_U_KEY)))
        				{
        					columnUKeyExists = true;
         	            
        					Log.e(TAG, COLUMN_U_KEY + " column exists in " + TABLENAME_FOOD_WEIGHT + " table, skipped adding it.");
        				}
        			}
        			while (c.moveToNext());
        	      
        			if (columnUKeyExists == false)
        			{
        				Log.e(TAG, COLUMN_U_KEY + " column does not exist in " + TABLENAME_FOOD + " table, adding it.");
        				
        				db.execSQL(ALTER_TABLE + TABLENAME_FOOD_WEIGHT + ADD_COLUMN_UKEY);
        			}
    	     	}
        		else
        		{
        			Log.e(TAG, "no pragma table_info for " + TABLENAME_FOOD + " table");
        		}
        		
        		c.close();
        	}
        }
        else
        {
        	Log.e(TAG, TABLENAME_FOOD_WEIGHT + " table does not exist. Cannot add " + COLUMN_U_KEY + " column");
        }   
    }
    
    /**
     * Same column check and alter applied to food_grade, which the custom-food grade join reads by
     * u_key.
     */
    private void checkAndAddUKeyColumnToFoodGrade(SQLiteDatabase db)
    {
        SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_FOOD_GRADE + QUOTES);
        long tableCount = statment.simpleQueryForLong();
        
        if (tableCount == 1)
        {
        	Log.e(TAG, TABLENAME_FOOD_GRADE + " table exists, checking if u_key column exists.");
        	final String PRAGMA_TABLE = "pragma table_info('" + TABLENAME_FOOD_GRADE + "')";
        	
        	Cursor c = db.rawQuery(PRAGMA_TABLE, null); 
        	
        	if (c != null)
        	{
        		String data;
        		boolean columnUKeyExists = false;
        		
        		if (c.moveToFirst())
    	     	{
        			do
        			{
        				data = c.getString(c.getColumnIndexOrThrow("name"));
         	        
        				if ((data != null) && (data.equals(COLUMN_U_KEY)))
        				{
        					columnUKeyExists = true;
         	            
        					Log.e(TAG, COLUMN_U_KEY + " column exists in " + TABLENAME_FOOD_GRADE + " table, skipped adding it.");
        				}
        			}
        			while (c.moveToNext());
        	      
        			if (columnUKeyExists == false)
        			{
        				Log.e(TAG, COLUMN_U_KEY + " column does not exist in " + TABLENAME_FOOD_GRADE + " table, adding it.");
        				
        				db.execSQL(ALTER_TABLE + TABLENAME_FOOD_GRADE + ADD_COLUMN_UKEY);
        			}
    	     	}
        		else
        		{
        			Log.e(TAG, "no pragma table_info for " + TABLENAME_FOOD_GRADE + " table");
        		}
        		
        		c.close();
        	}
        }
        else
        {
        	Log.e(TAG, TABLENAME_FOOD_GRADE + " table does not exist. Cannot add " + COLUMN_U_KEY + " column");
        }   
    }
    
    /**
     * Unlike the u_key checks, a missing table is created here; a count of 0 means absent.
     */
    private void checkAndAddFoodUpcTable(SQLiteDatabase db)
    {
    	SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_FOOD_UPC + QUOTES);
        long tableCount = statment.simpleQueryForLong();
        
        if (tableCount <= 0)
        {
        	Log.e(TAG, TABLENAME_FOOD_UPC + " table does not exist, creating it.");
        	db.execSQL(CREATE_TABLE_FOOD_UPC);
        	
        	// import upc codes once the table has been created
        	DbHelperTask importTask = new DbHelperTask(5, this);
        	// Started only when the table has just been created, so an existing food_upc table
        	// never starts it again.
        	importTask.execute();
        }
        else
        {
        	Log.e(TAG, TABLENAME_FOOD_UPC + " table exists. Ignoring upgrade and csv import");
        }
    }
    
    /**
     * A SQLiteDatabaseCorruptException on the first create gets exactly one more attempt; a second
     * failure is only printed, and createDatabase carries on.
     */
    private void checkAndAddMealsTable(SQLiteDatabase db)
    {
    	SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_MEALS + QUOTES);
        
    	long tableCount = statment.simpleQueryForLong();
    	if (tableCount <= 0)
        {
        	Log.e(TAG, TABLENAME_MEALS + " table does not exist, creating it.");
        	
        	try
        	{
        		db.execSQL(CREATE_TABLE_MEALS);	
        	}
        	catch (SQLiteDatabaseCorruptException e)
        	{
        		if (db != null)
            	{
            		try
            		{
            			db.execSQL(CREATE_TABLE_MEALS);	
            		}
            		catch (SQLiteDatabaseCorruptException sqle)
            		{
            			sqle.printStackTrace();
            		}
            	}
        	}
        }
        else
        {
        	Log.e(TAG, TABLENAME_MEALS + " table exists. Ignoring upgrade.");
        }
    }
    
    /**
     * Creates mealFoods when sqlite_master has no entry for it; an existing table is left as it
     * is.
     */
    private void checkAndAddMealFoodsTable(SQLiteDatabase db)
    {
    	SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_MEAL_FOODS + QUOTES);
        long tableCount = statment.simpleQueryForLong();
        
        if (tableCount <= 0)
        {
        	Log.e(TAG, "mealsFoods table does not exist, creating it.");
        	db.execSQL(CREATE_TABLE_MEAL_FOODS);
        }
        else
        {
        	Log.e(TAG, "mealsFoods table exists. Ignoring upgrade.");
        }
    }
    
    /**
     * Creates mealNutrients when absent; an existing table is kept even if its columns differ from
     * the MEALNUTRIENTS_COLINDEX positions.
     */
    private void checkAndAddMealNutrientsTable(SQLiteDatabase db)
    {
    	SQLiteStatement statment = db.compileStatement(CHECK_IF_TABLE_EXISTS + QUOTES + TABLENAME_MEAL_NUTRIENTS + QUOTES);
        long tableCount = statment.simpleQueryForLong();
        
        if (tableCount <= 0)
        {
        	Log.e(TAG, "mealsNutrients table does not exist, creating it.");
        	db.execSQL(CREATE_TABLE_MEAL_NUTRIENTS);
        }
        else
        {
        	Log.e(TAG, "mealsNutrients table exists. Ignoring upgrade.");
        }
    }
    
    /**
     * Reads the foods_upc.csv asset line by line: the first field is the UPC, the second the food
     * id, both with double quotes removed, and each pair goes to storeFoodsUpcRecord. For example,
     * a line "A1","B2" stores upc A1 with food_id B2. Any exception, such as from a line with no
     * comma, is printed and ends the import, and rows already stored stay.
     */
    public void importCsv()
    {
    	BufferedReader br = null;
    	InputStream is = null;
    	int count = 0;
    	
        try
        {
        	is = mContext.getAssets().open("foods_upc.csv");
        
        	if (is != null)
        	{
        		br = new BufferedReader(new InputStreamReader(is));

        		if (br != null)
        		{
        			String line;
        			// Lines past the limit are still read to the end of the stream but not stored.
        			while ((line = br.readLine()) != null)
        			{
        				// only the first 100 records are imported
        				if (count < 100)
        				{
	        				String[] data = line.split(",");
	        				// A plain comma split, so a quoted field that contains a comma is cut
	        				// in two.
	        				data[0] = data[0].replace(QUOTES, "");
	        				data[1] = data[1].replace(QUOTES, "");
	        				
	        				storeFoodsUpcRecord(data[0], data[1]);
	        				count++;
        				}
        			}
        		}
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	if (is != null)
        	{
        		try
        		{
        			is.close();
        		}
        		catch (IOException e)
        		{
        			e.printStackTrace();
        		}
        	}
        	if (br != null)
        	{
        		try
        		{
        			br.close();
        		}
        		catch (IOException e)
        		{
        			e.printStackTrace();
        		}	
        	}
        }	
    }
    
    /**
     * Inserts one upc and food_id pair with no duplicate check, so importing twice stores each
     * pair twice. insert reports failure as -1, and a thrown SQLiteException is printed and
     * dropped.
     */
    private void storeFoodsUpcRecord(String upc, String foodId)
    {
    	long rowNum;
    	
    	ContentValues cvFoodUpc = new ContentValues();
    	cvFoodUpc.put(COLUMN_FOOD_ID, foodId);
   		cvFoodUpc.put(COLUMN_UPC, upc);

    	try
    	{

    		if (db != null)
    		{
    			rowNum = db.insert(TABLENAME_FOOD_UPC, null, cvFoodUpc);
    			Log.e(TAG, "Record added to " + TABLENAME_FOOD_UPC + " table at position = " + rowNum);
    		}
    		else
    		{
    			Log.e(TAG, "db is null in storeFoodsUpcRecord() ");
    		}
    	}
    	catch (SQLiteException se)
    	{
    		se.printStackTrace();
    	}

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     * 
     * @return true if it exists, false if it doesn't
     */
    protected boolean checkDatabase()
    {
    	System.out.println("checkDatabase()");
    	
        SQLiteDatabase checkDB = null;

        try
        {
            String myPath = this.getDatabaseFilename();
            // Opening read-only shows that the file exists and is a readable database; any
            // SQLiteException leaves checkDB null, so a damaged file is treated like a missing one
            // and copied again.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        }
        catch (SQLiteException e)
        {
            // database not found
        }

        // checkDB is non-null only when the open succeeded.
        return checkDB == null ? false : true;
    }

    /**
     * Copies your database from your local assets folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transfering bytestream.
     * 
     * @throws IOException
     */
    protected void copyDatabase() throws IOException
    {
        // Open your local db as the input stream
        InputStream myinput = mContext.getAssets().open("calorie_count.db.jpg");

        // Open the empty db as the output stream
        OutputStream myoutput = new FileOutputStream(this.getDatabaseFilename());

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // read, so a 2500-byte asset is written as 1024, 1024 and 452 bytes. FileOutputStream
        // truncates the target first, so the old empty file is fully replaced.
        while ((length = myinput.read(buffer)) > 0)
        {
            myoutput.write(buffer, 0, length);
        }

        // Close the streams
        myoutput.flush();
        myoutput.close();
        myinput.close();
    }

    /**
     * open the database
     */
    public void openDatabase()
    {
        // Opens the file directly rather than through getWritableDatabase, so onCreate and
        // onUpgrade never run for this handle; close() is what closes it.
        db = SQLiteDatabase.openDatabase(this.getDatabaseFilename(), null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    protected String getDatabaseFilename()
    {
    	// Context.getDatabasePath resolves DB_NAME inside the app's database directory, the same
    	// place SQLiteOpenHelper creates it.
    	return mContext.getDatabasePath(DB_NAME).getPath();
    }
    
    /**
     * Returns every distinct activity description in ascending order, or an empty array; db must
     * be open.
     */
    public String[] getSearchActivities()
    {
    	String[] retval;
    	int index;
    	
    	Cursor cursor = db.rawQuery(QUERY_SEARCH_ACTIVITIES, null);
    	
    	if (cursor.getCount() > 0)
    	{
    		retval = new String[cursor.getCount()];
    		
    		// index starts at -1 and rises before each store, so the first row lands at 0 and the
    		// array, sized from getCount, is filled exactly.
    		index = -1;
        	while(cursor.moveToNext())
        	{
        		index++;
        		retval[index] = cursor.getString(0);
        	}	
    	}
    	else
    	{
    		retval = new String[0];
    	}
    	if (cursor != null)
    	{
    		cursor.close();
    	}
    	return retval;
    }
    
    /**
     * Same filling as getSearchActivities for food descriptions, skipping rows whose description
     * is NULL; returns an empty array while db is null.
     */
    public String[] getSearchFoods()
    {
    	String[] retval = new String[0];
    	int index;

    	if (db != null)
    	{
    		Cursor cursor = db.rawQuery(QUERY_SEARCH_FOODS, null);

    		if (cursor.getCount() > 0)
    		{
    			retval = new String[cursor.getCount()];

    			index = -1;
    			while(cursor.moveToNext())
    			{
    				index++;
    				retval[index] = cursor.getString(0);
    			}	
    		}
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}

        return retval;
    }

    
    
    
	/**
	 * Prefix search on activity description: "run" becomes "run%", which LIKE matches
	 * case-insensitively for ASCII, so "Running" is found. Results are in description order, and
	 * NULL or "null" descriptions become "". An empty search string matches every row with a
	 * non-NULL description.
	 */
	public ActivitySearchResponse searchReultsActivity(String searchString)
	{
		int colIndex;
		String tempString;

		ActivitySearchResponse response;
		ArrayList<ActivityData> activityList = new ArrayList<ActivityData>();
		ActivityData tempActivity;
		
		String[] searchParams = new String[] { searchString + "%" };
		
		Cursor cursor = db.rawQuery(QUERY_SEARCH_ACTIVITY_RESULTS, searchParams);
	
		if (cursor.getCount() > 0)
		{
			while(cursor.moveToNext())
			{
				// Reset for each row; positions follow the select: 0 uniqueid, 1 activity_group, 2
				// description, 3 description2, 4 met.
				colIndex = -1;
				tempActivity = new ActivityData();
				
				colIndex++;
				tempActivity.setActivityId(cursor.getInt(colIndex));
				
				colIndex++;
				tempActivity.setActivityGroupId(cursor.getInt(colIndex));
				
				colIndex++;
				tempString = cursor.getString(colIndex);
				if ((tempString == null) ||
					(tempString.trim().equalsIgnoreCase("null")))
				{
					tempString = "";
				}
				tempActivity.setDescription(tempString);
				
				colIndex++;
				tempString = cursor.getString(colIndex);
				if ((tempString == null) ||
					(tempString.trim().equalsIgnoreCase("null")))
				{
					tempString = "";
				}
				tempActivity.setDescription2(tempString);
				 
				colIndex++;
				tempActivity.setMet(cursor.getDouble(colIndex));
				
				activityList.add(tempActivity);
			}
		}	
		if (cursor != null)
		{
			cursor.close();
		}
		
		response = new ActivitySearchResponse(activityList);
		
		return response;
	}



	/**
	 * Loads one activity by its uniqueid, or returns null when no row matches; the same null-text
	 * cleanup as the search applies.
	 */
	public ActivityData getActivity(int uniqueId)
	{
		
		int colIndex;
		ActivityData retval = null;
		String tempString;
		
		String[] queryArgs = { Integer.toString(uniqueId) };

		Cursor cursor = db.rawQuery(QUERY_GET_ACTIVITY, queryArgs);


		if (cursor.getCount() > 0)
		{
			retval = new ActivityData();
			
			cursor.moveToFirst();
			
			colIndex = -1;
			
			colIndex++;
			retval.setActivityId(cursor.getInt(colIndex));

			colIndex++;
			retval.setActivityGroupId(cursor.getInt(colIndex));

			colIndex++;
			tempString = cursor.getString(colIndex);
			if ((tempString == null) ||
					(tempString.trim().equalsIgnoreCase("null")))
			{
				tempString = "";
			}
			retval.setDescription(tempString);

			colIndex++;
			tempString = cursor.getString(colIndex);
			if ((tempString == null) ||
					(tempString.trim().equalsIgnoreCase("null")))
			{
				tempString = "";
			}
			retval.setDescription2(tempString);

			colIndex++;
			retval.setMet(cursor.getDouble(colIndex));
		}		

		if (cursor != null)
		{
			cursor.close();
		}

		return retval;
	}
    
    
    
    /**
     * Prefix search on food description, as in searchReultsActivity. Each hit carries food_key,
     * both descriptions and grade, with NULL or "null" text turned into ""; foods without a
     * food_grade row get grade "". Custom foods stored only under u_key come back with a null food
     * id.
     */
    public FoodSearchResponse getSearchResultsFood(String searchString)
    {
    	int colIndex;
    	String tempString;
    	
    	FoodSearchResponse response;
    	ArrayList<FoodSearchItemData> foodList = new ArrayList<FoodSearchItemData>();
		FoodSearchItemData tempFood;
    	
    	String[] searchParams = new String[] { searchString + "%" };
    	
    	Cursor cursor = db.rawQuery(QUERY_FOOD_SEARCH_RESULTS, searchParams);
    	
    	if (cursor.getCount() > 0)
    	{
    		while(cursor.moveToNext())
    		{
    			colIndex = -1;
    			tempFood = new FoodSearchItemData();
    			colIndex++;
    			tempFood.setFoodId(cursor.getString(colIndex));

    			colIndex++;
    			tempString = cursor.getString(colIndex);
    			if ((tempString == null) ||
    				(tempString.trim().equalsIgnoreCase("null")))
    			{
    				tempString = "";
    			}
    			tempFood.setDescription(tempString);

    			colIndex++;
    			tempString = cursor.getString(colIndex);
    			if ((tempString == null) ||
    				(tempString.trim().equalsIgnoreCase("null")))
    			{
    				tempString = "";
    			}
    			tempFood.setDescription2(tempString);
    			
    			colIndex++;
    			tempString = cursor.getString(colIndex);
    			if ((tempString == null) ||
    		    	(tempString.trim().equalsIgnoreCase("null")))
    			{
    				tempString = "";
    			}
    			tempFood.setGrade(tempString);
			
    			foodList.add(tempFood);
    		}	
    	}
		
    	if (cursor != null)
		{
			cursor.close();
		}
		
    	response = new FoodSearchResponse(foodList);
		
		return response;
    }
    
    /**
     * Returns the food_id of the first food_upc row with this upc, or the text "-1" when there is
     * no match or the stored id is empty.
     */
    public String getFoodIdByUPC(String upc)
    {
    	String foodId = "-1";
    	String strFoodId;
    	Cursor cursor;
    	
    	cursor = db.query(TABLENAME_FOOD_UPC, new String[]{COLUMN_FOOD_ID}, FOOD_UPC_SELECTION, new String[]{upc}, null, null, null);
    	
    	if (cursor != null)
    	{
    		if (cursor.moveToFirst())
    		{
    			strFoodId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FOOD_ID));
    			
    			if ((strFoodId != null) && (strFoodId.length() > 0))
    			{
    				foodId = strFoodId;
    			}
    		}
    		cursor.close();
    	}
    	return foodId;
    }
    
    /**
     * Stores a fetched food under its food id: a food_upc row linking it to the upc, a food row, a
     * food_grade row and one foodweight row per non-null serving. It writes nothing when the id is
     * empty or null or when food_upc already has a row with that id; the check looks only at
     * food_upc. mFoodGetData must not be null.
     */
    public void storeFoodDetailsInDb(FoodGetData mFoodGetData, String upc)
    {
    	String foodId = mFoodGetData.getFoodId();
    	
    	if (!StringUtil.isEmptyOrNull(foodId))
    	{
    		String strFoodId = foodId;
    		long rowNum;
    		boolean existsInDb = false;
    		Cursor checkCursor;
    		
    		checkCursor = db.query(TABLENAME_FOOD_UPC, new String[]{COLUMN_FOOD_ID}, COLUMN_FOOD_ID + "=?", new String[]{foodId}, null, null, null);
    		if (checkCursor != null)
    		{
    			if (checkCursor.moveToFirst())
    			{
    				Log.e(TAG, "FoodId " + foodId + " exists in db. Row count is: " + checkCursor.getCount());
    				existsInDb = true;
    			}
    			checkCursor.close();
    		}  
    		
    		if (existsInDb == false)
    		{
    			Log.e(TAG, "Storing details for food_id "+ foodId + " in db");
    			
    			ContentValues cvFoodUpc = new ContentValues();
    	    	cvFoodUpc.put(COLUMN_FOOD_ID, strFoodId);
    	   		cvFoodUpc.put(COLUMN_UPC, upc);
    	   		
    			rowNum = db.insert(TABLENAME_FOOD_UPC, null, cvFoodUpc);
    			Log.e(TAG, "New row inserted to " + TABLENAME_FOOD_UPC + " table at position: " + rowNum);
    			
    			ContentValues cvFood = new ContentValues();
   				cvFood.put(COLUMN_FOOD_KEY, strFoodId);
   				
   				String desc = mFoodGetData.getDescription();
   				if (desc != null)
   				{
   					cvFood.put(COLUMN_DESCRIPTION, desc);
   				}
   				else
   				{
   					cvFood.put(COLUMN_DESCRIPTION, NULL);
   				}
   				
   				String desc2 = mFoodGetData.getDescription2();
   				if (desc2 != null)
   				{
   					cvFood.put(COLUMN_DESCRIPTION2, desc2);
   				}
   				else
   				{
   					cvFood.put(COLUMN_DESCRIPTION2, NULL);
   				}
   				
    			NutrientsData nutrientsData = new NutrientsData();
    			nutrientsData = mFoodGetData.getNutrients();
   				
    			if (nutrientsData != null)
    			{
    				// These use ContentValues' typed overloads, so the food table gets numbers,
    				// unlike the meal tables, which store text.
    				cvFood.put(COLUMN_FA_TOT_LIPID, nutrientsData.getFat());
    				cvFood.put(COLUMN_ENERG_KCAL, nutrientsData.getCalories());
    				cvFood.put(COLUMN_FA_SAT, nutrientsData.getFatSaturated());
    				cvFood.put(COLUMN_FA_POLY, nutrientsData.getFatPoly());
    				cvFood.put(COLUMN_FA_MONO, nutrientsData.getFatMono());
    				cvFood.put(COLUMN_CHOLESTRL, nutrientsData.getCholesterol());
    				cvFood.put(COLUMN_SODIUM, nutrientsData.getSodium());
    				cvFood.put(COLUMN_CARBOHYDRT, nutrientsData.getCarbs());
    				cvFood.put(COLUMN_FIBER_TD, nutrientsData.getFiber());
    				cvFood.put(COLUMN_SUGAR_TOT, nutrientsData.getSugars());
    				cvFood.put(COLUMN_PROTEIN, nutrientsData.getProtein());
    				cvFood.put(COLUMN_VIT_A, nutrientsData.getVitA());
    				cvFood.put(COLUMN_VIT_C, nutrientsData.getVitC());
    				cvFood.put(COLUMN_CALCIUM, nutrientsData.getCalcium());
    				cvFood.put(COLUMN_IRON, nutrientsData.getIron());
    				cvFood.put(COLUMN_ALCOHOL, nutrientsData.getAlcohol());
    			}
    			
    			FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
    			breakdown = mFoodGetData.getBreakdown();
    		  			
    			rowNum = db.insert(TABLENAME_FOOD, null, cvFood);
    			Log.e(TAG, "New row inserted to " + TABLENAME_FOOD + " table at position: " + rowNum);
    			
    			// store the food_grade
    			
    			ContentValues cvFoodGrade = new ContentValues();
   				cvFoodGrade.put(COLUMN_FOOD_KEY, strFoodId);
   				String grade = mFoodGetData.getGrade();
   				// With no grade, the food_grade row holds only the key and grade stays NULL; the
   				// readers turn that into "".
   				if (grade != null)
   				{
   					cvFoodGrade.put(COLUMN_GRADE, grade);
   				}
   					
   				rowNum = db.insert(TABLENAME_FOOD_GRADE, null, cvFoodGrade);
   				Log.e(TAG, "New row inserted to " + TABLENAME_FOOD_GRADE + " table at position: " + rowNum);
    			
    			// let's store the servings...
   				ArrayList<FoodGetServingData> servingsList = new ArrayList<FoodGetServingData>();
   				servingsList = mFoodGetData.getServings();
   				
   				if (servingsList != null)
   				{
   					for (int i = 0; i < servingsList.size(); i++)
   					{
   						FoodGetServingData servingData = new FoodGetServingData();
   						servingData = servingsList.get(i);
	    			
   						if (servingData != null)
   						{
   							ContentValues cvFoodWeight = new ContentValues();
   							// Only key, amount, grams and measure description are written, for
   							// example an amount of 1.5 becomes "1.5"; seq and units stay unset, so
   							// QUERY_FOOD_SERVINGS's order by seq gives these rows no defined
   							// order.
   							cvFoodWeight.put(COLUMN_FOOD_KEY, strFoodId);
    						cvFoodWeight.put(COLUMN_AMOUNT, Double.toString(servingData.getAmount()));
    						cvFoodWeight.put(COLUMN_GM_WGT, Double.toString(servingData.getGrams()));
    						String moreDesc = servingData.getDesc();
    						if (moreDesc == null)
    						{
    							moreDesc = "";
    						}
    						cvFoodWeight.put(COLUMN_MSRE_DESC, moreDesc);
	    						
    						rowNum = db.insert(TABLENAME_FOOD_WEIGHT, null, cvFoodWeight);
    						Log.e(TAG, "New row inserted to foodWeight table at position: " + rowNum);
   						}
   					}
   				}
    		}
    	}
    }
    
    /**
     * Stores a user-defined food under its integer key: a food row, a food_grade row and one
     * foodweight row per non-null serving, all keyed by u_key, with no food_key and no food_upc
     * row. If a food row already has that u_key, nothing is written. The key goes straight into
     * the where clause as digits, so 42 gives u_key=42.
     */
    public void storeCustomFoodDetailsInDb(FoodGetData mCustomFoodGetData, int uniqueKey)
    {
    	String strUniqueKey = Integer.toString(uniqueKey);
    	long rowNum;
    	boolean existsInDb = false;
    	Cursor checkCursor;
    	
    	checkCursor = db.query(TABLENAME_FOOD, new String[]{COLUMN_U_KEY}, COLUMN_U_KEY + "=" + strUniqueKey, null, null, null, null);
    	if (checkCursor != null)
    	{
    		if (checkCursor.moveToFirst())
    		{
    			Log.e(TAG, "u_key " + strUniqueKey + " exists in db. Row count is: " + checkCursor.getCount());
    			existsInDb = true;
    		}
    		checkCursor.close();
    	}    
    	
    	if (existsInDb == false)
    	{
    		Log.e(TAG, "Storing details for u_key "+ strUniqueKey + " in db");
    	
			ContentValues cvFood = new ContentValues();
			cvFood.put(COLUMN_U_KEY, strUniqueKey);
	
			String desc = mCustomFoodGetData.getDescription();
			if (desc != null)
			{
				cvFood.put(COLUMN_DESCRIPTION, desc);
			}
			else
			{
				cvFood.put(COLUMN_DESCRIPTION, NULL);
			}
			
			String desc2 = mCustomFoodGetData.getDescription2();
			if (desc2 != null)
			{
				cvFood.put(COLUMN_DESCRIPTION2, desc2);
			}
			else
			{
				cvFood.put(COLUMN_DESCRIPTION2, NULL);
			}
			
			NutrientsData nutrientsData = new NutrientsData();
			nutrientsData = mCustomFoodGetData.getNutrients();
			
			if (nutrientsData != null)
			{
				// Same typed values as storeFoodDetailsInDb, so custom and regular foods can be
				// read back by getCustomFoodData and getFoodData the same way.
				cvFood.put(COLUMN_ENERG_KCAL, nutrientsData.getCalories());
				cvFood.put(COLUMN_FA_TOT_LIPID, nutrientsData.getFat());
				cvFood.put(COLUMN_FA_SAT, nutrientsData.getFatSaturated());
				cvFood.put(COLUMN_FA_POLY, nutrientsData.getFatPoly());
				cvFood.put(COLUMN_FA_MONO, nutrientsData.getFatMono());
				cvFood.put(COLUMN_CHOLESTRL, nutrientsData.getCholesterol());
				cvFood.put(COLUMN_SODIUM, nutrientsData.getSodium());
				cvFood.put(COLUMN_CARBOHYDRT, nutrientsData.getCarbs());
				cvFood.put(COLUMN_FIBER_TD, nutrientsData.getFiber());
				cvFood.put(COLUMN_SUGAR_TOT, nutrientsData.getSugars());
				cvFood.put(COLUMN_PROTEIN, nutrientsData.getProtein());
				cvFood.put(COLUMN_VIT_A, nutrientsData.getVitA());
				cvFood.put(COLUMN_VIT_C, nutrientsData.getVitC());
				cvFood.put(COLUMN_CALCIUM, nutrientsData.getCalcium());
				cvFood.put(COLUMN_IRON, nutrientsData.getIron());
				cvFood.put(COLUMN_ALCOHOL, nutrientsData.getAlcohol());
			}
  			
			FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
			breakdown = mCustomFoodGetData.getBreakdown();

			
			rowNum = db.insert(TABLENAME_FOOD, null, cvFood);
			Log.e(TAG, "New row inserted to " + TABLENAME_FOOD + " table at position: " + rowNum);


			// store the food_grade
			
			ContentValues cvFoodGrade = new ContentValues();
			cvFoodGrade.put(COLUMN_U_KEY, strUniqueKey);
			String grade = mCustomFoodGetData.getGrade();
			if (grade != null)
			{
				cvFoodGrade.put(COLUMN_GRADE, grade);
			}

			rowNum = db.insert(TABLENAME_FOOD_GRADE, null, cvFoodGrade);
			Log.e(TAG, "New row inserted to " + TABLENAME_FOOD_GRADE + " table at position: " + rowNum);

			// let's store the servings...
			ArrayList<FoodGetServingData> servingsList = new ArrayList<FoodGetServingData>();
			servingsList = mCustomFoodGetData.getServings();
			
			if (servingsList != null)
			{
				for (int i = 0; i < servingsList.size(); i++)
				{
					FoodGetServingData servingData = new FoodGetServingData();
					servingData = servingsList.get(i);

					if (servingData != null)
					{
						ContentValues cvFoodWeight = new ContentValues();
						cvFoodWeight.put(COLUMN_U_KEY, strUniqueKey);
						cvFoodWeight.put(COLUMN_AMOUNT, Double.toString(servingData.getAmount()));
						cvFoodWeight.put(COLUMN_GM_WGT, Double.toString(servingData.getGrams()));
						String moreDesc = servingData.getDesc();
						if (moreDesc == null)
						{
							moreDesc = "";
						}
						cvFoodWeight.put(COLUMN_MSRE_DESC, moreDesc);

						rowNum = db.insert(TABLENAME_FOOD_WEIGHT, null, cvFoodWeight);
						Log.e(TAG, "New row inserted to foodWeight table at position: " + rowNum);
					}
				}
			}
    	}
	}
	
    /**
     * Loads a regular food by food_key with its grade and servings. When no row matches it returns
     * a FoodGetData with only empty nutrients and breakdown objects and no servings list.
     * Otherwise it sets id, descriptions, grade, nutrients, a breakdown whose only field set is
     * other = 1, and the servings in seq order; NULL or "null" text becomes "".
     */
    public FoodGetData getFoodData(String foodId)
    {
    	int colIndex;
    	FoodGetData retval = new FoodGetData();
    	FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
    	NutrientsData nutrients = new NutrientsData();
    	String tempString;
    	
    	String[] queryParams = new String[] { foodId };

    	Cursor cursor = db.rawQuery(QUERY_FOOD_DATA, queryParams);
    	
    	if (cursor.getCount() == 0)
    	{
    		cursor.close();
    		retval.setBreakdown(breakdown);
    		retval.setNutrients(nutrients);
    	}
    	else
    	{
    		cursor.moveToFirst();

    		colIndex = -1;

    		if (cursor.moveToFirst())
    		{
    			colIndex++;
    			retval.setFoodId(cursor.getString(colIndex));

    			colIndex++;
    			tempString = cursor.getString(colIndex);
    			if ((tempString == null) ||
    				(tempString.trim().equalsIgnoreCase("null")))
    			{
    				tempString = "";
    			}
    			retval.setDescription(tempString);

    			colIndex++;
    			tempString = cursor.getString(colIndex);
    			if ((tempString == null) ||
    				(tempString.trim().equalsIgnoreCase("null")))
    			{
    				tempString = "";
    			}
    			retval.setDescription2(tempString);

    			colIndex++;
    			// Positions 3 to 18 are the nutrient columns in select order; calories is read as
    			// an int, the rest as doubles.
    			nutrients.setCalories(cursor.getInt(colIndex));

    			colIndex++;
    			nutrients.setFat(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setFatSaturated(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setFatPoly(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setFatMono(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setCholesterol(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setSodium(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setCarbs(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setFiber(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setSugars(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setProtein(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setVitA(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setVitC(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setCalcium(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setIron(cursor.getDouble(colIndex));

    			colIndex++;
    			nutrients.setAlcohol(cursor.getDouble(colIndex));

    			colIndex++;
    			tempString = cursor.getString(colIndex);
    			if ((tempString == null) ||
    				(tempString.trim().equalsIgnoreCase("null")))
    			{
    				tempString = "";
    			}
    			retval.setGrade(tempString);

    			retval.setNutrients(nutrients);
    			
    			breakdown.setOther(1);
    			retval.setBreakdown(breakdown);
    		}
    		else
    		{
    			Log.e(TAG, "getFoodData() food data cursor is empty");
    		}

    		if (cursor != null)
			{
				cursor.close();
			}

			ArrayList<FoodGetServingData> servings = new ArrayList<FoodGetServingData>();

			cursor = db.rawQuery(QUERY_FOOD_SERVINGS, queryParams);

			if (cursor.getCount() > 0)
			{
				while(cursor.moveToNext())
				{
					// colIndex starts at 0 and rises before each read, so food_key at 0 is
					// skipped: 1 seq as logged count, 2 amount, 3 msre_desc as desc, 4 gm_wgt as
					// grams; units at 5 is not read.
					colIndex = 0;
					FoodGetServingData tempServing = new FoodGetServingData();

					colIndex++;
					tempServing.setLoggedCount(cursor.getInt(colIndex));

					colIndex++;
					tempServing.setAmount(cursor.getDouble(colIndex));

					colIndex++;
					tempServing.setDesc(cursor.getString(colIndex));

					colIndex++;
					// getInt on a stored "28.35" gives 28, so grams lose their fraction here.
					tempServing.setGrams(cursor.getInt(colIndex));

					tempServing.setHidden(false);

					servings.add(tempServing);

				}	
			}	
			if (cursor != null)
			{
				cursor.close();
			}

			retval.setServings(servings);
    	}
		return retval;
    }
    
    /**
     * Same read as getFoodData but keyed by u_key and returning a UfoodGetData whose food id is
     * the u_key text. Unlike getFoodData, it returns null when no food row has the key.
     */
    public UfoodGetData getCustomFoodData(int uKey)
    {
    	int colIndex;
    	UfoodGetData retval = new UfoodGetData();
    	FoodGetBreakdownData breakdown = new FoodGetBreakdownData();
    	NutrientsData nutrients = new NutrientsData();
    	String tempString;
    	
    	String strUKey = Integer.toString(uKey);
    	
    	String[] queryParams = new String[] { strUKey };
    	
    	Log.d(TAG, "getCustomFoodData() [" + uKey + "]");
    	
    	// custom food data is stored in tables food, food_grade and foodweight, keyed by u_key
    	
    	Cursor cursor = db.rawQuery(QUERY_CUSTOM_FOOD_DATA, queryParams);
		colIndex = -1;
		
		if (cursor.moveToFirst())
		{
			colIndex++;
			retval.setFoodId(cursor.getString(colIndex));
			
			colIndex++;
			tempString = cursor.getString(colIndex);
			if ((tempString == null) ||
					(tempString.trim().equalsIgnoreCase("null")))
			{
				tempString = "";
			}
			retval.setDescription(tempString);
			
			colIndex++;
			tempString = cursor.getString(colIndex);
			if ((tempString == null) ||
				(tempString.trim().equalsIgnoreCase("null")))
			{
				tempString = "";
			}
			retval.setDescription2(tempString);
			
			colIndex++;
			nutrients.setCalories(cursor.getInt(colIndex));
			
			colIndex++;
			nutrients.setFat(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setFatSaturated(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setFatPoly(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setFatMono(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setCholesterol(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setSodium(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setCarbs(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setFiber(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setSugars(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setProtein(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setVitA(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setVitC(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setCalcium(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setIron(cursor.getDouble(colIndex));
			
			colIndex++;
			nutrients.setAlcohol(cursor.getDouble(colIndex));
			
			colIndex++;
			tempString = cursor.getString(colIndex);
			if ((tempString == null) ||
					(tempString.trim().equalsIgnoreCase("null")))
			{
				tempString = "";
			}
			retval.setGrade(tempString);

			retval.setNutrients(nutrients);
			
			breakdown.setOther(1);
			retval.setBreakdown(breakdown);
			
			
			// The food cursor is closed here before the servings query reuses the variable.
			if (cursor != null)
			{
				cursor.close();
			}
			ArrayList<FoodGetServingData> servings = new ArrayList<FoodGetServingData>();
			
			cursor = db.rawQuery(QUERY_CUSTOM_FOOD_SERVINGS, queryParams);

			if (cursor.getCount() > 0)
			{
				while(cursor.moveToNext())
				{
					colIndex = 0;
					FoodGetServingData tempServing = new FoodGetServingData();

					colIndex++;
					tempServing.setLoggedCount(cursor.getInt(colIndex));

					colIndex++;
					tempServing.setAmount(cursor.getDouble(colIndex));

					colIndex++;
					tempServing.setDesc(cursor.getString(colIndex));

					colIndex++;
					tempServing.setGrams(cursor.getInt(colIndex));

					tempServing.setHidden(false);

					servings.add(tempServing);

				}	
			}	
			if (cursor != null)
			{
				cursor.close();
			}
			
			
			
			
			retval.setServings(servings);
		}
		else
		{
			Log.e(TAG, "getCustomFoodData() food data cursor is empty");
			if (cursor != null)
			{
				cursor.close();
			}
			retval = null;
		}
    
    	
    	return retval;
    }
    
    /**
     * Takes the request with the lowest id off the queue: reads it, deletes it and returns it as
     * an invocation built with APIMethodType.get and an API.EmptyResponseHandler. Returns null
     * when the queue is empty. The row is removed as soon as it is read, so the same request is
     * never returned twice.
     */
    public APIMethodInvocation getNextQueuedRequest()
	{
		APIMethodInvocation retval = null;
		int id = -1;
		String method = null;
		String parameterString = null;
		
		int colIndex;
		
			Cursor cursor = db.rawQuery(QUERY_NEXT_QUEUED_REQUEST, null);
			
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				colIndex = -1;
				colIndex++;
				id = cursor.getInt(colIndex);
				
				colIndex++;
				method = cursor.getString(colIndex);
				
				colIndex++;
				parameterString = cursor.getString(colIndex);
			}
			if (cursor != null)
			{
				cursor.close();
			}
	
			// id stays -1 when no row was read, so a delete follows only a real read.
			if (id > 0)
			{
				String query = DELETE_QUEUED_REQUEST;
				query = query.replace("{request_id}", Integer.toString(id));
				
				retval = new APIMethodInvocation(method, APIMethodType.get, (new API.EmptyResponseHandler()), parameterString); 
				
				// The id came from an int column, so it is put into the delete as plain digits.
				db.execSQL(query);
			}
		
		return retval;
	}
    
    /**
     * Queues only post-type invocations; others are not stored. Single quotes are doubled for the
     * quoted SQL literal, so O'Hare is written as O''Hare and stored as O'Hare. The invocation,
     * its method and its parameter string must be non-null.
     */
    public void addQueuedRequest(APIMethodInvocation invocation)
    {
    	if (invocation.getMethodType() == APIMethodType.post)
    	{
    		Log.i("API", "offline, queuing item [" + invocation.parameterString()  + "]");
    		
    		String query = INSERT_QUEUED_REQUEST;
    		query = query.replace("{method}", invocation.getMethod().replace("'", "''"));
    		query = query.replace("{parameter_string}", invocation.parameterString().replace("'", "''"));
    		db.execSQL(query);
    	}
    }
    
    /**
     * The count query always returns one row, so the result depends on its value: true when it is
     * above 0, false otherwise and while db is null.
     */
    public boolean hasQueuedRequests()
    {
    	boolean retval = false;
    	boolean result = false;
    	
    	if (db != null)
    	{
    		Cursor cursor = db.rawQuery(COUNT_QUEUED_REQUESTS, null);
    		
    		if (cursor.getCount() > 0)
    		{
    			cursor.moveToFirst();	
    			try
    			{
        			if (cursor.getInt(0) > 0)
        			{
        				retval = true;
        			}
        			else
        			{
        				retval = false;
        			}
    			}
    			catch (NullPointerException npe)
    			{
    				
    			}
    		}
    	
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    		result = retval;
    	}
  
    	return result;
    }
    
    /**
     * Copies the first user_data row into logData by position and leaves logData as it is when the
     * table is empty. Positions follow QUERY_USER_DATA: 0 units, 1 height, 2 gender, 3 age, 4
     * activity_level, 5 start_weight, 6 start_date, 7 goal_weight, 8 last_weight, 9 diet_type, 10
     * daily_cals.
     */
    public void getUserData(AbstractLogData logData)
    {
   		Cursor cursor;
    	cursor = db.rawQuery(QUERY_USER_DATA, null);

    	int index;
    	
    	if (cursor.getCount() > 0)
		{
			index = -1;
			cursor.moveToFirst();

			index++;
			logData.setUnits(cursor.getString(index));

			index++;
			logData.setHeight(cursor.getInt(index));
      		
			index++;
			logData.setGender(cursor.getString(index));

			index++;
			logData.setAge(cursor.getInt(index));

			index++;
			logData.setActivityLevel(cursor.getInt(index));

			index++;
			logData.setStartWeight(cursor.getDouble(index));

			// skip start_date
			index++;
			index++;
			logData.setGoalWeight(cursor.getDouble(index));

			index++;
			logData.setLastWeight(cursor.getDouble(index));

			index++;
			logData.setDietType(cursor.getInt(index));

			index++;
			logData.setDailyCals(cursor.getInt(index));
		}
		if (cursor != null)
		{
			cursor.close();
		}
    }
    
    /**
     * Fills the UPDATE_USER_DATA template from logData and runs it, changing every user_data row.
     * Text values have single quotes doubled and sit inside quotes, numbers go in bare. Units,
     * gender and start date must be non-null, since replace and toString are called on them; a
     * null logData does nothing.
     */
    public void updateUserData(AbstractLogData logData)
    {
    	String query;
    	
    	if (logData != null)
		{
			query = UPDATE_USER_DATA;
			query = query.replace("{units}", logData.getUnits().replace("'", "''"));
			query = query.replace("{height}", Integer.toString(logData.getHeight()));
			query = query.replace("{gender}", logData.getGender().replace("'", "''"));
			query = query.replace("{age}", Integer.toString(logData.getAge()));
			query = query.replace("{activity_level}", Integer.toString(logData.getActivityLevel()));
			// The weights go through ConversionUtil.toString and into unquoted slots, so the text
			// it produces must read as an SQL number.
			query = query.replace("{start_weight}", ConversionUtil.toString(Double.valueOf(logData.getStartWeight())));
			query = query.replace("{start_date}", logData.getStartDate().toString().replace("'", "''"));
			query = query.replace("{goal_weight}", ConversionUtil.toString(Double.valueOf(logData.getGoalWeight())));
			query = query.replace("{last_weight}", ConversionUtil.toString(Double.valueOf(logData.getLastWeight())));
			query = query.replace("{diet_type}", Integer.toString(logData.getDietType()));
			query = query.replace("{daily_cals}", Integer.toString(logData.getDailyCals()));
		
			if (db != null && query != null)
    		{
    			db.execSQL(query);	
    		}
		}
    }
    
    /**
     * Returns last_weight from the first user_data row, or 185 when the table has no rows.
     */
    public double getLastLoggedWeight()
    {
    	double retval = 185;
    	Cursor cursor;
    	
    	cursor = db.rawQuery(QUERY_LAST_LOGGED_WEIGHT, null);

    	
    	if (cursor.getCount() > 0)
		{
			// Assume we found 1 record!
			cursor.moveToFirst();
			retval = cursor.getDouble(0);  //returns 0 if x = NULL
		}	
		if (cursor != null)
		{
			cursor.close();
		}
    	
    	return retval;
    }
    
    
 	/**
 	 * Returns units from the first user_data row with surrounding spaces trimmed, so " abc "
 	 * becomes "abc"; null when the table is empty or the value is NULL.
 	 */
 	public String getUnits()
 	{			
 		String retval = null;
 		Cursor cursor;
 		
 		cursor = db.rawQuery("select units from user_data", null);

 		if (cursor.getCount() > 0)
 		{
 			// Assume we found 1 record!
 			cursor.moveToFirst();
 			retval = cursor.getString(0);
 		}	
 		if (cursor != null)
 		{
 			cursor.close();
 		}
 		
 		if (retval != null)
 		{
 			retval = retval.trim();
 		}
 		
 		return retval;
 	}

    /**
     * Sets last_weight in every user_data row; the value is formatted by ConversionUtil.toString
     * and placed unquoted in the SQL.
     */
    public void updateLastLaggoedWeight(double weight)
    {
    	String query = UPDATE_LAST_LOGGED_WEIGHT;
		query = query.replace("{last_weight}", ConversionUtil.toString(Double.valueOf(weight)));
		db.execSQL(query);
    }
    
}
