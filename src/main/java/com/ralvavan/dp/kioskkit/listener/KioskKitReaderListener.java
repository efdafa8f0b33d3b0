/*
 * Single callback for opening a reader, given the Android Activity, issue and source ids, a path
 * and extras.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.app.Activity;

import java.util.Map;

public interface KioskKitReaderListener {

    void onReaderCalled(Activity activity, String issueId, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras);
}
