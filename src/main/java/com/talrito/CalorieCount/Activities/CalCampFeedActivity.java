/*
 * Shows a pull-to-refresh feed of report items and opens a detail screen when a row is tapped.
 * Each API.calcamp_feed response goes into ListAdapter.add, which also stores the items in the
 * retained activityState and the static cachedItems. A new or resumed instance can therefore
 * repaint the last items before its own fetch returns. onPause saves the scroll position and
 * detaches the adapter, and onResume reattaches it, scrolls back and always fetches again with the
 * static lastFilter. Each row's ViewBinder inflates its social actions panel on first use and
 * slides it in or out.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.Tasks.LikeClickHandler;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.CalCampFeedResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.widget.PullToRefreshListView;

public class CalCampFeedActivity extends AbstractCalorieCountLegacyActivity {
	
	/**
	 * Extra keys set by navigateToDetailActivity: the item itself, plus a true flag only when the
	 * detail screen is opened for commenting.
	 */
	public static final String INTENT_FEED_ITEM = "calcamp.feeditem";
	public static final String INTENT_FEED_COMMENT = "calcamp.feedcomment";
	private ListAdapter listAdapter;
	/**
	 * Static, so it outlives any single activity instance; every ListAdapter.add(array) call
	 * replaces it with the newest array.
	 */
	private static CalCampReportItem[] cachedItems;
	/**
	 * Static filter passed on every refresh; it stays empty until a choice is made in the filter
	 * dialog and then persists for later instances.
	 */
	private static String lastFilter="";
	private ActivityState activityState;
	
	/**
	 * Handed from one instance to the next through onRetainCustomNonConfigurationInstance and
	 * getLastCustomNonConfigurationInstance.
	 */
	private static class ActivityState
	{
		public CalCampReportItem[] items;
		/**
		 * Index of the first visible row, written in onPause and applied with setSelection in
		 * onResume.
		 */
		public int scrollPosition=0;
		
	}

	@Override
	protected String getAnalyticsName() {
		return "calcamp_feed";
	}

	@Override
	public String getTargetingSection() {
		return "community";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calcamp_feed);
		
		// After a configuration change this is the state returned by
		// onRetainCustomNonConfigurationInstance, including the scroll position.
		this.activityState = (ActivityState)this.getLastCustomNonConfigurationInstance();
		if (this.activityState==null)
			this.activityState=new ActivityState();
		
		// The static cache takes precedence over the retained items; both are set by the same add
		// call, so they normally refer to the same array.
		if (cachedItems!=null) {
			this.activityState.items=cachedItems;
		}
		
		//Initialize Action Bar
		String filterTitle = getResources().getString(R.string.filter);
		this.navcontroller.addActionbar();
		this.navcontroller.addAction(filterTitle,new FilterClickHandler(filterTitle));
		this.navcontroller.initialize();
		
		this.listAdapter=new ListAdapter(this,R.layout.calcamp_feed_item);
		ListView listView=(ListView)findViewById(R.id.nav_content); 
		listView.setAdapter(this.listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long l)
			{
				// Skips the -1 position as well as a null item at the tapped position.
				if (i!=-1)
				{
					CalCampReportItem item = (CalCampReportItem)a.getItemAtPosition(i);
					if (item!=null)
					{
						navigateToDetailActivity(item);
					}
				}
				
				
			}
		});
		
		// The cast requires the nav_content view in calcamp_feed to be a PullToRefreshListView.
		PullToRefreshListView pullView=(PullToRefreshListView)listView;
		pullView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reads lastFilter at refresh time, so a pull after choosing a filter uses that
				// choice.
				refreshData(lastFilter);
			}
			
		});
		
		
		
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (this.activityState.items==null && cachedItems!=null) {
			this.activityState.items=cachedItems;
		}
		
		if (this.activityState.items!=null)
		{
			// add(array) appends, so clearing first prevents the same items appearing twice.
			this.listAdapter.clear();
			this.listAdapter.add(this.activityState.items);
			
			//Populate list out of activity state
			ListView listView=(ListView)findViewById(R.id.nav_content);
			// onPause set the adapter to null, so it has to be attached again before the saved
			// position can be applied.
			listView.setAdapter(this.listAdapter);
			//Scroll to the right place.
			listView.setSelection(this.activityState.scrollPosition);
		} 
		// Runs even when cached items were just shown; the response replaces them.
		refreshData(lastFilter);
	}
	
	
	@Override
	public void onPause()
	{
		ListView listView=(ListView)findViewById(R.id.nav_content);
		this.activityState.scrollPosition=listView.getFirstVisiblePosition();
		
		// Detaching and clearing leaves activityState.items untouched, so onResume can refill the
		// list from it.
		listView.setAdapter(null);
		this.listAdapter.clear();
        
        super.onPause();
	}
	
	private void refreshData(String filter)
	{
		final CalCampFeedActivity activity = this;
		API.calcamp_feed(filter, new APIResponseHandler() {
			
			@Override
			public void handleResponse(APIResponse response) {
					// Responses that arrive while the activity is not in front are dropped, but
					// the pull-to-refresh indicator is still completed for them.
					if(response instanceof CalCampFeedResponse && isInFront )
					{
						CalCampFeedResponse feed = (CalCampFeedResponse)response;
						// Clearing and then adding replaces the whole list; add also updates
						// activityState.items and cachedItems.
						listAdapter.clear();
						listAdapter.add((feed.getItems()));
					}
					PullToRefreshListView listView=(PullToRefreshListView)findViewById(R.id.nav_content); 
					// The null check guards against the view lookup failing when the response
					// arrives.
					if (listView != null)
						listView.onRefreshComplete();
			}
			
			@Override
			public AbstractCalorieCountActivity getActivity() {
				
				return activity;
			}
			
			@Override
            public Context getContext() {
                return ((AbstractCalorieCountActivity)activity).getApplicationContext();
            }
			
		});
	}
	
	/**
	 * Rows reuse recycled views, and the ViewBinder stored as each view's tag avoids repeated
	 * findViewById lookups.
	 */
	private class ListAdapter extends ArrayAdapter<CalCampReportItem> {
		
		private LayoutInflater inflater;
		
		
		public ListAdapter (Context context, int textViewResourceId)
		{
			super(context,textViewResourceId);
			inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval=convertView;
			ViewBinder binder;
			// A new row gets a new binder, which stores itself as the view's tag; a recycled row
			// gets its binder back from that tag.
			if(retval==null)
			{
				retval=inflater.inflate(R.layout.calcamp_feed_item, null);
				binder = new ViewBinder();
				binder.initialize(retval);
				
			}
			else
			{
				binder=(ViewBinder)retval.getTag();
			}
			
			CalCampReportItem item = getItem(position);
			binder.bind(item);
			
			return retval;
		}
		
		/**
		 * Points the retained state and the static cache at the given array before appending its
		 * elements; a null array throws in the loop.
		 */
		public void add(CalCampReportItem [] items)
		{
			activityState.items=items;
			cachedItems=items;
			for (CalCampReportItem item : items)
				add(item);
			
			notifyDataSetChanged();
		}
		
		/**
		 * currentItem is replaced on each bind, so the click listeners created once per row always
		 * act on the item the recycled row currently shows.
		 */
		private class ViewBinder
		{
			private TextView name,timeAgo;
			private ImageView image;
			private TextView text;
			private TextView calorieCount;
			private TextView goalCount;
			private TextView socialStats;
			private ImageView badge;
			private TextView day;
			private LinearLayout socialActions;
			private TextView grade;
			private Button plusButton;
			private View root;
			
			private CalCampReportItem currentItem;
			
			public void initialize(View retval) 
			{
				root = retval;
				retval.setTag(this);
				
				name=(TextView)retval.findViewById(R.id.calcamp_feeditem_name);
				timeAgo=(TextView)retval.findViewById(R.id.calcamp_feeditem_timeAgo);
				image=(ImageView)retval.findViewById(R.id.calcamp_feeditem_image);
				text=(TextView)retval.findViewById(R.id.calcamp_feeditem_text);
				day=(TextView)retval.findViewById(R.id.calcamp_feeditem_day);
				grade=(TextView)retval.findViewById(R.id.calcamp_feeditem_grade);
				calorieCount=(TextView)retval.findViewById(R.id.calcamp_feeditem_caloriecount);
				goalCount=(TextView)retval.findViewById(R.id.calcamp_feeditem_goalcount);
				socialStats=(TextView)retval.findViewById(R.id.calcamp_feeditem_socialstats);
				badge=(ImageView)retval.findViewById(R.id.calcamp_feeditem_badge);
				plusButton=(Button)retval.findViewById(R.id.calcamp_feeditem_plus);
				plusButton.setOnClickListener(new OnClickListenerImplementation());
				
				
				
			}
			public void bind(CalCampReportItem item)
			{
				currentItem = item;
				// Hides the panel on every rebind so a recycled row does not show a panel opened
				// for a different item.
				if (socialActions!=null)
					socialActions.setVisibility(View.GONE);
				name.setText(item.memberName);
				String timeago = ConversionUtil.timeAgo(item.postedTime);
				timeAgo.setText(timeago);
				
				mImageLoader.displayImage(item.avatarUrl, image, options);
				
				// The badge appears only when the item has at least one achievement.
				if (item.achievements!=null && item.achievements.length>0)
					badge.setVisibility(View.VISIBLE);
				else
					badge.setVisibility(View.GONE);
				
				// Shortens the text using a limit of 200 and a suffix, then renders it as HTML, so
				// markup in the text is interpreted.
				String content = ConversionUtil.ellipsize(item.text,200,"\ufffd more");
				text.setText(Html.fromHtml(content));
				// For example, day 12 displays as "Day 12 >".
				day.setText(String.format("Day %1$s >",item.day));
				// Hides the grade when it is null, empty or the literal string "null"; grade "B"
				// displays as "B | ".
				if (item.grade!=null&& !item.grade.equals("")&&!item.grade.equals("null"))
				{
					grade.setText(String.format("%1$s | ", item.grade));
				}
				else
					grade.setText("");
				
				// With 1800 calories and 1500 net this reads "1800 cals. | 1500 net | ", and
				// without net it reads "1800 cals. | ".
				if (item.shouldDisplayNet())
					calorieCount.setText(String.format("%1$s cals. | %2$s net | ",item.calorieCount,item.netCalorieCount));
				else
					calorieCount.setText(String.format("%1$s cals. | ",item.calorieCount));
				
				
				
				goalCount.setText(String.format("%1$s",item.goalCount));
				// For example, 3 comments and 5 likes read "3 comments 5 likes".
				socialStats.setText(String.format("%1$s comments %2$s likes",item.commentCount,item.likeCount));
				
			}
			
			
			
            /**
             * One instance per row serves both the row's plus button and the panel's own plus
             * button, so either one toggles the same panel.
             */
            private final class OnClickListenerImplementation implements View.OnClickListener {
                private LikeClickHandler likeHandler;

                
				
                @Override
                public void onClick(View v) {
                   
                    // A ViewStub can be inflated only once, so the null check on socialActions
                    // keeps this to the first click.
                    if (socialActions==null)
                        initializeSocialActions();
                   
                    // likeHandler exists only after initializeSocialActions has run, so this line
                    // must follow the check above it.
                    likeHandler.setReportItem(currentItem);
                    runAnimation();
                   
                }
                
                public void runAnimation()
                {
                    Boolean slidingIn = false;
                    int animId;
                    // The direction follows the panel's current state: GONE slides it in, and
                    // anything else slides it out.
                    if(socialActions.getVisibility()==View.GONE) {
                        animId=R.anim.slide_in_right; 
                        slidingIn=true; 
                    }
                    else {
                        animId=android.R.anim.slide_out_right;
                    }
                    Animation anim = AnimationUtils.loadAnimation(root.getContext(), animId);
                    final Boolean slidingInFinal = slidingIn;
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // When sliding out, the panel is hidden only at the end, because
                            // onAnimationStart makes it visible in both directions.
                            if (!slidingInFinal)
                                socialActions.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // We don't use this
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            socialActions.setVisibility(View.VISIBLE);
                        }
                    });
                    
                    socialActions.startAnimation(anim);
                    root.invalidate();
                }
                
                public void initializeSocialActions()
                {
                    //Inflate the social Actions!
                    ViewStub stub = (ViewStub)root.findViewById(R.id.calcamp_feeditem_social_stub);
                    stub.inflate();
                    socialActions=(LinearLayout)root.findViewById(R.id.calcamp_social_panel);
                    // Starts hidden so the first runAnimation call chooses to slide in.
                    socialActions.setVisibility(View.GONE);
                    Button socialPlus=(Button)socialActions.findViewById(R.id.calcamp_social_plus);
                    socialPlus.setOnClickListener(this);
                    Button socialLike=(Button)socialActions.findViewById(R.id.calcamp_social_like);
                    // After a like is handled, the current item is bound again, which refreshes
                    // the row text and also hides the panel.
                    likeHandler = new LikeClickHandler(CalCampFeedActivity.this,new Runnable() {
						
						@Override
						public void run() {
							bind(currentItem);
							
						}
					});
                    socialLike.setOnClickListener(likeHandler);
                    Button socialComment=(Button)socialActions.findViewById(R.id.calcamp_social_comment);
                    socialComment.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            // Opens the detail screen with the commenting flag set.
                            if (currentItem!=null)
                            	CalCampFeedActivity.this.navigateToDetailActivity(currentItem, true);
                           
                        }
                    });
                    
                }
            }
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * Opens a dialog listing the feed_filters strings; choosing one sets lastFilter, relabels the
	 * action button and refreshes.
	 */
	private final class FilterClickHandler implements View.OnClickListener
	{
		private final String filterTitle;
		private FilterClickHandler(String filterTitle)
		{
			this.filterTitle=filterTitle;
			
		}

		@Override
		public void onClick(View v) {
			
			final Button actionButton = (Button)v;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(CalCampFeedActivity.this);
			builder.setTitle(this.filterTitle); 
			
			String [] stringArray = getResources().getStringArray(R.array.feed_filters);
			
		    final ListView modeList = new ListView(CalCampFeedActivity.this);
		    ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(CalCampFeedActivity.this, 
		            android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
		    modeList.setAdapter(modeAdapter);
		 
		    
		    AlertDialog dialog = builder.setTitle(this.filterTitle)
		            .setView(modeList).setCancelable(true)
		            .create(); 
		    dialog.show();
		    
		    final AlertDialog theDialog=dialog;
		    final String [] finalStringArray=stringArray;
		    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int index, long id) {
					// Positions 0 to 2 map to filter keys; any other position leaves lastFilter
					// unchanged but still relabels the button and refreshes.
					switch(index)
					{
					case 0:
						lastFilter="everyone";
						break;
					case 1:
						lastFilter="friends";
						break;
					case 2:
						lastFilter="supporters";
						break;
					}
						
					actionButton.setText(finalStringArray[index]);
					refreshData(lastFilter);
					// Any exception from dismiss is ignored, so a failed dismiss does not
					// interrupt the selection.
					try {
						theDialog.dismiss();
					}
					catch(Exception e)
					{
						//Allow this
					}
				}
			});
		    
		}
		
		
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		
		//Keeps the activity state across a configuration change
		// onPause, which runs first, already stored the scroll position. The items array stays in
		// activityState for the next instance.
		this.listAdapter.clear();
		// Clearing the adapter does not clear the items array, which travels with this state to
		// the next instance.
		return this.activityState;
	}
	
	public void navigateToDetailActivity(CalCampReportItem item)
	{
		navigateToDetailActivity(item,false);
		
	}
	
	/**
	 * commenting is a boxed Boolean, so passing null throws when the if statement unboxes it.
	 */
	public void navigateToDetailActivity(CalCampReportItem item,Boolean commenting)
	{
		Intent intent = new Intent(this,CalCampReportActivity.class).putExtra(INTENT_FEED_ITEM, item);
		if (commenting)
			intent.putExtra(INTENT_FEED_COMMENT, true);
		this.navcontroller.navigate(intent);
	}
}
