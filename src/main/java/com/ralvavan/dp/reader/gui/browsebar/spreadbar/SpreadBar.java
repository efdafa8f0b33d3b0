package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;

/**
 * A bar with one cell per article of the document (in reading order, right to left when asked),
 * the current one selected; a tap on a cell asks the listener for that article.
 */
public class SpreadBar extends LinearLayout {

    public interface BrowseBarListener {
        void onBrowseBarArticleSelected(int article);
    }

    private final boolean _rightToLeft;
    private BrowseBarListener _listener;

    public SpreadBar(Context context, AVEDocument document, SpreadBarDescription description, boolean rightToLeft) {
        super(context);
        _rightToLeft = rightToLeft;
        int count = document.getArticles().size();
        for (int i = 0; i < count; i++) {
            final int article = rightToLeft ? count - 1 - i : i;
            Article a = document.getArticles().get(article);
            TextView cell = new TextView(context);
            cell.setText(TextUtils.isEmpty(a.getTitle()) ? String.valueOf(article + 1) : a.getTitle());
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine();
            cell.setEllipsize(TextUtils.TruncateAt.END);
            if (description != null) {
                cell.setTextColor(description.getColor());
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_listener != null) {
                        _listener.onBrowseBarArticleSelected(article);
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (description != null) {
            setBackgroundColor(description.getBackgroundColor());
        }
    }

    public void setBrowseBarListener(BrowseBarListener listener) {
        _listener = listener;
    }

    /** Selects the cell of the article being read. */
    public void selectArticle(int article) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean current = (_rightToLeft ? getChildCount() - 1 - i : i) == article;
            getChildAt(i).setSelected(current);
            getChildAt(i).setAlpha(current ? 1f : 0.5f);
        }
    }

    /** The plain view attach, for subclasses that override onAttachedToWindow. */
    protected void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
