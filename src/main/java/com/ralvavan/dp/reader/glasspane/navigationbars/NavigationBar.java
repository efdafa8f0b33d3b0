/*
 * Feature bar for code 11 whose view is an empty FrameLayout; showing it places an empty
 * full-width strip over the content and makes the reader UI visible.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.FeatureBar;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Feature 11: the buttons of guided reading; its panel is empty for now.
 */
public class NavigationBar extends FeatureBar {

    public NavigationBar(@NonNull Glasspane glasspane) {
        super(glasspane, 11);
    }

    @NonNull
    @Override
    protected View createView(@NonNull Context context, @NonNull AVEDocument aveDocument, @NonNull ReaderView readerView) {
        // With no children, this panel's wrap-content height measures to zero.
        return new FrameLayout(context);
    }
}
