/*
 * Shows one camp report entry, passed in serialized form through the fragment arguments: member
 * name, avatar, HTML text, day, grade, counts and tabbed lists. It also wires buttons to API
 * calls, a web page and other fragments. onCreateView fills the views and builds a
 * CalCampReportController before initializeTabs, because addTab asks the controller for each
 * list's adapter. The options menu depends on whether the signed-in user owns the report. Like and
 * support responses update the counters on screen in place and show a toast.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.Activities.SaneWebViewActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.Controllers.CalCampReportController;
import com.talrito.CalorieCount.Controllers.CalCampReportController.ReportItemUpdatedHandler;
import com.talrito.CalorieCount.Controllers.CalCampReportController.ReportList;
import com.talrito.CalorieCount.Controllers.ListProvider;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.CalCampReportItem;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.widget.LinearListView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalorieCampDetailFragment extends AbstractFragment {
    public static String SUPPORT = "SUPPORT";
    private ViewGroup mRootView;
    /**
     * Created in onCreateView before initializeTabs runs; addTab and the tab listener dereference
     * it.
     */
    private CalCampReportController controller;
    /**
     * Read back from the arguments on every onCreateView and also used by the menu and click
     * callbacks.
     */
    private CalCampReportItem item;

    /**
     * The "item" key must match the one onCreateView reads; a fragment built without this factory
     * has no arguments there.
     */
    public static CalorieCampDetailFragment newInstance(CalCampReportItem data) {
        CalorieCampDetailFragment fragment = new CalorieCampDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the layout's root element are
		// not resolved against any container.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_calcamp_report_detail, null);
		item = (CalCampReportItem) getArguments().getSerializable("item");
		
		//configure components
		TextView name = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_name);
		ImageView image = (ImageView)mRootView.findViewById(R.id.calcamp_feeditem_image);
		TextView text = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_text);
		TextView day = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_day);
		TextView grade = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_grade);
		TextView calorieCount = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_caloriecount);
		TextView goalCount = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_goalcount);
		final TextView likes = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_likes);
		ViewGroup wrapper_likes = (ViewGroup)mRootView.findViewById(R.id.wrapper_likes);
		TextView comments = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_comments);
		ViewGroup wrapper_comments = (ViewGroup)mRootView.findViewById(R.id.wrapper_comments);
		TextView supporters = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_supporters);
		TextView points = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_points);
		TextView achievments = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_achievements);
		
		supporters.setText(String.valueOf(item.followerCount));
		points.setText(String.valueOf(item.pointCount));
		// The achievement count is the array length, so an array of 3 badges shows "3".
		achievments.setText(String.valueOf(item.achievements.length));
		
		name.setText(item.memberName);		
		mImageLoader.displayImage(item.avatarUrl, image, options);
		String content = item.text;
		// The report text is HTML, so it is rendered rather than shown as raw markup.
		text.setText(Html.fromHtml(content));
		
		day.setText(String.format("Day %1$s", item.day));
		// The grade is skipped when it is null, empty or the literal string "null", which leaves
		// the layout's default text.
		if(item.grade != null && !"".equals(item.grade) && !"null".equals(item.grade)) {
			grade.setText(String.format("%1$s", item.grade));	
		}
		calorieCount.setText(String.format("%1$s", item.calorieCount));
		goalCount.setText(String.format("%1$s", item.goalCount));
		likes.setText(String.format("%1$s", item.likeCount));
		wrapper_likes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a like for this report; the handler reports the outcome with a toast.
                API.calcamp_feed_like(item.Id, new APIResponseHandler() {
                    @Override
                    public void handleResponse(APIResponse response) {
                    	// A null response or one without JSON produces no toast and no count
                    	// change.
                    	if(response != null && response.getJson() != null) {
                    		String likeText = "";
                    		JSONObject alertsJSon = new JSONObject();
                    		alertsJSon = response.getJson().optJSONObject("alerts");
                    		// An error response's message takes priority even when alerts are
                    		// present.
                    		if(response instanceof ErrorResponse) {
                    			likeText = ((ErrorResponse)response).getMessage();
                    		}
                    		else if(alertsJSon != null && alertsJSon.length() > 0) { //alerts carry the message to show
                    			// Only the first entry of the alerts "message" array is read; if
                    			// it has no "message" field, likeText stays "" and an empty toast
                    			// is shown.
                    			try {
									JSONArray messages = alertsJSon.getJSONArray("message");
									if(messages.length() > 0) {
										JSONObject message = messages.getJSONObject(0);
										if(message.has("message")) {
											likeText = message.getString("message");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
                    		else { //if alerts is missing or empty
                    			// Success is assumed when alerts is missing or empty, and the
                    			// displayed number is bumped, e.g. "12" becomes "13".
                    			// item.likeCount is not changed, so a rebuilt view shows the old
                    			// count. A non-numeric label throws NumberFormatException.
                    			likes.setText(String.valueOf(Integer.valueOf(likes.getText().toString())+1));
                    			likeText = "Report Liked";
                    		}
                    		Toast.makeText(mActivity, likeText, Toast.LENGTH_SHORT).show();
                    	}
                    }                    
                    @Override
                    public AbstractCalorieCountActivity getActivity() {
                        return mActivity;
                    }
                    @Override
                    public Context getContext() {
                        return mActivity.getApplicationContext();
                    }
                });
            }
        });
		comments.setText(String.format("%1$s", item.commentCount));
		wrapper_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addComment(item.Id);				
			}			
		});
		
		LinearLayout btnSupporters = (LinearLayout) mRootView.findViewById(R.id.btnSupporters);
		btnSupporters.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
				// Opens the supporters list for the report's author, not for the current user.
				CalorieCampSupportersFragment supporterfragment = CalorieCampSupportersFragment.newInstance(item.memberId);

				// commitAllowingStateLoss lets the switch go through even after the activity has
				// saved its state, at the risk of losing it on restore.
				mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, supporterfragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(CalorieCampSupportersFragment.class.getSimpleName())
                .commitAllowingStateLoss();
   			}			
   		});

		LinearLayout btnPoints = (LinearLayout) mRootView.findViewById(R.id.btnPoints);
   		btnPoints.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// Uri.encode escapes the member name for the path, e.g. "Ann Lee" becomes
   				// "Ann%20Lee".
   				String url = "http://app.example/calcamp/rewards/" + Uri.encode(item.memberName) + "?nn=1";
                Uri target = Uri.parse(url);
                // Only the path of the target page is logged, prefixed with "web".
                CalorieCountApplication.logAnalyticsPage("web" + target.getPath());
                
                Intent i = new Intent(mActivity, SaneWebViewActivity.class);
                SharedPreferences prefs = CalorieCountApplication.getInstance().getCredentialPreferences();
				try {
					// Builds a form body from the stored user name and password, each URL-encoded,
					// with the rewards page as ret_page; missing preferences become empty strings.
					String parameters = String.format("username=%1$s&password=%2$s&md5pw=1&process=login&ret_page=%3$s",
							URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.user", ""), "UTF-8"),
							URLEncoder.encode(prefs.getString("com.talrito.caloriecount.android.password", ""), "UTF-8"),
							URLEncoder.encode(url, "UTF-8"));
					// posted, which keeps the credentials out of the address
					i.putExtra("url", "https://app.example/cc/iphone/login.php").putExtra("post", parameters);
			        // CLEAR_TOP reuses an existing web view activity in the task instead of
			        // stacking another on top of it.
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        mActivity.startActivity(i);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
   			}
   		});
   		
   		LinearLayout btnAchievements = (LinearLayout) mRootView.findViewById(R.id.btnAchievements);
		btnAchievements.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// Navigation happens only when the item and its achievements array exist.
   				if (item != null && item.achievements != null)
   				{
	   				BadgeFragment badgeFramgnet = BadgeFragment.newInstance(item.achievements);
	   				
	   				mActivity.getSupportFragmentManager().beginTransaction()
	   			 	.replace(R.id.fragment_container, badgeFramgnet)
	   			 	.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
	   			 	.addToBackStack(CalorieCampDetailFragment.class.getSimpleName())
	   			 	.commitAllowingStateLoss();
   				}
   			}
   		});		
		//setup tabs
		controller = new CalCampReportController(item, mActivity, new ReportItemUpdatedHandler(){
			// The callback ignores updates, so changes the controller makes to the item do not
			// refresh these views.
			@Override
			public void update(CalCampReportItem value) {
			}
		});
		
		// The tabs must be created before controller.initialize so that each list view already has
		// its adapter.
		initializeTabs();
		controller.initialize();
		
		// For the owner's own report the menu is rebuilt now that item is set, so
		// onCreateOptionsMenu picks the cancel menu.
		if(UserController.GetUserId().equalsIgnoreCase(item.memberId)){
    		mActivity.invalidateOptionsMenu();
    	}
		
		return mRootView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items inflated by the activity or earlier fragments, so only this
        // fragment's menu shows.
        menu.clear();
        // Owner sees the cancel menu; anyone else, or a call before item is set, gets the detail
        // menu.
        if(item != null && UserController.GetUserId().equalsIgnoreCase(item.memberId))
        	inflater.inflate(R.menu.menu_cancel, menu);
        else
        	inflater.inflate(R.menu.menu_calcamp_detail, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
        case android.R.id.home:
            // Home is consumed here and returns at once, unlike the other cases, which fall
            // through to the superclass.
            mActivity.toggle();
            return true;
        case R.id.menu_support:
        	// The label is looked up before the async call so the callback can update it.
        	final TextView supporters = (TextView)mRootView.findViewById(R.id.calcamp_feeditem_supporters);
        	API.calcamp_support_user(item.memberId, new APIResponseHandler() {
    			@Override
    			public void handleResponse(APIResponse response) {
    				if (response instanceof ErrorResponse) {
    					ErrorResponse e = (ErrorResponse)response;
    					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();      					
    				} 
    				else {
    					Toast.makeText(mActivity, "Successfully supported this user", Toast.LENGTH_SHORT).show();    					
    					// The pre-increment updates the item field and the label together, e.g. 4
    					// supporters become 5.
    					supporters.setText(String.valueOf(++item.followerCount));
    				}
    			}
    			
    			@Override
    			public AbstractCalorieCountActivity getActivity() {
    				return mActivity;
    			}

    			@Override
    			public Context getContext() {
    				return mActivity.getApplicationContext();
    			}
    	    });
        	break;
        // Cancel and done both just go back.
        case R.id.menu_cancel:
        	mActivity.onBackPressed();
        	break;
        case R.id.menu_done:
        	mActivity.onBackPressed();
        	break;
        default:
        	break;
		}

// Every case except home reaches this, so handled items still return the superclass result.
return super.onOptionsItemSelected(menuitem);
	}
	
	private void initializeTabs() {
		///setup tabs
		final TabHost tabHost = (TabHost)mRootView.findViewById(R.id.calcamp_report_tabhost);
        // setup() is required before adding tabs to a TabHost that is not hosted by a TabActivity.
        tabHost.setup();

        // The order fixes the tab indexes 0 to 3 that the switch in onTabChanged maps back to
        // lists.
        addTab(tabHost, R.id.calcamp_report_tab_food, "Foods", ReportList.food);
        addTab(tabHost, R.id.calcamp_report_tab_activities, "Activities", ReportList.activities);
        addTab(tabHost, R.id.calcamp_report_tab_goals, "Goals", ReportList.goals);
        addTab(tabHost, R.id.calcamp_report_tab_comments, "Comments", ReportList.comments);
        
        // Select each tab once
        for (int i = 0; i < 4; i++) {
        	// Selecting every tab once forces each TabContentFactory to create its content before
        	// the first tab is shown again.
        	tabHost.setCurrentTab(i);
        }
        
        // Default to first tab
        tabHost.setCurrentTab(0);
        
        // The listener is attached after the initial selections, so those selections do not
        // trigger showList.
        tabHost.setOnTabChangedListener(new OnTabChangeListener()
        {
			@Override
			public void onTabChanged(String tabId) {
				// The list is chosen by tab index, not by the tabId string.
				switch(tabHost.getCurrentTab())
				{
					case 0:
						controller.showList(ReportList.food);
						break;
					case 1:
						controller.showList(ReportList.activities);
						break;
					case 2:
						controller.showList(ReportList.goals);
						break;
					case 3:
						controller.showList(ReportList.comments);
						break;
                    default:
                        break;
				}
			}
        });


	}
	
	private LinearListView addTab(TabHost tabHost, int tabId, String tabName, ReportList list) {
        // -1 means no container, so the list view itself becomes the tab content.
        return addTab(tabHost, tabId, -1, tabName, list);
    }
	
	private LinearListView addTab(TabHost tabHost, int tabId, int containerId, String tabName, ReportList list) {
		// showList is called here too, so building the tabs asks the controller for each list; a
		// null provider leaves that list with no adapter.
		ListProvider provider = controller.showList(list);
        final LinearListView listView = (LinearListView)mRootView.findViewById(tabId);
        
        View container = null;
        // Only positive ids are looked up, so the -1 default always skips the lookup.
        if(containerId > 0) {
        	container = mRootView.findViewById(containerId);
        }
        
        final View finalContainer = container;
        View txtTabInfo = createTabView(tabHost.getContext(), tabName);
        TabSpec spec = tabHost.newTabSpec(tabName)
                              .setIndicator(txtTabInfo)
                              .setContent(new TabContentFactory() {
									@Override
									public View createTabContent(String tag) {
										//With a container, the list's parent is the tab content
										if(finalContainer != null) {
											// With a container, the list's parent view is used as
											// the tab content instead of the list itself.
											return (View) listView.getParent();
										}
										else {
											return listView;
										}
									}});
        tabHost.addTab(spec);
        if(provider != null) {
        	listView.setAdapter(provider.getAdapter());            	
        }
        
        return listView;
    }
	
	private static View createTabView(final Context context, final String text) {
		// Each tab indicator is a separately inflated custom layout whose text view shows the tab
		// name.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tabs_bg,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	
	public void addComment(String itemId) {
		// Replaces this fragment with the comment form for the given report id, kept on the back
		// stack without a name so Back returns here.
		AddCalCampCommentFragment fragment = AddCalCampCommentFragment.newInstance(itemId);
		mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
	}
}
