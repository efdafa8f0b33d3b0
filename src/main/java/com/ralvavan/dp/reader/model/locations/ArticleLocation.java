package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

/**
 * The article number is held apart from the inherited page path; it is the encoded location.
 */
public class ArticleLocation extends PagePositionLocation
{

    // ---------------------------------------
    //
    // Members
    //
    // ---------------------------------------

    private String _articleNumber;

    // ---------------------------------------
    //
    // Constructor
    //
    // ---------------------------------------

    public ArticleLocation(int locationType)
    {
        super(locationType);
    }

    public ArticleLocation(String articleNumber)
    {
        super(LOCATION_TYPE_ARTICLE);
        // Only the number string is set. Section, spread and page stay 0.
        _articleNumber = articleNumber;
    }

    public ArticleLocation(int article, int spread, int page)
    {
        super(LOCATION_TYPE_ARTICLE, article, spread, page);
    }

    // ---------------------------------------
    //
    // Getters / Setters
    //
    // ---------------------------------------

    public String getArticleNumber()
    {
        return _articleNumber;
    }

    public void setArticleNumber(String articleNumber)
    {
        _articleNumber = articleNumber;
    }

    // ---------------------------------------
    //
    // Overriden methods
    //
    // ---------------------------------------

    @Override
    public void setLocation(String location)
    {
        _articleNumber = location;
    }

    @Override
    public String getLocation()
    {
        return _articleNumber;
    }

    /**
     * Article locations made from article numbers have all their page numbers at 0, so the article
     * numbers are compared too.
     */
    @Override
    public boolean equals(Object o)
    {
        return super.equals(o) && (!(o instanceof ArticleLocation) || TextUtils.equals(_articleNumber, ((ArticleLocation) o)._articleNumber));
    }

    @Override
    public String toString()
    {
        return "ArticleLocation [location=" + getLocation() + ", articleNumber=" + _articleNumber + "]";
    }
}
