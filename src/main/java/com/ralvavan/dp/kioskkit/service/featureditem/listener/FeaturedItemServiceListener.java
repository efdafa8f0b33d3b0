/*
 * One callback serves both featured item paths: the list is declared @NonNull, and the error may
 * be null.
 */
package com.ralvavan.dp.kioskkit.service.featureditem.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

public interface FeaturedItemServiceListener {

    void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError error);
}
