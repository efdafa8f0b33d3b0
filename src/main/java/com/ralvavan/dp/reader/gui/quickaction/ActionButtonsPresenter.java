/*
 * Asks a BookmarkController for the views of action types 11 through 13 and adds them in that
 * order to the given action buttons view. It keeps them so clearListeners can later drop their
 * click listeners.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.BookmarkController;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the action buttons view with the bookmark buttons: toggle (11), note (12), list (13).
 */
public class ActionButtonsPresenter {

    private final List<View> _buttons = new ArrayList<>();

    public ActionButtonsPresenter(Context context, AnnotationsManager annotationsManager, ReaderView readerView, IActionButtonsView view) {
        // The context must be an Activity, or this cast throws.
        BookmarkController controller = new BookmarkController((Activity) context, readerView, null);
        // Inclusive bounds give three buttons, for types 11, 12 and 13.
        for (int type = 11; type <= 13; type++) {
            View button = controller.createView(type);
            _buttons.add(button);
            view.addActionButton(button);
        }
    }

    /** The buttons do nothing any more. */
    public void clearListeners() {
        for (View button : _buttons) {
            button.setOnClickListener(null);
        }
    }
}
