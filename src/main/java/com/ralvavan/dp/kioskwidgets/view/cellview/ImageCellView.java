/*
 * Builds a picture cell in two stacked layers: the base class's background and a parallax layer
 * above it, each loaded from its own id list. A flag records that the background's final image has
 * arrived. Completion is passed on both at that moment and on each later idle, because the base
 * class forwards it only while the cell is idle.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;

/**
 * A picture cell: the background and, over it, the element picture that the pager moves at its own
 * pace. Its content is shown once the background has loaded.
 */
public class ImageCellView extends MediaCellView<ImageCellViewModel> {

    private CacheSimpleDraweeView _parallaxView;
    private boolean _loaded;

    public ImageCellView(Context context, Drawable placeholderDrawable) {
        super(context, placeholderDrawable);
        // Created after the background, so it sits above it; null leaves this layer without a
        // placeholder.
        _parallaxView = addDraweeView(null);
        _backgroundView.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                _loaded = true;
                displayFinished();
            }
        });
    }

    public View getParallaxView() {
        return _parallaxView;
    }

    @Override
    public void cellViewUpdated(CellViewItem<ImageCellViewModel> cellViewItem) {
        // Cleared before the new images are asked for, so an idle cell does not report the
        // previous item as shown.
        _loaded = false;
        super.cellViewUpdated(cellViewItem);
        setImage(_parallaxView, cellViewItem.getData().getParallaxedElementIdList());
    }

    @Override
    public void cellViewIdle() {
        super.cellViewIdle();
        if (_loaded) {
            displayFinished();
        }
    }
}
