/*
 * Shows a store element's video banner through the VideoCellView base. updateModel hides the view
 * for a null element or one whose target is not _self; otherwise it builds a video model from the
 * element's reference, interaction flag, image ids, autoplay, loop and cache settings, and passes
 * it to cellViewUpdated.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;

public class VideoCellViewBanner extends VideoCellView {

    protected StoreElementVideoBannerInterface _storeElementVideoBannerInterface;

    public VideoCellViewBanner(Context context, Drawable placeholderPreviewImageDrawable) {
        super(context, placeholderPreviewImageDrawable);
    }

    public VideoCellViewBanner(Context context) {
        super(context);
    }

    public void updateModel(final StoreElementVideoBannerInterface storeElementVideoBannerInterface) {
        _storeElementVideoBannerInterface = storeElementVideoBannerInterface;
        if (_storeElementVideoBannerInterface == null || StoreElementTarget._self != storeElementVideoBannerInterface.getTarget()) {
            setVisibility(View.GONE);
        } else {
            VideoCellViewModel videoCellViewModel = new VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.video, null, storeElementVideoBannerInterface.getReference(),
                    storeElementVideoBannerInterface.isUserInteractionEnable(), storeElementVideoBannerInterface.getImageIdList(), storeElementVideoBannerInterface.isAutoPlay(),
                    storeElementVideoBannerInterface.isLoop(), storeElementVideoBannerInterface.isCacheEnable());
            // The paused-by-user flag and the media controller setting are applied before the new
            // item, so both hold when cellViewUpdated runs.
            setPausedByUser(false);
            setHasMediaController(true);
            CellViewItem<VideoCellViewModel> cellViewItem =
                    new CellViewItem<>(storeElementVideoBannerInterface.getId(), videoCellViewModel, FeaturedItemInfo.FeaturedItemMediaType.video, null);
            this.cellViewUpdated(cellViewItem);
        }
    }
}
