/*
 * Declares the controller behind one issue's detail view. It holds the current IssueKiosk through
 * a getter and setter and keeps registered StoreKitIssueDetailControllerListener instances. It
 * exposes reading, buying, acquiring through a subscription, deleting, downloading and cancelling
 * downloads. Most actions return void, so callers learn of outcomes only through other channels
 * such as the listeners.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.controller.listener.StoreKitIssueDetailControllerListener;

import java.util.Map;

public interface StoreKitIssueDetailControllerInterface {

    public IssueKiosk getCurrentIssueKiosk();

    public void setCurrentIssueKiosk(IssueKiosk issueKiosk);

    /**
     * Add listener for issue detail events
     */
    public void addIssueDetailListener(StoreKitIssueDetailControllerListener issueDetailListener);

    /**
     * Remove listener for issue detail events
     */
    public void removeIssueDetailListener(StoreKitIssueDetailControllerListener issueDetailListener);

    /**
     * Returns nothing; the listener interface declares onTitleGot, which carries a Title and an
     * optional ConnectionError.
     */
    public void getTitle();

    public void read(Activity activity, String issueId, Map<String, Object> extraInfos, String comesFrom);

    /**
     * Variant of read that also takes a KioskDialogListener.
     */
    public void read(Activity activity, String issueId, Map<String, Object> extraInfos, String comesFrom, KioskDialogListener pluginDialogListener);

    public boolean isConnectedToAccount();

    public void buy(@NonNull final Activity activity,
                    @NonNull final SourceInfo.SourceType sourceType,
                    @NonNull final SourceInfo.SourceFormatType sourceFormatType);

    public void acquiredFromSubscription(@NonNull IssueKiosk issue);

    public void delete();

    public void download(String issueId);

    public void cancelDownload(String issueId);
}
