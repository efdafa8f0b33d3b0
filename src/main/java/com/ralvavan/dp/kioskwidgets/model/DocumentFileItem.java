package com.ralvavan.dp.kioskwidgets.model;

/**
 * A document to download: its identifier, the name of its file and where to get it.
 */
public class DocumentFileItem {

    private final String _identifier;
    private final String _fileName;
    private final String _url;

    public DocumentFileItem(String identifier, String fileName, String url) {
        _identifier = identifier;
        _fileName = fileName;
        _url = url;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getFileName() {
        return _fileName;
    }

    public String getURL() {
        return _url;
    }
}
