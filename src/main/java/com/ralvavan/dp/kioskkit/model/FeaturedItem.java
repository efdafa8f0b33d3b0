/*
 * Keeps one featured item received from the server as a database row. The constructor copies a
 * FeaturedItemInfo field by field and turns its three string lists into byte arrays with
 * FastSerializer. The list getters turn those bytes back into lists through toList. The
 * no-argument constructor lets ORMLite fill the fields from a row, and every other getter returns
 * its stored field as it is.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.FeaturedItemInfo.FeaturedItemLinkType;
import com.ralvavan.dp.connection.model.FeaturedItemInfo.FeaturedItemMediaType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite table of the featured items of a key (a store pager), ordered by index.
 */
@DatabaseTable(tableName = "FeaturedItem")
public class FeaturedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", id = true)
    private String _id;
    /**
     * Indexed column, so rows can be selected by the key they belong to without scanning the
     * table.
     */
    @DatabaseField(columnName = "key", index = true)
    private String _key;
    @DatabaseField(columnName = "index")
    private int _index;
    @DatabaseField(columnName = "linkType", dataType = DataType.ENUM_STRING)
    private FeaturedItemLinkType _linkType;
    @DatabaseField(columnName = "linkSource")
    private String _linkSource;
    @DatabaseField(columnName = "mediaType", dataType = DataType.ENUM_STRING)
    private FeaturedItemMediaType _mediaType;
    @DatabaseField(columnName = "mediaSrc")
    private String _mediaSrc;
    /**
     * These byte array columns hold serialized string lists. The getters read them back on each
     * call, so changing a returned list never changes the stored bytes.
     */
    @DatabaseField(columnName = "backgroundImages", dataType = DataType.BYTE_ARRAY)
    private byte[] _backgroundImages;
    @DatabaseField(columnName = "parallaxedBackgroundIds", dataType = DataType.BYTE_ARRAY)
    private byte[] _parallaxedBackgroundIds;
    @DatabaseField(columnName = "parallaxedElementHtml", dataType = DataType.LONG_STRING)
    private String _parallaxedElementHtml;
    @DatabaseField(columnName = "parallaxedElementIds", dataType = DataType.BYTE_ARRAY)
    private byte[] _parallaxedElementIds;

    public FeaturedItem() {
    }

    public FeaturedItem(FeaturedItemInfo info) {
        _id = info.getId();
        _key = info.getKey();
        _index = info.getIndex();
        _linkType = info.getLinkType();
        _linkSource = info.getLinkSource();
        _mediaType = info.getMediaType();
        _mediaSrc = info.getMediaSrc();
        // The lists are serialized only here. No setter writes these columns afterwards, so the
        // bytes stay as received until ORMLite loads a row into the object.
        _backgroundImages = FastSerializer.toByteArray(info.getBackgroundImageList());
        _parallaxedBackgroundIds = FastSerializer.toByteArray(info.getParallaxedBackgroundIdList());
        _parallaxedElementHtml = info.getParallaxedElementHtml();
        _parallaxedElementIds = FastSerializer.toByteArray(info.getParallaxedElementIdsList());
    }

    public String getId() {
        return _id;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getLinkSource() {
        return _linkSource;
    }

    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public List<String> getBackgroundImageList() {
        return toList(_backgroundImages);
    }

    public List<String> getParallaxedBackgroundIdList() {
        return toList(_parallaxedBackgroundIds);
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public List<String> getParallaxedElementIdsList() {
        return toList(_parallaxedElementIds);
    }

    @SuppressWarnings("unchecked")
    private static List<String> toList(byte[] bytes) {
        // The cast is unchecked: the bytes are expected to hold a List of strings, as written by
        // the constructor. A null result becomes an empty list, so callers can iterate without a
        // null check.
        List<String> list = (List<String>) FastSerializer.fromByteArray(bytes);
        return list != null ? list : new ArrayList<String>();
    }
}
