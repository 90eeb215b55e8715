/*
 * Puts the device in A/B group 1 or 2 at random on the first request and saves the choice in a
 * private SharedPreferences file. Later calls return the same group until clearABTestAssignment
 * wipes the file.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class ABTest {
	public static int GROUPA = 1;
	public static int GROUPB = 2;

	private String ABTEST = "ABTESTGROUPS";
	private Context mContext;
	
	public ABTest(Context context) {
		this.mContext = context;
	}
	
	public int getABTestAssignment() {
		
		int ret = 0;
		
		SharedPreferences appSettings = mContext.getSharedPreferences(ABTEST, Context.MODE_PRIVATE);		

		// 0 means no group yet, since stored groups are only 1 or 2.
		ret = appSettings.getInt(ABTEST, 0);
		
		
		if (ret == 0)
		{
			//initialize the random number generator
			Random randgen = new Random();
			
			// nextInt(2) gives 0 or 1, so adding 1 yields GROUPA (1) or GROUPB (2).
			ret = randgen.nextInt(2) + 1;
			
			SharedPreferences.Editor prefEditor = appSettings.edit();	
			prefEditor.putInt(ABTEST, ret);
			prefEditor.commit();
		}
		
		return ret;
		
	}
	
	public void clearABTestAssignment() {
		SharedPreferences appSettings = mContext.getSharedPreferences(ABTEST, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = appSettings.edit();	
		// Clears the whole preferences file, so the next getABTestAssignment draws a new group.
		prefEditor.clear();	
		prefEditor.commit();
	}
}
