/*
 * Base for bars that a feature code toggles over the content. The subclass builds the view in
 * createView, and initView lays it full width with wrapped height. setFeatureState shows or hides
 * that view and records the state that getBarState reports. Showing a bar also makes the reader's
 * interface visible. initView must run before setFeatureState, getView or disableFeature, since
 * they all use the view it stores.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;

import java.util.List;

/**
 * A bar shown over the content when its feature is requested, hidden at first. It has its own
 * group and joins the default group while shown.
 */
public abstract class FeatureBar extends Glasspane.GlasspaneBar {

    protected View _view;

    public FeatureBar(@NonNull Glasspane glasspane, int featureCode) {
        super(glasspane, featureCode, featureCode, 0);
        // Bars start inactive, so getBarState reports false until the feature is first shown.
        _featureActivated = false;
    }

    @NonNull
    protected abstract View createView(@NonNull Context context, @NonNull AVEDocument aveDocument, @NonNull ReaderView readerView);

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String readableIdentifier, @NonNull AVEDocument aveDocument,
            @Nullable List<Reader> listOfValidReaders, @NonNull ReaderView readerView) {
        _view = createView(context, aveDocument, readerView);
        _view.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                GlasspaneLayout.LayoutParams.Position.CONTENT));
        return _view;
    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void setFeatureState(boolean show, boolean withAnimation, @Nullable Object data) {
        _featureActivated = show;
        // GONE rather than INVISIBLE, so a hidden bar takes no room in the layout.
        _view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Only the show path touches the reader UI; hiding the bar leaves the UI visibility as
            // it is.
            getGlasspane().setReaderUIVisibility(true);
        }
    }

    @Override
    public void disableFeature() {
        setFeatureState(false, false, null);
    }

    @Override
    public boolean getBarState() {
        return _featureActivated;
    }
}
