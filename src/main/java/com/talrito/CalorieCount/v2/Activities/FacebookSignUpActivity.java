/*
 * Completes a Facebook sign-up: the intent extras carry an access token and may ask for a
 * birthdate or suggest a username. While the username field loses focus, API.check_username may
 * answer with alternative names, shown in a dialog that writes the chosen one back into the field.
 * The sign-up button stores the typed username with a blank password and calls API.facebook_login.
 * UserIdResponseHandler then stores the returned username and PWToken and hands the response to
 * UserController.handleLoginResponse, or hands an error message to handleInvalidCredentials. Back
 * and home report RESULT_CANCELED, and onResume closes the screen once the user is logged in.
 */
package com.talrito.CalorieCount.v2.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.ConversionUtil;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.R;
import com.talrito.CalorieCount.api.API;
import com.talrito.CalorieCount.api.APIResponse;
import com.talrito.CalorieCount.api.APIResponseHandler;
import com.talrito.CalorieCount.api.ErrorResponse;
import com.talrito.CalorieCount.v2.Controllers.UserController;
import com.talrito.CalorieCount.v2.Fragments.DatePickerDialogFragment;
import com.talrito.CalorieCount.v2.Utilities.Common;
import com.talrito.CalorieCount.v2.Utilities.DateUtil;
import com.talrito.CalorieCount.v2.Utilities.JSONUtility;
import com.talrito.CalorieCount.v2.Utilities.StringUtil;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class FacebookSignUpActivity extends AbstractActivity
{
	/**
	 * Passed to UserController.handleLoginResponse as the caller tag.
	 */
	public String TAG = "FacebookSignUpActivity";
	
	@Override
	protected String getAnalyticsName() 
	{
        return "facebook_signup_activity";
    }
	
	private EditText mTxtUserName, mTxtBirthdate;
	private Button mBtnSignUp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setTitle(R.string.signup_title);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    setContentView(R.layout.activity_facebook_signup);
        getSlidingMenu().setTouchModeAbove(2);
        

        PageBind();
	    
	}
	
	@Override
    public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning here after a login has been recorded closes the
		// screen.
		if(UserController.isLoggedIn())
		{
			finish();
	    }
    }
	
	private void PageBind()
	{
		// Extras used here: "access_token" (needed for login), "birthdate" (boolean) and
		// "suggested_username" (string).
		Bundle data  = getIntent().getExtras();
		mTxtUserName = (EditText)findViewById(R.id.txtUserName);
		mTxtBirthdate = (EditText)findViewById(R.id.txtBirthdate);
		mBtnSignUp = (Button)findViewById(R.id.btnSignUp);
		
                // Without an access token the caller gets RESULT_CANCELED.
                if (!data.containsKey("access_token")) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                }

		// The birthdate field is made visible only when the "birthdate" extra is true; that
		// visibility later picks which facebook_login call is made.
		if(data.containsKey("birthdate") && data.getBoolean("birthdate"))
		{
			mTxtBirthdate.setVisibility(View.VISIBLE);
			mTxtBirthdate.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The picker opens on Common.getDefaultBirthdate(), and the chosen date is
					// written into the field as text.
					DatePickerDialogFragment datePickerDialog = DatePickerDialogFragment.newInstance(FacebookSignUpActivity.this, Common.getDefaultBirthdate());
					DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() 
					{
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
						{
							// DatePicker reports monthOfYear zero-based, and it is passed to
							// DateUtil unchanged.
							Calendar newDate = DateUtil.getCalendarFromDate(year, monthOfYear, dayOfMonth);
							mTxtBirthdate.setText(ConversionUtil.toString(newDate.getTime()));
						}
					};
					
					datePickerDialog.setOnDateSetListener(listener);
					datePickerDialog.show(getSupportFragmentManager(), "fragment_date_picker");
				}
			});
		}
		
		// The availability check is attached only when a suggested username was supplied.
		if(data.containsKey("suggested_username"))
		{
		  
			mTxtUserName.setText(data.getString("suggested_username"));
			mTxtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					// The check runs on focus loss with non-empty text; when offline it shows a
					// toast and skips the API call.
					if(!hasFocus)
					{
						EditText txt = mTxtUserName;
					    if(txt.getText().toString().length() > 0)
					    {
						    if(!Common.isOnline(getApplicationContext().getApplicationContext()))
						    {
							    Toast.makeText(getApplicationContext(), 
									    R.string.error_loading_message, 
									    Toast.LENGTH_LONG).show();
						    }
						    else
						    {
							    API.check_username(mTxtUserName.getText().toString(), new APIResponseHandler() 
							    {
								    public void handleResponse(APIResponse response) 
								    {  
			    	                if (response instanceof ErrorResponse) 
			    	                {
			    	    				try
			    	    				{
			    	    					ErrorResponse err = (ErrorResponse)response;
			    	    					// Only error code 2121 with a non-empty "suggestions"
			    	    					// array produces the dialog; other errors show
			    	    					// nothing.
			    	    					if (err.containsError(2121))
			    	    					{
			    	    						if(!JSONUtility.CheckIfJSONArrayisEmpty(response.getJson(), "suggestions"))
			    	    						{
			    	    							final AlertDialog.Builder builder = new AlertDialog.Builder(FacebookSignUpActivity.this);
			    		        				    builder.setTitle(getResources().getString(R.string.username_unavailable));
			    		        				    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    		        				    builder.setPositiveButton(R.string.username_tryagain, new DialogInterface.OnClickListener() 
			    		        				    {
			    		        				        public void onClick(DialogInterface dialog, int which) 
			    		        				        {
			    		        				        	mTxtUserName.setText("");
			    		        				        	mTxtUserName.requestFocus();
			    		        				        	dialog.dismiss();
			    		        				        }
			    		        				    });
			    		        				  // The list keeps the array order, so the position of
			    		        				  // the tapped dialog item indexes straight into it.
			    		        				  final ArrayList<String> suggestions = JSONUtility.JSONArrayToListArray(response.getJson().getJSONArray("suggestions"));
			    		        				    
			    		        				    builder.setItems(suggestions.toArray(new CharSequence[suggestions.size()]), new DialogInterface.OnClickListener() {
			    		        				        public void onClick(DialogInterface dialog, int position) 
			    		        				        {
			    		                   				mTxtUserName.setText(suggestions.get(position));
			    		        				            dialog.dismiss();
			    		        				        }
			    		        				    });
			    		        				    // The response can arrive after the activity starts
			    		        				    // finishing, so the dialog is built and shown only
			    		        				    // while it is not.
			    		        				    if(!isFinishing())
			    		        				    {
			    		        				      final AlertDialog dialog = builder.create();
			    		        				      dialog.show();
			    		        				    }
			    	    						}
			    	    					}
			    	    				}
			    	    				catch(JSONException ex)
			    	    				{
			    	    					
			    	    				}
			    	    			}
								    else
							        {
							        	// Any non-error response just writes this warning to the
							        	// log and leaves the field as it is.
							        	String message = "trying to get the user's signup date, but did not get a known response";
							        	
							        	Log.w("apiError",message);
							        }
								}
							    
							    public AbstractCalorieCountActivity getActivity() 
							    {
							        return FacebookSignUpActivity.this;
							    }

							    public Context getContext() 
							    {
								    return getApplicationContext();
							    }
							});
						}
				    }
				}
			}});
		}
		
		mBtnSignUp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(!Common.isOnline(getApplicationContext().getApplicationContext()))
				{
					Toast.makeText(getApplicationContext(), R.string.error_loading_message, Toast.LENGTH_LONG).show();
				}
				else
				{
					// The loading view is stopped in UserIdResponseHandler.
					mLoadview.startLoading();
					
					//Store the username with a blank password until the login response arrives.
					UserController.StoreUserNameAndPassword(mTxtUserName.getText().toString(), StringUtil.empty());
					
					// When the birthdate field is not GONE, its text is sent as a third argument;
					// otherwise the two-argument login call is used.
					if (mTxtBirthdate.getVisibility() != View.GONE)
					{
						API.facebook_login(data.getString("access_token"), mTxtUserName.getText().toString(), mTxtBirthdate.getText().toString(), new UserIdResponseHandler());
					}
					else
					{
						API.facebook_login(data.getString("access_token"), mTxtUserName.getText().toString(), new UserIdResponseHandler());
					}
				}
			}
		});
	}
	
	/**
	 * Shared result handler for both facebook_login calls.
	 */
	public class UserIdResponseHandler implements APIResponseHandler 
	{
	    public void handleResponse(APIResponse response) 
	    {
	    	
	    	// The loading view is stopped only when isInFront is true.
	    	if(isInFront) mLoadview.stopLoading();
	    	
	    	if (response instanceof ErrorResponse) 
	    	{
				ErrorResponse err = (ErrorResponse)response;
				// On an error, only its message reaches handleInvalidCredentials; nothing is
				// stored.
				UserController.handleInvalidCredentials(getApplicationContext(), err.getMessage());
	        }
	        else 
	        {
	        	try
	        	{
	        		//Store the returned username and password token.
	        		UserController.StoreUserNameAndPassword(response.getJson().getString("username"), response.getJson().getString("PWToken"));
					// Runs after the username and PWToken are stored; if either key is missing,
					// getString throws, the trace is printed and this call is skipped.
					UserController.handleLoginResponse(FacebookSignUpActivity.this, response, TAG);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
	        }
	    }
	    
	    public AbstractCalorieCountActivity getActivity() 
	    {
	        return FacebookSignUpActivity.this;
	    }

	    public Context getContext() 
	    {
		    return getApplicationContext();
	    }
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean found = false;
        // Home returns RESULT_CANCELED and finishes; any other item goes to the superclass, whose
        // result is returned.
        if(item.getItemId() == android.R.id.home)
        {
        	setResult(Activity.RESULT_CANCELED);
        	finish();
        	found = true;
        }
        
        if(!found)
        {
        	found = super.onOptionsItemSelected(item);
        }
        
        return found;
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back also reports RESULT_CANCELED before the normal back handling.
    	setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
