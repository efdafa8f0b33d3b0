/*
 * Holds one downloadable source of an Issue as an ORMLite-persisted row, built either from a
 * SourceInfo or copied from another Source. Scalar attributes map straight to columns. The image
 * id list and the ZavePart list are stored as byte arrays and decoded lazily into unpersisted list
 * fields on first access. The row key combines the owning issue's id with the source id, while
 * equals and hashCode use the source id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.utils.zave.ZavePart;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bean defining a source.
 */
@DatabaseTable(tableName = "Source")
public class Source implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Matches the tableName given in the DatabaseTable annotation; the column name constants below
     * feed the DatabaseField annotations.
     */
    public final static String DB_TABLE_NAME = "Source";

    // FIELD
    public final static String INTERNAL_ID_FIELD_NAME = "internal_id";

    /**
     * The column is named zave_version although the getter and toString call it version.
     */
    public final static String VERSION_FIELD_NAME = "zave_version";

    public final static String KIND_FIELD_NAME = "kind";

    public final static String TEST_FIELD_NAME = "test";

    public final static String HASH_FIELD_NAME = "hash";

    public final static String TYPE_FIELD_NAME = "type";

    public final static String URL_FIELD_NAME = "url";

    public final static String MANIFEST_ID_FIELD_NAME = "manifest_id";

    public final static String ID_FIELD_NAME = "id";

    public final static String ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME = "zave_parts_byte_array";

    public final static String ZAVE_PARTS_JSON_FIELD_NAME = "zave_parts_json";

    public final static String HASH_UBIH_FIELD_NAME = "hash_ubih";

    public static final String SCREEN_DENSITY_FIELD_NAME = "screen_density";

    public static final String SCREEN_SIZE_FIELD_NAME = "screen_size";

    public static final String FILE_SIZE_FIELD_NAME = "file_size";

    public static final String RESOLUTION_FIELD_NAME = "resolution";

    public static final String FORMAT_TYPE_FIELD_NAME = "format_type";

    public static final String SCREEN_DIAGONAL_FIELD_NAME = "screen_diagonal";

    public static final String IMAGE_IDS_FIELD_NAME = "image_ids";

    /**
     * Primary key built by the SourceInfo and copy constructors as issueId_sourceId, so the same
     * source id can be stored once per issue; the no-argument constructor leaves it null.
     */
    @DatabaseField(columnName = INTERNAL_ID_FIELD_NAME, id = true, dataType = DataType.STRING)
    protected String _internalId;

    @DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _id;

    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _version;

    @DatabaseField(columnName = URL_FIELD_NAME, dataType = DataType.STRING)
    protected String _url;

    @DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _test;

    @DatabaseField(columnName = HASH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hash;

    @DatabaseField(columnName = HASH_UBIH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hashUBIH;

    /**
     * ENUM_STRING stores the enum constant's name, so renaming a constant of these enum types
     * stops existing rows from being read back into that value.
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceType _type;

    @DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceKind _kind;

    @DatabaseField(columnName = FORMAT_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceFormatType _formatType;

    @DatabaseField(columnName = SCREEN_DENSITY_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceScreenDensity _screenDensity;

    @DatabaseField(columnName = SCREEN_SIZE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceScreenSize _screenSize;

    @DatabaseField(columnName = SCREEN_DIAGONAL_FIELD_NAME, dataType = DataType.FLOAT)
    protected float _screenDiagonal;

    @DatabaseField(columnName = RESOLUTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _resolution;

    @DatabaseField(columnName = FILE_SIZE_FIELD_NAME, dataType = DataType.LONG)
    protected long _fileSize;

    @DatabaseField(columnName = MANIFEST_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _manifestId;

    /**
     * Serialized form of _imageList; only this array reaches the database.
     */
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _imageIdsBin;

    /**
     * Not annotated, so never persisted; filled by setImageList or decoded from _imageIdsBin by
     * getImageList.
     */
    protected List<String> _imageList;

    /**
     * Stored as a reference to the owning Issue; foreignAutoRefresh makes ORMLite load the full
     * Issue when a Source is read, and the index speeds lookups of all sources of one issue.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    private Issue _issue;

    /**
     * Serialized ZavePart list written by setParts and decoded by getParts.
     */
    @DatabaseField(columnName = ZAVE_PARTS_BYTE_ARRAY_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _zavePartsBin;

    /**
     * Unpersisted cache of the decoded parts; setParts clears it so the next getParts rebuilds it
     * from the bytes.
     */
    protected List<ZavePart> _parts;

    /**
     * No-argument constructor, as ORMLite needs one to build instances when reading rows. It sets
     * empty strings, fixed enum defaults and -1 for version and file size, while the internal id,
     * issue and serialized lists stay null.
     */
    public Source() {
        _id = "";
        _url = "";
        _test = false;
        _hash = "";
        _hashUBIH = "";
        _version = -1;
        _type = SourceType.CONTENT;
        _kind = SourceKind.SINGLE_PART;
        _formatType = SourceFormatType.UNKNOW;
        _screenDensity = SourceScreenDensity.LDPI;
        _screenSize = SourceScreenSize.NORMAL;
        _screenDiagonal = 0;
        _resolution = "";
        _fileSize = -1;
        _manifestId = "";
    }

    /**
     * Constructor.
     * 
     * @param issue the issue owning the source.
     * @param source the source info.
     */
    public Source(Issue issue, SourceInfo source) {
        // For an issue with id I7 and a source with id S3 this yields the key I7_S3; the issue
        // must be non-null, since its id is read first.
        _internalId = issue.getId() + "_" + source.getId();
        _issue = issue;
        _id = source.getId();
        _version = source.getVersion();
        _url = source.getUrl();
        _test = source.isTest();
        _hash = source.getHash();
        _hashUBIH = source.getHashUBIH();
        _type = source.getType();
        _kind = source.getKind();
        _formatType = source.getFormatType();
        _screenDensity = source.getScreenDensity();
        _screenSize = source.getScreenSize();
        _screenDiagonal = source.getScreenDiagonal();
        _resolution = source.getResolution();
        _fileSize = source.getFileSize();
        _manifestId = source.getManifestId();
        // Both setters serialize only a non-empty list, so an empty or null list from the
        // SourceInfo leaves the matching byte column null.
        setImageList(source.getImageIds());
        setParts(source.getParts());
    }

    /**
     * Constructor.
     * 
     * @param source the other source.
     */
    public Source(Source source) {
        // The key is recomputed from the other source's issue and id rather than copied, so that
        // source must have an issue set.
        _internalId = source.getIssue().getId() + "_" + source.getId();
        _issue = source.getIssue();
        _id = source.getId();
        _version = source.getVersion();
        _url = source.getUrl();
        _test = source.isTest();
        _hash = source.getHash();
        _hashUBIH = source.getHashUBIH();
        _type = source.getType();
        _kind = source.getKind();
        _formatType = source.getFormatType();
        _screenDensity = source.getScreenDensity();
        _screenSize = source.getScreenSize();
        _screenDiagonal = source.getScreenDiagonal();
        _resolution = source.getResolution();
        _fileSize = source.getFileSize();
        _manifestId = source.getManifestId();
        // The arrays and lists are shared with the other source, not copied, so changing a list
        // obtained from one is visible through the other.
        _imageIdsBin = source._imageIdsBin;
        _imageList = source._imageList;
        _zavePartsBin = source._zavePartsBin;
        _parts = source._parts;
    }

    /**
     * @return the internal id
     */
    public String getInternalId() {
        return _internalId;
    }

    /**
     * @return the zave file version.
     */
    public int getVersion() {
        return _version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this._version = version;
    }

    /**
     * @return the kind of the zave.
     */
    public SourceKind getKind() {
        return _kind;
    }

    /**
     *
     * @param kind
     *            the kind of the source.
     */
    public void setKind(SourceKind kind) {
        this._kind = kind;
    }

    /**
     * @return the hash of the file.
     */
    public String getHash() {
        return _hash;
    }

    /**
     * @param hash the hash to set
     */
    public void setHash(String hash) {
        _hash = hash;
    }

    /**
     * @return the type of the source.
     */
    public SourceType getType() {
        return _type;
    }

    /**
     *
     * @param type
     *            the type of the file.
     */
    public void setType(SourceType type) {
        this._type = type;
    }

    /**
     * @return <code>true</code> if it is a test. <code>false</code> else.
     */
    public boolean isTest() {
        return _test;
    }

    /**
     * @param test the test flag to set
     */
    public void setTest(boolean test) {
        _test = test;
    }

    /**
     * @return the URL of the file.
     */
    public String getUrl() {
        return _url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        _url = url;
    }

    /**
     * @return the id to retrieve the manifest.
     */
    public String getManifestId() {
        return _manifestId;
    }

    /**
     * @param manifestId the id of the manifest.
     */
    public void setManifestId(String manifestId) {
        _manifestId = manifestId;
    }

    /**
     * @return the id of the source.
     */
    public String getId() {
        return _id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * @return the list of {@link ZavePart} object associated with the {@link Source}.
     */
    public List<ZavePart> getParts() {

        // Decodes only once, and later calls return the cached list; with no stored bytes and no
        // cache the result is null, unlike getImageList.
        if (_parts == null && _zavePartsBin != null) {
            _parts = (List<ZavePart>) FastSerializer.fromByteArray(_zavePartsBin);
        }
        return _parts;
    }

    /**
     * Only the serialized bytes are written, and the cached list is dropped so that getParts decodes
     * them again. A null or empty list leaves the stored bytes as they were.
     */
    public void setParts(List<ZavePart> parts) {
        if (parts != null && !parts.isEmpty()) {
            _zavePartsBin = FastSerializer.toByteArray(parts);
            _parts = null;
        }
    }

    /**
     * @return the hashUBIH
     */
    public String getHashUBIH() {
        return _hashUBIH;
    }

    public SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize) {
        this._screenSize = screenSize;
    }

    /**
     * @return the fileSize
     */
    public long getFileSize() {
        return _fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(long fileSize) {
        _fileSize = fileSize;
    }

    /**
     * @return the resolution
     */
    public String getResolution() {
        return _resolution;
    }

    /**
     * @param resolution the resolution to set
     */
    public void setResolution(String resolution) {
        _resolution = resolution;
    }

    /**
     * @return the _issue
     */
    public Issue getIssue() {
        return _issue;
    }

    /**
     * @param issue the _issue to set
     */
    public void setIssue(Issue issue) {
        _issue = issue;
    }

    public SourceFormatType getFormatType() {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType) {
        _formatType = formatType;
    }

    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal) {
        _screenDiagonal = screenDiagonal;
    }

    public List<String> getImageList() {
        // Unlike getParts, decoding is attempted whenever the cache is null, without first
        // checking _imageIdsBin. A null decode result is replaced by a new empty list, which is
        // then cached.
        if (_imageList == null) {
            _imageList = (List<String>)FastSerializer.fromByteArray(_imageIdsBin);
            if( _imageList == null ) {
                _imageList = new ArrayList<String>();
            }
        }
        return _imageList;
    }

    public void setImageList(List<String> imageList) {
        // The given list becomes the cache as is. Bytes are rewritten only for a non-empty list,
        // so a null or empty list keeps the earlier bytes, which a Source reloaded from the
        // database would decode. A null argument makes the next getImageList decode from those
        // bytes.
        _imageList = imageList;
        if( imageList != null && !imageList.isEmpty() ) {
            _imageIdsBin = FastSerializer.toByteArray(imageList, Object.class);
        }
    }

    /**
     * Override the function.
     * 
     * @return the stringSource.
     */
    @Override
    public String toString() {
        // Produces for example {Source - id:S3 version:2 url:u type:CONTENT kind:SINGLE_PART}; the
        // internal id and issue are left out.
        StringBuilder stringSource = new StringBuilder();

        stringSource.append("{Source").append(" - ");
        stringSource.append(ID_FIELD_NAME).append(":").append(_id).append(" ");
        stringSource.append("version").append(":").append(_version).append(" ");
        stringSource.append(URL_FIELD_NAME).append(":").append(_url).append(" ");
        stringSource.append(TYPE_FIELD_NAME).append(":").append(_type).append(" ");
        stringSource.append(KIND_FIELD_NAME).append(":").append(_kind);
        stringSource.append("}");

        return stringSource.toString();
    }

    @Override
    public boolean equals(Object object) {
        // Identity first, then equality of the source id alone, so two Sources with the same id
        // under different issues, and thus different internal ids, compare equal.
        boolean equality = this == object;
        if (!equality && object instanceof Source) {
            equality = ((Source)object)._id.equals(_id);
        }

        return equality;
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, returning 0 for a null id.
        return _id != null ? _id.hashCode() : 0;
    }

    /**
     * Wraps a ZavePart list in a Serializable object; the list starts empty, so getZaveParts
     * returns null only after setZaveParts(null).
     */
    protected static class ZavePartsSerializable implements Serializable{

        private static final long serialVersionUID = 1L;

        private List<ZavePart> _zaveParts = new ArrayList<ZavePart>();

        public ZavePartsSerializable() {
            // Default empty constructor
        }

        public List<ZavePart> getZaveParts() {
            return _zaveParts;
        }

        public void setZaveParts(List<ZavePart> zaveParts) {
            _zaveParts = zaveParts;
        }
    }
}
