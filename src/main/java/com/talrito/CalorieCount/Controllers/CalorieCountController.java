/*
 * Base for screen controllers: it holds the owning activity, a map from list keys of type T to
 * ListProvider objects, and the key of the list shown now. Subclasses fill the map in showList,
 * and getCurrentList returns null until the current key has a provider.
 */
package com.talrito.CalorieCount.Controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class CalorieCountController<T>
{
	protected Map<T,ListProvider> listProviders;
	protected T currentList;
	protected AbstractCalorieCountActivity activity;
	
	protected CalorieCountController(AbstractCalorieCountActivity activity)
	{
		super();
		// Rejects null at construction, so getActivity returns non-null unless setActivity is
		// later passed null.
		if(activity == null)
			throw new NullPointerException("activity passed to controller is null");
		this.activity = activity;
		listProviders = new HashMap<T, ListProvider>();
	}
	
	public abstract void initialize();
	public abstract ListProvider showList(T list);
	public abstract void navigateTo(Intent intent);

	public AbstractCalorieCountActivity getActivity()
	{
		return activity;
	}
	
	public void setActivity(AbstractCalorieCountActivity activity)
	{
		this.activity = activity;
	}
	
	public ListProvider getCurrentList()
	{
		// Returns null when currentList is unset or no provider has been stored under it yet.
		return listProviders.get(currentList);
	}
	
	public void setCurrentList(T list)
	{
		currentList = list;
	}
	
	public String getUserId()
	{
		// Sentinel returned when there is no application instance, no preferences file or no
		// stored id, so callers get this string and never null.
		String userId = "com.talrito.caloriecount.android.api.emptyvalue";
 		CalorieCountApplication appInstance = com.talrito.CalorieCount.CalorieCountApplication.getInstance();
		if (appInstance != null)
		{		
			SharedPreferences sharedPrefs = appInstance.getSharedPreferences("com.talrito.caloriecount.android.credentialsFile",
					Context.MODE_PRIVATE);	
			if (sharedPrefs != null)
			{
				userId = sharedPrefs.getString("com.talrito.caloriecount.android.userid",
						"com.talrito.caloriecount.android.api.emptyvalue");
			}				
		}
		
		return userId;
	}
}
