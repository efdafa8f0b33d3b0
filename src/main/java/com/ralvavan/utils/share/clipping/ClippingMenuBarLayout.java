/*
 * Builds a bar of centered buttons, one for each DefaultButtonType value in declaration order,
 * each titled from that value's string resource. A click hands the button's value to the listener
 * given to the constructor, so adding a constant adds a button.
 */
package com.ralvavan.utils.share.clipping;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;

/**
 * The buttons of the clipping tool, one per way of using the clip.
 */
public class ClippingMenuBarLayout extends LinearLayout {

    public enum DefaultButtonType {
        TYPE_SAVE_FILE(R.string.afdpreader_save);

        private final int _titleResID;

        DefaultButtonType(int titleResID) {
            _titleResID = titleResID;
        }
    }

    public interface ClippingMenuBarListener {
        void onButtonClicked(DefaultButtonType type);
    }

    public ClippingMenuBarLayout(Context context, final ClippingMenuBarListener listener) {
        super(context);
        setGravity(Gravity.CENTER);
        // Each iteration's type is final, so every click listener reports its own button's value
        // rather than the last one.
        for (final DefaultButtonType type : DefaultButtonType.values()) {
            Button button = new Button(context);
            button.setText(type._titleResID);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClicked(type);
                }
            });
            addView(button);
        }
    }
}
