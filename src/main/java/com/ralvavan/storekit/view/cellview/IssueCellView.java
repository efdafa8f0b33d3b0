/*
 * Shows an issue in a cell, loading its cover from the issue's best source at the measured size.
 * Text, sizing and taps are left to StoreKitCellView.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class IssueCellView<V extends IssueCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {

    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    protected void updateImage(int width, int height) {
        // Nothing loads unless one dimension is positive and not Integer.MAX_VALUE.
        if (checkImageDimension(width, height)) {
            Point point = new Point(width, height);
            // The returned CoverURL supplies both a cached URL and a requested URL for the drawee
            // view.
            CoverURL coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _dto.getIssueKiosk(), point);
            _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }
}
