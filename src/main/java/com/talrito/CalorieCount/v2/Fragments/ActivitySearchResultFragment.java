/*
 * Lets the user search for physical activities and open one to add it. A query can come from the
 * search button, the keyboard's search action or an autocomplete pick. search() records it under
 * "activity" in the recent-search store, then tries the local database, and asks the API only when
 * that yields nothing; the API reply arrives in ActivitySearchResponseHandler. Both paths end in
 * updateSearchResults, which refills the adapter that bind() attached to the list, and tapping a
 * row pushes ActivityAddFragment for that row's activity id.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.CalorieCountApplication;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ActivitySearchResponse;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.data.ActivityData;
import com.talrito.CalorieCount.data.RecentSearchData;
import com.talrito.CalorieCount.db.TattooDB;
import com.talrito.CalorieCount.request.LogFoodDeleteRequest;
import com.talrito.CalorieCount.v2.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.widget.AutoCompleteArrayAdapter;
import com.talrito.CalorieCount.widget.CalorieCountSearchAutoComplete;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class ActivitySearchResultFragment extends AbstractDateFragment
{
	
     /**
      * Tag used for the Log call made when the local search finds nothing.
      */
     private static String TAG = "ActivitySearchResultFragment";
     
     /**
      * Host activity, set in onCreateView; the cast there requires the host to be an
      * ActivityLogActivity.
      */
     private ActivityLogActivity mActivity;
	 private CalorieCountSearchAutoComplete mSearchCriteria;
     private ViewGroup mRootView;
     private String mSearchQuery = "";
     private ListView mList;
     /**
      * Rows currently shown, in list order; the row click listener indexes it by position, so it
      * must hold the same items in the same order as mAdapter.
      */
     private ArrayList<ActivityData> activityDataList = null;
     public ActivitySearchResultsAdapter mAdapter = null;
     /**
      * Suggestions for the search field, built from the activity searches the database helper
      * returns.
      */
     private AutoCompleteArrayAdapter<CharSequence> autocompleteAdapter = null;
     
     @Override
     public void onCreate(final Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         // Without this the framework would not call onCreateOptionsMenu for this fragment.
         setHasOptionsMenu(true);
     }
     
     @Override
     public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
     {
         super.onCreateOptionsMenu(menu, inflater);
         // Clearing first drops items contributed by the host or earlier fragments, so only
         // menu_none's items remain.
         menu.clear();
         inflater.inflate(R.menu.menu_none, menu);
     }
     
     @Override
     public boolean onOptionsItemSelected(final MenuItem item)
     {
         super.onOptionsItemSelected(item);
         switch (item.getItemId())
         {
             case android.R.id.home:
                 // The action-bar home item calls the host's toggle(); every item, home included,
                 // still goes through the super handler, whose result is returned.
                 mActivity.toggle();
                 break;
         }
         return super.onOptionsItemSelected(item);
     }

     
     public static ActivitySearchResultFragment newInstance()
     {
         ActivitySearchResultFragment fragment = new ActivitySearchResultFragment();
         return fragment;
     }
     
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
       	 mActivity = (ActivityLogActivity) getActivity();
       	 // Inflated without a parent, so the fragment manager attaches the view later.
       	 mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_activity_searchresult, null);

         mSearchCriteria = (CalorieCountSearchAutoComplete) mRootView
                 .findViewById(R.id.activitySearch_searchCriteriaString);
         
         mRootView.findViewById(R.id.activitySearch_searchButton).setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View v)
             {
               search(mSearchCriteria.getText().toString());
             }
         });
         
        // Both calls need mRootView and mSearchCriteria set above; bind() creates mAdapter, which
        // every later search writes into.
        initAutocomplete();
        
		bind();
 		return mRootView;
	}
     
     @Override
     public void onPause()
     {
         super.onPause();
         // Hide the keyboard
         InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
         // getView() is the view returned from onCreateView, so its window token is used to close
         // the keyboard when the fragment pauses.
         imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
     }
     
     @Override
     public void onDestroy()
     {
         // The null checks skip this when onCreateView never ran; otherwise the host window's soft
         // input state is set to hidden as the fragment goes.
         if ((mActivity != null) && (mRootView != null))
             mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
         super.onDestroy();
     }
     
     
     private void initAutocomplete()
     {
         // Initialize the autocomplete
         autocompleteAdapter = new AutoCompleteArrayAdapter<CharSequence>(mActivity,
                 R.layout.cc_simple_spinner_item, CalorieCountApplication.getDatabaseHelper().getSearchActivities());
         mSearchCriteria.setAdapter(autocompleteAdapter);
         mSearchCriteria.setOnEditorActionListener(new TextView.OnEditorActionListener()
         {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
             {
                 boolean searched = false;
                 // Only the search action with non-empty text starts a search; returning false for
                 // anything else leaves the event to the editor's default handling.
                 if (actionId == EditorInfo.IME_ACTION_SEARCH
                         && !("").equalsIgnoreCase(v.getText().toString()))
                 {
                     search(mSearchCriteria.getText().toString());
                     searched = true;
                 }
                 return searched;
             }
         });
         mSearchCriteria.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
             @Override
             public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
             {
                 // Picking a suggestion searches for whatever text the field holds at that moment.
                 search(mSearchCriteria.getText().toString());
             }
         });
     }
	

             
     private void bind()
     {
 		mList = (ListView)mRootView.findViewById(R.id.food_serp_list);
 		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
 		 {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			  {
                
                // The current top back-stack entry is popped before ActivityAddFragment is pushed,
                // so the add screen takes that entry's place instead of stacking above it.
                mActivity.getSupportFragmentManager().popBackStack();
                
                // The list has no header view, so the clicked position indexes activityDataList
                // directly.
                ActivityAddFragment fragment = ActivityAddFragment.newInstance(activityDataList.get(position).getActivityId());
                mActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(ActivityAddFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
			   }
     	
 		 });
 		// The adapter starts with an empty list; updateSearchResults fills it later.
 		activityDataList = new ArrayList<ActivityData>();
    	mAdapter = new ActivitySearchResultsAdapter(mActivity,R.layout.activity_search_result, activityDataList);
    	mList.setAdapter(mAdapter);
     }


     
         private void search(String searchString)
         {
             // Null, empty and whitespace-only queries do nothing; a query that passes is used
             // untrimmed everywhere below.
             if ((searchString != null) && (!searchString.trim().equalsIgnoreCase("")))
             {
                 // Update state
                 mSearchCriteria.setText(searchString);
                 // Selecting all the text means the next keystroke replaces the old query.
                 mSearchCriteria.selectAll();
                 mSearchCriteria.requestFocus();
                 
                 // Dismiss the dropdown
                 mSearchCriteria.dismissDropDown();
                 hideKeyboard(mSearchCriteria);
                 
                 // Keep this current search
                 TattooDB db = new TattooDB();
                 // Read-modify-write of the "activity" entry; a fresh RecentSearchData is used
                 // when nothing is stored yet.
                 RecentSearchData data = db.get("activity", RecentSearchData.class);
                 if (data == null)
                         data = new RecentSearchData();
                 data.add(searchString);
                 db.put("activity", data);
         
                 // The loader is stopped below on a local hit, or in ActivitySearchResponseHandler
                 // on the API path.
                 mActivity.mLoadview.startLoading();
                 // Try local results first, fall back to the API
                 ActivitySearchResponse asr = CalorieCountApplication.getDatabaseHelper().searchReultsActivity(searchString);
                 ArrayList<ActivityData> results = asr.getActivities();
                 // A null or empty local result sends the query to the API instead.
                 if (results != null && results.size() > 0)
                 {
                     updateSearchResults(results);
                     mActivity.mLoadview.stopLoading();
                 }
                 else
                 {
                     Log.i(TAG, "No local search results...hitting API");
                     // The call is asynchronous; its reply is handled by
                     // ActivitySearchResponseHandler.
                     API.activity_search(searchString, new ActivitySearchResponseHandler());
                 }
             }
         }
         
         
                 
                 private void updateSearchResults(ArrayList<ActivityData> array)
                 {
                     // activityDataList now points at the new array, while the adapter keeps the
                     // list it was built with; clear then addAll copies the same items into it,
                     // keeping both in the same order. A null array leaves the adapter empty.
                     activityDataList = array;
                     mAdapter.clear();
                     mAdapter.addAll(array);
                     mAdapter.notifyDataSetChanged();
                 }

                 public void hideKeyboard(final View view)
                 {
                     if (view != null)
                     {
                         // The hide runs 200 ms later on the view's thread; any exception it
                         // raises is swallowed.
                         view.postDelayed(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 try
                                 {
                                     InputMethodManager imm = (InputMethodManager) mActivity
                                             .getSystemService(Context.INPUT_METHOD_SERVICE);
                                     if (imm != null && view != null)
                                         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                 }
                                 catch (Exception e)
                                 {
                                 }
                             }
                         }, 200);
                     }
                 }
                        
         public void viewFood(String foodId, int mealTime)
         {
        	 // The meal time is stored application-wide before ViewFoodFragment replaces the
        	 // container; addToBackStack(null) lets Back return here.
        	 CalorieCountApplication.setCurrentMealTime(mealTime);
             ViewFoodFragment foodfragment = ViewFoodFragment.newInstance(foodId);
             getFragmentManager().beginTransaction().replace(R.id.fragment_container, foodfragment).
             addToBackStack(null).commitAllowingStateLoss();
         }
         
         
         /**
          * Deletes log entry flogid for the currently selected date. On success, the toast is
          * shown and img is reset to the plus icon; on an error response, the error is shown.
          */
         public void DeleteLogFood(final ImageView img, int flogid)
         {
             LogFoodDeleteRequest deleteRequest = new LogFoodDeleteRequest(flogid,
            		 getCurrentSelectedDate(), new APIResponseHandler()
                         {
                             @Override
                             public void handleResponse(APIResponse response)
                             {
                                 if (response instanceof ErrorResponse)
                                 {
                                     Toast.makeText(mActivity.getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
                                     return;
                                 }
                                 Toast.makeText(mActivity.getApplicationContext(), R.string.food_logged, Toast.LENGTH_SHORT).show();
                                 // The icon is reset only on success; an error response returns
                                 // above and leaves it as it was.
                                 img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.btn_plus_circle));
                             }
                             
                             @Override
                             public AbstractCalorieCountActivity getActivity()
                             {
                                 return mActivity;
                             }
                             
                             @Override
                             public Context getContext()
                             {
                                 return mActivity.getApplicationContext();
                             }
                         });
             deleteRequest.send();
         }
         

 		         
                 private class ActivitySearchResponseHandler implements APIResponseHandler
                 {
                 	@Override
                     public void handleResponse(APIResponse response) 
                 	{
                 		// The loader is stopped only while the fragment is attached, but the toast
                 		// and list update below run either way, through the mActivity set in
                 		// onCreateView.
                 		if (isAdded()) {
                       		mActivity.mLoadview.stopLoading();
                 		}
                 		if (response instanceof ErrorResponse) 
                 		{
                 			ErrorResponse err = (ErrorResponse)response;
                 			Toast toast = Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG);
                 			toast.show();
                 		} 
                 		else if (response instanceof ActivitySearchResponse) 
                 		{
                 			
                 				ActivitySearchResponse asr = (ActivitySearchResponse)response;
                 				// If the response carries no list, updateSearchResults empties the
                 				// rows.
                 				final ArrayList<ActivityData> results = asr.getActivities();
                             	updateSearchResults(results);
                 			
                         }
     				}
                     
                     @Override
                     public AbstractCalorieCountActivity getActivity()
                     {
                         return mActivity;
                     }
          
                     @Override
                     public Context getContext()
                     {
                         return mActivity.getApplicationContext();
                     }
                 }

 
 	/**
 	 * Rows come from row_activity_search_result; getView inflates that layout itself instead of
 	 * using the resource id passed to the constructor.
 	 */
 	private class ActivitySearchResultsAdapter extends ArrayAdapter<ActivityData>
     {
 		 private ArrayList<ActivityData> objects      = null;
 		    
 		 	public ActivitySearchResultsAdapter(Context context, int textViewResourceId, ArrayList<ActivityData> objects)
 		    {
 		        super(context, textViewResourceId, objects);
 		        // Keeps the list handed to the constructor; getView reads rows from it by
 		        // position.
 		        this.objects = objects;
 		    }
 		 	
 	        @Override
 	        public View getView(int position, View convertView, ViewGroup parent) {
 	        	View retval = convertView;
 	            // A recycled row is reused and only its texts are overwritten.
 	            if (retval == null)
 	            {
 	                // go fetch ourselves a shiny new entry
 	            	LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	            	retval = vi.inflate(R.layout.row_activity_search_result, null);
 	            }
 	            	
 	            ActivityData tempData = objects.get(position);
 	            if (tempData != null) 
 	            {
     	            TextView tempText = ((TextView)retval.findViewById(R.id.activitySearch_resultDescription));
     				if (tempText != null)
     					tempText.setText(tempData.getDescription());
     				TextView tempText1 = ((TextView)retval.findViewById(R.id.activitySearch_resultDescription2));
     				if (tempText1 != null)
     				{
     					String tempString = tempData.getDescription2();
     					// A missing second description, or the text "null", shows as blank;
     					// setting "" also clears text left over in a recycled row.
     					if(tempString != null && !tempString.trim().equals("null"))
     						tempText1.setText(tempString);
     					else
     						tempText1.setText("");
     				}
 	            }
 	            return retval; 
 	        }
 	        
 	        /**
 	         * Adds items one at a time through add, in order; a null array adds nothing.
 	         */
 	        public void addAll(ArrayList<ActivityData> array)
 	        {
 	            if(array != null)
 	            {
 	                for (int i=0;i<array.size();i++)
 	                {
 	                    this.add(array.get(i));
 	                }
 	            }
 	        }
     }
}
