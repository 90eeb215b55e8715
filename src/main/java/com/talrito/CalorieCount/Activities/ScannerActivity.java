package com.talrito.CalorieCount.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans a barcode through the Barcode Scanner app and returns it as RESULT_OK with the extra
 * "SCAN_RESULT"; anything else returns RESULT_CANCELED.
 */
public class ScannerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// Without the scanner app installed this is the offer to install it.
			AlertDialog download = new IntentIntegrator(this).initiateScan();
			if (download != null) {
				download.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scan != null && scan.getContents() != null) {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", scan.getContents()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
