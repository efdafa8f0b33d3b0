/*
 * Builds the reader's action-button overlay in one of two forms, chosen by the opened document. If
 * the document has a bookmark description, a full-screen RelativeLayout holds one quick-action
 * toggle button driven by a BookmarkActionButtonPresenter. Otherwise a layout is inflated and
 * handed to an ActionButtonsPresenter as its IActionButtonsView. onCreateView must run before
 * onReaderFinish, which releases what it built.
 */
package com.ralvavan.dp.reader.overlay;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.gui.quickaction.BookmarkActionButtonPresenter;
import com.ralvavan.dp.reader.gui.quickaction.IActionButtonsView;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonFactory;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.sdk.ReaderContext;

public class ActionButtonOverlayViewFactory implements OverlayView.OverlayController {

    ActionButtonsPresenter _actionButtonsPresenter;
    BookmarkActionButtonPresenter _bookmarkActionButtonPresenter;
    View _contents;

    @Override
    public View onCreateView(ReaderContext ctx, ViewGroup root) {
        // The cast needs ctx to be a ReaderActivity; any other ReaderContext throws
        // ClassCastException, which OverlayView's constructor catches.
        ReaderActivity activity = (ReaderActivity) ctx;
        final ReaderView readerView = activity.getReaderView();
        AVEDocument doc = readerView.getAVEDocument();
        if (doc.getBookmarkDescription() != null) {
            RelativeLayout actionButtonView = new RelativeLayout(ctx);
            final QuickActionButtonView toggleButton = QuickActionButtonFactory.create(ctx, doc.getBookmarkDescription().getQuickActionButtonDescription());
            actionButtonView.addView(toggleButton);
            _bookmarkActionButtonPresenter = new BookmarkActionButtonPresenter(ctx, doc.getAnnotationsManager(), readerView, toggleButton);
            // -1 is MATCH_PARENT in both directions, so the layout spans the whole overlay and
            // receives touches anywhere on it.
            actionButtonView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            actionButtonView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    toggleButton.show();
                    // Returning false leaves the event unconsumed, so showing the button does not
                    // block touches meant for other views.
                    return false;
                }
            });
            _contents = actionButtonView;
        } else {
            // attachToRoot is false because OverlayView adds the returned view itself.
            _contents = LayoutInflater.from(ctx).inflate(R.layout.afdpreader_layout_action_buttons, root, false);
            // The inflated root view must implement IActionButtonsView, or this cast throws.
            _actionButtonsPresenter = new ActionButtonsPresenter(ctx, doc.getAnnotationsManager(), readerView, (IActionButtonsView) _contents);
        }
        return _contents;
    }

    @Override
    public void onReaderFinish() {
        // only created when the document has no bookmark description
        if (_actionButtonsPresenter != null) {
            _actionButtonsPresenter.clearListeners();
        }
        // The bookmark presenter is only dereferenced; nothing on it is cleared first.
        _bookmarkActionButtonPresenter = null;
        _actionButtonsPresenter = null;
        _contents = null;
    }

}
