package com.ralvavan.dp.kioskkit.model;

/**
 * A reading history entry of the local database: the issue read, when, and where.
 */
public class ReadingHistoryEntry {

    private final String _issueId;
    private final long _timestamp;
    private final String _crossLocation;

    public ReadingHistoryEntry(RemoteUserData remoteUserData) {
        _issueId = remoteUserData.getKey();
        _timestamp = remoteUserData.getTimestamp();
        _crossLocation = RemoteUserData.getLastCrossLocationFromMetadata(remoteUserData.getMetadata());
    }

    public String getIssueId() {
        return _issueId;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public String getCrossLocation() {
        return _crossLocation;
    }
}
