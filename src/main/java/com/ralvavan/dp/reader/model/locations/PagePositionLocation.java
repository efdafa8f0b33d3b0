package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

/**
 * Class for page position location.
 *
 */
public class PagePositionLocation extends ReaderLocation implements Cloneable
{

    private static final long serialVersionUID = 1L;
    private String location;
    private boolean _isSectionEnabled = true;//by default Sections per article are enabled
    private int _numSection;
    private int _numSpread;
    private int _numPage;

    /**
     * Section, spread and page start at 0 and the raw location at null until setLocation is
     * called.
     */
    public PagePositionLocation(int locationType)
    {
        super(locationType);
    }

    public PagePositionLocation(int locationType, int article, int spread, int page)
    {
        super(locationType);
        _numSection = article;
        _numSpread = spread;
        _numPage = page;
    }

    /**
     * Instantiates a new page position location.
     *
     * @param locationType
     *            The type of the location, one of {@link ReaderLocation#LOCATION_TYPE_PAGE_POSITION} or {@link ReaderLocation#LOCATION_TYPE_PAGE_POSITION_NO_SECTION}
     * @param isSectionEnabled
     *            whether sections are enabled for this location
     */
    public PagePositionLocation(int locationType, boolean isSectionEnabled)
    {
        super(locationType);
        _isSectionEnabled = isSectionEnabled;
    }

    /**
     * Instantiates a new pageposition location.
     *
     * @param encoded
     *            the encoded string
     */
    public PagePositionLocation(@NonNull String encoded)
    {
        super(LOCATION_TYPE_PAGE_POSITION);
        setLocation(encoded);
    }

    /**
     * Create a new page position location
     *
     * @param article
     *            The article position
     * @param spread
     *            The spread position
     * @param page
     *            The page Position
     */
    public PagePositionLocation(int article, int spread, int page)
    {
        // Always uses type LOCATION_TYPE_PAGE_POSITION with sections enabled.
        this(LOCATION_TYPE_PAGE_POSITION, article, spread, page);
    }

    @Override
    public void setLocation(String location)
    {
        // A null location is ignored and leaves every field as it was.
        if (location != null)
        {
            this.location = location;

            // Parses "section/spread/page": "2/5/10" gives section 2, spread 5, page 10. Missing
            // trailing parts keep their earlier values, so "3" changes only the section. A
            // non-numeric or empty part throws NumberFormatException after the raw string and any
            // earlier parts are already stored.
            String[] locationParams = location.split("/");

            int nParam = 0;
            int nTotalParam = locationParams.length;
            if (nTotalParam > 0)
            {
                // Read num article
                _numSection = Integer.parseInt(locationParams[nParam++]);
            }

            if (nTotalParam > 1)
            {
                // Read num spread
                _numSpread = Integer.parseInt(locationParams[nParam++]);
            }

            if (nTotalParam > 2)
            {
                // Read num page
                _numPage = Integer.parseInt(locationParams[nParam++]);
            }
        }

    }

    @Override
    public String getLocation()
    {
        return location;
    }

    /**
     * Gets the article.
     *
     * @return the article
     */
    public int getNumSection()
    {
        return _numSection;
    }

    /**
     * Sets the article
     *
     * @param numSection
     *            the new article
     */
    public void setNumSection(int numSection)
    {
        this._numSection = numSection;
    }

    /**
     * Gets the spread
     *
     * @return the number spread
     */
    public int getNumSpread()
    {
        return _numSpread;
    }

    /**
     * Sets the spread
     *
     * @param numSpread
     *            the new spread
     */
    public void setNumSpread(int numSpread)
    {
        this._numSpread = numSpread;
    }

    /**
     * Gets the page
     *
     * @return the page number
     */
    public int getNumPage()
    {
        return _numPage;
    }

    /**
     * Sets the page
     *
     * @param numPage
     *            the new page number
     */
    public void setNumPage(int numPage)
    {
        this._numPage = numPage;
    }

    /**
     * Rebuilt from the numbers, so it can differ from the raw getLocation string. "02/1" parsed
     * from zeros gives "2/1/0".
     */
    public String getPath()
    {
        return String.format("%d/%d/%d", _numSection, _numSpread, _numPage);
    }

    @Override
    public String toString()
    {
        return "PagePositionLocation [numSection=" + _numSection + ", numSpread=" + _numSpread + ", numPage=" + _numPage + "]";
    }

    /**
     * Compares only section, spread and page. Type, section flag and raw string are ignored.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o != null && o instanceof PagePositionLocation)
        {
            PagePositionLocation other = (PagePositionLocation) o;
            if (_numSection == other._numSection && _numPage == other._numPage && _numSpread == other._numSpread)
            {
                result = true;
            }

        }
        return result;
    }

    @Override
    public PagePositionLocation clone()
    {
        // Field-by-field copy that keeps the runtime class, type, section flag and raw location.
        try
        {
            return (PagePositionLocation) super.clone();
        }
        catch (Exception e)
        {
            // Goes through the numeric constructor, so the copy gets type LOCATION_TYPE_PAGE_POSITION,
            // sections enabled and a null raw location.
            return new PagePositionLocation(_numSection, _numSpread, _numPage);
        }
    }

    public boolean isSectionEnabled()
    {
        return _isSectionEnabled;
    }

    public void setSectionEnabled(boolean sectionEnabled)
    {
        _isSectionEnabled = sectionEnabled;
    }

    /**
     * Returns this location converted by the registered internal converter, or this location if none is registered.
     */
    public PagePositionLocation getInternalLocation()
    {
        // The cast requires the registered converter to return a PagePositionLocation for this
        // input, or it throws ClassCastException.
        return _converter != null ? (PagePositionLocation) _converter.convert(this) : this;
    }
}
