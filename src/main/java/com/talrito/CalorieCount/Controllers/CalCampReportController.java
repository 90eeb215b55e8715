/*
 * Drives the screen for a single report: it fetches the report from the server, then fills one of
 * four lists (comments, goals, food, activities) from it. updateData requests the report by Id,
 * swaps in the returned item, tells the update handler and calls showList. showList creates or
 * reuses one provider per list and refills that provider's adapter from reportItem. Every provider
 * reads the shared reportItem field, so each list shows whatever the latest response held. The
 * food and activity adapters lay out their items as headers, entries and, for activities, a
 * footer, chosen from each item's flags.
 */
package com.talrito.CalorieCount.Controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampReportResponse;
import com.talrito.CalorieCount.data.CalCampActivityItem;
import com.talrito.CalorieCount.data.CalCampFoodItem;
import com.talrito.CalorieCount.data.CalCampGoal;
import com.talrito.CalorieCount.data.CalCampPostBase;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.v2.Activities.ViewPhotoActivity;
import com.talrito.CalorieCount.v2.Adapters.GoalListAdapter;
import com.talrito.CalorieCount.v2.Utilities.GradeUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Date;

public class CalCampReportController extends CalorieCountController<CalCampReportController.ReportList>
{
	/**
	 * Keys of the provider cache; showList maps each key to one provider class the first time it
	 * is asked for.
	 */
	public enum ReportList {comments, goals, food, activities}
	private AbstractCalorieCountActivity mActivity;
	private ReportItemUpdatedHandler updateCallback;
	private CalCampReportItem reportItem;
	/**
	 * When false, initialize skips the server request, so the lists show only the item given to
	 * the constructor, with its goals cleared.
	 */
	private Boolean makeAPICall = true;
	/**
	 * One loader instance serves both the comment avatars and the food thumbnails.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	   /**
	    * Shared by every image this controller loads. The default food icon stands in while
	    * loading, for an empty URI and on failure. Images are cached in memory and on disk and
	    * decoded as RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
	    */
	   public DisplayImageOptions options;
	
	public CalCampReportController(CalCampReportItem item, AbstractCalorieCountActivity activity, ReportItemUpdatedHandler callback)
	{
		super(activity);
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_food_icon)
        .showImageForEmptyUri(R.drawable.default_food_icon)
        .showImageOnFail(R.drawable.default_food_icon)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
		mActivity = activity;
		this.updateCallback = callback;
		this.reportItem = item;
	}
	
	/**
	 * The three-argument constructor leaves makeAPICall true; passing false here keeps initialize
	 * from calling the server.
	 */
	public CalCampReportController(CalCampReportItem item, AbstractCalorieCountActivity activity, ReportItemUpdatedHandler callback, Boolean makeCall)
	{
		this(item, activity, callback);
		this.makeAPICall = makeCall;
	}
	
	@Override
	public void initialize()
	{
		reportItem.goals = null;//clear out the goals b/c its going to come back from the server, make sure we don't show a previous goals data and then re-populate it. 
		if(this.makeAPICall)
			updateData(ReportList.food);
	}
	

	/**
	 * Requests the report for reportItem.Id. When a CalCampReportResponse arrives, it replaces
	 * reportItem, notifies the update handler if one was given, and then shows listToShow. Any
	 * other response type is ignored, which leaves the current item and lists as they were.
	 */
	public void updateData(final ReportList listToShow)
	{
		// Captured in a final local so the anonymous handler can return it from getActivity and
		// getContext.
		final AbstractCalorieCountActivity activity = this.getActivity();
		API.calcamp_report(reportItem.Id, new APIResponseHandler()
		{
			
			@Override
			public void handleResponse(APIResponse response)
			{
				if(response instanceof CalCampReportResponse)
				{
					// The field itself is replaced, so every provider created earlier reads the
					// new item on its next refresh.
					reportItem = ((CalCampReportResponse)response).getData();
					if(updateCallback != null)
						updateCallback.update(reportItem);		
					showList(listToShow);
				}
				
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
		});
	}

	/**
	 * Sets the current list first, so getCurrentList returns this provider. The provider is then
	 * taken from the cache or built once per key: the first showList(food) creates a
	 * FoodListProvider, and later calls reuse the same one.
	 */
	@Override
	public ListProvider showList(ReportList list)
	{
		currentList = list;
		ListProvider provider = null;
		if (listProviders.containsKey(list))
		{
			provider = listProviders.get(list);
		} else
		{
			switch (list)
			{
				case comments:
					provider = this.new CommentListProvider();
					break;
				case goals:
					provider = this.new GoalsListProvider();
					break;
				case food: 
					provider = this.new FoodListProvider();
					break;
				case activities:
					provider = this.new ActivityListProvider();
					break;
			}
			listProviders.put(list, provider);
		}
		// A provider whose adapter has not been created yet is returned without a refill; the
		// refill runs only once createAdapter has set adapter.
		if (provider.adapter != null)
			provider.beginAdapterRefresh(null);

		return provider;
	}

	@Override
	public void navigateTo(Intent intent)
	{
		
	}
	/**
	 * Shows the report's goals through GoalListAdapter; its rows have no click or long-click
	 * handling.
	 */
	private class GoalsListProvider extends ListProvider
	{
		@Override
		protected  ArrayAdapter<?> createAdapter()
		{
			adapter = new GoalListAdapter(activity,R.layout.row_goals);
			return adapter;
		}
		
		@Override
		protected  String getAnalyticsName()
		{
			return "calcamp_report_goals";
		}

		@Override
		protected void beginAdapterRefresh(Date currentSelectedDate)
		{		
			// Clearing before adding keeps repeated refreshes from stacking duplicates. While
			// goals is null, as it is right after initialize, the list stays empty.
			adapter.clear();
			if(reportItem.goals != null)
			{
				for(CalCampGoal goal : reportItem.goals)
				{
					((GoalListAdapter)adapter).add(goal);
				}
			}
			finishedLoading();
			
		}

		@Override
		public AdapterView.OnItemClickListener getListener()
		{
			return null;
		}
		
		@Override
		public AdapterView.OnItemLongClickListener getLongClickListner()
		{
			return null;
		}
		
	}

	/**
	 * Lists the report's comments, one row per post, with the author's name, text, relative time
	 * and avatar.
	 */
	private class CommentListProvider extends ListProvider
	{
		@Override
		protected  ArrayAdapter<?> createAdapter()
		{
			adapter = new CommentListAdapter(activity);
			return adapter;
		}

		@Override
		protected  String getAnalyticsName()
		{
			return "calcamp_report_comments";
		}
		
		@Override
		protected void beginAdapterRefresh(Date currentSelectedDate)
		{
			// The cast holds because createAdapter always builds a CommentListAdapter for this
			// provider.
			CommentListAdapter a = (CommentListAdapter)adapter;
			a.clear();
			if(reportItem.comments != null)
				for(CalCampPostBase comment : reportItem.comments)
					a.add(comment);
			finishedLoading();		
		}

		@Override
		public AdapterView.OnItemClickListener getListener()
		{
			return null;
		}
		
		@Override
		public AdapterView.OnItemLongClickListener getLongClickListner()
		{
			return null;
		}
		
		/**
		 * Binds each post to the calcamp_report_comment layout, using the system inflater obtained
		 * in the constructor.
		 */
		private class CommentListAdapter extends ArrayAdapter<CalCampPostBase>
		{
			LayoutInflater inflater;
			public CommentListAdapter(Context context)
			{
				super(context, R.layout.calcamp_report_comment);
				inflater = (LayoutInflater) context.getSystemService
					      (Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Reuses the recycled row when the list passes one in; every field is rebound
				// below, so nothing from the previous comment remains.
				if(convertView == null)
				{
					convertView = this.inflater.inflate(R.layout.calcamp_report_comment,null);
				}
				
				final CalCampPostBase item = this.getItem(position);
				
				TextView tvName = (TextView) convertView.findViewById(R.id.calcamp_feeditem_name);
				tvName.setText(item.memberName);
				
				TextView tvText = (TextView) convertView.findViewById(R.id.calcamp_feeditem_text);
				tvText.setText(item.text);
				
				TextView tvTimeAgo = (TextView) convertView.findViewById(R.id.calcamp_feeditem_timeAgo);
				// Turns postedTime into a relative time string through ConversionUtil.timeAgo.
				tvTimeAgo.setText(ConversionUtil.timeAgo(item.postedTime));
				
				final ImageView ivImage = (ImageView) convertView.findViewById(R.id.calcamp_feeditem_image);
				// Loaded through the shared loader with the shared options, so a missing or failed
				// avatar shows the default food icon.
				mImageLoader.displayImage(item.avatarUrl, ivImage, options);
				
				return convertView;
			}
		}
		
	}
	/**
	 * Lists the report's activity entries, grouped under headers and closed by a footer, as the
	 * item flags mark them.
	 */
	private class ActivityListProvider extends ListProvider
	{
			
		@Override
		public AdapterView.OnItemClickListener getListener()
		{
			return null;
		}
		@Override
		public AdapterView.OnItemLongClickListener getLongClickListner()
		{
			return null;
		}
		@Override
		protected  String getAnalyticsName()
		{
			return "calcamp_report_activity";
		}
		
		@Override
		protected  ArrayAdapter<?> createAdapter()
		{
			adapter = new ActivityListAdapter(activity);
			return adapter;
		}

		@Override
		protected void beginAdapterRefresh(Date currentSelectedDate)
		{
			// The cast holds because createAdapter always builds an ActivityListAdapter here; the
			// loop variable below shadows the activity field.
			ActivityListAdapter a = (ActivityListAdapter)adapter;
			a.clear();
			if(reportItem.activities != null)
				for(CalCampActivityItem activity : reportItem.activities)
					a.add(activity);
			finishedLoading();
		}
		
		/**
		 * Chooses a header, entry or footer layout for each item from its isHeader and isFooter
		 * flags.
		 */
		private class ActivityListAdapter extends ArrayAdapter<CalCampActivityItem>
		{
			LayoutInflater inflater;
			
			// Row types
			private static final int HEADER = 0;
			private static final int ROW = 1;
			private static final int FOOTER = 2;
			
			public ActivityListAdapter(Context context)
			{
				super(context, R.layout.calcamp_report_activityitem);			
				inflater = (LayoutInflater) context.getSystemService
						      (Context.LAYOUT_INFLATER_SERVICE);
				
			}
			
			/**
			 * Three view types make the ListView keep separate recycling pools, so any convertView
			 * handed to getView comes from a row of the same type and its layout matches.
			 */
			@Override
			public int getViewTypeCount()
			{
				// Type count controls number of various views available.
				// 3 different types of views: header, row and footer
				return 3;
			}
			
			/**
			 * isHeader wins when both flags are set; an item with neither flag is an ordinary row.
			 */
			@Override
			public int getItemViewType(int position)
			{
				// Return the view of the appropriate position type that we will pass to getViews convertview
				return (getItem(position).isHeader ? HEADER : (getItem(position).isFooter? FOOTER : ROW));

			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
			
				// Every row is bound here; a view is inflated only when none is recycled.
				{
					 // Get the current item object
					CalCampActivityItem item = getItem(position);
					
					// Get the type of view we want based on where we are in the list (header, row or footer)
					int type = getItemViewType(position);
				
					// Create a new view
					
					switch(type)
					{
						// Header view
						case HEADER:
							
							// Headers reuse the food-log header layout; the title is made
							// non-interactive and the note and camera buttons are hidden.
							if(convertView == null)
								convertView = inflater.inflate(R.layout.header_foodlog, null );
							TextView tv = (TextView)convertView.findViewById(R.id.txtMeal);
					    	tv.setText(item.text);
					    	
					    	// Disable listeners
					   		tv.setClickable(false);
							tv.setLongClickable(false);
							tv.setFocusable(false);
							tv.setFocusableInTouchMode(false);
							
							// Set the background color of the click text so that it doesn't appear as clickable
							tv.setBackgroundColor(0x00000000); // Transparent
							
							// Disable notes/camera buttons
							convertView.findViewById(R.id.btnNote).setVisibility(View.GONE);
							convertView.findViewById(R.id.btnCamera).setVisibility(View.GONE);
							
						
							break;
						
						case ROW:
							// Regular row view
							
							if(convertView == null)
								convertView = inflater.inflate(R.layout.row_activity_log_entry, null);
							
							TextView txtName = (TextView)convertView.findViewById(R.id.txtName);
							txtName.setText(item.text);
							
							TextView txtCalories = (TextView)convertView.findViewById(R.id.txtCalories);
							// Calories are prefixed with a minus sign, so 150 is shown as "-150".
							txtCalories.setText(String.format("-%1$s", item.calories));
							
							TextView txtTime = (TextView)convertView.findViewById(R.id.txtTime);
							txtTime.setText(item.time);
							break;
							
						case FOOTER:
							if(convertView == null)
								convertView = inflater.inflate(R.layout.footer_activitylog, null);
							TextView txtCaloriesFooter = (TextView)convertView.findViewById(R.id.txtCalories);
							// Sums the calories field of every item in the adapter, header and
							// footer items included. With entries of 120 and 80 and zero-calorie
							// header and footer items, the footer reads "-200".
							int total = 0;
							
							// Calculate total calories
							for(int i = 0; i< this.getCount(); i++)
								total += getItem(i).calories;
							
							txtCaloriesFooter.setText( String.format("-%1$s", total));
							break;
					}
					
					
				}

				return convertView;
			}
			
	
			
		}
	}
	/**
	 * Lists the report's food entries under meal headers, with picture thumbnails on the headers.
	 */
	private class FoodListProvider extends ListProvider
	{
		@Override
		public AdapterView.OnItemClickListener getListener()
		{
			return null;
		}
		@Override
		public AdapterView.OnItemLongClickListener getLongClickListner()
		{
			return null;
		}
		@Override
		protected  String getAnalyticsName()
		{
			return "calcamp_report_food";
		}
		
		@Override
		protected  ArrayAdapter<?> createAdapter()
		{
			adapter = new FoodListAdapter(activity, R.layout.row_food_log_entry);
			return adapter;
		}

		@Override
		protected void beginAdapterRefresh(Date currentSelectedDate)
		{
			// The cast holds because createAdapter always builds a FoodListAdapter for this
			// provider.
			FoodListAdapter a = (FoodListAdapter)adapter;
			a.clear();
			if(reportItem.foods != null)
				for(CalCampFoodItem food : reportItem.foods)
					a.add(food);
			finishedLoading();
		}
		
		/**
		 * Binds food items to a header layout or an entry layout, chosen by isHeader.
		 */
		private class FoodListAdapter extends ArrayAdapter<CalCampFoodItem>
		{
			LayoutInflater inflater;
			
			// Row types
			private static final int HEADER = 0;
			private static final int ROW = 1;
			
			public FoodListAdapter(Context context, int textViewResourceId)
			{
				super(context, textViewResourceId);
				inflater = (LayoutInflater) context.getSystemService
					      (Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getItemViewType(int position)
			{
				// Return the view of the appropriate position type that we will pass to getViews convertview
				return getItem(position).isHeader ? HEADER : ROW;
			}
			@Override
			public int getViewTypeCount()
			{
				// Type count controls number of various views available.
				// 2 different type of views, one for headers and another for rows)
				return 2;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				int type = getItemViewType(position);
			
				// Inflates by type only when nothing is recycled; with two view types, header and
				// entry views come from separate pools.
				if(convertView == null)
				{
					if(type == HEADER)
					{
						convertView = inflater.inflate(R.layout.header_foodlog, null );
					}
					else
					{
						convertView = inflater.inflate(R.layout.row_food_log_entry, null);
					}
				}
				// Get the current item object
				final CalCampFoodItem item = getItem(position);
				
				if(type == HEADER)
				{
					// Header view
					TextView tv = (TextView)convertView.findViewById(R.id.txtMeal);
			    	tv.setText(item.text);
			    	
			    	// Disable listeners
			   		tv.setClickable(false);
					tv.setLongClickable(false);
					tv.setFocusable(false);
					tv.setFocusableInTouchMode(false);
					
					// Set the background color of the click text so that it doesn't appear as clickable
					tv.setBackgroundColor(0x00000000); // Transparent
					
					// Disable notes/camera buttons
					convertView.findViewById(R.id.btnNote).setVisibility(View.GONE);
					convertView.findViewById(R.id.btnCamera).setVisibility(View.GONE);	
					
					
					// Reset first because a recycled header may still show another item's picture
					// or open its photos; they are switched back on only when this item has
					// images.
					convertView.findViewById(R.id.imgPicture1).setVisibility(View.GONE);
					convertView.findViewById(R.id.btnImages).setOnClickListener(null);
					if(item.images != null && item.images.length > 0 )
					{
						convertView.findViewById(R.id.imgPicture1).setVisibility(View.VISIBLE);
						ImageView imgPicture1 = (ImageView)convertView.findViewById(R.id.imgPicture1);
						mImageLoader.displayImage(item.images[0], imgPicture1, options);
						convertView.findViewById(R.id.btnImages).setOnClickListener(new View.OnClickListener()
						{	
							@Override
							public void onClick(View v)
							{
								// Opens the photo viewer with the first large image and the full
								// array of large images, so largeimages needs at least one element
								// whenever images has one.
								Intent intent = new Intent(mActivity.getApplicationContext(),ViewPhotoActivity.class);
								
								intent.putExtra("photourl", item.largeimages[0]);
								intent.putExtra("pictures", item.largeimages );
								mActivity.startActivity(intent);
								
							}
						});
						
					}
					else if(item.images != null && item.images.length > 1)
					{
						convertView.findViewById(R.id.imgPicture2).setVisibility(View.VISIBLE);
						ImageView imgPicture2 = (ImageView)convertView.findViewById(R.id.imgPicture2);
						mImageLoader.displayImage(item.images[1], imgPicture2, options);
					}
				}
				else
				{
					// Regular row view
					// Disable clicks
					convertView.findViewById(R.id.foodLog_entry_row).setClickable(false);
					convertView.findViewById(R.id.foodLog_entry_row).setLongClickable(false);
					convertView.findViewById(R.id.foodLog_entry_row).setFocusable(false);
					
					// Set fields
					((TextView)convertView.findViewById(R.id.txtName)).setText(item.text);
					// Set up the grades
					if(item.grade != null && !"".equals(item.grade) && !"null".equals(item.grade) && !"false".equals(item.grade))
					{
						((TextView)convertView.findViewById(R.id.txtGrade)).setText(item.grade);
						
						//Bind the style
						GradeUtility.bindGradeColor(	item.grade, (TextView)convertView.findViewById(R.id.txtGrade));
					}
					else
					{
						((TextView)convertView.findViewById(R.id.txtGrade)).setText("");
						// Resource 0 removes the background, clearing any colour a recycled row
						// kept from an earlier grade.
						convertView.findViewById(R.id.txtGrade).setBackgroundResource(0);
					}
					((TextView)convertView.findViewById(R.id.txtDescription)).setText(new StringBuilder().append(item.calories).append(" ").append("calories").toString());

				}


				return convertView;
			}
			
	
			
		}
	}
	/**
	 * Receives the new report item after each report response, before the requested list is
	 * refreshed.
	 */
	public static interface ReportItemUpdatedHandler
	{
		public void update(CalCampReportItem newReportItem);
	}
}
