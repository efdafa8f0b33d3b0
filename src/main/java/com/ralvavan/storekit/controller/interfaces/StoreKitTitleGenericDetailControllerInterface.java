/*
 * Declares a controller that loads a title, its issues, or both by title id, optionally limited in
 * issue count. It reports to a StoreKitTitleGenericDetailControllerListener given with each call.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

public interface StoreKitTitleGenericDetailControllerInterface {

    public void loadTitle(String titleId, StoreKitTitleGenericDetailControllerListener issuesDetailListener);

    public void loadIssuesForTitle(String titleId, StoreKitTitleGenericDetailControllerListener issuesDetailListener);

    public void loadIssuesForTitleWithLimit(String titleId, StoreKitTitleGenericDetailControllerListener issuesDetailListener, int issueCount);

    /**
     * Unlike the other methods, which carry no annotations, this one requires a non-null title id
     * and accepts a null listener.
     */
    public void loadTitleAndIssuesWithLimit(@NonNull String titleId, int issuesLimit, boolean isOffset, @Nullable StoreKitTitleGenericDetailControllerListener issuesDetailListener);
}
