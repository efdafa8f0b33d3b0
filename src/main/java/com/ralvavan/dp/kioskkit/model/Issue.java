/*
 * Holds one issue both as a database row and as the object passed around in memory. Most fields
 * are plain getter and setter pairs, but a few setters keep two columns in step. setAvailability
 * derives the available flag, setTitle copies the title id into titleBundleId, and setMetadatas
 * updates both the byte column and the cached map. The per-issue lists are stored as
 * FastSerializer byte arrays and read back as string lists by toList.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.ConnectionGlobals.IssueAvailability;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ORMLite table of issues. The title id is kept in two columns, "titleId" (the foreign title) and
 * "titleBundleId", both filled with the same id. Lists and metadata are stored as serialized byte
 * arrays. Two issues are equal when their ids are.
 */
@DatabaseTable(tableName = "Issue")
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", id = true)
    private String _id;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "description")
    private String _description;
    @DatabaseField(columnName = "sku")
    private String _sku;
    @DatabaseField(columnName = "price")
    private String _price;
    /**
     * Only setAvailability keeps this column and the available column in agreement. Loading a row
     * fills both columns as they were stored.
     */
    @DatabaseField(columnName = "availability", dataType = DataType.ENUM_STRING)
    private IssueAvailability _availability;
    /**
     * True when the issue is ready for sale; the local queries filter on this column.
     */
    @DatabaseField(columnName = "available")
    private boolean _available;
    @DatabaseField(columnName = "acquired")
    private boolean _acquired;
    @DatabaseField(columnName = "acquirableViaSubscription")
    private boolean _acquirableViaSubscription;
    @DatabaseField(columnName = "restrictedAccess")
    private boolean _restrictedAccess;
    @DatabaseField(columnName = "inLibrary")
    private boolean _inLibrary;
    @DatabaseField(columnName = "buying")
    private boolean _buying;
    @DatabaseField(columnName = "test")
    private boolean _test;
    @DatabaseField(columnName = "read")
    private boolean _read;
    @DatabaseField(columnName = "readDate", dataType = DataType.DATE_LONG)
    private Date _readDate;
    /**
     * DATE_LONG stores the date as a long of milliseconds, and the index serves queries on this
     * date.
     */
    @DatabaseField(columnName = "publicationDate", dataType = DataType.DATE_LONG, index = true)
    private Date _publicationDate;
    @DatabaseField(columnName = "endPublicationDate", dataType = DataType.DATE_LONG)
    private Date _endPublicationDate;
    @DatabaseField(columnName = "manifest")
    private String _manifest;
    /**
     * The column stores only the id of the Title object. A Title with just its id set, as
     * setTitleId builds it, is enough for a write.
     */
    @DatabaseField(columnName = "titleId", foreign = true, foreignAutoRefresh = true, index = true)
    private Title _title;
    @DatabaseField(columnName = "titleBundleId", index = true)
    private String _titleBundleId;
    @DatabaseField(columnName = "type")
    private String _type;
    /**
     * "SINGLE_PART" or "MULTI_PART"; KeepOldKindValueTrigger keeps it when an update brings null.
     */
    @DatabaseField(columnName = "kind")
    private String _kind;
    @DatabaseField(columnName = "version")
    private String _version;
    @DatabaseField(columnName = "number")
    private String _number;
    @DatabaseField(columnName = "coverId")
    private String _coverId;
    @DatabaseField(columnName = "coverIds", dataType = DataType.BYTE_ARRAY)
    private byte[] _coverIds;
    @DatabaseField(columnName = "thumbnailId")
    private String _thumbnailId;
    @DatabaseField(columnName = "thumbnailIds", dataType = DataType.BYTE_ARRAY)
    private byte[] _thumbnailIds;
    @DatabaseField(columnName = "previewId")
    private String _previewId;
    @DatabaseField(columnName = "previewIds", dataType = DataType.BYTE_ARRAY)
    private byte[] _previewIds;
    @DatabaseField(columnName = "summaryId")
    private String _summaryId;
    @DatabaseField(columnName = "summaryIds", dataType = DataType.BYTE_ARRAY)
    private byte[] _summaryIds;
    @DatabaseField(columnName = "metadata", dataType = DataType.BYTE_ARRAY)
    private byte[] _metadata;

    /**
     * Cache of the deserialized metadata map. It has no DatabaseField, so only _metadata reaches
     * the table. Changing the returned map does not change _metadata until setMetadatas(HashMap)
     * is called again.
     */
    private HashMap<String, Object> _metadatas;

    /**
     * With eager = false, ORMLite queries the Source rows when the collection is iterated, not
     * when the issue is loaded.
     */
    @ForeignCollectionField(columnName = "sources", eager = false)
    private ForeignCollection<Source> _sources;

    /**
     * Sources of the last server answer, not stored.
     */
    private List<Source> _sourcesList;

    public Issue() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    /**
     * An issue without a store sku is acquired through the server alone.
     */
    public boolean isFree() {
        // Example: a null sku and a sku of "" both make the issue free. Any non-empty sku, even "
        // ", does not.
        return _sku == null || _sku.length() == 0;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public IssueAvailability getAvailability() {
        return _availability;
    }

    public void setAvailability(IssueAvailability availability) {
        _availability = availability;
        // Example: ReadyForSale sets available to true. Any other value, null included, sets it to
        // false, so the flag follows every change of availability made through this setter.
        _available = availability == IssueAvailability.ReadyForSale;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public void setAcquired(boolean acquired) {
        _acquired = acquired;
    }

    public boolean isAcquirableViaSubscription() {
        return _acquirableViaSubscription;
    }

    public void setAcquirableViaSubscription(boolean acquirableViaSubscription) {
        _acquirableViaSubscription = acquirableViaSubscription;
    }

    public boolean isRestrictedAccess() {
        return _restrictedAccess;
    }

    public void setRestrictedAccess(boolean restrictedAccess) {
        _restrictedAccess = restrictedAccess;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        _inLibrary = inLibrary;
    }

    public boolean isBuying() {
        return _buying;
    }

    public void setBuying(boolean buying) {
        _buying = buying;
    }

    public boolean isTest() {
        return _test;
    }

    public void setTest(boolean test) {
        _test = test;
    }

    public boolean isRead() {
        return _read;
    }

    public void setRead(boolean read) {
        _read = read;
    }

    public Date getReadDate() {
        return _readDate;
    }

    public void setReadDate(Date readDate) {
        _readDate = readDate;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        _publicationDate = publicationDate;
    }

    public Date getEndPublicationDate() {
        return _endPublicationDate;
    }

    public void setEndPublicationDate(Date endPublicationDate) {
        _endPublicationDate = endPublicationDate;
    }

    public String getManifest() {
        return _manifest;
    }

    public void setManifest(String manifest) {
        _manifest = manifest;
    }

    public Title getTitle() {
        return _title;
    }

    /**
     * Also fills the titleBundleId column with the title's id.
     */
    public void setTitle(Title title) {
        _title = title;
        // A null title clears the foreign title but leaves titleBundleId with its previous value.
        if (title != null) {
            _titleBundleId = title.getId();
        }
    }

    public String getTitleId() {
        // Reads the id from the title object, not from titleBundleId, and gives null when no title
        // is set.
        return _title != null ? _title.getId() : null;
    }

    /**
     * Points the titleId column at this id; the title's other fields are read with the issue.
     */
    public void setTitleId(String titleId) {
        if (titleId == null) {
            _title = null;
        } else if (_title == null || !titleId.equals(_title.getId())) {
            _title = new Title();
            _title.setId(titleId);
        }
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    public void setTitleBundleId(String titleBundleId) {
        _titleBundleId = titleBundleId;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getKind() {
        return _kind;
    }

    public void setKind(String kind) {
        _kind = kind;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        _number = number;
    }

    public String getCoverId() {
        return _coverId;
    }

    public void setCoverId(String coverId) {
        _coverId = coverId;
    }

    public List<String> getCoverIds() {
        // Deserializes the bytes on each call. When they read back as null, the caller gets an
        // empty list rather than null.
        return toList(_coverIds);
    }

    public byte[] getCoverIdsDatas() {
        return _coverIds;
    }

    public void setCoverIds(byte[] coverIds) {
        _coverIds = coverIds;
    }

    public String getThumbnailId() {
        return _thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        _thumbnailId = thumbnailId;
    }

    public byte[] getThumbnailIdsDatas() {
        return _thumbnailIds;
    }

    public void setThumbnailIds(byte[] thumbnailIds) {
        _thumbnailIds = thumbnailIds;
    }

    public String getPreviewId() {
        return _previewId;
    }

    public void setPreviewId(String previewId) {
        _previewId = previewId;
    }

    public List<String> getPreviewIds() {
        return toList(_previewIds);
    }

    public byte[] getPreviewIdsDatas() {
        return _previewIds;
    }

    public void setPreviewIds(byte[] previewIds) {
        _previewIds = previewIds;
    }

    public String getSummaryId() {
        return _summaryId;
    }

    public void setSummaryId(String summaryId) {
        _summaryId = summaryId;
    }

    public byte[] getSummaryIdsDatas() {
        return _summaryIds;
    }

    public void setSummaryIds(byte[] summaryIds) {
        _summaryIds = summaryIds;
    }

    public byte[] getMetaData() {
        return _metadata;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getMetaDatas() {
        // The map is deserialized only on the first call and then cached. Later calls return the
        // same map until setMetadatas replaces or clears the cache.
        if (_metadatas == null) {
            _metadatas = (HashMap<String, Object>) FastSerializer.fromByteArray(_metadata);
        }
        return _metadatas;
    }

    public void setMetadatas(HashMap<String, Object> metadatas) {
        _metadatas = metadatas;
        // Writes both forms, so the cache and the stored column agree.
        _metadata = FastSerializer.toByteArray(metadatas);
    }

    public void setMetadatas(byte[] metadatas) {
        _metadata = metadatas;
        // Clearing the cache makes the next getMetaDatas call deserialize the new bytes instead of
        // returning the old map.
        _metadatas = null;
    }

    /**
     * @return the stored sources, null for an issue not read from the database
     */
    public ForeignCollection<Source> getForeignSources() {
        return _sources;
    }

    public void setSources(ForeignCollection<Source> sources) {
        _sources = sources;
    }

    public List<Source> getSourcesList() {
        return _sourcesList;
    }

    public void setSourcesList(List<Source> sourcesList) {
        _sourcesList = sourcesList;
    }

    @SuppressWarnings("unchecked")
    private static List<String> toList(byte[] bytes) {
        // Same conversion as in FeaturedItem: a null result becomes a new empty list.
        List<String> list = (List<String>) FastSerializer.fromByteArray(bytes);
        return list != null ? list : new ArrayList<String>();
    }

    @Override
    public boolean equals(Object object) {
        // Only the id counts, so an issue read from the database equals an in-memory one with the
        // same id, whatever their other fields hold. An issue whose id is null is equal to no
        // issue.
        return object instanceof Issue && _id != null && _id.equals(((Issue) object)._id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return _id != null ? _id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "{Issue id:" + _id + " name:" + _name + "}";
    }
}
