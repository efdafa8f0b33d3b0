/*
 * Shows the document's browse strip, a SpreadBar, as a bottom-docked glasspane bar. It is built
 * lazily from the browse-bar description of the document's best layout. initView creates and sizes
 * it once and makes the ReaderActivity its browse-bar listener. After that, onNewDocumentPosition
 * keeps the selected article in step with reading, and the first onFadeIn forces one relayout.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

@Deprecated
public class OldSpreadBar extends Glasspane.GlasspaneBar
{
    /**
     * Null until initView; onNewDocumentPosition dereferences it, so it must not be called
     * earlier.
     */
    protected SpreadBar _spreadBar;
    protected boolean _firstBoot;

    // ------------
    // Constructors
    // ------------

    public OldSpreadBar(@NonNull Glasspane parent)
    {
        super(parent, 2, 0);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull final ReaderView readerView)
    {
        // Created only on the first call; later calls return the existing bar.
        if (_spreadBar == null)
        {
            // getBrowseBar must return a SpreadBarDescription or null; any other type makes this
            // cast throw.
            SpreadBarDescription _spreadBarDescription = (SpreadBarDescription) doc.getBestLayout(context).getBrowseBar();

            _spreadBar = new SpreadBar(context, doc, _spreadBarDescription, doc.isRightToLeftMode())
            {
                @Override
                protected void onAttachedToWindow()
                {
                    // Skips SpreadBar's own onAttachedToWindow and goes straight to
                    // superclassOnAttachedToWindow.
                    super.superclassOnAttachedToWindow();

                }
            };

            // Falls back to 44 dips when the layout has no browse-bar description; otherwise the
            // description's height is used.
            int size = 44;
            if (_spreadBarDescription != null)
                size = _spreadBarDescription.getHeight();

            size = Pixels.convertDipsToPixels(size);

            GlasspaneLayout.LayoutParams layoutParams = new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM);
            _spreadBar.setLayoutParams(layoutParams);

            // Again assumes the context is a ReaderActivity.
            _spreadBar.setBrowseBarListener((ReaderActivity)context);
        }

        return _spreadBar;
    }

    @NonNull
    @Override
    public View getView()
    {
        return _spreadBar;
    }

    @Override
    public void onNewDocumentPosition(int article, int spread)
    {
        // Only the article index is forwarded to the bar; spread is ignored.
        _spreadBar.selectArticle(article);
    }

    @Override
    public void onFadeIn(boolean animation)
    {
        super.onFadeIn(animation);

        // _firstBoot starts false, so only the first fade-in requests a layout pass; later
        // fade-ins just run the superclass behaviour.
        if (!_firstBoot)
        {
            _spreadBar.requestLayout();
            _firstBoot = true;
        }
    }
}
