package com.talrito.CalorieCount.v2.Controllers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the "Uploading" notification: the upload runs on in its service, so a tap just closes
 * again.
 */
public class NotifyingController extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
