/*
 * Shows a web page in a WebView under the same date header and meal button used on the other
 * logging screens. onCreate reads the meal from the intent, fills the header and the button, then
 * initWebView loads the page with JavaScript and plugins turned on. SneakPreviewWebViewClient
 * loads every link the page opens in the same WebView, and the back key steps back through that
 * page history before it closes the screen.
 */
package com.talrito.CalorieCount.Activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talrito.CalorieCount.R;

public class ISpeechSneakPreviewInfoActivity extends AbstractCalorieCountLegacyActivity 
{
    private static final String TAG = "ISpeechSneakPreviewInfoActivity"; // for debugging only

    @Override
    protected String getAnalyticsName() {
        return "ispeech_splashscreen";
    }
	
    /**
     * Meal codes: 1 breakfast, 2 lunch, 3 dinner, 4 snack; any other value shows "[Meal]".
     */
    private int mealTime = -1;
    private Button mealButton;
    private AlertDialog mealSelectorDialog = null;
    
    WebView mWebView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ispeech_sneak_preview_info);
        navcontroller.initialize();
        navcontroller.addDates();
        mealButton = navcontroller.addAction("[meal]", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayMealSelectiorDialog();
            }
        });
        
        
        // A missing extra gives 0, shown as "[Meal]"; the choice here only changes this screen's
        // button.
        mealTime = getIntent().getIntExtra("foodMealTime", 0);
        getCurrentSelectedDate(); // Get the date that is currently selected. One may have come from the parent screen 
        
        // Put the date in the screen
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());
        
        updateMealSelectorButton();
        
        initWebView();
    }

   
    private void initWebView()
    {
    	mWebView = (WebView)findViewById(R.ispeech_sneak_preview_info.webView);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	
    	// The client is set before loadUrl, so links followed from the first page already go
    	// through it.
    	mWebView.setWebViewClient( new SneakPreviewWebViewClient());
    	mWebView.loadUrl("https://preview-site.example/cc/android/preview.php");
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // Refreshes the header on each return, so it shows the date selected at that moment.
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate); 
        tv.setText(getCurrentSelectedDateString());
        Log.e( TAG, "onResume" );

    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onClickDecrementDate(View v) {
        decrementCurrentSelectedDate(); 
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());
    }

    @Override
    public void onClickIncrementDate(View v) {
        incrementCurrentSelectedDate(); 
        TextView tv = (TextView)findViewById(R.id.header_currentlySelectedDate);
        tv.setText(getCurrentSelectedDateString());
    }
    
    private void updateMealSelectorButton() {
        Button button = mealButton;
        if(mealTime == 1) {
            button.setText("Breakf.");
        } else if(mealTime == 2) {
            button.setText("Lunch");
        } else if(mealTime == 3) {
            button.setText("Dinner");
        } else if(mealTime == 4) {
            button.setText("Snack");
        } else {
            button.setText("[Meal]");
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean handled = false;
        if( keyCode == KeyEvent.KEYCODE_BACK ) 
        {
            // Back goes to the previous page while the WebView has history; only on the first page
            // does it close the screen.
            if( mWebView.canGoBack() ) 
            {
                mWebView.goBack();
            } 
            else 
            {
            	finish();
            }
            handled = true;
        }
        else 
        {
            // Other keys keep the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    
    
    
 // The code below, including the related xml resources, displays the "select meal" dialog
    private void displayMealSelectiorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View twoButtons = inflater.inflate(R.layout.food_meal_selector, null);
        builder.setTitle("Meal Time");
        builder.setPositiveButton("Cancel", null);
        builder.setView(twoButtons);
        mealSelectorDialog = builder.create();
        mealSelectorDialog.show();
    }
    
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Each meal button sets the code, relabels the action button and closes the dialog,
            // which displayMealSelectiorDialog must have created first.
            case R.id.mealSelector_breakfast:
                mealTime = 1;
                updateMealSelectorButton();
                mealSelectorDialog.dismiss();
                break;
            case R.id.mealSelector_lunch:
                mealTime = 2;
                updateMealSelectorButton();
                mealSelectorDialog.dismiss();
                break;
            case R.id.mealSelector_dinner:
                mealTime = 3;
                updateMealSelectorButton();
                mealSelectorDialog.dismiss();
                break;
            case R.id.mealSelector_snack:
                mealTime = 4;
                updateMealSelectorButton();
                mealSelectorDialog.dismiss();
                break;
        }
    }
   
    //******************************************
    // 
    //	Inner class which performs web view client-related callbacks
    //
    //******************************************
    private class SneakPreviewWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return(true);
		}
	}
}
