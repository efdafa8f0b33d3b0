/*
 * Receives a Google Cloud Messaging broadcast and logs its extras. It then points the same intent
 * at GoogleIntentService and starts that service as a wakeful service. The wake lock it takes is
 * held until the service calls completeWakefulIntent on that intent.
 */
package com.ralvavan.store.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ralvavan.utils.StringUtils;

public class GoogleBroadcastReceiver extends WakefulBroadcastReceiver {

	private String LOG_TAG = "GoogleBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(LOG_TAG, "PushBroadcastReceiver received GCM message.");
		Log.v(LOG_TAG, "Bundle : " + StringUtils.bundleToString(intent.getExtras()));
		// The received intent itself is retargeted by setComponent, so the service gets the
		// original extras unchanged.
		ComponentName comp = new ComponentName(context.getPackageName(), GoogleIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports success to the broadcast sender once the service start has been requested, not
		// once the push has been handled.
		setResultCode(Activity.RESULT_OK);
	}

}
