/*
 * Shows a weight summary and graph for the selected date and lets the user log a weight.
 * retrieveWeightLog requests one day of data. GetWeightLogHandler stores it through updateData and
 * renders it through updateDisplay, which also requests the graph image. Tapping the scale opens
 * AddWeightDialogFragment, and its listener sends a LogWeightUpdateRequest.
 * SetWeightLogEntryHandler answers an online success or an offline result by fetching the data
 * again. If the response shows the profile lacks the needed info, the user is sent to
 * UpdateProfileActivity and this activity finishes.
 */
package com.talrito.CalorieCount.v2.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.api.GetWlogDataResponse;
import com.talrito.CalorieCount.api.GetWlogImgResponse;
import com.talrito.CalorieCount.api.LogWeightUpdateResponse;
import com.talrito.CalorieCount.data.WeightLogData;
import com.talrito.CalorieCount.data.WeightLogDayData;
import com.talrito.CalorieCount.request.GetWlogDataRequest;
import com.talrito.CalorieCount.request.GetWlogImgRequest;
import com.talrito.CalorieCount.request.LogWeightUpdateRequest;
import com.talrito.CalorieCount.v2.Activities.UpdateProfileActivity;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Utilities.NumberUtility;
import com.talrito.CalorieCount.v2.Utilities.WeightUtil;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.ArrayList;

public class WeightLogFragment extends AbstractDateFragment {
	
	public static String TAG = "WeightLogFragment";
	/**
	 * Null until the first successful data response; scaleClick falls back to defaults while it is
	 * null.
	 */
	private WeightLogData weightLogData = null;
	/**
	 * First day entry for the selected date, or null when the server returned none.
	 */
	private WeightLogDayData weightLogDayData = null;
	
	private AddWeightDialogFragment.AddWeightDialogFragmentListener mListener;
	
	/**
	 * Created once in onCreateView and reused by every request of the matching kind.
	 */
	private GetWeightLogHandler getWeightLogHandler = null;
	private GetWeightLogImageHandler getWeightLogImageHandler = null;
	private SetWeightLogEntryHandler setWeightLogEntryHandler = null;
	
	private TextView mTxtTotalLoss;
	private TextView mTxtTrend;
	private TextView mTxtTarget;
	private TextView mLblTotalLoss;
	private TextView mTxtCurrentWeight;
	private ImageView mGraphView;
	private ImageView mImgScale;
	
	/**
	 * Null until a graph request is first built, either in updateDisplay or updateWeightLogData.
	 */
	private GetWlogImgRequest graphRequest = null;
	
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		super.onCreateOptionsMenu(menu, inflater);		
        // Drops items from the activity or other fragments so only done shows.
        menu.clear();
		inflater.inflate(R.menu.menu_done, menu);
        
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		
		switch(menuitem.getItemId())
	    {
	        case android.R.id.home:
	            mActivity.toggle();
	            break;
	            
	        case R.id.menu_done:
	        	// Done finishes the hosting activity rather than popping back.
	        	mActivity.finish();
	            break;
	    }
	    
	    return super.onOptionsItemSelected(menuitem);
	}
	
	
	public static WeightLogFragment newInstance() {
		WeightLogFragment fragment = new WeightLogFragment();
		return fragment;
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_weight_log, container, false);
		
		mTxtTotalLoss 		= (TextView)mRootView.findViewById(R.id.txtTotalLoss);
		mTxtTrend 			= (TextView)mRootView.findViewById(R.id.txtTrend);
		mTxtTarget 			= (TextView)mRootView.findViewById(R.id.txtTarget);
		mLblTotalLoss 		= (TextView)mRootView.findViewById(R.id.lblTotalLoss);
		mTxtCurrentWeight 	= (TextView)mRootView.findViewById(R.id.txtCurrentWeight);
		mGraphView = (ImageView)mRootView.findViewById(R.id.imgGraph);
		mImgScale = (ImageView)mRootView.findViewById(R.id.imgScale);
		

		// Passes the dialog's whole and tenths parts straight to updateWeightLogData.
		mListener = new AddWeightDialogFragment.AddWeightDialogFragmentListener() {						
			@Override
			public void updateWeightLog(int quantityint, int quantityfract) {
				updateWeightLogData(quantityint, quantityfract);
			}
		};
		
		mImgScale.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				scaleClick();
			}
		});

		
		// Built before the retrieveWeightLog call below, which hands getWeightLogHandler to its
		// request.
		getWeightLogHandler = new GetWeightLogHandler();
		getWeightLogImageHandler = new GetWeightLogImageHandler();
		setWeightLogEntryHandler = new SetWeightLogEntryHandler();
		
        // The indicator is stopped by GetWeightLogHandler, but only while the fragment is visible
        // and the activity is in front.
        mActivity.mLoadview.startLoading();
		retrieveWeightLog();

		
		return mRootView;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// onCreateView has already sent one request, so a fresh fragment sends two data requests.
		retrieveWeightLog();
	}
	
	
	
	
	private void scaleClick() 
	{
		double curWeight;
		
		// Initial dialog weight: 0 with no data; with no entry for the day, the last weight, or
		// the start weight if the last is 0; otherwise the day's weight.
		if(weightLogData == null)
			curWeight = 0.0f;
		else
		{
			if(weightLogDayData == null)
			{
				curWeight = weightLogData.getLastWeight();
				if(curWeight == 0)
					curWeight = weightLogData.getStartWeight();
			}
			else
				curWeight = weightLogDayData.getWeight();
		}
		
		if(weightLogData != null)
		{
			AddWeightDialogFragment popup = AddWeightDialogFragment.newInstance(curWeight, weightLogData.getUnits());
			popup.setListener(mListener);
			popup.show(mActivity.getSupportFragmentManager(), "Add Weight Dialog");
		}
		else
		{
			// Units default to "EN" when no data has loaded.
			AddWeightDialogFragment popup = AddWeightDialogFragment.newInstance(curWeight, "EN");
			popup.setListener(mListener);
			popup.show(mActivity.getSupportFragmentManager(), "Add Weight Dialog");
		}
			
	}
	
	
	private void retrieveWeightLog() {
		GetWlogDataRequest request = new GetWlogDataRequest(getWeightLogHandler);
		// Start and end are the same date, so the response holds at most that one day.
		request.setDateStart(getCurrentSelectedDate());
		request.setDateEnd(getCurrentSelectedDate());		
		request.send(false);
	}
	
	
	private void updateData(WeightLogData weightLogData)
	{
		this.weightLogData = weightLogData;
		// Keeps only the first day; an empty or null list clears weightLogDayData.
		ArrayList<WeightLogDayData> tempDayDataList = this.weightLogData.getDays();
		
		if(tempDayDataList != null && tempDayDataList.size() > 0)
			this.weightLogDayData = tempDayDataList.get(0);
		else
			this.weightLogDayData = null;
		
		if(weightLogDayData != null)
		{
			
		}
	}
	
	
	private void updateWeightLogData(int quantityint, int quantityfract)
	{
		// Tenths are added to the whole part: 150 and 4 give 150.4.
		double newWeight = ((double)quantityint) + (((double)quantityfract) / 10.0);
		
		LogWeightUpdateRequest updateRequest = new LogWeightUpdateRequest(getCurrentSelectedDate(), newWeight, setWeightLogEntryHandler);
		updateRequest.setForce(true);
		updateRequest.send();
		
		// Need to update the image too

		if(graphRequest == null)
		{
			// On the first call the request is built and sent here, then sent again below.
			graphRequest = new GetWlogImgRequest(getWeightLogImageHandler);
			graphRequest.setSize(GetWlogImgRequest.Size.MEDIUM);
			graphRequest.send();			
		}
		
		// Stopped by SetWeightLogEntryHandler or by the next data response.
		mActivity.mLoadview.startLoading();
		graphRequest.send();	
	
	}
	
	
	private void updateDisplay() {
		// Start minus last weight: 180 and 175 give 5, shown as a loss with the losing trend; 175
		// and 180 give -5, shown as 5 with the gain label.
		double totalLoss = this.weightLogData.getStartWeight() - this.weightLogData.getLastWeight();
		mTxtTotalLoss.setText(NumberUtility.DisplayDecimalFormat.format(Math.abs(totalLoss)));
				
		if (totalLoss == 0) {
			mLblTotalLoss.setText(R.string.total_loss);
			mTxtTrend.setText(R.string.weight_default);
		} else if(totalLoss > 0) {
			mLblTotalLoss.setText(R.string.total_loss);
			mTxtTrend.setText(R.string.weight_losing);
		} else {
			mLblTotalLoss.setText(R.string.total_gain);
			mTxtTrend.setText(R.string.weight_gaining);
		}	
		
		mTxtTarget.setText(NumberUtility.DisplayDecimalFormat.format(this.weightLogData.getGoalWeight()));
		
		// Shows the selected day's weight, not the last recorded one, or the default text when
		// there is no entry for the day.
		if(this.weightLogDayData != null)
			mTxtCurrentWeight.setText(NumberUtility.DisplayDecimalFormat.format(this.weightLogDayData.getWeight()));
		else
			mTxtCurrentWeight.setText(R.string.weight_default);
		
		// Update the image
		graphRequest =  new GetWlogImgRequest(getWeightLogImageHandler);
		// Replaces graphRequest, so a later weight update resends this new request.
		graphRequest.setSize(GetWlogImgRequest.Size.MEDIUM);
		graphRequest.send();
	}

	// =========================================================================
	// --------------------------- private classes -----------------------------
	// =========================================================================

	/** 
	 * Handle getting the weight log data response 
	 */
	private class GetWeightLogHandler implements APIResponseHandler {
		@Override
		public void handleResponse(APIResponse response) {
			// Stops the indicator only while the fragment is visible and the activity is in front.
			if (WeightLogFragment.this.isVisible() && mActivity.isInFront)
				mActivity.mLoadview.stopLoading();
			
			// Checks run in order: error response, then errors flagged on the response, then data.
			// Only a data response changes state.
			if (response instanceof ErrorResponse) {
			
				ErrorResponse err = (ErrorResponse) response;
			
				Toast.makeText(mActivity.getApplicationContext(), err.toString(), Toast.LENGTH_LONG).show();

			} else if(response.hasErrors()) {
				
				Toast.makeText(mActivity.getApplicationContext(), response.errorString(), Toast.LENGTH_LONG).show();

			} else if(response instanceof GetWlogDataResponse) {
				// Inside the data branch, an offline response is only logged, and the stored data
				// and display stay as they were.
				if (response instanceof API.OfflineResponse) {	
					Log.d(TAG, "offline response");
				}
				else if(response instanceof GetWlogDataResponse) {
					
					GetWlogDataResponse tResponse = (GetWlogDataResponse)response;
					
					//Process the response if they have more information
					if (!UserController.hasUserFullInfo(tResponse.getWeightLogData().getLastWeight(), tResponse.getWeightLogData().getHeight())){
						Toast.makeText(mActivity.getApplicationContext(),
								R.string.require_more_info,
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(mActivity.getApplicationContext(), UpdateProfileActivity.class);
					    mActivity.startActivity(intent);
					    mActivity.finish();
					} else {				
					
						// update weight first
						WeightUtil.setLastRecordedWeight(mActivity, tResponse.getWeightLogData().getLastWeight());
						// Together with the line before, this stores the last weight and the units
						// through WeightUtil before the fragment's own fields change.
						WeightUtil.setUnits(mActivity, tResponse.getWeightLogData().getUnits());
						
						// update data
						updateData(tResponse.getWeightLogData());
						
						// update display
						updateDisplay();
					}
				}
			}
		}

		@Override
		public Context getContext() {
			return mActivity.getApplicationContext();
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

	}
	

	// Handle getting the weight log graph image response 
	private class GetWeightLogImageHandler implements APIResponseHandler {
		
		@Override
		public void handleResponse(APIResponse response) {
			
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;

				// Credential and network errors raise no toast.
				if ((error.needsNewCredentials() == false) && (error.networkError() == false)) {
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			} else  {
				
				// Any response that is not an ErrorResponse is treated as a graph image response.
				GetWlogImgResponse tResponse = (GetWlogImgResponse)response;

			    // The image is shown only when the response exists, the fragment is visible and
			    // the activity is in front.
			    if (tResponse != null && WeightLogFragment.this.isVisible() && mActivity.isInFront) {
			    	
			    	// Removes any memory and disk copy kept under this image key, so displayImage
			    	// loads the graph anew instead of reusing a cached copy.
			    	MemoryCacheUtil.removeFromCache(tResponse.getImg(), mImageLoader.getMemoryCache());
					DiscCacheUtil.removeFromCache(tResponse.getImg(), mImageLoader.getDiscCache());
	
					mImageLoader.displayImage(tResponse.getImg(), mGraphView, options);
				}
			}
		}

		@Override
		public Context getContext() {
			return mActivity.getApplicationContext();
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

	}
	
	/** 
	 * Handle the weight log entry update response 
	 */
	private class SetWeightLogEntryHandler implements APIResponseHandler {
		@Override
		public void handleResponse(APIResponse response) {
			// Ends the loading started in updateWeightLogData, only while visible and in front.
			if (WeightLogFragment.this.isVisible() && mActivity.isInFront)
				mActivity.mLoadview.stopLoading();
			if (response instanceof ErrorResponse) {
				ErrorResponse error = (ErrorResponse) response;

				// As for images, credential and network errors raise no toast.
				if ((error.needsNewCredentials() == false) && (error.networkError() == false)) {
					Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			} else if (response instanceof API.OfflineResponse) {	
				Log.d(TAG, "offline response");
				// Offline and successful updates both refetch the data, which also redraws the
				// display and the graph.
				retrieveWeightLog();
			} else if (response instanceof LogWeightUpdateResponse) {
				retrieveWeightLog();
			}
		}

		@Override
		public Context getContext() {
			return mActivity.getApplicationContext();
		}

		@Override
		public AbstractCalorieCountActivity getActivity() {
			return mActivity;
		}

	}
	
	
}
