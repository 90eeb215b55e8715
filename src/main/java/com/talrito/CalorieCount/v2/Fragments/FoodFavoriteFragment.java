/*
 * Sets up a list with a tag-name field as its header and fills it with the user's food tags from a
 * GetUserTagsCountRequest. The add item joins the typed text and the checked rows into one
 * comma-separated string for a TagObjectAddRequest. One FavoriteHandler serves both requests and
 * tells the replies apart by type; a successful add goes back to the previous screen.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetUserTagsCountResponse;
import com.talrito.CalorieCount.api.TagObjectAddResponse;
import com.talrito.CalorieCount.request.GetUserTagsCountRequest;
import com.talrito.CalorieCount.request.TagObjectAddRequest;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Tags a food as a favourite: the user's food tags are listed as checkable rows below a free-text
 * tag field, and the add menu sends the typed tag together with every checked tag.
 */
public class FoodFavoriteFragment extends AbstractFragment
{
	private EditText mTxtTagName;
	private ListView mLstTags;
	private ArrayAdapter<String> mAdapter;
	private String mFoodId;
	/**
	 * Shared by both requests, so handleResponse must check each response's type.
	 */
	private FavoriteHandler mHandler = new FavoriteHandler();
	
	public static FoodFavoriteFragment newInstance(String foodId)
	{
		FoodFavoriteFragment f = new FoodFavoriteFragment();
		Bundle b = new Bundle();
		b.putString("foodId", foodId);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause()
	{
		// Closes the keyboard before the fragment leaves, so it does not stay open over the next
		// screen.
		hideKeyboard();
		super.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.menu_add, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				mActivity.onBackPressed();
				return true;
			case R.id.menu_add:
				addFoodFavorite();
				// After sending, the add item falls through to the superclass handler, whose
				// result is returned.
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_favorite_food, container, false);
		View header = inflater.inflate(R.layout.header_favorite_custom, null);
		mTxtTagName = (EditText) header.findViewById(R.id.txtTagName);
		mLstTags = (ListView) mRootView.findViewById(R.id.lstTags);
		// Multiple choice mode is what lets getCheckedItemPositions report the checked rows.
		mLstTags.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_tag_list_entry, R.id.tag_list_item, new ArrayList<String>());
		// Added before setAdapter, which older Android versions require for header views.
		mLstTags.addHeaderView(header);
		mLstTags.setAdapter(mAdapter);
		
		mFoodId = getArguments().getString("foodId");
		// The tag list is requested anew each time the view is created; rows appear once the reply
		// arrives.
		new GetUserTagsCountRequest("food", mHandler).send();
		return mRootView;
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTxtTagName.getWindowToken(), 0);
	}
	
	/**
	 * Typed "run" with "cardio" checked sends "run,cardio"; list positions are shifted by the header.
	 */
	private void addFoodFavorite()
	{
		// Hidden first so the keyboard is gone before the request goes out and the screen may
		// close.
		hideKeyboard();
		String tags = mTxtTagName.getText().toString();
		SparseBooleanArray checked = mLstTags.getCheckedItemPositions();
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			// With one header, adapter item 0 sits at list position 1, so a checked position 3
			// selects item 2.
			if (checked.get(i + mLstTags.getHeaderViewsCount(), false))
				tags += (tags.length() > 0 ? "," : "") + mAdapter.getItem(i);
		}
		TagObjectAddRequest request = new TagObjectAddRequest("food", mFoodId, tags, mHandler);
		// Every favourite is sent with a serving of 100 grams.
		request.setServingGrams(100);
		request.send();
	}
	
	private class FavoriteHandler implements APIResponseHandler
	{
		@Override
		public void handleResponse(APIResponse response)
		{
			if (response instanceof ErrorResponse)
			{
				Toast.makeText(mActivity.getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
			}
			else if (response instanceof GetUserTagsCountResponse)
			{
				// Cleared first so a repeated reply does not duplicate rows; the TreeSet sorts the
				// tag names, so "snack" and "breakfast" are listed as "breakfast", "snack".
				mAdapter.clear();
				for (String tag : new TreeSet<String>(((GetUserTagsCountResponse) response).getTagCounts().keySet()))
					mAdapter.add(tag);
			}
			else if (response instanceof TagObjectAddResponse && isAdded())
			{
				// Back to the food, which checks its favourite state again on resume.
				mActivity.onBackPressed();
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
}
