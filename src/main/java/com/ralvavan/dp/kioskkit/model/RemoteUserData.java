package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * ORMLite table of the user data kept by the server (reading history of an issue, favourite title),
 * looked up by type and key. The id joins both, since a key may be used by two types.
 * <p>
 * A reading history metadata is a JSON object: {"readEnd": time, "crossLocation": location,
 * "sources": {sourceId: {"locationType": type, "location": location}}}.
 */
@DatabaseTable(tableName = "RemoteUserData")
public class RemoteUserData {

    private static final String READ_END = "readEnd";
    private static final String CROSS_LOCATION = "crossLocation";
    private static final String SOURCES = "sources";
    private static final String LOCATION_TYPE = "locationType";
    private static final String LOCATION = "location";

    @DatabaseField(columnName = "id", id = true)
    private String _id;
    @DatabaseField(columnName = "key", index = true)
    private String _key;
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING, index = true)
    private RemoteUserDataInfo.Types _type;
    @DatabaseField(columnName = "timestamp")
    private long _timestamp;
    @DatabaseField(columnName = "metadata", dataType = DataType.LONG_STRING)
    private String _metadata;

    public RemoteUserData() {
    }

    public RemoteUserData(RemoteUserDataInfo.Types type, RemoteUserDataInfo info) {
        _type = type;
        _key = info.getKey();
        _id = type.getCCKey() + ":" + _key;
        _timestamp = info.getKeyDate();
        _metadata = info.getMetadata();
    }

    public String getKey() {
        return _key;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public String getMetadata() {
        return _metadata;
    }

    /**
     * Adds a reading session to the previous reading history metadata of its issue: the session's
     * source location replaces that source's previous one, the other sources are kept.
     */
    public static String mergeReadingHistoryMetaData(String previousMetadata, ReadingHistoryData data, long readEnd) {
        JSONObject metadata = parse(previousMetadata);
        try {
            metadata.put(READ_END, readEnd);
            if (data.getCrossLocation() != null) {
                metadata.put(CROSS_LOCATION, data.getCrossLocation());
            }
            if (data.getSourceID() != null && data.getLocationInfos() != null) {
                JSONObject sources = metadata.optJSONObject(SOURCES);
                if (sources == null) {
                    sources = new JSONObject();
                    metadata.put(SOURCES, sources);
                }
                JSONObject location = new JSONObject();
                location.put(LOCATION_TYPE, data.getLocationInfos().getLocationType());
                location.put(LOCATION, data.getLocationInfos().getLocation());
                sources.put(data.getSourceID(), location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metadata.toString();
    }

    /**
     * @return the last location read in the source, null when none is logged
     */
    public static ReadingHistoryData.LocationInfos getLastSourceLocationFromMetadata(String metadata, String sourceId) {
        JSONObject sources = parse(metadata).optJSONObject(SOURCES);
        JSONObject location = sources != null && sourceId != null ? sources.optJSONObject(sourceId) : null;
        return location != null ? new ReadingHistoryData.LocationInfos(location.optString(LOCATION_TYPE, null), location.optString(LOCATION, null)) : null;
    }

    /**
     * @return the last cross location of the issue, null when none is logged
     */
    public static String getLastCrossLocationFromMetadata(String metadata) {
        return parse(metadata).optString(CROSS_LOCATION, null);
    }

    private static JSONObject parse(String metadata) {
        try {
            return metadata != null ? new JSONObject(metadata) : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
