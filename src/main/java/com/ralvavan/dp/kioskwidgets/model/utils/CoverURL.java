package com.ralvavan.dp.kioskwidgets.model.utils;

/**
 * A picture as two URLs: the one already cached (shown first, may be null) and the one requested.
 */
public class CoverURL {

    private final String _cachedURL;
    private final String _requestedURL;

    public CoverURL(String cachedURL, String requestedURL) {
        _cachedURL = cachedURL;
        _requestedURL = requestedURL;
    }

    public String getCachedURL() {
        return _cachedURL;
    }

    public String getRequestedURL() {
        return _requestedURL;
    }
}
