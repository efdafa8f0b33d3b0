/*
 * Shows a highlight banner for title details that carries only its image. updateModel clears the
 * title and description before the base class binds the model. The image URL is built with
 * CoverManager's title strategy from the requested size and image ids. The background's black
 * overlay and blur are both turned off.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;

import java.util.List;

/**
 * Custom HighlightDetailView for Title
 * Inherits from {@link DetailHighlightBanner}
 * Overrides {@link DetailHighlightBanner#getImageURL(int, int, java.util.List)} with a specific url strategy
 */
public class NextGenHighlightTitleDetailView extends DetailHighlightBanner {

    public NextGenHighlightTitleDetailView(Context context) {
        super(context);
    }

    public NextGenHighlightTitleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenHighlightTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateModel(HighlightViewDTO data) {
        if (data != null) {
            // The passed DTO is changed in place, so its title and description are also cleared
            // for the caller.
            data.setDescription(null);
            data.setTitle(null);
        }
        super.updateModel(data);
    }

    @Override
    protected String getImageURL(int w, int h, List<String> imageIds) {
        // The requested width and height are wrapped in a Point and handed, with the image ids, to
        // the title-specific URL builder.
        return CoverManager.getInstance(getContext()).getImageURLForTitle(new Point(w, h), imageIds);
    }

    @Override
    public boolean isBackgroundBlackOverlay() {
        return false;
    }

    @Override
    public boolean isBackgroundBlured() {
        return false;
    }
}
