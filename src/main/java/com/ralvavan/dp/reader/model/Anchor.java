/*
 * A named place in the document, made of an article index and a spread index inside that article.
 * The name is fixed at construction, and both indexes are 0 until they are set.
 */
package com.ralvavan.dp.reader.model;

/**
 * A named place of the document: an article and a spread in it.
 */
public class Anchor {
    private final String _name;
    private int _articleIndex;
    /**
     * Counted from 0 within the article, like the spread argument of AVEDocument.getPage.
     */
    private int _pageIndexInArticle;

    public Anchor(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }

    public void setArticleIndex(int articleIndex) {
        _articleIndex = articleIndex;
    }

    public int getPageIndexInArticle() {
        return _pageIndexInArticle;
    }

    public void setPageIndexInArticle(int pageIndexInArticle) {
        _pageIndexInArticle = pageIndexInArticle;
    }
}
