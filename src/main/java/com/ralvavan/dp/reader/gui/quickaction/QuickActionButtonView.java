package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

/**
 * A toggle floating over the pages; it hides a few seconds after being shown.
 */
public class QuickActionButtonView extends ToggleButton {

    private final Runnable _hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    public QuickActionButtonView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        removeCallbacks(_hide);
        postDelayed(_hide, 3000);
    }
}
