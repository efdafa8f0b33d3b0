/*
 * Wires a toggle button to the annotations manager and the reader view. A tap toggles the bookmark
 * of the current page. The checked state is recomputed from whether that page has a bookmark
 * whenever annotations load or change and whenever the reader goes to a page. Only page changes
 * also call show, which makes the button visible and restarts its auto-hide. Nothing is kept in
 * fields; the listeners registered here hold the arguments.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * The quick bookmark button: toggles the bookmark of the page shown and shows whether it has one.
 */
public class BookmarkActionButtonPresenter {

    public BookmarkActionButtonPresenter(Context context, final AnnotationsManager annotationsManager, final ReaderView readerView, final QuickActionButtonView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page reference, caption and metadata are read from the reader at tap time,
                // so they describe the page shown at that moment.
                annotationsManager.toggleBookmark(readerView.getCurrentPageReference(),
                        SpreadHelper.getPageCaptionForDisplay(readerView.getCurrentLayoutContainer().getPageModel()), AnnotationsUtils.createMetadata(readerView));
            }
        });
        annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
            @Override
            public void onLoaded() {
                button.setChecked(annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
            }

            @Override
            public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type) {
                // Any update, whatever its type or annotation, re-checks the current page the same
                // way a load does.
                onLoaded();
            }
        });
        readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {
            @Override
            public void onGoToPageInArticle(LayoutContainer sender, int articleNumber, int pageNumber) {
                button.setChecked(annotationsManager.getBookmark(readerView.getCurrentPageReference()) != null);
                button.show();
            }
        });
    }
}
