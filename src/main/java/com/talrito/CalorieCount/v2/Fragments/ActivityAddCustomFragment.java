/*
 * Form for a user-entered activity with calories, duration and description. On submit, every field
 * must be filled and both numbers must parse. It then builds a LogActivityAddRequest for the day
 * shown in the action bar and sends it. The nested handler gets the result: errors are shown as a
 * toast, and on success the keyboard is hidden and the host goes back to its default tab.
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
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.request.LogActivityAddRequest;
import com.talrito.CalorieCount.v2.Activities.ActivityLogActivity;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;

public class ActivityAddCustomFragment extends AbstractDateFragment
{
    private Button mBtnSubmit;
    private EditText mTxtCalories;
    private EditText mTxtDuration;
    private EditText mTxtDescription;
    /**
     * Hides the inherited mActivity. Code in this class uses this ActivityLogActivity reference,
     * while the inherited methods keep using the field set in onCreate.
     */
    private ActivityLogActivity mActivity;
    /**
     * One handler instance serves every request this fragment sends.
     */
    private AddActivityResponseHandler addActivityHandler = new AddActivityResponseHandler();
	
	public static ActivityAddCustomFragment newInstance()
	{
		ActivityAddCustomFragment fragment = new ActivityAddCustomFragment();
        return fragment;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The host must be an ActivityLogActivity, or this cast throws ClassCastException.
		mActivity = (ActivityLogActivity) getActivity();
		// attachToRoot is false, so the container only supplies layout params and the fragment
		// manager adds the view.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_custom_activity, container, false);
		
		mTxtCalories = (EditText) mRootView.findViewById(R.id.txtCalories);
		mTxtDuration = (EditText) mRootView.findViewById(R.id.txtDuration);
		mTxtDescription = (EditText) mRootView.findViewById(R.id.txtDescription);
		mBtnSubmit = (Button) mRootView.findViewById(R.id.btnSubmit);
		mBtnSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// Any blank field stops the submit with one toast.
				if(StringUtil.isEmptyOrNull(mTxtCalories) || StringUtil.isEmptyOrNull(mTxtDuration) || StringUtil.isEmptyOrNull(mTxtDescription))
		        {
		        	Toast.makeText(mActivity.getApplicationContext(), R.string.all_field_required, Toast.LENGTH_LONG).show();
		        }
				else
				{
					// Integer.valueOf throws NumberFormatException for text that is not a whole
					// number or that exceeds int range, e.g. "2147483648". Such input is
					// rejected with a toast and no request is sent.
					int duration;
					int calories;
					try
					{
						duration = Integer.valueOf(mTxtDuration.getText().toString());
						calories = Integer.valueOf(mTxtCalories.getText().toString());
					}
					catch (NumberFormatException e)
					{
						Toast.makeText(mActivity.getApplicationContext(), R.string.all_field_required, Toast.LENGTH_LONG).show();
						return;
					}
					// The entry goes to the shared selected date. Duration goes to the
					// constructor, while calories and the untrimmed description are set
					// afterwards.
					LogActivityAddRequest request = new LogActivityAddRequest(getCurrentSelectedDate(),duration,addActivityHandler);
					request.setCalories(calories);
					request.setDescription(mTxtDescription.getText().toString());
					request.send();
				}
			}});
        return mRootView;	
	}
	
	/**
	 * Gets the outcome of a request: an ErrorResponse is shown through its toString text, and
	 * anything else counts as success.
	 */
	private class AddActivityResponseHandler implements APIResponseHandler
    {
        @Override
        public void handleResponse(APIResponse response)
        {
            if (response instanceof ErrorResponse)
            {
                ErrorResponse err = (ErrorResponse)response;
                Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();
            }
            else
            {
            	Toast.makeText(mActivity.getApplicationContext(), R.string.activity_success_add, Toast.LENGTH_LONG).show();
            	//hide keyboard
            	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(mTxtCalories.getWindowToken(), 0);
            	// return to default tab
            	mActivity.setDefaultTab();
            }
        }

        /**
         * Gives the request access to the host activity and its application context.
         */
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
