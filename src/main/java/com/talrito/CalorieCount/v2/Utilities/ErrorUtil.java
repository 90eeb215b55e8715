/*
 * Shows errors to the user, either as a long toast for any message or as a blocking dialog about a
 * missing network connection.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class ErrorUtil {
	
	public static void ToastError(Context context, String error) {
		Toast.makeText(context, error, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Instance method, unlike ToastError. A null context does nothing, the dialog can only be
	 * dismissed with OK, and exceptions from showing or cancelling it are swallowed so the caller
	 * never sees them.
	 */
	public void displayNetworkErrorAlert(Context ctx)
	{
		if (ctx != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("There doesn't appear to be an active network connection, so this operation isn't available. Please try again when you have an active network connection.");
			builder.setTitle("Network Error");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try { dialog.cancel(); }
					catch (Exception exc) {}
				}
			});
			AlertDialog alert = builder.create();
			try { alert.show(); }
			catch (Exception exc) {}
		}
	}

}
