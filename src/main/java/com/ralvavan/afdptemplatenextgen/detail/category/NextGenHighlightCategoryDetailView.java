/*
 * Adjusts the store kit highlight banner for category pages. Each model has its title and
 * description stripped before the base class renders it, and both the blurred background and the
 * black overlay are turned off.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;

public class NextGenHighlightCategoryDetailView extends DetailHighlightBanner {

    public NextGenHighlightCategoryDetailView(Context context) {
        super(context);
    }

    public NextGenHighlightCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenHighlightCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateModel(HighlightViewDTO data) {
        // The banner shows neither title nor description
        if (data != null) {
            // This changes the caller's DTO in place, so the same object used elsewhere afterwards
            // also has no title or description.
            data.setDescription(null);
            data.setTitle(null);
        }

        super.updateModel(data);
    }

    @Override
    public boolean isBackgroundBlured() {
        return false;
    }

    @Override
    public boolean isBackgroundBlackOverlay() {
        return false;
    }

}
