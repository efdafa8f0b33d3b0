package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays the bars of the glasspane out at the top, the bottom or over the content.
 */
public class GlasspaneLayout extends FrameLayout {

    public GlasspaneLayout(Context context) {
        super(context);
    }

    /**
     * Adds a bar's view where its LayoutParams dock it (over the content when it has none).
     */
    public void addConfiguredView(View view) {
        addView(view);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public enum Position { TOP, BOTTOM, CONTENT }

        /** height of the shadow the view draws on its inner edge */
        public int _shadowSize;

        public LayoutParams(int width, int height, Position position) {
            super(width, height, position == Position.TOP ? Gravity.TOP : position == Position.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }
}
