package com.ralvavan.dp.reader.reflownextgen.listener;

import com.ralvavan.dp.reader.reflownextgen.dto.JsonArticleInfo;

import java.util.List;

/**
 * Listener that will notify the result of a async call for the articles info for a list of articles ids
 *
 */
public interface ArticlesInfoListener {
    /**
     * Articles info are returned
     *
     * @param articlesInfo articles info list
     */
    void onGetArticleInfoForArticlesIdsOk(List<JsonArticleInfo> articlesInfo);
}
