/*
 * Contract for the reflow bar: deliver article entries for the given locations through a listener,
 * and open an article by its number.
 */
package com.ralvavan.dp.reader.reflownextgen.controller;

import com.ralvavan.dp.reader.model.locations.ArticleLocation;

import java.util.List;

public interface ReflowNextGenBarControllerInterface {

    public void getArticles(List<ArticleLocation> articleLocations, final ReflowNextGenBarControllerListener listener);

    void launchReflowArArticle(String article);
}
