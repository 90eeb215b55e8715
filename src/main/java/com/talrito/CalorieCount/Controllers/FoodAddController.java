/*
 * Fills the four add-food lists from the server and routes taps to the fragment. showList hands
 * out one FoodListProvider per list. beginAdapterRefresh sends the request that list needs, and a
 * LoadHandler turns whichever reply comes back into Item rows in that provider's adapter before
 * ending the load. Meals open through viewMeals and every other list through viewFood. Only custom
 * foods get a long-press menu.
 */
package com.talrito.CalorieCount.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIConstants;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetFlogDataResponse;
import com.talrito.CalorieCount.api.GetUserMealsResponse;
import com.talrito.CalorieCount.api.GetUserTagsResponse;
import com.talrito.CalorieCount.data.FoodLogDayData;
import com.talrito.CalorieCount.data.FoodLogEntryData;
import com.talrito.CalorieCount.data.GetUserMealsData_Meal;
import com.talrito.CalorieCount.data.ObjectData;
import com.talrito.CalorieCount.request.CacheByDate;
import com.talrito.CalorieCount.request.GetFlogDataRequest;
import com.talrito.CalorieCount.request.GetUserCustomRequest;
import com.talrito.CalorieCount.request.GetUserTagsRequest;
import com.talrito.CalorieCount.v2.Activities.AbstractActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.GradeUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the add-food lists: foods logged in the week up to the selected date, favourite foods,
 * saved meals and custom foods. Taps open the food (or meal) in the AddFoodFragment; custom foods
 * can also be removed by a long press.
 */
public class FoodAddController extends DayController<FoodAddController.FoodList>
{
	/**
	 * The constant names also form the analytics page names: favorite gives food_add_favorite.
	 */
	public enum FoodList { recent, favorite, meals, custom }
	
	/**
	 * Passed negated to CacheByDate.addDays to set the start of the recent list's date range,
	 * which ends at the selected date.
	 */
	private static final int RECENT_DAYS = 7;
	
	public FoodAddController(AbstractCalorieCountActivity activity)
	{
		super(activity);
	}
	
	/**
	 * Providers are cached per list. Loading is left to the caller (ListProvider.beginLoading).
	 */
	@Override
	public ListProvider showList(FoodList list)
	{
		currentList = list;
		// Only the first request for a list creates its provider; later calls return the same one,
		// so its adapter and loaded rows survive switching between lists.
		if (!listProviders.containsKey(list))
			listProviders.put(list, new FoodListProvider(list));
		return listProviders.get(list);
	}
	
	@Override
	public void navigateTo(Intent intent)
	{
		activity.startActivity(intent);
	}
	
	/**
	 * One row of any list. id is what taps pass to the fragment (a food, meal or custom food id),
	 * grade is empty for favourites and custom foods, and detail is the text under the name.
	 */
	private static class Item
	{
		String id, name, grade, detail;
		
		Item(String id, String name, String grade, String detail)
		{
			this.id = id;
			this.name = name;
			this.grade = grade;
			this.detail = detail;
		}
	}
	
	/**
	 * Reuses the food log's row layout, with its icon hidden.
	 */
	private class ItemAdapter extends ArrayAdapter<Item>
	{
		public ItemAdapter()
		{
			super(activity, R.layout.row_food_log_entry);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_food_log_entry, parent, false);
				// Taps go to the list's own listeners.
				View row = convertView.findViewById(R.id.foodLog_entry_row);
				row.setClickable(false);
				row.setLongClickable(false);
				row.setFocusable(false);
				// These set-ups run only when a view is first inflated; recycled views keep them.
				convertView.findViewById(R.id.imgIcon).setVisibility(View.GONE);
			}
			Item item = getItem(position);
			((TextView)convertView.findViewById(R.id.txtName)).setText(item.name);
			TextView txtGrade = (TextView)convertView.findViewById(R.id.txtGrade);
			txtGrade.setText(item.grade);
			// Clears any background a recycled row kept from an earlier grade before this row's
			// grade is colored.
			txtGrade.setBackgroundResource(0);
			GradeUtility.bindGradeColor(txtGrade.getText().toString(), txtGrade);
			((TextView)convertView.findViewById(R.id.txtDescription)).setText(item.detail);
			return convertView;
		}
	}
	
	private class FoodListProvider extends ListProvider
	{
		private final FoodList list;
		
		public FoodListProvider(FoodList list)
		{
			this.list = list;
		}
		
		@Override
		protected ArrayAdapter<?> createAdapter()
		{
			return new ItemAdapter();
		}
		
		@Override
		protected String getAnalyticsName()
		{
			return "food_add_" + list;
		}
		
		@Override
		protected void beginAdapterRefresh(Date currentSelectedDate)
		{
			LoadHandler handler = new LoadHandler();
			// Each list sends its own request, but all replies reach the same kind of handler, and
			// readItems tells them apart by response type.
			switch (list)
			{
				case recent:
					GetFlogDataRequest request = new GetFlogDataRequest(handler);
					request.setDateStart(CacheByDate.addDays(currentSelectedDate, -RECENT_DAYS));
					request.setDateEnd(currentSelectedDate);
					request.send(false);
					break;
				case favorite:
					new GetUserTagsRequest("food", handler).send();
					break;
				case meals:
					API.get_user_meals(UserController.GetUserId(), handler);
					break;
				case custom:
					new GetUserCustomRequest(handler).send();
					break;
			}
		}
		
		@Override
		public AdapterView.OnItemClickListener getListener()
		{
			return new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Header rows give no Item.
					Object item = parent.getItemAtPosition(position);
					if (item instanceof Item)
					{
						if (list == FoodList.meals)
							mFragment.viewMeals(((Item)item).id);
						else
							mFragment.viewFood(((Item)item).id);
					}
				}
			};
		}
		
		@Override
		public AdapterView.OnItemLongClickListener getLongClickListner()
		{
			if (list != FoodList.custom)
				return null;
			return new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					Object tapped = parent.getItemAtPosition(position);
					// Rows that are not an Item, such as headers, return false so the long press
					// is not consumed.
					if (!(tapped instanceof Item))
						return false;
					final Item item = (Item)tapped;
					// view_food_options: 0 views the food, 1 deletes it.
					new AlertDialog.Builder(activity)
						.setTitle(item.name)
						.setItems(R.array.view_food_options, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == 0)
									mFragment.viewFood(item.id);
								else
									mFragment.removeFood(item.id);
							}
						}).create().show();
					// Returning true consumes the long press, so no click is delivered for it as
					// well.
					return true;
				}
			};
		}
		
		private ArrayList<Item> readItems(APIResponse response)
		{
			ArrayList<Item> items = new ArrayList<Item>();
			// The custom branch is chosen by the list rather than by a response class, and it
			// reads the raw JSON.
			if (response instanceof GetFlogDataResponse)
			{
				// Newest day first, each food once.
				ArrayList<FoodLogDayData> days = ((GetFlogDataResponse)response).getFoodLogData().getFoodDayList();
				HashSet<String> seen = new HashSet<String>();
				// Walking from the last day back with a set of seen ids keeps each food once,
				// taken from the highest-indexed day it appears on. For example, ids A,B on day 0
				// and B,C on day 1 give B, C, A. User-defined entries are left out.
				for (int i = days.size() - 1; i >= 0; i--)
				{
					for (FoodLogEntryData entry : days.get(i).getFoodEntryList())
					{
						if (!entry.isUserDefined() && seen.add(entry.getFoodId()))
							items.add(new Item(entry.getFoodId(), entry.getDescription(), entry.getGrade(),
									entry.getCalories() + " calories (" + entry.getGrams() + "g)"));
					}
				}
			}
			else if (response instanceof GetUserTagsResponse)
			{
				for (ObjectData object : ((GetUserTagsResponse)response).getObjectsData())
					items.add(new Item(object.getObjectId(), object.getObjectName(), "", ""));
			}
			else if (response instanceof GetUserMealsResponse)
			{
				ArrayList<GetUserMealsData_Meal> meals = ((GetUserMealsResponse)response).getUserMealsData().getMealData();
				// A reply without meal data leaves the list empty.
				if (meals != null)
					for (GetUserMealsData_Meal meal : meals)
						items.add(new Item(meal.getMealId(), meal.getMealName(), meal.getMealGrade(),
								meal.getMealCalories() + " calories (" + (int)meal.getMealGrams() + "g)"));
			}
			else if (list == FoodList.custom && response.getJson() != null)
			{
				// get_user_custom: {"custom_foods":[{"flog_id", "description", "calories"}]}
				JSONArray foods = response.getJson().optJSONArray(APIConstants.custom_foods);
				// A reply without a custom_foods array gives an empty list.
				for (int i = 0; foods != null && i < foods.length(); i++)
				{
					JSONObject food = foods.optJSONObject(i);
					items.add(new Item(food.optString("flog_id"), food.optString("description"), "",
							food.optInt("calories") + " calories"));
				}
			}
			return items;
		}
		
		private class LoadHandler implements APIResponseHandler
		{
			@Override
			public void handleResponse(APIResponse response)
			{
				// On an error the old rows stay and the message is toasted. In both cases
				// finishedLoading runs, so the caller's callback fires on failure too.
				if (response instanceof ErrorResponse)
				{
					Toast.makeText(activity.getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
				}
				else
				{
					ItemAdapter items = (ItemAdapter)getAdapter();
					// Clearing first means each reply replaces the rows, so reloading the same
					// list never duplicates them.
					items.clear();
					for (Item item : readItems(response))
						items.add(item);
				}
				finishedLoading();
			}
			
			@Override
			public AbstractCalorieCountActivity getActivity()
			{
				return activity;
			}
			
			@Override
			public Context getContext()
			{
				return activity.getApplicationContext();
			}
		}
	}
}
