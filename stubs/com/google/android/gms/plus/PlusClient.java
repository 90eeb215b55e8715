// Stand-in for Google Play services' PlusClient (old Google+ sign-in API). The signed-in account is
// what a run sets with setAccount; without one, connect() reports a failure. Callbacks arrive later
// on the main thread, as with the real client.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {
	private static String sAccountName;
	private static String sImageUrl;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener mListener;
	private boolean mConnecting;
	private boolean mConnected;

	/** Sets the Google account the device is signed in with (null: none) and its profile image URL. */
	public static void setAccount(String accountName, String imageUrl) {
		sAccountName = accountName;
		sImageUrl = imageUrl;
	}

	PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener) {
		mCallbacks = callbacks;
		mListener = listener;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (sAccountName == null) {
					mListener.onConnectionFailed(new ConnectionResult());
				} else {
					mConnected = true;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public String getAccountName() {
		return sAccountName;
	}

	public Person getCurrentPerson() {
		return mConnected ? new Person(sImageUrl) : null;
	}

	/** Forgets the account chosen for this app; the next connect() fails until a run sets one again. */
	public void clearDefaultAccount() {
		setAccount(null, null);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener) {
			mCallbacks = callbacks;
			mListener = listener;
		}

		/** The app activity types only matter to the Google+ server, which this stand-in has not. */
		public Builder setVisibleActivities(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(mCallbacks, mListener);
		}
	}
}
