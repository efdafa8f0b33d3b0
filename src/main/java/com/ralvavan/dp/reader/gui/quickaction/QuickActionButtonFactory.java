/*
 * Builds a quick action toggle that uses the description's color as its background and the same
 * label for both states. It starts unchecked and is docked in the bottom right corner of a
 * RelativeLayout parent.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.gui.QuickActionButtonDescription;

public class QuickActionButtonFactory {

    /** A bookmark toggle in the bottom end corner, in the description's color. */
    public static QuickActionButtonView create(Context context, QuickActionButtonDescription description) {
        QuickActionButtonView button = new QuickActionButtonView(context);
        button.setBackgroundColor(description._color);
        button.setTextOn(context.getString(R.string.afdpreader_menu_item_11));
        button.setTextOff(context.getString(R.string.afdpreader_menu_item_11));
        button.setChecked(false);
        // -2 is WRAP_CONTENT, for both width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // ALIGN_PARENT_RIGHT rather than END, so the button stays on the right in right-to-left
        // layouts too.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(params);
        return button;
    }
}
