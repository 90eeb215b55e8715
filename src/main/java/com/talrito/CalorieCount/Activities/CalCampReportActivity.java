/*
 * Shows one camp day report received as the "calcamp.feeditem" extra: member header counters, the
 * day's text and stats, four tabbed lists from CalCampReportController, a like button, an optional
 * support action and a comment box. The item is the shared state: the like handler, the support
 * action and controller updates change or refresh it and then call bindViews to redraw. onCreate
 * must build the controller before initializeTabs, because each tab asks the controller for its
 * list provider. Data loading and the first draw happen in onResume via controller.initialize and
 * bindViews.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.ConversionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Controllers.CalCampReportController;
import com.talrito.CalorieCount.Controllers.ListProvider;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.Tasks.LikeClickHandler;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIMethodInvocation;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.widget.LinearListView;

import java.util.ArrayList;

public class CalCampReportActivity extends AbstractCalorieCountLegacyActivity {

	private CalCampReportItem item;
	private CalCampReportController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.calcamp_report_detail);

	    Intent intent = getIntent();
	    item = (CalCampReportItem) intent.getSerializableExtra("calcamp.feeditem");
	    
		this.initializeCommentBox(intent);
		
		Button socialLike = (Button) findViewById(R.id.calcamp_feeditem_plus);
        socialLike.setVisibility(View.VISIBLE);
		LikeClickHandler likeHandler = new LikeClickHandler(this, new Runnable() {
			@Override
			public void run() {
				bindViews();
			}
		});
		
		likeHandler.setReportItem(item);
		
		socialLike.setOnClickListener(likeHandler);
		
	    // The support action appears only when viewing another member's report; a null member id
	    // or the cached own user id hides it.
	    if(item.memberId != null && !item.memberId.equals(APIMethodInvocation.getCachedUserid()))
	    {
		    navcontroller.addAction(getResources().getString(R.string.support), R.drawable.btn_blue, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Optimistic update: the count is raised and drawn before the request, then
					// lowered again on an ErrorResponse, e.g. 10 shows 11 and drops back to 10 on
					// failure.
					item.followerCount++;
					bindViews();
					API.calcamp_support_user(item.memberId, new APIResponseHandler() {
						@Override
						public void handleResponse(APIResponse result) {
							if(result instanceof ErrorResponse){
								ErrorResponse err = (ErrorResponse) result;
								Toast.makeText(CalCampReportActivity.this, err.getMessage(), Toast.LENGTH_SHORT).show();
								item.followerCount--;
								bindViews();
							}else{
								Toast.makeText(CalCampReportActivity.this, "Successfully supported this user", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public AbstractCalorieCountActivity getActivity() {
							return CalCampReportActivity.this;
						}
						@Override
						public Context getContext() {
							return getApplicationContext();
						}
					});
				}
		    });
	    }
	    
	    // Any change the controller makes to the item triggers a full redraw through bindViews.
	    controller = new CalCampReportController(item, this, new CalCampReportController.ReportItemUpdatedHandler() {
			@Override
			public void update(CalCampReportItem value) {
				bindViews();
			}
		});
	    // Must follow the controller assignment above, since addTab calls controller.showList for
	    // each tab.
	    initializeTabs();
        configureProfileButtons();
	    navcontroller.initialize();
	}
	
	@Override
	protected String getAnalyticsName() {
		return "calcamp_report";
	}

    @Override
    public String getTargetingSection() {
        return "community";
    }
	
	public void configureProfileButtons(){
        
        View topbutton = findViewById(R.id.calcamp_report_followercount_button);
        topbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		Intent intent = new Intent(CalCampReportActivity.this, CalCampSupporters.class);
        		// Passes this report's member id so the supporters screen lists that member's
        		// supporters rather than the current user's.
        		intent.putExtra("com.talrito.CalorieCount.Supporters.UserId", item.memberId);
		        navcontroller.navigate(intent);
			}
		});
        
        topbutton = findViewById(R.id.calcamp_report_achievementcount_button);
        topbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item's int array is copied into an ArrayList because the intent extra takes
				// ArrayList<Integer>; a null item or null achievements sends an empty list.
				ArrayList<Integer> achievementIds = new ArrayList<Integer>();
				
				if(item != null && item.achievements != null)
				{
					for(int i=0;i< item.achievements.length;i++){
						achievementIds.add(item.achievements[i]);
					}
				}
				
				Intent intent = new Intent(CalCampReportActivity.this, CalCampAchievementsActivity.class);
				intent.putIntegerArrayListExtra("achievements", achievementIds);
		        navcontroller.navigate(intent);
			}
		});
        
        topbutton = findViewById(R.id.calcamp_report_pointscount_button);
        topbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uri.encode keeps spaces or slashes in the member name from breaking the path
				// segment.
				navcontroller.navigateAuth("http://community.example/calcamp/rewards/" + Uri.encode(item.memberName) + "?nn=1");
			}
		});
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the lists reload whenever the screen returns to the foreground.
		controller.initialize();
		bindViews();
	}
	
	private void initializeTabs() {
		final TabHost tabHost = (TabHost) findViewById(R.id.calcamp_report_tabhost);
		tabHost.setup();
		
		this.addTab(tabHost, R.id.calcamp_report_tab_food, "Foods", CalCampReportController.ReportList.food);
		this.addTab(tabHost, R.id.calcamp_report_tab_activities, "Activities", CalCampReportController.ReportList.activities);
		this.addTab(tabHost, R.id.calcamp_report_tab_goals, "Goals", CalCampReportController.ReportList.goals);
		this.addTab(tabHost, R.id.calcamp_report_tab_comments, "Comments", CalCampReportController.ReportList.comments);
		
		// select every tab once before the change listener is attached
		for(int i=0;i<4;i++){
			tabHost.setCurrentTab(i);
		}
		
		// Ends on the food tab so the screen opens with foods shown.
		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		    public void onTabChanged(String tabId) {
		    	// Tab indexes follow the order of the addTab calls above; reordering those calls
		    	// requires changing these cases to match.
		    	switch (tabHost.getCurrentTab()){
		    		// Selected the food tab
		    		case 0:
		    			controller.showList(CalCampReportController.ReportList.food);
		    			break;
		    			
		    		//Selected the activities tab
		    		case 1:
		    			controller.showList(CalCampReportController.ReportList.activities);
		    			break;
		    			
		    		//Selected the goals tab
		    		case 2:
		    			controller.showList(CalCampReportController.ReportList.goals);
		    			break;
		    			
		    		//Selected the comments tab
		    		case 3:
		    			controller.showList(CalCampReportController.ReportList.comments);
		    			break;
		    		default:
		    			break;
		    	}
		    }
		});
		
    }
	
	private void bindViews(){
		
		// Views are only written while the activity is in front; updates arriving otherwise are
		// drawn on the next onResume.
		if (isInFront)
		{
			TextView tv = (TextView) findViewById(R.id.calcamp_report_name);
			tv.setText(item.memberName);
			if(item.avatarUrl != null){
				ImageView iv = (ImageView) findViewById(R.id.calcamp_report_image);
				mImageLoader.displayImage(item.avatarUrl, iv, options);
			}
			
			tv = (TextView) findViewById(R.id.calcamp_report_achievementcount);
			// The achievements counter is filled from goalCount.
			tv.setText(ConversionUtil.toString(item.goalCount));
			
			tv = (TextView) findViewById(R.id.calcamp_report_pointscount);
			tv.setText(ConversionUtil.toString(item.pointCount));
			
			tv = (TextView) findViewById(R.id.calcamp_report_followercount);
			tv.setText(ConversionUtil.toString(item.followerCount));
			
			tv = (TextView) findViewById(R.id.calcamp_feeditem_timeAgo);
			String timeago = ConversionUtil.timeAgo(item.postedTime);
			tv.setText(timeago);
			
			tv = (TextView) findViewById(R.id.calcamp_feeditem_text);
			// The report text is rendered as HTML, so markup in it becomes styled text.
			tv.setText(Html.fromHtml(item.text));
			
			tv = (TextView) findViewById(R.id.calcamp_feeditem_day);
			tv.setText(String.format("Day %1$s", item.day));
			
			// The grade label is only written when a grade is present.
			if(item.grade != null && !item.grade.isEmpty()){
				tv = (TextView) findViewById(R.id.calcamp_feeditem_grade);
				tv.setText(String.format("%1$s | ", item.grade));
			}
			
			tv = (TextView) findViewById(R.id.calcamp_feeditem_caloriecount);
			tv.setText(String.format("%1$s cals. | ", item.calorieCount));
			
			tv = (TextView) findViewById(R.id.calcamp_feeditem_goalcount);
			tv.setText(String.format("%1$s", item.goalCount));
			
			tv = (TextView) findViewById(R.id.calcamp_feeditem_socialstats);
			tv.setText(String.format("%1$s comments %2$s likes", item.commentCount, item.likeCount));
		}
	}

	private void initializeCommentBox(Intent intent) {
		// The "calcamp.feedcomment" extra defaults to false; when true the comment field takes
		// focus, otherwise the keyboard is hidden.
		Boolean commenting = intent.getBooleanExtra("calcamp.feedcomment", false);
    	final EditText commentText = (EditText) findViewById(R.id.calcamp_report_detail_comment_text);
    	if(!commenting)
    		this.hideKeyboard(commentText);
		else
		{
			commentText.requestFocus();
		}
    	
		final RelativeLayout commentGroup = (RelativeLayout)findViewById(R.id.calcamp_report_detail_comment_panel);
		// The panel is forced visible and slides in on every creation, including after a previous
		// successful post hid it.
		commentGroup.setVisibility(View.VISIBLE);
		
		final Animation inanim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		commentGroup.startAnimation(inanim);
		
		Button commentbutton = (Button)findViewById(R.id.calcamp_report_detail_comment_button);
		commentbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String text = commentText.getText().toString();
				// Whitespace-only input is rejected: "   " trims to length 0 and only shows the
				// prompt.
				if(text != null && text.trim().length() <= 0){
					Toast.makeText(CalCampReportActivity.this, 
							   "Please type a comment", Toast.LENGTH_SHORT).show();
				}else{
				
					//Slide out the comment panel to the right
					//once the post button is clicked
					final Animation outanim = AnimationUtils.loadAnimation(CalCampReportActivity.this, android.R.anim.slide_out_right);
					outanim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) { }
						@Override
						public void onAnimationRepeat(Animation animation) { }
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The panel is hidden only once the slide-out finishes, so the
							// animation plays on a visible view.
							commentGroup.setVisibility(View.GONE);
						}
					});
					commentGroup.startAnimation(outanim);
					
					//dismiss the keyboard
					hideKeyboard(commentText);
	
					//post the comment to the server
					API.calcamp_feed_comment(item.Id, text, new APIResponseHandler() {
						@Override
						public void handleResponse(APIResponse response) {
							//error posting the comment
							if(response instanceof ErrorResponse)
							{
								ErrorResponse err = (ErrorResponse) response;
								Toast.makeText(getActivity(), err.getMessage(), Toast.LENGTH_SHORT).show();
								// On failure the panel is shown again with the typed text still in
								// it, since the field is cleared only on success.
								commentGroup.setVisibility(View.VISIBLE);
							}
							//comment was posted
							else
							{
								Toast.makeText(getActivity(), "Comment Posted", Toast.LENGTH_SHORT).show();
								commentText.setText("");
								// Only the comments list is refreshed after a successful post.
								controller.updateData(CalCampReportController.ReportList.comments);
							}
						}
						
						@Override
						public AbstractCalorieCountActivity getActivity() {
							return CalCampReportActivity.this;
						}
						
						@Override
						public Context getContext() {
							return getApplicationContext();
						}
					});
				}
			}
		});
	}
	
	private static View createTabView(final Context context, final String text) {
	    	// Builds the custom tab indicator view showing the tab's label.
	    	View view = LayoutInflater.from(context).inflate(R.layout.mini_tabs_bg, null);
	    	TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    	tv.setText(text);
	    	return view;
	}	 
    
	private LinearListView addTab(TabHost tabHost, int idView, String tabName , CalCampReportController.ReportList list)
	{
		// A layout id of -1 means no surrounding container, so the tab content is the list itself.
		return addTab(tabHost, idView, -1, tabName, list);
	}
	private LinearListView addTab(TabHost tabHost, int idList, int idLayout, String tabname, CalCampReportController.ReportList list)
	{
		// showList may return null, in which case the list is left without an adapter.
		final ListProvider provider = controller.showList(list);
		final LinearListView listView2 = (LinearListView) findViewById(idList);
		
		View container = null;
		if(idLayout > 0)
		{
			container = findViewById(idLayout);
		}

		final View finalContainer = container;
		
		View txtTabInfo = createTabView(tabHost.getContext(), tabname);
		// The tab name is also its tag, so tab names must be distinct.
		TabHost.TabSpec spec = tabHost.newTabSpec(tabname)
		.setIndicator(txtTabInfo)
		.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// With a container, the list's parent view becomes the tab content; without one,
				// the list alone is used.
				return (finalContainer != null) ? (View) listView2.getParent() : listView2;
			}
		});
		
		tabHost.addTab(spec);

		if(provider != null)
			listView2.setAdapter(provider.getAdapter());
		
		return listView2;
	}
}
