/*
 * Feature bar for code 4 whose view is an empty FrameLayout, so showing it only places an empty
 * full-width strip over the content and makes the reader UI visible.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Feature 4: the reader's settings; its panel is empty for now.
 */
public class SettingsBar extends FeatureBar {

    public SettingsBar(@NonNull Glasspane glasspane) {
        super(glasspane, 4);
    }

    @NonNull
    @Override
    protected View createView(@NonNull Context context, @NonNull AVEDocument aveDocument, @NonNull ReaderView readerView) {
        return new FrameLayout(context);
    }
}
