/*
 * Generic callback carrying objects, int flags, a list of string ids and an error; the annotations
 * mark objects as nullable and error as non-null.
 */
package com.ralvavan.dp.kioskkit.listener.callbacks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

public interface CallbackByIDs<T> {

    void callback(@Nullable List<T> objects, int flags, List<String> ids, @NonNull ConnectionError error);
}
