package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowNextgenArticleDTO;

/**
 * A line of the reflow list: the article's name; a tap tells the article's listener, with the
 * middle of the line on the screen.
 */
public class ReflowNextgenArticleCellView extends TextView {

    public ReflowNextgenArticleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateView(final ReflowNextgenArticleDTO article) {
        setText(article.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                article.getListener().onArticleClicked(article, new Point(location[0] + getWidth() / 2, location[1] + getHeight() / 2));
            }
        });
    }
}
