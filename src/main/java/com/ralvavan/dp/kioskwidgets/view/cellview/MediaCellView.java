/*
 * Base of the carousel cells: the constructor adds a full-size background drawee and makes the
 * cell its own click listener, and subclasses stack further layers on top. cellViewUpdated stores
 * the item, which the click handler and subclasses read, and loads its background ids. The pager's
 * idle, dragging and out-of-screen calls set one flag, and displayFinished reports to the listener
 * only while that flag is set. A cell that finishes loading off screen or mid-drag therefore stays
 * silent until a subclass reports again on idle.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;

import java.util.List;

/**
 * A cell of a carousel or banner: its background pictures (the placeholder until they load), a tap
 * that follows the item's link, and the carousel told when the cell has shown its content.
 */
public abstract class MediaCellView<T extends CellViewModel> extends FrameLayout implements FeaturedItemCellViewStateListener, View.OnClickListener {

    /**
     * Created first in the constructor, so it is the bottom child and every later layer covers it.
     */
    protected CacheSimpleDraweeView _backgroundView;
    protected CellViewItem<T> _cellViewItem;
    protected CellViewStateListener _cellViewStateListener;
    /**
     * True while the cell is the page shown in a still pager.
     */
    protected boolean _idle;

    public MediaCellView(Context context, Drawable placeholderDrawable) {
        super(context);
        _backgroundView = addDraweeView(placeholderDrawable);
        setOnClickListener(this);
    }

    /**
     * Each drawee fills the cell and is appended last, so the order of calls sets the stacking;
     * the placeholder is center-cropped.
     */
    protected CacheSimpleDraweeView addDraweeView(Drawable placeholderDrawable) {
        CacheSimpleDraweeView draweeView = new CacheSimpleDraweeView(getContext());
        if (placeholderDrawable != null) {
            draweeView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(placeholderDrawable, ScalingUtils.ScaleType.CENTER_CROP));
        }
        addView(draweeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return draweeView;
    }

    public void setCellViewStateListener(CellViewStateListener cellViewStateListener) {
        _cellViewStateListener = cellViewStateListener;
    }

    public void cellViewUpdated(CellViewItem<T> cellViewItem) {
        // Stored before loading, so onClick and subclass code see the new item.
        _cellViewItem = cellViewItem;
        setImage(_backgroundView, cellViewItem.getData().getBackgroundImageList());
    }

    /**
     * Screen wide, half as high until laid out; without ids the view keeps its placeholder.
     */
    protected void setImage(CacheSimpleDraweeView draweeView, List<String> imageIds) {
        if (imageIds != null && !imageIds.isEmpty()) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Height falls back to half the width before layout: on a 1080-pixel-wide screen an
            // unlaid cell asks for 1080 by 540, and a laid-out one for 1080 by its real height.
            Point size = new Point(width, getHeight() > 0 ? getHeight() : width / 2);
            CoverManager coverManager = CoverManager.getInstance(getContext());
            // Both URLs come from the same size and ids, one from the cover cache and one built
            // for the network with the FILL operation.
            draweeView.setImageUrl(coverManager.getImageURLFromCache(size, imageIds, null),
                    coverManager.getImageURL(size, imageIds, null, ConnectionHelper.KyashuOperation.FILL));
        }
    }

    /**
     * A tap follows the item's link, when it has one and interaction is allowed.
     */
    @Override
    public void onClick(View v) {
        // The item is null before the first update, and each later condition must also hold: a
        // click callback, interaction enabled and a link type other than none.
        if (_cellViewItem != null && _cellViewItem.getOnCellViewClick() != null && _cellViewItem.getData().isUserInteractionEnabled()
                && !FeaturedItemInfo.FeaturedItemLinkType.none.equals(_cellViewItem.getData().getMediaLinkType())) {
            _cellViewItem.getOnCellViewClick().onCellViewClick(_cellViewItem);
        }
    }

    protected void displayFinished() {
        // Silent while dragging or off screen; subclasses call this again from cellViewIdle when
        // their content is already shown.
        if (_idle && _cellViewStateListener != null) {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void cellViewIdle() {
        _idle = true;
    }

    @Override
    public void cellViewDragging() {
        _idle = false;
    }

    @Override
    public void cellViewOutOfScreen() {
        _idle = false;
    }
}
