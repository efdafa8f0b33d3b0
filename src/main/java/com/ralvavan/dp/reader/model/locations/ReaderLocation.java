package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The base getLocation is always "" and setLocation does nothing. Subclasses store the location
 * string.
 */
public class ReaderLocation implements Serializable
{
    public static final String ENCODE_PREFIX = "readerLocation://";
    public static final String ENCODE_DIV = "/";

    /**
     * A location that relies on number page position (spread/page)
     */
    public static final int LOCATION_TYPE_PAGE_POSITION = 0;
    /**
     * A location that relies on the page number
     */
    public static final int LOCATION_TYPE_PAGE_POSITION_NO_SECTION = -1;
    /**
     * A location that relies on anchor location
     */
    public static final int LOCATION_TYPE_ANCHOR = 1;

    /**
     * A location that relies on the scene position
     */
    public static final int LOCATION_TYPE_SCENE = 2;

    /**
     * A location that relies on the element id
     */
    public static final int LOCATION_TYPE_ELEMENT = 3;

    /**
     * A location that relies on the article number
     */
    public static final int LOCATION_TYPE_ARTICLE = 4;

    private static final long serialVersionUID = 1L;

    /**
     * Classes implementing this interface can convert a {@link ReaderLocation} to an internal representation used by the reader
     */
    public interface Converter<T>
    {
        T convert(T readerLocation);
    }

    /**
     * A converter that converts a {@link ReaderLocation} to an internal representation used by the reader
     */
    protected static Converter<ReaderLocation> _converter;

    /**
     * registers a internal converter that converts a reader location to an internal representation used by the reader
     *
     * @param converter
     *            the converter to register
     */
    public static void registerInternalConverter(Converter<ReaderLocation> converter)
    {
        _converter = converter;
    }

    /**
     * The type of the location (see the LOCATION_TYPE_XXX constants)
     */
    private int _locationType;

    /**
     * Default constructor
     *
     * @param locationType
     *            the type of the location
     */
    public ReaderLocation(int locationType)
    {
        this._locationType = locationType;
    }

    /**
     * Create a {@link ReaderLocation} with the given string. If the string can be computed to an integer, it will be used the {@link #createReaderLocation(int)} method with this integer. Otherwise a location of type {@link #LOCATION_TYPE_PAGE_POSITION_NO_SECTION} will be returned
     *
     * @param name
     *            the name used to create the reader location
     * @return the reader location
     */
    public static ReaderLocation createReaderLocation(String name)
    {
        // Stays -1 when name is null or not an integer, which yields
        // LOCATION_TYPE_PAGE_POSITION_NO_SECTION. decode relies on this when the type part is
        // empty.
        int neededType = -1;
        try
        {
            neededType = Integer.parseInt(name);
        }
        catch (NumberFormatException e)
        {
            // Ignore
        }
        return createReaderLocation(neededType);
    }

    /**
     * Create a readerLocation depending of the type of the locationType
     *
     * @param neededType
     *            the type of the location to create
     * @return the created location
     */
    public static ReaderLocation createReaderLocation(int neededType)
    {
        ReaderLocation result;
        switch (neededType)
        {
            // Location type LOCATION_TYPE_PAGE_POSITION_NO_SECTION
            case LOCATION_TYPE_PAGE_POSITION_NO_SECTION:
                // A PagePositionLocation with sections disabled that keeps type -1. Its location
                // is parsed like any page position.
                result = new PagePositionLocation(neededType, false);
                break;

            // Location type LOCATION_TYPE_PAGE_POSITION
            case LOCATION_TYPE_PAGE_POSITION:
                result = new PagePositionLocation(neededType);
                break;

            // Location type LOCATION_TYPE_ANCHOR
            case LOCATION_TYPE_ANCHOR:
                result = new AnchorLocation(neededType);
                break;

            // Location type LOCATION_TYPE_SCENE
            case LOCATION_TYPE_SCENE:
                result = new SceneLocation(neededType);
                break;

            // Location type LOCATION_TYPE_ELEMENT
            case LOCATION_TYPE_ELEMENT:
                result = new ElementLocation(neededType);
                break;

            // Location type LOCATION_TYPE_ARTICLE
            case LOCATION_TYPE_ARTICLE:
                result = new ArticleLocation(neededType);
                break;

            // Any other integer gives a plain ReaderLocation, whose location is always "" and
            // which ignores setLocation.
            default:
                result = new ReaderLocation(neededType);
                break;
        }
        return result;
    }

    /**
     * Sets the location.
     *
     * @param location
     *            the new location
     */
    public void setLocation(String location)
    {
    }

    /**
     * Gets the location.
     *
     * @return the location
     */
    public String getLocation()
    {
        return "";
    }

    /**
     * Gets the location type.
     *
     * @return the location type
     */
    public int getLocationType()
    {
        return _locationType;
    }

    /**
     * Encode the readerLocation to a string format. Format is : <br>
     * PREFIX + "type" + DIV + "location"
     *
     * @return the encoded reader location
     */
    public String encode()
    {
        return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
    }

    /**
     * Creates a new ReaderLocation and set its {@link ReaderLocation#setLocation(String)} with the given string
     *
     * @param encodedStr
     *            The given string
     * @return a ReaderLocation
     */
    public static ReaderLocation decode(String encodedStr)
    {
        // Returns null for null or empty input, a missing prefix or a missing divider. It can also
        // throw NumberFormatException from PagePositionLocation.setLocation.
        ReaderLocation rl = null;
        if (!TextUtils.isEmpty(encodedStr))
        {
            if (encodedStr.startsWith(ENCODE_PREFIX))
            {
                int off = ENCODE_PREFIX.length();
                int end = encodedStr.indexOf(ENCODE_DIV, off);
                // A divider found here is at least at the prefix length, so this only rules out
                // -1.
                if (end > 0)
                {
                    String typeStr = encodedStr.substring(off, end);
                    rl = createReaderLocation(typeStr);
                    if (rl != null)
                    {
                        String loc = encodedStr.substring(end + 1);
                        rl.setLocation(loc);
                    }
                }
            }
        }
        return rl;
    }
}
