/*
 * Lets the user tag an activity with favorite tags. newInstance stores the activity id in the
 * arguments; onCreateView reads it back and requests the user's "activity" tag counts, and
 * TagCountHandler turns the reply into an alphabetical list of checkable tags under a header that
 * holds a free-text field. The add menu item joins the typed text and the checked tags into one
 * comma-separated string and sends a TagObjectAddRequest; a successful reply leaves the screen
 * through the host's back press. Without an activity id, onCreateView backs out at once.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetPopularTagsResponse;
import com.talrito.CalorieCount.api.GetUserTagsCountResponse;
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.api.TagObjectDeleteResponse;
import com.talrito.CalorieCount.request.GetUserTagsCountRequest;
import com.talrito.CalorieCount.request.TagObjectAddRequest;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class AddActivityFavoriteFragment extends AbstractFragment
{	 
	 private final String TAG="FoodFavoriteFragment";
	 
     private ViewGroup mHeaderView;
     private EditText  mTxtTagName;
     /**
      * Read from the "activityId" argument in onCreateView and sent with the add request.
      */
     private String mActivityId;
     private ListView mLstTags;
     /**
      * Backing list shared with mAdapter; populateFavoritesList refills it in place, so it is
      * never replaced.
      */
     private ArrayList<UserTagCount> myFavoriteTagList = null;
     private TagsListAdapter mAdapter=null;
     
     @Override
     public void onCreate(final Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         setHasOptionsMenu(true);
     }
     
     @Override
     public void onPause()
     {
         // Hide the keyboard
         InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
         // The keyboard is closed before super.onPause runs.
         imm.hideSoftInputFromWindow(mTxtTagName.getWindowToken(), 0);
         super.onPause();
     }

     
     @Override
     public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
     {
         super.onCreateOptionsMenu(menu, inflater);
         menu.clear();
         inflater.inflate(R.menu.menu_add, menu);
     }
     
     @Override
     public boolean onOptionsItemSelected(final MenuItem item)
     {
         switch (item.getItemId())
         {
             case android.R.id.home:
                 mActivity.toggle();
                 // Home is consumed here and skips the super handler; the add item falls through
                 // to super after starting its request.
                 return true;
             case R.id.menu_add:
                 addFoodFavorite();
             	 break;
         }
         return super.onOptionsItemSelected(item);
     }
     
     public static AddActivityFavoriteFragment newInstance(String activityId)
     {
         AddActivityFavoriteFragment f = new AddActivityFavoriteFragment();
         Bundle b = new Bundle();
         b.putString("activityId", activityId);
         f.setArguments(b);
         return f;
     }
     
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
         // Passing the container with attachToRoot false sizes the layout for it, while leaving
         // the attaching to the fragment manager.
         mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_favorite_food, container, false);
         mHeaderView =(ViewGroup) inflater.inflate(R.layout.header_favorite_custom, null);
         mTxtTagName = (EditText)mHeaderView.findViewById(R.id.txtTagName);
         mLstTags = (ListView)mRootView.findViewById(R.id.lstTags);
         myFavoriteTagList = new ArrayList<AddActivityFavoriteFragment.UserTagCount>();
         mAdapter = new TagsListAdapter(mActivity,R.layout.tag_list_entry,myFavoriteTagList);
	     // The header is added before setAdapter and becomes list position 0, which is why
	     // addFoodFavorite offsets checked positions by one.
	     mLstTags.addHeaderView(mHeaderView);
	     mLstTags.setAdapter(mAdapter);
	     // Tapping a row only hides the keyboard; this listener does not change which rows are
	     // checked.
	     mLstTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	    @Override
	    	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    	    	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(mTxtTagName.getWindowToken(), 0);
	    	    }

	    	    });
	    
         
	     
         // With an id, the tag counts are requested and the list is filled when the reply arrives;
         // without one, the screen is left right away.
         if (getArguments() != null && getArguments().containsKey("activityId"))
         {
             mActivityId = getArguments().getString("activityId");
             GetUserTagsCountRequest popTagReq = new GetUserTagsCountRequest("activity",new TagCountHandler());
             popTagReq.send();           
         }
         else
             mActivity.onBackPressed();
      
         return mRootView;
     }

     /**
      * Leaves the screen only while the fragment is attached, so a reply arriving after detach
      * does nothing.
      */
     public void addTagCallback() 
     {
         if (isAdded())
             mActivity.onBackPressed();
     }
     
     private void populateFavoritesList(HashMap<String, Integer> tagHash)
 	 {
     	// myFavoriteTagList is the adapter's backing list. clear() empties it and the loop refills
     	// the one list the adapter reads.
     	myFavoriteTagList.clear();
 		 // The TreeSet orders tag names alphabetically; for example {"run":3, "cardio":1} gives
 		 // the rows cardio, run.
 		 TreeSet<String> ts = new TreeSet<String>(tagHash.keySet());
 	        Iterator<String> it = ts.iterator();
 	        while (it.hasNext())
 	        {
 	        	String key = it.next();
 	            // Each name is paired with its count from the map, unboxed to int for the
 	            // constructor.
 	            myFavoriteTagList.add(new UserTagCount(key, tagHash.get(key)));
 	        }
 	    mAdapter.notifyDataSetChanged();
 	 		}
     
     
     private void addFoodFavorite()
     {
    	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(mTxtTagName.getWindowToken(), 0);
         String txtTags = "";
         mLstTags.getCheckedItemPositions();
         SparseBooleanArray checkedList = mLstTags.getCheckedItemPositions();
         for(int i=0; i<myFavoriteTagList.size(); i++)
         {
         	// list positions are offset by one for the header view
         	if(checkedList.get(i+1, false))
         	{
         		txtTags += "" + myFavoriteTagList.get(i).tagName;
         		txtTags += ",";
         	}
         }
         if(txtTags.length() != 0)
         {
         	// Example: typed "run" with "cardio" and "morning" checked gives "cardio,morning,"
         	// then "cardio,morning", then "run,cardio,morning". With an empty text field this
         	// yields "cardio,morning".
         	txtTags = txtTags.substring(0, txtTags.lastIndexOf(','));
         	txtTags = (mTxtTagName.getText().length() > 0 ? mTxtTagName.getText().toString() + "," : "") + txtTags;
         }
         else
         {
         	// With no checked tags, the text field alone is sent; this may be an empty string.
         	txtTags = mTxtTagName.getText().toString();
         }
         
         TagObjectAddRequest addTagRequest = new TagObjectAddRequest("activity", mActivityId, txtTags, new FoodFavoriteResponseHandler());
         // A serving weight of 100 grams is set on every add request sent from this screen.
         addTagRequest.setServingGrams(100);
 		addTagRequest.send();
     }
     
     
     /**
      * An error is toasted; an add or delete success leaves the screen through addTagCallback, and
      * other response types are ignored.
      */
     private class FoodFavoriteResponseHandler implements APIResponseHandler
     {
     	@Override
         public void handleResponse(APIResponse response) 
     	{
     		if (response instanceof ErrorResponse) 
     		{
     			ErrorResponse err = (ErrorResponse)response;
     			Toast toast = Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG);
     			toast.show();
     		} 
     		else if (response instanceof TagObjectAddResponse || response instanceof TagObjectDeleteResponse) 
     		{
     				addTagCallback();	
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
      * Both the user tag-count response and the popular-tags response fill the list the same way;
      * errors are toasted and leave the list as it was.
      */
     private class TagCountHandler implements APIResponseHandler
     {
     	@Override
         public void handleResponse(APIResponse response) 
     	{
     		if (response instanceof ErrorResponse) 
     		{
     			ErrorResponse err = (ErrorResponse)response;
     			Toast toast = Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG);
     			toast.show();
     		} 
     		else if (response instanceof GetUserTagsCountResponse) 
     		{
     				GetUserTagsCountResponse gutcr = (GetUserTagsCountResponse)response;
     				populateFavoritesList(gutcr.getTagCounts());	
     	    }
     		 else if (response instanceof GetPopularTagsResponse) 
     		    {
     		    	GetPopularTagsResponse gptr = (GetPopularTagsResponse)response;
     		    	populateFavoritesList(gptr.getTagCounts());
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
 	 * One row of the tag list; addFoodFavorite sends the tagName as stored here.
 	 */
 	private static class UserTagCount
  	{
  		public String tagName = null;
  		
  		public UserTagCount(String tagName, int tagCount)
  		{
  			this.tagName = tagName;
  		}
  	}
 	
 	 private class TagsListAdapter extends ArrayAdapter<UserTagCount>
     {
 		private final LayoutInflater inflater;
    
 		 	public TagsListAdapter(Context context, int textViewResourceId, ArrayList<UserTagCount> objects)
 		    {
 		        super(context, textViewResourceId, objects);
 		        
 		        this.inflater = LayoutInflater.from(context);
 		        
 		    }
 		 	
 	        @Override
 	        public View getView(int position, View convertView, ViewGroup parent) {
 	        	View retval = convertView;
 	            // A recycled row is reused and only its text is overwritten.
 	            if (retval == null)
 	                // go fetch ourselves a shiny new entry
 	            	retval = inflater.inflate(R.layout.row_tag_list_entry, null);
 	            	
 	            UserTagCount tempData = getItem(position);
 	            if (tempData != null) 
 	            {
 	            	// Null, blank or "null" names are shown as "Unspecified", but the stored
 	            	// tagName is unchanged, so a checked row still sends its raw name.
 	            	if(tempData.tagName == null || tempData.tagName.trim().equals("") || tempData.tagName.trim().equals("null"))
 	            		((CheckedTextView)retval.findViewById(R.id.tag_list_item)).setText("Unspecified");
 	            	else
 	            		((CheckedTextView)retval.findViewById(R.id.tag_list_item)).setText(tempData.tagName);
 	            }
 	            return retval; 
 	        }
     }
}
