package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the pinned header of a list above it, as a real view that can be touched. Placed over the
 * top of the list; it holds one header at a time.
 */
public class StickyHeaderContainer extends FrameLayout {

    public StickyHeaderContainer(Context context) {
        super(context);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param top position of the header, 0 or less while the next header pushes it up
     */
    public void displayHeader(View header, int top) {
        if (header.getParent() != this) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            removeAllViews();
            addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, header.getHeight()));
        }
        setTranslationY(top);
        setVisibility(VISIBLE);
    }

    public void hideHeader() {
        setVisibility(GONE);
    }
}
