package com.google.android.paidtasks;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
    PaidTasksActivity mActivity; 

    JavaScriptInterface(PaidTasksActivity activity) {
        mActivity = activity;
    }
    
    /** Logs to the Android log */
    @JavascriptInterface
    public void log(String string) {
    	Log.i("402javascript", string);
    }

    /** Reads the JSON state stored for the publisher */
    @JavascriptInterface
    public String getState() {
    	return mActivity.getJavaScriptState();
    }

    /** Saves the JSON state stored for the publisher */
    @JavascriptInterface
    public void saveState(String state) {
    	mActivity.saveJavaScriptState(state);
    }
    
    /** Close the activity immediately */
    @JavascriptInterface
    public void close(boolean withReward) {
    	mActivity.close(withReward);
    }
    
    /** Bring up the buy screen. This will close the activity once the 
     *  purchase returns RESULT_OK. */
    @JavascriptInterface
    public void buy() {
    	mActivity.buy();
    }

    @JavascriptInterface
    public void dialog(String message) {
    	mActivity.dialog(message);
    }
}
