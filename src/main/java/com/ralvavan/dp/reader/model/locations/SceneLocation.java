package com.ralvavan.dp.reader.model.locations;

/**
 * Class for scene location.
 *
 * @see ReaderLocation
 */
public class SceneLocation extends ReaderLocation
{

    private static final long serialVersionUID = 1L;

    private String _sceneId;

    /**
     * Used by ReaderLocation.createReaderLocation(int). The scene id stays null until setLocation
     * is called.
     */
    public SceneLocation(int locationType)
    {
        super(locationType);
    }

    /**
     * Instantiates a new scene location.
     *
     * @param sceneId
     *            the scene identifier
     */
    public SceneLocation(String sceneId)
    {
        super(LOCATION_TYPE_SCENE);

        setSceneId(sceneId);
    }

    @Override
    public void setLocation(String location)
    {
        // The location string and the scene id are one field, so setLocation and setSceneId are
        // interchangeable. decode fills it through setLocation.
        _sceneId = location;
    }

    @Override
    public String getLocation()
    {
        return _sceneId;
    }

    /**
     * Gets the scene identifier.
     *
     * @return the scene identifier
     */
    public String getSceneId()
    {
        return _sceneId;
    }

    /**
     * Sets the scene identifier.
     *
     * @param sceneId
     *            the new scene identifier
     */
    public void setSceneId(String sceneId)
    {
        this._sceneId = sceneId;
    }

    @Override
    public String toString()
    {
        return "SceneLocation [_sceneId=" + _sceneId + "]";
    }

}
