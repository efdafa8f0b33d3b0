/*
 * Callbacks from an issue detail controller. They report a fetched Title with an optional
 * connection error, and the success or failure of buying an issue; a successful purchase carries
 * the non-null issue id.
 */
package com.ralvavan.storekit.controller.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

public interface StoreKitIssueDetailControllerListener {

    public void onTitleGot(Title title, @Nullable ConnectionError connectionError);

    public void onIssueBoughtSucceed(@NonNull String issueId);

    public void onIssueBoughtFailed(@Nullable ConnectionError connectionError);
}
