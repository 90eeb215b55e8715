/*
 * Shows a paged list of the supporters of the user whose id arrives in the intent. The first
 * resume requests page 0 through API.calcamp_friends, and a More footer button requests each later
 * page. SupportersResponseHandler parses the "friends" array into CalCampPostBase items holding
 * name, id and avatar URL. It appends them to SupportersAdapter, which reuses row views through a
 * ViewBinder stored as the row tag.
 */
package com.talrito.CalorieCount.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.data.CalCampPostBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller to show supporters/supporting
 */
public class CalCampSupporters extends AbstractCalorieCountLegacyActivity {

	@Override
	protected String getAnalyticsName() {
		return "calcamp_supporters";
	}
	
	public final static String INTENT_USERID = "com.talrito.CalorieCount.Supporters.UserId";
	private String userid;
	private SupportersAdapter adapter;
	/**
	 * Holds only the most recently parsed page, because both the handler and add replace it.
	 */
	private CalCampPostBase[] supporters = new CalCampPostBase[0];
	/**
	 * The next page to request; post-increment passes the current value and then advances it, so
	 * the first resume asks for 0 and the first More tap asks for 1.
	 */
	private int currentPage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calcamp_supporters);
		navcontroller.initialize();
		
		userid = getIntent().getStringExtra(INTENT_USERID);
		
		ListView list = (ListView)findViewById(R.id.nav_content);
		Button more = new Button(this);
		more.setText(R.string.more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { loadData(currentPage++); }
		});
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		list.addFooterView(more);
		
		adapter = new SupportersAdapter(this);
		list.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume loads a page; later pages are requested from the footer button.
		if (currentPage == 0) loadData(currentPage++);
	}
	
	public void loadData(int page) {
		API.calcamp_friends(userid, page, new SupportersResponseHandler());
	}
	
	private class SupportersAdapter extends ArrayAdapter<CalCampPostBase> {
		
		private LayoutInflater inflater;

		public SupportersAdapter(Context context) { 
			super(context, R.layout.calcamp_supporters_item);
			// Uses the enclosing activity's system service, so the adapter is tied to this
			// activity.
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View retval = convertView;
			ViewBinder binder;
			// A new row gets a ViewBinder stored as its tag, and recycled rows take it back from
			// the tag, so child views are looked up once per row.
			if (retval == null) {
				retval = inflater.inflate(R.layout.calcamp_supporters_item, null);
				binder = new ViewBinder();
				binder.initialize(retval);
			} else {
				binder = (ViewBinder)retval.getTag();
			}
			
			CalCampPostBase item = (CalCampPostBase)getItem(position);
			binder.bind(item);
			
			return retval;
		}
		
		/**
		 * Replaces supporters with this batch but appends each item to the adapter's own list, so
		 * the displayed list grows page by page.
		 */
		public void add(CalCampPostBase[] items) {
			supporters = items;
			for (CalCampPostBase item : items) add(item);
			notifyDataSetChanged();
		}
		
		private class ViewBinder {
			private ImageView image;
			private TextView name;
			
			public void initialize(View retval) {
				retval.setTag(this);
				name = (TextView)retval.findViewById(R.id.calcamp_feeditem_name);
				image = (ImageView)retval.findViewById(R.id.calcamp_feeditem_image);
			}
			
			public void bind(CalCampPostBase item) {
				name.setText(item.memberName);
				// The avatar goes through the base class's image loader with its shared display
				// options.
				mImageLoader.displayImage(item.avatarUrl, image, options);
			}
		}
	}
	
	private final class SupportersResponseHandler implements APIResponseHandler {
		@Override
		public AbstractCalorieCountActivity getActivity() { return CalCampSupporters.this; }

		@Override
		public Context getContext() { return getApplicationContext(); }

		@Override
		public void handleResponse(APIResponse response) {
			// Responses that fail verifyNotError are dropped without changing the list.
			if (verifyNotError(response)) {
				JSONObject json = response.getJson();
				try {
					// getJSONArray throws when "friends" is missing; the catch below only prints
					// the trace, so the list stays unchanged.
					JSONArray jsonArray = json.getJSONArray("friends");
					// An empty page adds nothing, but the More button's counter has already
					// advanced.
					if (jsonArray != null && jsonArray.length() > 0) {
						supporters = new CalCampPostBase[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							CalCampPostBase post = new CalCampPostBase();
							// Missing fields become "" instead of failing the whole page.
							post.memberName = jsonItem.optString("username", "");
							post.memberId = jsonItem.optString("userid", "");
							post.avatarUrl = jsonItem.optString("picid", "");
							supporters[i] = post;
						}
						adapter.add(supporters);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
