/*
 * Builds the bookmarks bar as a list view whose rows mirror the annotations manager's bookmarks.
 * createView registers a listener that rebuilds the list when annotations load and on every
 * change. A tap sends the reader to that row's location. _items and the adapter are filled in the
 * same order, so a row's position indexes its item.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature 6: the list of the document's bookmarks; a tap goes to the bookmarked page.
 */
public class AnnotationBar extends FeatureBar {

    public static final int FEATURE_CODE = 6;

    /**
     * Kept parallel to the adapter's strings: list position i is _items.get(i).
     */
    private final List<AnnotationItem> _items = new ArrayList<>();
    private ArrayAdapter<String> _adapter;
    private AVEDocument _document;

    public AnnotationBar(@NonNull Glasspane glasspane) {
        super(glasspane, FEATURE_CODE);
    }

    @NonNull
    @Override
    protected View createView(@NonNull final Context context, @NonNull AVEDocument aveDocument, @NonNull final ReaderView readerView) {
        _document = aveDocument;
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.BLACK);
        list.setAdapter(_adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readerView.goToLocation(_items.get(position).getLocation(), true);
                setFeatureState(false, true, null);
            }
        });
        // The listener refreshes on any annotation change, not only bookmark changes, and another
        // one is added each time createView runs.
        aveDocument.getAnnotationsManager().addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
            @Override
            public void onLoaded() {
                refresh();
            }

            @Override
            public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type) {
                refresh();
            }
        });
        return list;
    }

    private void refresh() {
        // Both lists are emptied together and refilled from the manager, so the bar shows the
        // current set of bookmarks.
        _items.clear();
        _adapter.clear();
        for (IAnnotation bookmark : _document.getAnnotationsManager().getBookmarks()) {
            AnnotationItem item = AnnotationItemFactory.create(_view.getContext(), _document, bookmark);
            // A bookmark the factory cannot turn into an item gets no row in either list, so the
            // two stay aligned.
            if (item != null) {
                _items.add(item);
                _adapter.add(_view.getContext().getString(R.string.afdpreader_page, item.getPageNumber()));
            }
        }
    }
}
