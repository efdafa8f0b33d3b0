/*
 * Stores and queries reader annotations in DynamoDB through the AWS object mapper, behind a
 * generic repository interface. Criteria conditions are translated into one query expression: the
 * parent attribute becomes the hash key, id and modification_date become range conditions on the
 * table or its local index, and anything else becomes a query filter; with no conditions the whole
 * table is scanned. Before saving or deleting, AnnotationMapper turns any IAnnotation into the
 * annotated Annotation class. Annotation and its base Items keep in-memory fields and expose extra
 * getter/setter pairs that the mapper reads and writes as table attributes, and the setters keep
 * both views of each value in step.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IItems;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class DynamoAnnotationRepository
 */
public class DynamoAnnotationRepository implements IRepository<IAnnotation> {

    /**
     * Hash key attribute, holding the composite user#issue string built by Items.getParent.
     */
    private static final String HASH_KEY = "parent";

    /**
     * Range key attribute, backed by the item id.
     */
    private static final String RANGE_KEY = "item_id";

    /**
     * Performs all reads and writes; it is built once over the client passed to the constructor.
     */
    DynamoDBMapper _mapper;

    /**
     * Converts incoming IAnnotation objects before save and delete.
     */
    AnnotationMapper _annotationMapper;

    public DynamoAnnotationRepository(AmazonDynamoDBClient db) {
        _annotationMapper = new AnnotationMapper();
        _mapper = new DynamoDBMapper(db);
    }

    /**
     * With null or empty criteria this falls back to getAll, so it can return null if that scan
     * fails. Otherwise each condition is matched by attribute name, in the order given, onto one
     * shared query expression. A DynamoDB query needs a hash key value, and only the parent branch
     * supplies one.
     */
    @Override
    public List<IAnnotation> find(final ObjectCriteria criterias) {

        List<IAnnotation> res = null;
        if (criterias == null || criterias.getConditions().size() == 0) {
            res = this.getAll();
        } else {
            final List<IQueryCondition> conditions = criterias.getConditions();

            DynamoDBQueryExpression<Annotation> queryExpression = new DynamoDBQueryExpression<Annotation>();
            for (IQueryCondition condition : conditions) {
                Annotation replyKey = new Annotation();
                Condition rangeKeyCondition = new Condition();
                // The parent value is parsed by setParent, so it must have the form "user#issue",
                // such as "u1#i9". The key object is then handed to the expression as its hash key
                // values.
                if (condition.getAttributeName().equals(HASH_KEY)) {
                    replyKey.setParent(condition.getValue().toString());
                    queryExpression.withHashKeyValues(replyKey);
                } else if (condition.getAttributeName().equals("id")) {
                    // Compares item_id as a string, using the comparator the condition carries.
                    rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(
                            new AttributeValue().withS(condition.getValue().toString()));
                    queryExpression.withRangeKeyCondition(RANGE_KEY, rangeKeyCondition);
                } else if (condition.getAttributeName().equals("modification_date")) {
                    // Switches the query to the local index whose range key is modification_date,
                    // and sends the value as a number through its string form; for example, 42
                    // becomes N "42".
                    rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(
                            new AttributeValue().withN(condition.getValue().toString()));
                    queryExpression.withIndexName("modification_date-index").withRangeKeyCondition(condition.getAttributeName(),
                            rangeKeyCondition);
                } else {
                    // Other attributes become query filters, applied after the key match. String
                    // values are sent as S, and every other value type as N using toString.
                    if (condition.getValue() instanceof String) {
                        rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(
                                new AttributeValue().withS(condition.getValue().toString()));
                    } else {
                        rangeKeyCondition.withComparisonOperator(condition.getComparator()).withAttributeValueList(
                                new AttributeValue().withN(condition.getValue().toString()));
                    }
                    queryExpression.withQueryFilterEntry(condition.getAttributeName(), rangeKeyCondition);
                }

            }

            // Copies the mapper's result into a plain list typed to the interface.
            final List<Annotation> latestReplies = _mapper.query(Annotation.class, queryExpression);

            res = new ArrayList<IAnnotation>(latestReplies);
        }

        return res;

    }

    /**
     * Method find
     * 
     * @param queryExpression
     * @return List<IAnnotation>
     */

    public List<IAnnotation> find(DynamoDBQueryExpression<Annotation> queryExpression) {
        // Runs a caller-built expression as is, bypassing the criteria translation.
        final List<Annotation> latestReplies = _mapper.query(Annotation.class, queryExpression);
        return new ArrayList<IAnnotation>(latestReplies);
    }

    /**
     * Method getAll
     * 
     * @return List<IAnnotation>
     */
    @Override
    public List<IAnnotation> getAll() {

        // Scans the whole table. An AmazonServiceException is printed and null is returned rather
        // than an empty list, so callers of getAll, and of find with empty criteria, must handle
        // null.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        List<IAnnotation> result = null;
        try {
            final PaginatedScanList<Annotation> scanResult = _mapper.scan(Annotation.class, scanExpression);
            result = new ArrayList<IAnnotation>(scanResult);
        } catch (final AmazonServiceException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean save(IAnnotation toSave) {
        // Returns false whether or not the write succeeds; failures reach the caller only as
        // exceptions from the mapper.
        Annotation annotation = _annotationMapper.convert(toSave);
        _mapper.save(annotation);
        return false;
    }

    @Override
    public boolean delete(IAnnotation toDelete) {
        // Converts first so any IAnnotation can be removed by its keys. Like save, it returns
        // false.
        Annotation annotation = _annotationMapper.convert(toDelete);
        _mapper.delete(annotation);
        return false;
    }

    @Override
    public IAnnotation findOneById(String id) {
        // Builds the criteria through an anonymous subclass whose initializer adds one equality
        // condition on item_id. The method then keeps only the first match, or null when there is
        // none.
        ObjectCriteria criteria = new ObjectCriteria() {
            {
                add(new QueryCondition(RANGE_KEY, "EQ", id));
            }
        };
        List<IAnnotation> annotations = find(criteria);
        IAnnotation annotation = null;
        if (annotations.size() > 0) {
            annotation = annotations.get(0);
        }
        return annotation;
    }

    @Override
    public IAnnotation create() {
        // Returns the annotated Annotation type, so new objects can be saved without conversion.
        return new Annotation();
    }

    /**
     * Turns any IAnnotation into the mapper's Annotation class, so save and delete can hand it to
     * DynamoDBMapper.
     */
    static class AnnotationMapper implements IMapper<IAnnotation, Annotation> {

        @Override
        public Annotation convert(IAnnotation value) {
            Annotation result;
            // An Annotation is returned as the same instance, not a copy; any other implementation
            // is copied field by field.
            if (value instanceof Annotation) {
                result = (Annotation) value;
            } else {
                result = new Annotation();
                result.setId(value.getId());
                result.setUserId(value.getUserId());
                result.setIssueId(value.getIssueId());
                result.setTitle(value.getTitle());
                result.setNote(value.getNote());
                result.setPath(value.getPath());
                result.setSelectionPoints(value.getSelectionPoints());
                result.setType(value.getType());
                result.setColor(value.getColor());
                result.setCreationDate(value.getCreationDate());
                // The modification date is set before the deleted flag because isDeleted(true)
                // copies the modification date into the delete date. In the reverse order, the new
                // object's modification date would still be 0, the delete date would become 0, and
                // isDeleted() would report false.
                result.setModificationDate(value.getModificationDate());
                result.isDeleted(value.isDeleted());
                result.setMetadata(value.getMetadata());
                result.setText(value.getText());
            }

            return result;
        }
    }

    /**
     * Record for the Annotations table. Type and color live in in-memory fields that the mapper
     * ignores, and are persisted through the byte array and the rgba string instead.
     */
    @DynamoDBTable(tableName = "Annotations")
    public static class Annotation extends Items implements IAnnotation {

        private int _color;

        private String _text;

        private AnnotationTypeEnum _type;

        /**
         * Persisted form of the type: one byte holding the enum's value, kept in step by setType
         * and setTypeDB.
         */
        private byte[] _typeDB = new byte[] {
            0
        };

        /**
         * Persisted color text, '#' followed by eight hex digits as written by setColor, or
         * whatever setRgba received.
         */
        private String _rgba = "#00000000";

        private Set<String> _attachments = new HashSet<String>();

        /**
         * Begin and end selection points. The array itself is never replaced, so it always has two
         * slots, which the begin/end accessors read and write field by field.
         */
        private PointF[] _positions = {
                new PointF(), new PointF()
        };

        @Override
        @DynamoDBIgnore
        public AnnotationTypeEnum getType() {
            return _type;
        }

        @Override
        public void setType(AnnotationTypeEnum type) {
            _type = type;
            // Writes into the existing one-byte array, so the type must be non-null.
            this._typeDB[0] = (byte) type.getValue();
        }

        @Override
        @DynamoDBIgnore
        public int getColor() {
            return _color;
        }

        @Override
        public void setColor(int color) {
            _color = color;

            // Converts the ARGB int and formats the result as eight uppercase hex digits. A
            // negative int is printed as its unsigned bit pattern, so a converted value of
            // 0xFF0000FF gives "#FF0000FF".
            final int RGBAColor = AQColorUtils.ARGToRGBA(_color);
            _rgba = String.format("#%08X", (RGBAColor & 0xFFFFFFFF));
        }

        @DynamoDBAttribute(attributeName = "type")
        public byte[] getTypeDB() {
            return _typeDB;
        }

        /**
         * Called by the mapper on load. The first byte is mapped back through fromInt, and a null
         * array leaves the previous type in place.
         */
        public void setTypeDB(byte[] type) {
            this._typeDB = type;
            if (_typeDB != null) {
                _type = AnnotationTypeEnum.fromInt(_typeDB[0]);
            }
        }

        /**
         * Method getRgba
         * 
         * @return String
         */
        @DynamoDBAttribute(attributeName = "rgba")
        public String getRgba() {
            return _rgba;
        }

        /**
         * Method setRgba
         * 
         * @param rgba
         */
        public void setRgba(String rgba) {
            // Adds a missing '#', parses the string and converts it to the in-memory color. A null
            // or empty string, or one Color.parseColor rejects, leaves the color at 0. The text is
            // stored as received plus any added '#', even when parsing fails; for example,
            // "FF0000" is stored as "#FF0000".
            int color = 0;
            if (!TextUtils.isEmpty(rgba)) {
                try {
                    if (!rgba.startsWith("#")) {
                        rgba = "#" + rgba;
                    }
                    color = AQColorUtils.RGBAToARGB(Color.parseColor(rgba));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            _color = color;
            _rgba = rgba;
        }

        @Override
        @DynamoDBIgnore
        public PointF[] getSelectionPoints() {
            return _positions;
        }

        /**
         * Method setSelectionPoints
         * 
         * @param positions
         */
        @Override
        public void setSelectionPoints(PointF[] positions) {
            // Only arrays of exactly two points are taken; null and other lengths are ignored. The
            // PointF references are copied, so the caller's objects become the stored ones and the
            // begin/end setters mutate them.
            if (positions != null && positions.length == 2) {
                System.arraycopy(positions, 0, _positions, 0, _positions.length);
            }
        }

        /**
         * The four begin/end attributes store the two points as separate numbers. On load, the
         * mapper calls the setters, which mutate the PointF objects already in the array.
         */
        @DynamoDBAttribute(attributeName = "begin_x")
        public float getBeginX() {
            return _positions[0].x;
        }

        public void setBeginX(float begin_x) {
            _positions[0].x = begin_x;
        }

        @DynamoDBAttribute(attributeName = "begin_y")
        public float getBeginY() {
            return _positions[0].y;
        }

        public void setBeginY(float begin_y) {
            _positions[0].y = begin_y;
        }

        @DynamoDBAttribute(attributeName = "end_x")
        public float getEndX() {
            return _positions[1].x;
        }

        public void setEndX(float end_x) {
            _positions[1].x = end_x;
        }

        @DynamoDBAttribute(attributeName = "end_y")
        public float getEndY() {
            return _positions[1].y;
        }

        public void setEndY(float end_y) {
            _positions[1].y = end_y;
        }

        @Override
        public void setText(String text) {
            _text = text;
        }

        @Override
        @DynamoDBAttribute(attributeName = "selected_text")
        public String getText() {
            return _text;
        }
    }

    @DynamoDBTable(tableName = "Items")
    public static class Items implements IItems {

        protected String _id;

        protected String _userId;

        protected String _issueId;

        protected String _parent;

        /**
         * Dates default to 0, which isDeleted() treats as not deleted.
         */
        private Long _modificationDate = 0L;

        private Long _creationDate = 0L;

        private Long _deleteDate = 0L;

        private String _reference;

        private String _title;

        private String _note;

        private String _metadata;

        private Boolean _isDeleted;

        private ReaderLocation _readerLocation = null;

        /**
         * Derived, not stored: joins the user and issue ids with '#', so "u1" and "i9" give
         * "u1#i9". A null part appears as the text "null".
         */
        @DynamoDBHashKey(attributeName = "parent")
        public String getParent() {
            return _userId + "#" + _issueId;
        }

        /**
         * Splits on '#' and applies the result only when exactly two parts come out. Inputs such
         * as "a#b#c", a string without '#', null or empty leave both ids unchanged.
         */
        public void setParent(String parent) {
            if (!TextUtils.isEmpty(parent)) {
                String[] parents = parent.split("#");
                if (parents.length == 2) {
                    _userId = parents[0];
                    _issueId = parents[1];
                }
            }
        }

        @Override
        @DynamoDBIgnore
        public String getUserId() {
            return _userId;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        @DynamoDBIgnore
        public String getIssueId() {
            return _issueId;
        }

        @Override
        public void setIssueId(String issueId) {
            _issueId = issueId;
        }

        @Override
        @DynamoDBRangeKey(attributeName = "item_id")
        public String getId() {
            return _id;
        }

        @Override
        public void setId(String id) {
            _id = id;
        }

        @Override
        @DynamoDBAttribute(attributeName = "creation_date")
        public Long getCreationDate() {
            return _creationDate;
        }

        @Override
        public void setCreationDate(Long creationDate) {
            _creationDate = creationDate;
        }

        /**
         * Range key of the modification_date-index local index, which find switches to for
         * modification_date conditions.
         */
        @Override
        @DynamoDBIndexRangeKey(attributeName = "modification_date", localSecondaryIndexName = "modification_date-index")
        public Long getModificationDate() {
            return _modificationDate;
        }

        @Override
        public void setModificationDate(Long modificationDate) {
            // When the item is already deleted, the delete date moves with the modification date.
            // It stays positive, and isDeleted() stays true, unless the new date is 0 or null.
            this._modificationDate = modificationDate;
            if (isDeleted()) {
                _deleteDate = _modificationDate;
            }
        }

        @Override
        @DynamoDBAttribute(attributeName = "note")
        public String getNote() {
            return _note;
        }

        @Override
        public void setNote(String note) {
            _note = note;
        }

        @Override
        @DynamoDBAttribute(attributeName = "reference")
        public String getPath() {
            return _reference;
        }

        @Override
        public void setPath(String reference) {
            _reference = reference;
        }

        @Override
        @DynamoDBAttribute(attributeName = "title")
        public String getTitle() {
            return _title;
        }

        @Override
        public void setTitle(String title) {
            _title = title;
        }

        /**
         * Falls back to comparing ids with any IItems, so two objects with the same id are equal
         * even across classes. That comparison needs getId() to be non-null on this object.
         */
        @Override
        public boolean equals(Object obj) {
            boolean res = super.equals(obj);
            if (!res && obj instanceof IItems) {
                res = getId().equals(((IItems) obj).getId());
            }
            return res;
        }

        @DynamoDBAttribute(attributeName = "delete_date")
        public Long getDeleteDate() {
            return _deleteDate;
        }

        public void setDeleteDate(Long date) {
            this._deleteDate = date;
        }

        @Override
        @DynamoDBIgnore
        public boolean isDeleted() {
            // Deletion is encoded in the delete date: null or 0 means not deleted.
            return _deleteDate != null && _deleteDate > 0;
        }

        @Override
        public void isDeleted(boolean isDeleted) {
            // Marking an item deleted copies the current modification date, so it only takes
            // effect if that date is already positive. Unmarking resets the delete date to 0.
            if (isDeleted) {
                _deleteDate = _modificationDate;
            } else {
                _deleteDate = 0L;
            }

        }

        @Override
        public void setMetadata(String metadata) {
            _metadata = metadata;
        }

        @Override
        @DynamoDBAttribute(attributeName = "metadata")
        public String getMetadata() {
            return _metadata;
        }

        /**
         * Method getLocation
         * 
         * @return ReaderLocation
         */
        @Override
        @DynamoDBIgnore
        public ReaderLocation getLocation() {
            // Built lazily from the reference the first time and then cached; a later setPath does
            // not rebuild it.
            if (_readerLocation == null && !TextUtils.isEmpty(_reference)) {
                _readerLocation = ReaderLocation.createReaderLocation(0);
                _readerLocation.setLocation(_reference);
            }
            return _readerLocation;
        }

    }

    /**
     * Mapped record keyed by cercle_name and ref_id, holding separate modification dates for
     * bookmarks and for annotations.
     */
    public class CercleCaches {

        private String _cercleName;

        private String _refId;

        private long _bookmarksModificationDate;

        private long _annotationsModificationDate;

        @DynamoDBHashKey(attributeName = "cercle_name")
        public String getCercleName() {
            return _cercleName;
        }

        public void setCercleName(String cercleName) {
            this._cercleName = cercleName;
        }

        @DynamoDBRangeKey(attributeName = "ref_id")
        public String getRefId() {
            return _refId;
        }

        public void setRefId(String refId) {
            this._refId = refId;
        }

        @DynamoDBAttribute(attributeName = "bookmarks_modification_date")
        public long getBookmarksModificationDate() {
            return _bookmarksModificationDate;
        }

        public void setBookmarksModificationDate(long bookmarksModificationDate) {
            this._bookmarksModificationDate = bookmarksModificationDate;
        }

        @DynamoDBIndexRangeKey(attributeName = "modification_date")
        public long getAnnotationsModificationDate() {
            return _annotationsModificationDate;
        }

        public void setAnnotationsModificationDate(long annotationsModificationDate) {
            this._annotationsModificationDate = annotationsModificationDate;
        }

    }

}
