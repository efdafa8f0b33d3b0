/*
 * Builds the browse bar. initView walks every article and, within it, spread indexes from 0 until
 * getPage returns null, adding one tappable cell per spread with its caption and thumbnail. It
 * tags each cell with its location, and onNewDocumentPosition reads those tags back to highlight
 * the spread shown. Colours and top or bottom placement come from the glasspane's browse bar
 * description.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;

/**
 * The browse bar: the document's spreads (thumbnail and caption) in a row; a tap goes to one.
 */
public class DocumentThumbnailsBrowserBar extends Glasspane.GlasspaneBar {

    /**
     * Set by initView and returned by getView, which gives null before initView.
     */
    private HorizontalScrollView _view;
    private LinearLayout _row;

    public DocumentThumbnailsBrowserBar(@NonNull Glasspane glasspane) {
        super(glasspane);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String readableIdentifier, @NonNull AVEDocument aveDocument,
            @Nullable List<Reader> listOfValidReaders, @NonNull final ReaderView readerView) {
        BrowseBarDescription description = getGlasspane().getBrowseBarDescription();
        _view = new HorizontalScrollView(context);
        _view.setBackgroundColor(description.getBackgroundColor());
        _view.addView(_row = new LinearLayout(context));
        for (int a = 0; a < aveDocument.getArticles().size(); a++) {
            Page spread;
            // No spread count is asked for: the first null page ends the article.
            for (int s = 0; (spread = aveDocument.getPage(context, a, s)) != null; s++) {
                TextView cell = new TextView(context);
                cell.setText(SpreadHelper.getPageCaptionForDisplay(spread));
                cell.setTextColor(description.getColor());
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(16, 8, 16, 8);
                String thumbnail = spread.getThumbnailFilePath();
                // The thumbnail path may list several files separated by ';' and only the first is
                // shown, above the caption. A null path, or a file Drawable cannot read, leaves
                // the cell without an image.
                Drawable image = thumbnail == null ? null : Drawable.createFromPath(thumbnail.split(";")[0]);
                cell.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                final PagePositionLocation location = new PagePositionLocation(a, s, 0);
                // The tag is what onNewDocumentPosition reads back, so every child of _row must
                // carry a PagePositionLocation.
                cell.setTag(location);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        readerView.goToLocation(location, true);
                    }
                });
                _row.addView(cell);
            }
        }
        // Position 1 of the description puts the bar at the top; any other value puts it at the
        // bottom.
        _view.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                description.getPosition() == 1 ? GlasspaneLayout.LayoutParams.Position.TOP : GlasspaneLayout.LayoutParams.Position.BOTTOM));
        return _view;
    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }

    /** Marks the cell of the spread shown. */
    @Override
    public void onNewDocumentPosition(int currentSection, int currentPage) {
        // Relies on initView having filled _row. currentPage is compared with each cell's spread
        // number; for example, section 2 and page 3 select the cell tagged (2, 3, 0) and dim every
        // other cell to 60% opacity.
        for (int i = 0; i < _row.getChildCount(); i++) {
            PagePositionLocation location = (PagePositionLocation) _row.getChildAt(i).getTag();
            _row.getChildAt(i).setSelected(location.getNumSection() == currentSection && location.getNumSpread() == currentPage);
            _row.getChildAt(i).setAlpha(_row.getChildAt(i).isSelected() ? 1f : 0.6f);
        }
    }
}
