package com.ralvavan.dp.reader.model;

/**
 * A file of the document, named relative to the document folder.
 */
public class FileSource {
    private final String _absoluteFilePath;

    public FileSource(String documentPath, String relativePath) {
        _absoluteFilePath = documentPath + "/" + relativePath;
    }

    public String getAbsoluteFilePath() {
        return _absoluteFilePath;
    }
}
