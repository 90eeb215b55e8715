/*
 * Lets the user write a comment on a feed item and post it through the API. newInstance puts the
 * item id into the fragment arguments, and onCreateView reads it back, inflates the form and wires
 * the submit button. Submit shows the activity's mLoadview spinner and sends the id and text. The
 * response handler then shows either the error message or a success toast, and on success it
 * closes the keyboard, stops the spinner and leaves the screen. A cancel menu item also leaves the
 * screen and hides the keyboard.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class AddCalCampCommentFragment extends AbstractFragment {

	private ViewGroup mRootView;
	private Button mBtnSubmit;
	private EditText mTxtContent;
	private String mItemId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)  
	{
		super.onCreate(savedInstanceState);
		// Without this flag Android never calls onCreateOptionsMenu or onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
	}
	
	public static AddCalCampCommentFragment newInstance(String itemId) {
		AddCalCampCommentFragment fragment = new AddCalCampCommentFragment();
		Bundle args = new Bundle();
		// The "itemId" key must match the one read in onCreateView.
		args.putString("itemId", itemId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Build the fragment through newInstance: otherwise getArguments() returns null and this
		// line throws.
		mItemId = getArguments().getString("itemId");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_addcomment, container, false);

		mTxtContent = (EditText)mRootView.findViewById(R.id.txtContent);
		mBtnSubmit = (Button)mRootView.findViewById(R.id.btnSubmit);
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a toast and sends no request.
				if (StringUtil.isEmptyOrNull(mTxtContent)) {
					Toast.makeText(mActivity.getApplicationContext(), R.string.foodlog_note_title_empty_error, Toast.LENGTH_LONG).show();
				} else {
					mActivity.mLoadview.startLoading();
					API.calcamp_feed_comment(mItemId, mTxtContent.getText().toString(), new APIResponseHandler() {
						@Override
						public void handleResponse(APIResponse response) {
							if (response instanceof ErrorResponse) {
								Toast.makeText(getActivity(), ((ErrorResponse) response).getMessage(), Toast.LENGTH_SHORT).show();
								// The response can arrive after the fragment has left the screen,
								// so the spinner is only touched while it is still shown.
								if(isVisible()) {
									mActivity.mLoadview.stopLoading();
								}
							}
							else {	
								Toast.makeText(mActivity, "Comment Posted", Toast.LENGTH_LONG).show();
								try {
									if(isVisible()) {
										InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(mTxtContent.getWindowToken(), 0);
										mActivity.mLoadview.stopLoading();
										// popBackStack is queued, unlike popBackStackImmediate in
										// the cancel handler.
										getFragmentManager().popBackStack();
									}
								} catch (IllegalArgumentException e) {
								}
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
			}});
		
		return mRootView;
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only the cancel
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_cancel, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
		
    	switch (menuitem.getItemId())
        {
            case android.R.id.home:
                mActivity.toggle();
                break;
			case R.id.menu_cancel: 
				// When the fragment is not visible, the case falls out of the switch and the item
				// goes to the superclass.
				if (isVisible()) {
					getFragmentManager().popBackStackImmediate();
					InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mTxtContent.getWindowToken(), 0);
					return true;
				}	
        }
    	return super.onOptionsItemSelected(menuitem);
    }
}
