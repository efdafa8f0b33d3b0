/*
 * Google Cloud Messaging flavour of PushManager. Support is judged by current Play Services
 * availability. Registration and unregistration each run the blocking messaging call in an
 * AsyncTask and report to the caller's listener in onPostExecute, on the main thread. On failure
 * the error code is derived afresh from the Play Services status at that moment, not from the
 * exception.
 */
package com.ralvavan.store.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GooglePushManager extends PushManager {

	private static final String LOG_TAG = "GooglePushManager";
	/**
	 * Obtained once in the constructor from the inherited context and shared by the register and
	 * unregister tasks.
	 */
	private GoogleCloudMessaging _googleCloudMessaging;

	public GooglePushManager(Context context) {
		super(context);
		this._googleCloudMessaging = GoogleCloudMessaging.getInstance(_context);
	}

	@Override
	public PushManagerFactory.PushStoreProfile getPushStoreProfile() {
		return PushManagerFactory.PushStoreProfile.GOOGLE;
	}

	@Override
	public boolean isPushSupported() {
		// Stays false if the availability check throws, so an exception counts as unsupported.
		boolean isPushSupported = false;
		try {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context) == ConnectionResult.SUCCESS) {
				isPushSupported = true;
			}
			else {
				isPushSupported = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isPushSupported;
	}

	@Override
	public void requestRegister(final String senderId, final PushRegisterListener pushRegisterListener) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			// Written on the background thread and read in onPostExecute, which AsyncTask runs
			// only after doInBackground returns.
			private String _token;
			// Starts true and flips only on IOException, so any call that returns normally is
			// reported as a success.
			private boolean _success = true;

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					_token = _googleCloudMessaging.register(senderId);
				}
				catch (IOException e) {
					_success = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (_success) {
					Log.i(LOG_TAG, "Register to Google Cloud Messaging successful. (token = " + _token + ")");
					// A null listener is allowed; the outcome is then only logged.
					if (pushRegisterListener != null) {
						pushRegisterListener.onPushRegisterCompleted(_token);
					}
				}
				else {
					Log.e(LOG_TAG, "Register to Google Cloud Messaging failed");
					if (pushRegisterListener != null) {
						// For example, if the IOException came from the network while Play
						// Services reports SUCCESS, the listener receives PUSH_SERVICE_ERROR (1).
						pushRegisterListener.onPushRegisterFailed(getPushErrorCode());
					}
				}
				super.onPostExecute(aVoid);
			}
		};
		asyncTask.execute();
	}

	@Override
	public void requestUnregister(final PushUnregisterListener pushUnregisterListener) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			private boolean _success = true;

			@Override
			protected Void doInBackground(Void... voids) {
				try {
					_googleCloudMessaging.unregister();
				}
				catch (IOException e) {
					_success = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (_success) {
					Log.i(LOG_TAG, "Unregister to Google Cloud Messaging successful.");
					if (pushUnregisterListener != null) {
						pushUnregisterListener.onPushUnregisterCompleted();
					}
				}
				else {
					Log.e(LOG_TAG, "Unregister to Google Cloud Messaging failed");
					if (pushUnregisterListener != null) {
						pushUnregisterListener.onPushUnregisterFailed(getPushErrorCode());
					}
				}
				super.onPostExecute(aVoid);
			}
		};
		asyncTask.execute();
	}

	/**
	 * Checks the status against four known codes in turn, and at most one can match. Any other
	 * value, including SUCCESS, falls through to PUSH_SERVICE_ERROR.
	 */
	private int getPushErrorCode() {
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
		int errorCode = PushManager.PUSH_SERVICE_ERROR;
		if (result == ConnectionResult.SERVICE_MISSING) {
			errorCode = PushManager.PUSH_SERVICE_MISSING;
		}
		if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			errorCode = PushManager.PUSH_SERVICE_VERSION_UPDATE_REQUIRED;
		}
		if (result == ConnectionResult.SERVICE_DISABLED) {
			errorCode = PushManager.PUSH_SERVICE_DISABLED;
		}
		if (result == ConnectionResult.SERVICE_INVALID) {
			errorCode = PushManager.PUSH_SERVICE_INVALID;
		}
		return errorCode;
	}
}
