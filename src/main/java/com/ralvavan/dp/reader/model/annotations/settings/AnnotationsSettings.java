/*
 * Holds the class name of the annotation sync service and a map of settings for its remote store,
 * as two plain fields with accessors and no defaults or checks.
 */
package com.ralvavan.dp.reader.model.annotations.settings;

import java.util.HashMap;

/**
 * Which factory synchronizes annotations, and the settings of its distant store.
 */
public class AnnotationsSettings {
    private String _synchServiceClassName;
    private HashMap<String, Object> _distantSettings;

    public String getSynchServiceClassName() {
        return _synchServiceClassName;
    }

    public void setSynchServiceClassName(String synchServiceClassName) {
        _synchServiceClassName = synchServiceClassName;
    }

    public HashMap<String, Object> getDistantSettings() {
        return _distantSettings;
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to that map show through
     * getDistantSettings.
     */
    public void setDistantSettings(HashMap<String, Object> distantSettings) {
        _distantSettings = distantSettings;
    }
}
