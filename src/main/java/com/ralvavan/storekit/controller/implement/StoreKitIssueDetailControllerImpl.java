/*
 * Drives an issue detail screen by holding the current IssueKiosk and passing read, download, buy,
 * cancel and delete requests for it to the shared issue manager. It also looks up that issue's
 * title through the title service. Callers must set the issue with setCurrentIssueKiosk before
 * calling the action methods or getTitle, because those methods act on the stored issue. Title
 * answers arrive in onRequestTitleGot, which may ask the service for a remote fetch and so be
 * called again. Each result is stored on the issue and sent to every registered listener, and
 * purchase outcomes are sent to those listeners as well.
 */
package com.ralvavan.storekit.controller.implement;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitIssueDetailControllerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreKitIssueDetailControllerImpl implements StoreKitIssueDetailControllerInterface, IssueManagerRequestListener, TitleServiceListener, KioskKitPurchaseListener
{
    protected Context _context;
    protected Title _title;
    protected IssueKiosk _currentIssueKiosk;

    /**
     * Set once a successful title result has been passed on in the current lookup, so that a later
     * error does not override it; getTitle clears it at the start of each lookup.
     */
    protected boolean _titleAlreadyNotified;

    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleService;

    /**
     * Listeners are notified in the order they were added, and addIssueDetailListener keeps
     * duplicates out.
     */
    protected List<StoreKitIssueDetailControllerListener> _issueDetailListenerList;

    @Override
    public void addIssueDetailListener(StoreKitIssueDetailControllerListener issueDetailListener)
    {
        // Uses equals, so adding the same listener twice does not produce double notifications.
        if (!_issueDetailListenerList.contains(issueDetailListener))
        {
            _issueDetailListenerList.add(issueDetailListener);
        }
    }

    @Override
    public void removeIssueDetailListener(@Nullable StoreKitIssueDetailControllerListener issueDetailListener)
    {
        // Removing a listener that was never added, or null, leaves the list unchanged.
        _issueDetailListenerList.remove(issueDetailListener);
    }

    public StoreKitIssueDetailControllerImpl(Context context)
    {
        _context = context;

        // The manager and service come from application-wide factories, so their caches and the
        // read dialog listener are shared with the other controllers that use them.
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();

        _issueDetailListenerList = new ArrayList<StoreKitIssueDetailControllerListener>();
    }

    @Override
    public IssueKiosk getCurrentIssueKiosk()
    {
        return _currentIssueKiosk;
    }

    @Override
    public void setCurrentIssueKiosk(IssueKiosk issueKiosk)
    {
        _currentIssueKiosk = issueKiosk;
    }

    @Override
    public void getTitle()
    {
        // With no current issue, nothing is requested and listeners get no title callback.
        if (_currentIssueKiosk != null)
        {
            _titleAlreadyNotified = false;
            // The answer comes back through onRequestTitleGot on this controller.
            _titleService.getTitleWithId(_currentIssueKiosk.getTitleBundleId(), this);
        }
    }

    @Override
    public boolean isConnectedToAccount()
    {
        return KioskKitController.getInstance(_context).isLinked();
    }

    @Override
    public void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId)
    {

    }

    @Override
    public void read(final Activity activity, final String sourceId, final Map<String, Object> readerExtras, final String issueId, KioskDialogListener dialogListener)
    {
        // Set on the shared manager before read starts, so the dialogs of this read report to this
        // caller's listener.
        _issueManager.setReadDialogListener(dialogListener);

        _issueManager.read(activity, _currentIssueKiosk, sourceId, readerExtras);
    }

    @Override
    public void download(String sourceId)
    {
        _issueManager.download(_context, _currentIssueKiosk, sourceId);
    }

    @Override
    public void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType)
    {
        // Passes this controller as the purchase listener, so onPurchaseFailed or
        // onPurchaseCompleted fires when the purchase ends.
        _issueManager.buy(activity, _currentIssueKiosk, sourceType, formatType, this);
    }

    @Override
    public void cancelDownload(String sourceId)
    {
        _issueManager.cancelDownload(_context, _currentIssueKiosk, sourceId);
    }

    @Override
    public void delete()
    {
        _issueManager.deleteZaves(_currentIssueKiosk);
    }

    @Override
    public void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk)
    {
        _issueManager.acquiredFromSubscription(issueKiosk);
    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error)
    {
        // A null error and an error of type NoError both count as success.
        if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError)
        {
            // If a success was already passed on, the error is dropped; otherwise listeners get
            // the previously stored _title, which may be null, together with the error.
            if (!_titleAlreadyNotified)
            {
                updateTitle(_title, error);
            }
        }
        else
        {
            // Stored even when null, which replaces any earlier title.
            _title = title;

            boolean alreadyRequested = _titleService.hasTitleAlreadyBeenRequested(_currentIssueKiosk.getTitleBundleId());

            // Take a first answer with a null title for an id never requested: listeners are not
            // told, and a remote request is made instead. If a later callback finds the id marked
            // as requested, listeners are notified even with a null title.
            if (_title != null || alreadyRequested)
            {
                _titleAlreadyNotified = true;
                updateTitle(title, error);
            }

            if (!alreadyRequested)
            {
                // The fetched result comes back into this same method.
                _titleService.requestTitleWithId(_currentIssueKiosk.getTitleBundleId(), this);
            }
        }
    }

    private void updateTitle(Title title, ConnectionError error)
    {
        // The title is attached to the current issue, so later readers of getCurrentIssueKiosk see
        // it.
        if (_currentIssueKiosk != null)
        {
            _currentIssueKiosk.setTitle(title);
        }

        for (StoreKitIssueDetailControllerListener listener : _issueDetailListenerList)
        {
            listener.onTitleGot(title, error);
        }
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error)
    {

    }

    /**
     * The request id and the already-shown flag are ignored, and every listener gets the error.
     */
    @Override
    public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown)
    {
        for (StoreKitIssueDetailControllerListener listener : _issueDetailListenerList)
        {
            listener.onIssueBoughtFailed(error);
        }
    }

    @Override
    public void onPurchaseCompleted(String requestId, String productId)
    {
        // Both caches are cleared before listeners are notified, so any reload a listener starts
        // does not read data from before the purchase.
        _issueManager.invalidateCaches();
        _titleService.invalidateCaches();

        for (StoreKitIssueDetailControllerListener listener : _issueDetailListenerList)
        {
            listener.onIssueBoughtSucceed(productId);
        }
    }
}
