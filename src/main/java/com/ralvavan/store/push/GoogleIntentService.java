package com.ralvavan.store.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.store.push.model.PushData;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles the forwarded push intents one at a time on a worker thread. Each intent must end by
 * releasing the wake lock its receiver took.
 */
public class GoogleIntentService extends IntentService {

	public static final String LOG_TAG = "GoogleIntentService";

	public GoogleIntentService() {
		// This name is used for the worker thread.
		super(GoogleIntentService.class.getName());

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras skips all handling but still reaches the wake lock release
		// below.
		if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
													// Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.i(LOG_TAG, "Send error: " + extras.toString());
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.i(LOG_TAG, "Deleted messages on server: " + extras.toString());
			}
			// If it's a regular GCM message, do some work.
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Listeners are notified before logging, and the message may be null for payloads
				// with no alert.
				PushData pushData = PushManager.decodePushData(extras);
				PushListenersManager.performPushNotificationReceived(getApplicationContext(), pushData);
				Log.i(LOG_TAG, "Push message received : " + pushData.getMessage());
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GoogleBroadcastReceiver.completeWakefulIntent(intent);
	}

}
