package com.ralvavan.dp.reader.model.locations;

/**
 * The article number is held apart from the inherited page path. setLocation parses section,
 * spread and page and never touches it.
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
        // Only the number string is set. Section, spread and page stay 0, and getLocation stays
        // null.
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
    public String toString()
    {
        // getLocation is the raw string last passed to setLocation, or null when the location was
        // built from numbers.
        return "ArticleLocation [location=" + getLocation() + ", articleNumber=" + _articleNumber + "]";
    }
}
