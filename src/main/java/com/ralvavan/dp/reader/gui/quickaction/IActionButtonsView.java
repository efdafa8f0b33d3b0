package com.ralvavan.dp.reader.gui.quickaction;

import android.view.View;

/**
 * A view holding the reader's action buttons.
 */
public interface IActionButtonsView {
    void addActionButton(View button);
}
