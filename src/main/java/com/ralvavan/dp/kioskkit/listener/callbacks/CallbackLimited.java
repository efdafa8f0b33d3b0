/*
 * Generic callback carrying a page of objects with flags, limit and offset; the annotations mark
 * objects as nullable and error as non-null.
 */
package com.ralvavan.dp.kioskkit.listener.callbacks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

public interface CallbackLimited<T> {

    void callback(@Nullable List<T> objects, int flags, int limit, int offset, @NonNull ConnectionError error);
}
