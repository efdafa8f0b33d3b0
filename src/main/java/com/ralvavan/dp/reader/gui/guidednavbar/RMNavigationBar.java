package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;

/**
 * The buttons bar of guided reading; its panel is empty for now.
 */
public class RMNavigationBar extends FrameLayout {
    protected INavigationBarListener _listener;

    public RMNavigationBar(Context context, boolean rightToLeft) {
        super(context);
    }

    public void setNavigationBarListener(INavigationBarListener listener) {
        _listener = listener;
    }

    /** The plain view attach, for subclasses that override onAttachedToWindow. */
    protected void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
