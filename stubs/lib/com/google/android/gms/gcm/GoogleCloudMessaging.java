// Stand-in for the cloud messaging client library (not served by Maven Central): a token per sender, package and install; pushes arrive as the RECEIVE broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS_NAME = "CloudMessagingStandIn";
	private static final String PREFS_KEY_INSTALL_ID = "InstallId";

	private final Context _context;

	private GoogleCloudMessaging(Context context) {
		_context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The same token until unregister: it is made from the senders, the package and an id kept
	 * for this install.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
			throw new IOException("INVALID_SENDER");
		}
		SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String installId = prefs.getString(PREFS_KEY_INSTALL_ID, null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_KEY_INSTALL_ID, installId).commit();
		}
		String seed = TextUtils.join(",", senderIds) + "|" + _context.getPackageName() + "|" + installId;
		return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
	}

	/**
	 * The next register gives a new token.
	 */
	public void unregister() throws IOException {
		_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(PREFS_KEY_INSTALL_ID).commit();
	}

	/**
	 * The "message_type" extra of a received push; a RECEIVE intent without one is a message.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Delivers a push to the app as the service would: the RECEIVE broadcast, category and package
	 * the app's own, with the push data as string extras.
	 */
	public static void deliver(Context context, Bundle data) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtras(data);
		context.sendOrderedBroadcast(intent, null);
	}
}
