package com.ralvavan.dp.reader.reflownextgen.listener;

import android.graphics.Point;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowNextgenArticleDTO;

/**
 * Told when an article of the reflow list is tapped, and where on the screen.
 */
public interface ReflowNextgenArticleListener {
    void onArticleClicked(ReflowNextgenArticleDTO article, Point tapPoint);
}
