package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.regex.Pattern;

/**
 * Base class of the global search result item views.
 */
public abstract class GlobalSearchItemView<T> extends FrameLayout implements StoreKitGenericItemInterface<T>, View.OnClickListener {

    protected MultiSectionView _multiSectionView;
    protected CacheSimpleDraweeView _cover;
    protected String _query;
    protected T _data;
    /**
     * Cards per search-grid row, set by each subclass's buildUI. Must be non-zero before any cover
     * is sized.
     */
    protected int _nbSpan;
    /**
     * Passed through Pixels.convertDipsToPixels when cover widths are computed.
     */
    protected static final int MARGIN = 0;

    public GlobalSearchItemView(Context context) {
        super(context);
    }

    public GlobalSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * query is compiled as a regular expression, so characters like '.' or '(' act as syntax and
     * an invalid pattern throws PatternSyntaxException. Matching ignores case, and each match keeps
     * its own spelling. The result is HTML markup, not plain text.
     */
    protected String putQueryInBold(String query, String title) {
        int colorFromId = getResources().getColor(R.color.app_solid_primary_dark_color);
        // The mask drops alpha, e.g. 0xFF1A2B3C becomes "#1A2B3C".
        String hexColor = String.format("#%06X", (0xFFFFFF & colorFromId));

        // One pass over the title, so a later spelling never matches inside markup already added.
        return Pattern.compile(query, Pattern.CASE_INSENSITIVE).matcher(title)
                .replaceAll("<font color='" + hexColor + "'><b>$0</b></font>");
    }

    public void setMultiSectionView (MultiSectionView item) {
        _multiSectionView = item;
    }

    public void setQuery(String query) {
        _query = query;
    }

    /**
     * Default cover layout, a fixed height of MultiSectionView.COVER_HEIGHT; subclasses may
     * override the width.
     */
    protected void updateCoverHeight() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MultiSectionView.COVER_HEIGHT);
        _cover.setLayoutParams(params);
    }
}
