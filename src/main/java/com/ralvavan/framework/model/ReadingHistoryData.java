package com.ralvavan.framework.model;

/**
 * One reading session of an issue, logged into the remote reading history: the source read, the
 * location reached in it, and the location shared by all sources of the issue (cross location).
 */
public class ReadingHistoryData {

    private final String _issueID;
    private final String _sourceID;
    private final String _crossLocation;
    private final LocationInfos _locationInfos;

    public ReadingHistoryData(String issueID, String sourceID, String crossLocation, LocationInfos locationInfos) {
        _issueID = issueID;
        _sourceID = sourceID;
        _crossLocation = crossLocation;
        _locationInfos = locationInfos;
    }

    public String getIssueID() {
        return _issueID;
    }

    public String getSourceID() {
        return _sourceID;
    }

    public String getCrossLocation() {
        return _crossLocation;
    }

    public LocationInfos getLocationInfos() {
        return _locationInfos;
    }

    /**
     * A reader location inside one source, as the reader deep link carries it (location_type and
     * location).
     */
    public static class LocationInfos {

        private final String _locationType;
        private final String _location;

        public LocationInfos(String locationType, String location) {
            _locationType = locationType;
            _location = location;
        }

        public String getLocationType() {
            return _locationType;
        }

        public String getLocation() {
            return _location;
        }
    }
}
