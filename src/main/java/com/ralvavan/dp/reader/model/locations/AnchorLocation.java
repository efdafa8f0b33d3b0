package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

/**
 * Class for anchor location
 */
public class AnchorLocation extends ReaderLocation
{

    private static final long serialVersionUID = 1L;

    private String _anchorName;

    /**
     * Used by ReaderLocation.createReaderLocation(int). The anchor name stays null until
     * setLocation is called.
     */
    public AnchorLocation(int locationType)
    {
        super(locationType);
    }

    /**
     * Instantiates a new anchor location.
     *
     * @param anchorName
     *            the anchor name
     */
    public AnchorLocation(@NonNull String anchorName)
    {
        super(LOCATION_TYPE_ANCHOR);

        setAnchorName(anchorName);
    }

    @Override
    public void setLocation(String location)
    {
        // The location string and the anchor name are one field, so setLocation and setAnchorName
        // are interchangeable. decode fills it through setLocation.
        _anchorName = location;
    }

    @Override
    public String getLocation()
    {
        return _anchorName;
    }

    /**
     * Gets the anchor name.
     *
     * @return the anchor name
     */
    public String getAnchorName()
    {
        return _anchorName;
    }

    /**
     * Sets the anchor name.
     *
     * @param anchorName
     *            the new anchor name
     */
    public void setAnchorName(String anchorName)
    {
        this._anchorName = anchorName;
    }

    @Override
    public String toString()
    {
        return "AnchorLocation [_anchorName=" + _anchorName + "]";
    }

}
