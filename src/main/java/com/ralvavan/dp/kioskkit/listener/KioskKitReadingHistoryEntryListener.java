/*
 * Interface for code that receives reading history entries along with the request code, a return
 * code and a collection that may be null.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.Collection;

public interface KioskKitReadingHistoryEntryListener
{
	void onUserDataRetrieved(final int requestCode, int returnCode, @Nullable Collection<ReadingHistoryEntry> completedUserData);
}
