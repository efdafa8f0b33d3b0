/*
 * Extends the store-kit highlight view so that a buy deeplink can start a purchase automatically.
 * After each model update, setDeeplinkAction asks the deeplink controller whether a buy is
 * pending; if so, it picks the best content and preview sources and calls onBuyIssue. onBuyIssue
 * passes to the parent purchase only when a content source exists and the issue is not yet
 * acquired. In the other cases it shows an OK dialog, but only while the deeplink is pending. The
 * account popup and the subscription view also send analytics page views.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenDeeplinkControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.utils.DialogUtils;

/**
 * Highlight view for the issue detail page. When a buy deeplink is pending it starts the purchase
 * itself, and it clears the deeplink flag once the user dismisses a dialog or the purchase ends.
 */
public class NextGenHighlightIssueView extends StoreKitHighlightIssueView {

    /**
     * Set only by the two-argument constructor; the other constructors leave it null, and a null
     * controller turns off every deeplink branch below.
     */
    private NextGenDeeplinkControllerInterface _deeplinkController;

    public NextGenHighlightIssueView(Context context, NextGenDeeplinkControllerInterface deeplinkController) {
        super(context);
        _deeplinkController = deeplinkController;
    }

    public NextGenHighlightIssueView(Context context) {
        super(context);
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenHighlightIssueView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateModel(IssueKiosk model) {
        super.updateModel(model);
        // Runs after super.updateModel so it reads whatever issue state the parent left in
        // _issueKiosk.
        setDeeplinkAction();
    }
    @Override
    protected void showAccountPopup() {
        // The account dialog needs a support fragment manager, so any other context shows nothing
        // and sends no analytics view.
        if (getContext() instanceof AppCompatActivity) {
            NextGenApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("Account", null);

            final AccountDialogFragment accountfragment = new AccountDialogFragment();
            accountfragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "account");
        }
    }

    @Override
    public void displaySubscriptionView() {
        super.displaySubscriptionView();
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("Subscription", null);
    }

    private void setDeeplinkAction(){
        if(_issueKiosk != null && _deeplinkController != null) {
            // The flag stays true until onBuyCanceled clears it, so each updateModel call before
            // then calls onBuyIssue again.
            if (_deeplinkController.onBuyReceived()){
                // Only the content source decides whether the issue can be bought; the preview
                // source is handed on to the parent unchanged.
                SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
                SourceKiosk sourceKioskPreview = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);
                onBuyIssue(sourceKioskContent, sourceKioskPreview);
            }
        }
    }

    @Override
    protected void onBuyIssue(SourceKiosk sourceKioskContent, SourceKiosk sourceKioskPreview) {
        // Three outcomes: content present and not acquired starts the purchase, for taps as well
        // as deeplinks. Content present and already acquired shows the already-bought dialog. No
        // content shows the no-source dialog. The last two show their dialog only while a buy
        // deeplink is pending.
        if(sourceKioskContent != null){
            if(!_issueKiosk.isAcquired()){
                super.onBuyIssue(sourceKioskContent, sourceKioskPreview);
            }
            else {
                if(_deeplinkController != null && _deeplinkController.onBuyReceived()) {
                    // Empty title; closing this dialog clears the deeplink flag through the
                    // listener in showOKInfoDialog.
                    showOKInfoDialog("", getResources().getString(R.string.deeplink_issue_already_buy));
                }
            }
        }
        else {
            if(_deeplinkController != null && _deeplinkController.onBuyReceived()){
                showOKInfoDialog("", getResources().getString(R.string.deeplink_issue_no_source_founded));
            }
        }
    }

    @Override
    public void onIssueBoughtSucceed(@NonNull String productId) {
        // A bought issue ends the pending deeplink, so the next update does not offer to buy it.
        if(_deeplinkController != null) {
            _deeplinkController.onBuyCanceled();
        }
        super.onIssueBoughtSucceed(productId);
    }

    @Override
    public void onIssueBoughtFailed(@Nullable ConnectionError error) {
        // A failure also ends the pending deeplink, so the next model update does not try the
        // purchase again; the parent handler is not called here.
        if(_deeplinkController != null) {
            _deeplinkController.onBuyCanceled();
        }
    }

    private void showOKInfoDialog(String title, String content) {
        // Both listener callbacks, cancel and button press, clear the flag, so any way of closing
        // the dialog ends the deeplink.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, -1, title, content, getContext().getString(R.string.ok), "", new DialogUtils.SimpleQuestionListener() {
            @Override
            public void dialogCancelled(Object tag) {
                if(_deeplinkController != null) {
                    _deeplinkController.onBuyCanceled();
                }
            }

            @Override
            public void dialogResponse(boolean response, Object tag) {
                if(_deeplinkController != null) {
                    _deeplinkController.onBuyCanceled();
                }
            }
        }, null);
    }
}
