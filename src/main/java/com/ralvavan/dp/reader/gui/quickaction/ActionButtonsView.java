/*
 * A LinearLayout inflated from XML, hence the attribute constructor, that appends each action
 * button after the ones already added.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of action buttons (root of afdpreader_layout_action_buttons).
 */
public class ActionButtonsView extends LinearLayout implements IActionButtonsView {

    public ActionButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addActionButton(View button) {
        addView(button);
    }
}
