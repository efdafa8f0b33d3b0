/*
 * Shows the fixed footer layout that ends a section of the search results; buildUI inflates it
 * once during construction and updateModel ignores its item, so every bound footer looks the same.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * Item of a section of the result page. This item is displayed at the end of the results of a section.
 */
public class SectionFooterItemView extends FrameLayout implements StoreKitGenericItemInterface<Object> {

    public SectionFooterItemView(Context context) {
        super(context);
        buildUI();
    }

    public SectionFooterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SectionFooterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateModel(Object item) {

    }

    private void buildUI() {
        LayoutInflater inflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated layout as this view's child, so
        // nothing else needs adding.
        inflater.inflate(R.layout.section_footer_item_view, this, true);
    }
}
