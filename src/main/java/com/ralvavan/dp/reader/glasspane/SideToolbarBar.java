/*
 * Builds a vertical column of buttons from the document's side toolbar description and docks it at
 * the end edge over the content, centred vertically. Each button's tap goes to the hosting
 * ReaderActivity's onMenuAction with that item's type and actions. When the document has no
 * description, the column has no buttons and no background color, but it is still returned and
 * placed.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;

import java.util.List;

/**
 * Group 20: the document's side toolbar, a column of buttons at the end side running their menu
 * actions.
 */
public class SideToolbarBar extends Glasspane.GlasspaneBar {

    private LinearLayout _view;

    public SideToolbarBar(@NonNull Glasspane glasspane) {
        super(glasspane, 0, 20);
    }

    @NonNull
    @Override
    public View initView(@NonNull final Context context, @Nullable String readableIdentifier, @NonNull AVEDocument aveDocument,
            @Nullable List<Reader> listOfValidReaders, @NonNull ReaderView readerView) {
        // A new column is built each time initView runs, and it replaces the one getView returns.
        _view = new LinearLayout(context);
        _view.setOrientation(LinearLayout.VERTICAL);
        MenuBarDescription description = aveDocument.getSideToolbarDescription();
        if (description != null) {
            _view.setBackgroundColor(description.getBackgroundColor());
            for (Object o : description.getItems()) {
                // Items arrive untyped, so each is cast; an item of any other type throws
                // ClassCastException here.
                final MenuBarItemDescription item = (MenuBarItemDescription) o;
                Button button = new Button(context);
                button.setText(item.getTitleOrDefault(context));
                // The context must be a ReaderActivity, or the cast inside this listener fails on
                // the first tap rather than while building.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ReaderActivity) context).onMenuAction(null, item.getType(), item.getAveActions());
                    }
                });
                _view.addView(button);
            }
        }
        GlasspaneLayout.LayoutParams params = new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.CONTENT);
        // Gravity is overwritten after construction: CONTENT gives CENTER, and END |
        // CENTER_VERTICAL moves the column to the end edge (right in left-to-right layouts) while
        // keeping it centred vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        _view.setLayoutParams(params);
        return _view;
    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }
}
