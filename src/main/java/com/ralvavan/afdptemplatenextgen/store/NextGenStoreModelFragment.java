/*
 * Store-model page used inside StoreFragment's pager, linked to a shared refresh controller. On
 * creation it gets the controller from the application's kiosk factory and registers itself as the
 * controller's listener. onResume starts the controller and onPause ends it. Account changes and
 * completed voucher uses redraw the list through the adapter. When the pager reports which store
 * model is visible, video is switched on or off in the media banners currently on screen.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;

public class NextGenStoreModelFragment extends StoreModelFragment implements StoreFragment.OnStoreModelPagerChangeListener,RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {

    private RefreshIssueFragmentControllerInterface _refreshController;

    /**
     * The one-argument factory passes true, so automatic action-bar title changes stay on.
     */
    public static NextGenStoreModelFragment newInstance(String storeModelKey) {
        return newInstance(storeModelKey, true);
    }

    public static NextGenStoreModelFragment newInstance(String storeModelKey, boolean enableChangeTitleAutomaticaly) {
        NextGenStoreModelFragment fragment = new NextGenStoreModelFragment();
        fragment._storeModelKey = storeModelKey;
        fragment._autoChangeActionBarTitleEnable = enableChangeTitleAutomaticaly;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned here, because onResume and onPause call the controller without a null
        // check.
        _refreshController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshController.setRefreshIssueFragmentListener(this);
    }

    @Override
    public void onStoreModelPagerChanged(String visibleStoreModelId) {
        // Before the list has a layout manager, nothing is toggled.
        if(_layoutManager != null){
            int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
            final int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();
            // True only when the reported id exactly matches this page's key. Case matters here,
            // unlike in StoreFragment.indexOfStoreModel.
            boolean isVisible = visibleStoreModelId.equals(_storeModelKey);
            // A position of -1 means no item is visible, so the loop is skipped.
            if (firstItemVisiblePosition > -1 && lastItemVisiblePosition > -1){
                for (int i = firstItemVisiblePosition ; i <= lastItemVisiblePosition ; i++){
                    // Each position from first to last is checked, e.g. 2..4 checks three views.
                    // Only MediaBanner children react.
                    AbsStoreElementView child = (AbsStoreElementView) _layoutManager.findViewByPosition(i);
                    if (child != null){
                        if(child instanceof MediaBannerView){
                            ((MediaBannerView) child).setVideoViewVisible(isVisible);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _refreshController.onResumeController();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller's destroy step runs on every pause and onResume starts it again, so it
        // only runs while the page is resumed.
        _refreshController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(UserData userData) {
        refreshStoreModel();
    }

    /**
     * Only redraws the existing rows; the store model is not fetched again.
     */
    private void refreshStoreModel(){
        _storeElementAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUseVoucherCompleted(String vourcherCode) {
        refreshStoreModel();
    }

    /**
     * A failed voucher leaves the list unchanged.
     */
    @Override
    public void onUseVoucherFailed(String voucherCode, ConnectionError error) {
        // do nothing
    }
}
