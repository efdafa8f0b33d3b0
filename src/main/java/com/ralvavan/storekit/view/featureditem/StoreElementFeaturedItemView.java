/*
 * Store page element that shows a paged, optionally auto-scrolling carousel of featured items and
 * turns taps on them into navigation. The constructor builds the pager from resource settings,
 * then updateModel asks the featured-item controller to load items for the StoreElementPager,
 * passing this view as the listener for featuredItemsLoaded. Each loaded item becomes a
 * CellViewItem whose click reaches onCellViewClick. That method opens a detail screen, a deep
 * link, a browser or a video player according to the link type. The view also acts as the dialog
 * listener given to the deep-link handler.
 */
package com.ralvavan.storekit.view.featureditem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of FeaturedItem for the StoreView/StoreElements
 *
 */
public class StoreElementFeaturedItemView extends AbsStoreElementView<StoreElementPager> implements StoreKitFeaturedItemControllerListener, OnCellViewClick, RecyclerViewVertical.HorizontalScrollableElementInterface,
        KioskDialogListener {

    /**
     * Created once in the constructor and reused by every updateModel call.
     */
    private FeaturedItemPagerView _featuredItemsPagerView;
    private StoreElementPagerControllerInterface _controller;
    /**
     * Stays null when the view is built without a model, and getType then throws
     * NullPointerException, so updateModel with a non-null value must come first.
     */
    private StoreElementPager _storeElementFeaturedItem;

    public StoreElementFeaturedItemView(Context context) {
        this(context, null);
    }

    public StoreElementFeaturedItemView(Context context, StoreElementPager storeElementFeaturedItem) {
        super(context);

        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementFeaturedItemController();

        FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(frameLayoutLp);

        // Both indicator states use the same drawable, tinted with the secondary color when
        // selected and the main color otherwise.
        int selectedColor = getResources().getColor(R.color.storekit_pageindicator_secondary);
        int defaultColor = getResources().getColor(R.color.storekit_pageindicator_main);
        Drawable selectedBitmap = AQColorUtils.forceColorFilter(getContext(), selectedColor, R.drawable.issue_pager_indicator_default);
        Drawable defaultBitmap = AQColorUtils.forceColorFilter(getContext(), defaultColor, R.drawable.issue_pager_indicator_default);

        StateListDrawable pageIndicatorDrawable = new StateListDrawable();
        // The selected state must be added before the empty state set. StateListDrawable uses the
        // first matching entry, and an empty set matches every state, so reversing them would
        // never show the selected tint.
        pageIndicatorDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBitmap);
        pageIndicatorDrawable.addState(new int[]{}, defaultBitmap);

        boolean isAnimated = false;
        // Animation is on only when the resource is exactly "true"; contentEquals is
        // case-sensitive, so "True" or " true" leaves it off.
        String isAnimatedString = getResources().getString(R.string.storekit_featured_items_animated_enable);
        if (isAnimatedString != null && isAnimatedString.contentEquals("true")) {
            isAnimated = true;
        }

        int interval = 0;
        // A resource value of "5000" gives 5000. A non-numeric one such as "5s" throws
        // NumberFormatException, which is printed and leaves interval at 0.
        try {
            interval = Integer.valueOf(getResources().getString(R.string.storekit_featured_items_interval));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        _featuredItemsPagerView = new FeaturedItemPagerView(context, isAnimated, interval, pageIndicatorDrawable, StoreKitApplication.getInstance().getBannerPlaceHolderView(context));
        addView(_featuredItemsPagerView);

        // Called last, because updateModel uses the pager and controller set above; with a null
        // model nothing is loaded.
        updateModel(storeElementFeaturedItem);
    }

    @Override
    public void updateModel(final StoreElementPager se) {
        // Null is ignored, keeping the previous model and items. The pager's unique id is set
        // before loading starts.
        if (se != null) {
            super.updateModel(se);
            _storeElementFeaturedItem = se;

            _featuredItemsPagerView.setUniqueId(_storeElementFeaturedItem.getId());
            _controller.loadFeaturedItems(_storeElementFeaturedItem, this);
        }
    }

    @Override
    public void featuredItemsLoaded(List<FeaturedItem> featuredItems, ConnectionError error) {
        // A null error and an error of type NoError both count as success. Any other error, a null
        // list or an empty list leaves the pager showing what it had.
        if (error == null || ConnectionError.ConnectionErrorType.NoError == error.getType()) {
            if (featuredItems != null && !featuredItems.isEmpty()) {

                List<CellViewItem> cellViewItems = new ArrayList<>();

                for (FeaturedItem featuredItem : featuredItems) {
                    // Video and web items keep their media source, and every other media type
                    // becomes an image cell with its parallax element ids, HTML and background
                    // ids. In each case the cell is clickable unless the link type is none, and
                    // this view is its click listener.
                    switch (featuredItem.getMediaType()) {
                        case video:
                            cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                    new VideoCellViewModel(
                                            featuredItem.getLinkType(),
                                            featuredItem.getLinkSource(),
                                            featuredItem.getMediaSrc(),
                                            !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),
                                            featuredItem.getBackgroundImageList()),
                                    featuredItem.getMediaType(), this));
                            break;

                        case web:
                            cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                    new WebCellViewModel(
                                            featuredItem.getLinkType(),
                                            featuredItem.getLinkSource(),
                                            featuredItem.getMediaSrc(),
                                            !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),
                                            featuredItem.getBackgroundImageList()),
                                    featuredItem.getMediaType(), this));
                            break;
                        default:
                            cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                    new ImageCellViewModel(
                                            featuredItem.getLinkType(),
                                            featuredItem.getLinkSource(),
                                            featuredItem.getParallaxedElementIdsList(),
                                            !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),
                                            featuredItem.getParallaxedElementHtml(),
                                            featuredItem.getBackgroundImageList(),
                                            featuredItem.getParallaxedBackgroundIdList()),
                                    featuredItem.getMediaType(), this));
                            break;
                    }

                }

                // Cells are passed in the same order as the loaded items.
                _featuredItemsPagerView.loadBannerItems(cellViewItems);
            }
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }

    @Override
    public int getType() {
        return _storeElementFeaturedItem.getType().getTypeCode();
    }

    @Override
    public void animateItemInRecyclerView(int scrollInPx, int itemPosition, int horizontalScroll) {
        // Nothing to do
    }

    @Override
    public void onCellViewClick(CellViewItem cellViewItem) {
        // Taps without a link type or link source are ignored.
        if (cellViewItem == null || cellViewItem.getData().getMediaLinkType() == null || cellViewItem.getData().getMediaLinkSrc() == null) {
            return;
        }

        Intent detailIntent = null;
        // Category, title and issue links open the detail activity with the model class and the id
        // as extras. For example, a title link with source "42" sends Title.class and "42".
        if (FeaturedItemInfo.FeaturedItemLinkType.category.equals(cellViewItem.getData().getMediaLinkType())) {
            detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);
            detailIntent.putExtra("EXTRA_ITEM_ID", cellViewItem.getData().getMediaLinkSrc());

        } else if (FeaturedItemInfo.FeaturedItemLinkType.title.equals(cellViewItem.getData().getMediaLinkType())) {
            detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);
            detailIntent.putExtra("EXTRA_ITEM_ID", cellViewItem.getData().getMediaLinkSrc());

        } else if (FeaturedItemInfo.FeaturedItemLinkType.issue.equals(cellViewItem.getData().getMediaLinkType())) {
            detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
            detailIntent.putExtra("EXTRA_ITEM_ID", cellViewItem.getData().getMediaLinkSrc());

        } else if (FeaturedItemInfo.FeaturedItemLinkType.url.equals(cellViewItem.getData().getMediaLinkType())) {
            // For URL links, a registered handler that recognizes the URI as a deep link takes
            // over. Otherwise, or when there is no handler, the URL opens with ACTION_VIEW.
            Uri url = Uri.parse(cellViewItem.getData().getMediaLinkSrc());

            StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
            if (deepLinkHandler != null) {
                if (deepLinkHandler.isUrlDeepLink(getContext(), url)) {

                    // Set before handleDeepLink, so the handler has this view as its dialog
                    // listener while it handles the link.
                    deepLinkHandler.setDialogListener(StoreElementFeaturedItemView.this);
                    deepLinkHandler.handleDeepLink(getContext(), Uri.parse(cellViewItem.getData().getMediaLinkSrc()), new OnDeepLinkHandledListener() {
                        @Override
                        public void onDeepLinkHandled(Intent intentToStart) {
                            // The handler's result is started directly here, and a null result
                            // starts nothing. detailIntent stays null on this path, so the block
                            // at the end starts nothing either.
                            if (intentToStart != null) {
                                getContext().startActivity(intentToStart);
                            }

                        }
                    }, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromBanner);

                } else {
                    detailIntent = new Intent(Intent.ACTION_VIEW);
                    detailIntent.setData(url);
                }
            } else {
                detailIntent = new Intent(Intent.ACTION_VIEW);
                detailIntent.setData(url);
            }
        } else if (FeaturedItemInfo.FeaturedItemLinkType.video.equals(cellViewItem.getData().getMediaLinkType())) {
            detailIntent = new Intent(Intent.ACTION_VIEW);
            detailIntent.setDataAndType(Uri.parse(cellViewItem.getData().getMediaLinkSrc()), "video/*");
        }

        if (detailIntent != null) {
            // If no app can handle the intent, the ActivityNotFoundException is logged and the tap
            // has no effect.
            try {
                getContext().startActivity(detailIntent);
            } catch (ActivityNotFoundException e) {
                Log.e("DeepLink", "ActivityNotFoundException : " + e.getMessage());
            }
        }

    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // resourceIconID is not used and 0 goes in its place. The yes and no labels come from
        // string resources, and the final argument is null.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, content, getContext().getString(R.string.afdpkw_dialog_yes), getContext().getString(R.string.afdpkw_dialog_no), dialogListener,
                null);
    }
}
