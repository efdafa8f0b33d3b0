/*
 * Subclasses SimpleDraweeView without adding behavior; its four constructors pass their arguments
 * straight to the matching superclass ones, so it can be built in code or inflated from layout
 * XML.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Base of the kiosk's drawee views.
 */
public class CustomSimpleDraweeView extends SimpleDraweeView {

    /**
     * Takes a ready-made hierarchy instead of one built from attributes.
     */
    public CustomSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CustomSimpleDraweeView(Context context) {
        super(context);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
