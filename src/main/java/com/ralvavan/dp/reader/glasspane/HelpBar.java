/*
 * Feature bar for code 5 whose view is a single text view on a black background, showing the help
 * text.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Feature 5: how to move in the reader.
 */
public class HelpBar extends FeatureBar {

    public HelpBar(@NonNull Glasspane glasspane) {
        super(glasspane, 5);
    }

    @NonNull
    @Override
    protected View createView(@NonNull Context context, @NonNull AVEDocument aveDocument, @NonNull ReaderView readerView) {
        TextView help = new TextView(context);
        help.setBackgroundColor(Color.BLACK);
        // The text comes from a string resource, so it follows the device's locale like the rest
        // of the app's strings.
        help.setText(R.string.afdpreader_help);
        return help;
    }
}
