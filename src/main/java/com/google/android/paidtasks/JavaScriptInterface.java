package com.google.android.paidtasks;

import android.util.Log;

public class JavaScriptInterface {
    PaidTasksActivity mActivity; 

    JavaScriptInterface(PaidTasksActivity activity) {
        mActivity = activity;
    }
    
    /** Logs to the Android log */
    public void log(String string) {
    	Log.i("402javascript", string);
    }

    /** Reads the JSON state stored for the publisher */
    public String getState() {
    	return mActivity.getJavaScriptState();
    }

    /** Saves the JSON state stored for the publisher */
    public void saveState(String state) {
    	mActivity.saveJavaScriptState(state);
    }
    
    /** Close the activity immediately */
    public void close(boolean withReward) {
    	mActivity.close(withReward);
    }
    
    /** Bring up the buy screen. This will close the activity once the 
     *  purchase returns RESULT_OK. */
    public void buy() {
    	mActivity.buy();
    }

    public void dialog(String message) {
    	mActivity.dialog(message);
    }
}
