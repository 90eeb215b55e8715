/*
 * Lets the user save a food or an activity (chosen by an intent extra) under a favorite name,
 * either typed in or built from tags picked on the second or third page of a ViewFlipper. A
 * select-tags button clears the matching list, flips to its page, sets favoriteSearchMode and
 * sends a request. Its TagCountHandler fills that list only if the mode still matches the page.
 * The return button joins the checked tags from both lists into the name field. The add button
 * sends a TagObjectAddRequest whose FoodFavoriteResponseHandler finishes the activity on success.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetPopularTagsResponse;
import com.talrito.CalorieCount.api.GetUserTagsCountResponse;
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.api.TagObjectDeleteResponse;
import com.talrito.CalorieCount.request.GetPopularTagsRequest;
import com.talrito.CalorieCount.request.GetUserTagsCountRequest;
import com.talrito.CalorieCount.request.TagObjectAddRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The Activity that handles adding favorite objects; primarily foods and activities
 */
public class AddFavoriteActivity extends AbstractCalorieCountLegacyActivity implements View.OnClickListener {

	private static final int DIALOG_TAG_REQUIRED = 1;

	public static final String INTENT_FAVORITE_TYPE = "favoriteType";
	public static final int FAVORITE_TYPE_FOOD = 1;
	public static final int FAVORITE_TYPE_ACTIVITY = 2;
	
	/**
	 * Replaced only for food favorites; if the "foodId" extra is absent, getStringExtra returns
	 * null and overwrites this default.
	 */
	private String foodId = "0";
	private int favoriteType = 0;
	private int activityId = 0;
	
	private ArrayList<UserTagCount> myFavoriteTagList = null;
	private ArrayList<UserTagCount> suggestedTagList = null;
	/**
	 * 0 is the main page, 1 the user's own tags and 2 the suggested tags, matching the ViewFlipper
	 * child index each mode is set alongside; handlers compare against it to drop responses for a
	 * page no longer shown.
	 */
	private int favoriteSearchMode = 0;
	private static final String TAG = AddFavoriteActivity.class.getName();

	@Override
	protected String getAnalyticsName() {
		return "favorite_add";
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		// Any value other than FAVORITE_TYPE_FOOD, including 0 when the extra is missing, takes
		// the activity path below.
		favoriteType = getIntent().getIntExtra(INTENT_FAVORITE_TYPE, 0);

		// set the content based on the type of favorite
		if (favoriteType == FAVORITE_TYPE_FOOD) {
			setContentView(R.layout.add_favorite_food);
			
			try {
				foodId = getIntent().getStringExtra("foodId");
			} catch (Exception e) {
			}
			
		} else {
			setContentView(R.layout.add_favorite_activity);
			
			try {
				activityId = getIntent().getIntExtra("activityId", 0);
			} catch (Exception e) {
			}
		}
		
		navcontroller.initialize();
		
		// The adapters wrap these same list instances, so later clear() and add() calls on the
		// fields show up once the adapter is notified.
		myFavoriteTagList = new ArrayList<UserTagCount>();
		suggestedTagList = new ArrayList<UserTagCount>();
		
		((ListView)findViewById(R.id.myFavoritesList_food)).setAdapter(new TagsListAdapter(this, R.layout.tag_list_entry, myFavoriteTagList));
		((ListView)findViewById(R.id.myFavoritesList_food)).setFocusable(false);

		((ListView)findViewById(R.id.suggestedFavoritesList_food)).setAdapter(new TagsListAdapter(this, R.layout.tag_list_entry, suggestedTagList));
		((ListView)findViewById(R.id.suggestedFavoritesList_food)).setFocusable(false);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * A blank or whitespace-only name opens DIALOG_TAG_REQUIRED instead of sending. Otherwise the
	 * keyboard is hidden and a request is built: foods are saved with 100 serving grams,
	 * activities with 60 minutes.
	 */
	public void onClickAddFavoriteButton(View v) {
		String tagName = ((TextView)findViewById(R.id.addFavorite_tagName)).getText().toString();
		if (tagName != null && !tagName.trim().equals("")) {
		    
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(findViewById(R.id.addFavorite_tagName).getWindowToken(), 0);
		    
		    TagObjectAddRequest addTagRequest = null;
		    if (favoriteType == FAVORITE_TYPE_FOOD) {
		        addTagRequest = new TagObjectAddRequest("food", foodId, tagName, new FoodFavoriteResponseHandler(this));
		        addTagRequest.setServingGrams(100);
		    } else {
		        addTagRequest = new TagObjectAddRequest("activity", String.valueOf(activityId), tagName, new FoodFavoriteResponseHandler(this));
		        addTagRequest.setActivityMins(60);
		    }
			addTagRequest.send();
		} else {
			showDialog(DIALOG_TAG_REQUIRED);
		}
	}
	
	/**
	 * Both branches close the screen after a successful save.
	 */
	public void addTagCallback() {
		if (favoriteType == FAVORITE_TYPE_FOOD) {
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * On the tag pages (child 1 or 2), back returns to the main page and consumes the key. It
	 * resets the mode to 0, so a tag response still in flight is ignored. On the main page, or for
	 * any other key, the superclass decides.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (((ViewFlipper)findViewById(R.id.selectFavoritesViewFlipper)).getDisplayedChild() != 0) {
				((ViewFlipper)findViewById(R.id.selectFavoritesViewFlipper)).setDisplayedChild(0);
				favoriteSearchMode = 0;
				retval = true;
			} else {
				retval = super.onKeyDown(keyCode, event);
			}
		} else {
			retval = super.onKeyDown(keyCode, event);	
		}
		
		return(retval);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retval = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
		
		switch (id) {
		case DIALOG_TAG_REQUIRED:
			builder.setMessage("Please enter a Favorite name")
			.setPositiveButton("Close", null);
			retval = builder.create();
			break;
		}
		
		if (retval == null) {
			retval = super.onCreateDialog(id);
		}
		
		return (retval);
	}
	
	/**
	 * Dispatches on the clicked view: the two select buttons open a tag page and load it, and the
	 * return button goes back to the main page with the chosen tags.
	 */
	public void onClickSelectTags(View v) {
		switch (v.getId()) {
		case R.id.foodFavoriteTags:
			// The old results are cleared and shown as empty before the page flips, so stale tags
			// are not visible while the request is pending.
			myFavoriteTagList.clear();
			((TagsListAdapter)((ListView)findViewById(R.id.myFavoritesList_food)).getAdapter()).notifyDataSetChanged();
			((ViewFlipper)findViewById(R.id.selectFavoritesViewFlipper)).setDisplayedChild(1);
			// Set before the request is sent, so TagCountHandler accepts the user-tags response
			// for this page.
			favoriteSearchMode = 1;
			
			GetUserTagsCountRequest userFavReq = null;
			if (favoriteType == FAVORITE_TYPE_FOOD) {
				// The user-tags request takes the plural type names ("foods", "activities"), while
				// the popular-tags request below takes singular ones.
				userFavReq = new GetUserTagsCountRequest("foods", new TagCountHandler(this));
			} else {
				userFavReq = new GetUserTagsCountRequest("activities", new TagCountHandler(this));
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((ViewFlipper)findViewById(R.id.selectFavoritesViewFlipper)).getWindowToken(), 0);
			userFavReq.send();
			break;
		case R.id.foodSuggestedTags:
			suggestedTagList.clear();
			((TagsListAdapter)((ListView)findViewById(R.id.suggestedFavoritesList_food)).getAdapter()).notifyDataSetChanged();
			((ViewFlipper)findViewById(R.id.selectFavoritesViewFlipper)).setDisplayedChild(2);
			favoriteSearchMode = 2;
			
			GetPopularTagsRequest popTagReq = null;
			if (favoriteType == FAVORITE_TYPE_FOOD) {
				popTagReq = new GetPopularTagsRequest("food", new TagCountHandler(this));
				popTagReq.setObjectId(foodId);
			} else {
				popTagReq = new GetPopularTagsRequest("activity", new TagCountHandler(this));
				popTagReq.setObjectId(String.valueOf(activityId));
			}
			popTagReq.send();
			break;
		case R.id.tagSelectReturnButton:
			// Checked positions from both lists are concatenated, each followed by a comma. For
			// example, "lunch" checked in the first list and "snack" in the second give
			// "lunch,snack,", trimmed below to "lunch,snack".
			String tagList = "";
			
			favoriteSearchMode = 0;
			
			ListView listView = (ListView)findViewById(R.id.myFavoritesList_food);
			SparseBooleanArray checkedList = listView.getCheckedItemPositions();

			for (int i = 0; i < myFavoriteTagList.size(); i++) {
				// The default of false covers positions that were never checked.
				if (checkedList.get(i, false)) {
					tagList += myFavoriteTagList.get(i).tagName;
					tagList += ",";
				}
			}
			
			listView = (ListView)findViewById(R.id.suggestedFavoritesList_food);
			checkedList = listView.getCheckedItemPositions();

			for (int i = 0; i < suggestedTagList.size(); i++) {
				if (checkedList.get(i, false)) {
					tagList += suggestedTagList.get(i).tagName;
					tagList += ",";
				}
			}
			
			((ViewFlipper)findViewById(R.id.selectFavoritesViewFlipper)).setDisplayedChild(0);
			
			// Strips only the trailing comma; with nothing checked, the string stays empty and
			// clears the name field.
			if (tagList.length() != 0) {
				tagList = tagList.substring(0, tagList.lastIndexOf(','));
			}
			
			((EditText)findViewById(R.id.addFavorite_tagName)).setText(tagList);
			break;
		}
	}
	
	/**
	 * Populate the appropriate list on the select tags page with the tag names/counts
	 * given in the hash table
	 * 
	 * @param tagHash
	 */
	private void populateFavoritesList(HashMap<String, Integer> tagHash) {
		// The mode is 0 once the user has gone back, so a late response does not refill a hidden
		// list.
		if (favoriteSearchMode == 0) {
			return;
		}
		
		ArrayList<UserTagCount> tempList;
		
		if (favoriteSearchMode == 1) {
			tempList = myFavoriteTagList;
		
		} else {
			tempList = suggestedTagList;
		
		}
		
		tempList.clear();
		// Copying the keys into a TreeSet gives alphabetical order, independent of HashMap
		// iteration order.
		TreeSet<String> ts = new TreeSet<String>(tagHash.keySet());
		
		for (String key: ts) {
			tempList.add(new UserTagCount(key, tagHash.get(key)));
		}
		
		// Both lists are refreshed; notifyDataSetChanged skips an id whose view or adapter is
		// absent.
		notifyDataSetChanged(R.id.myFavoritesList_food);
		notifyDataSetChanged(R.id.suggestedFavoritesList_food);
		
	}
	
	private void notifyDataSetChanged(int id) {
		ListView list = (ListView)findViewById(id);
		
		if (list != null) {
			TagsListAdapter adapter = (TagsListAdapter)list.getAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * One row of a tag list; only the name is kept, which getView shows.
	 */
	private static class UserTagCount {
		public String tagName = null;
		
		public UserTagCount(String tagName, int tagCount) {
			this.tagName = tagName;
		}
	}
	
	private class TagCountHandler implements APIResponseHandler {
		private AbstractCalorieCountActivity activity = null;
		
		public TagCountHandler(AbstractCalorieCountActivity a) {
			activity = a;
		}
		
		/**
		 * Each success type is accepted only while its own page is active (user tags in mode 1,
		 * popular tags in mode 2). On an error, expired credentials trigger login() and network
		 * failures show the network error; other errors are ignored.
		 */
		public void handleResponse(APIResponse response) {
			if (response instanceof GetUserTagsCountResponse && favoriteSearchMode == 1) {
				GetUserTagsCountResponse gutcr = (GetUserTagsCountResponse)response;
				populateFavoritesList(gutcr.getTagCounts());
				
			} else if (response instanceof GetPopularTagsResponse && favoriteSearchMode == 2) {
				GetPopularTagsResponse gptr = (GetPopularTagsResponse)response;
				populateFavoritesList(gptr.getTagCounts());
			
			} else if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse)response;
				
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				}
			}
		}
		
		@Override
		public AbstractCalorieCountActivity getActivity() {
			return(activity);
		}

		@Override
		public Context getContext() {
			return(activity.getApplicationContext());
		}
	}
	
	private class FoodFavoriteResponseHandler implements APIResponseHandler {
		private AbstractCalorieCountActivity activity = null;
		
		public FoodFavoriteResponseHandler(AbstractCalorieCountActivity a) {
			activity = a;
		}
		
		@Override
		public void handleResponse(APIResponse response) {
			// Expired credentials lead to login(), network failures to the network error, and any
			// other error to a toast while the screen stays open. An add or delete response closes
			// the screen through addTagCallback.
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse)response;
				
				if (error.needsNewCredentials()) {
					login();
				} else if (error.networkError()) {
					displayNetworkError();
				} else {
					Toast.makeText(AddFavoriteActivity.this, "Unable to save the favorite", Toast.LENGTH_LONG).show();
				}
			} else if ((response instanceof TagObjectAddResponse) || (response instanceof TagObjectDeleteResponse)) {
				addTagCallback();
			}
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return(activity);
		}

		@Override
		public Context getContext() {
			return(activity.getApplicationContext());
		}
		
	}
	
	private class TagsListAdapter extends ArrayAdapter<UserTagCount> {
		private final LayoutInflater inflater;
		
		public TagsListAdapter(Context context, int textViewResourceId, ArrayList<UserTagCount> objects) {
			super(context, textViewResourceId, objects);
			
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = convertView;

			if (retval == null) {
				retval = inflater.inflate(R.layout.tag_list_entry, null);
			}
			
			UserTagCount tempData = getItem(position);
			
			if (tempData != null) {
				if ((tempData.tagName == null) || (tempData.tagName.trim().equals("")) || tempData.tagName.trim().equals("null")) {
					((CheckedTextView)retval.findViewById(R.id.tag_list_item)).setText("Unspecified");
				} else {
					((CheckedTextView)retval.findViewById(R.id.tag_list_item)).setText(tempData.tagName);
				}
			}
			
			return retval;
		}
	}

}
