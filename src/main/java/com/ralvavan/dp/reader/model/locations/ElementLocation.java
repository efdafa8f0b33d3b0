package com.ralvavan.dp.reader.model.locations;

/**
 * Class for element location
 */
public class ElementLocation extends ReaderLocation
{

    private static final long serialVersionUID = 1L;
    private String _elementID;

    /**
     * Used by ReaderLocation.createReaderLocation(int). The element id stays null until
     * setLocation is called.
     */
    public ElementLocation(int locationType)
    {
        super(locationType);
    }

    /**
     * Instantiates a new element location.
     *
     * @param elementID
     *            the element id
     */
    public ElementLocation(String elementID)
    {
        super(LOCATION_TYPE_ELEMENT);

        setElementID(elementID);
    }

    @Override
    public void setLocation(String location)
    {
        // The location string and the element id are one field, so setLocation and setElementID
        // are interchangeable. decode fills it through setLocation.
        _elementID = location;
    }

    @Override
    public String getLocation()
    {
        return _elementID;
    }

    /**
     * Gets the element id.
     *
     * @return the element id
     */
    public String getElementID()
    {
        return _elementID;
    }

    /**
     * Sets the element id.
     *
     * @param elementID
     *            the new element id
     */
    public void setElementID(String elementID)
    {
        this._elementID = elementID;
    }

    @Override
    public String toString()
    {
        return "ElementLocation [_elementID=" + _elementID + "]";
    }
}
