package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Describes an element of a store
 */
public abstract class StoreElement implements Serializable, StoreElementInterface {

    private static String LOG_TAG = StoreElement.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    /**
     * These strings are the column names used by the annotations below and by subclasses' tables.
     * Renaming one changes the column ORMLite reads and writes, so existing rows stop matching.
     */
    public static final String CONTENT_WIDTH_FIELD_NAME = "contentWidth";
    public static final String CONTENT_HEIGHT_FIELD_NAME = "contentHeight";
    public static final String ORDER_FIELD_NAME = "order";
    public static final String HIDDEN_NAME = "hidden";
    public static final String IS_STICKY = "isSticky";
    public static final String TARGET_FIELD_NAME = "target";
    public static final String HEIGHT_FIELD_NAME = "height";
    public static final String BACKGROUND_COLOR_NAME = "backgroundColor";
    public static final String HAS_BACKGROUND_COLOR_NAME = "hasBackgroundColor";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String ID_FIELD_NAME = "id";
    public static final String RENDER_FIELD_NAME = "render";
    public static final String REFERENCE_FIELD_NAME = "reference";
    public static final String EXTRAFIELDS_FIELD_NAME = "extraFields";
    public static final String IMAGE_ID_LIST_FIELD_NAME = "imageIdsString";

    public static final String STORE_MODEL_FIELD_NAME = "storeModelId";

    /**
     * Primary key. ORMLite updates and deletes rows by this value, so two elements with the same
     * id in one table overwrite each other.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    protected String _id = "";

    @DatabaseField(columnName = HEIGHT_FIELD_NAME)
    protected int _height = 0;

    @DatabaseField(columnName = BACKGROUND_COLOR_NAME)
    protected String _backgroundColor;

    @DatabaseField(columnName = IS_STICKY)
    protected boolean _sticky;

    @DatabaseField(columnName = HIDDEN_NAME)
    protected boolean _hidden;

    @DatabaseField(columnName = HAS_BACKGROUND_COLOR_NAME)
    protected boolean _hasBackgroundColor;

    @DatabaseField(columnName = CONTENT_WIDTH_FIELD_NAME)
    protected int _contentWidth;

    @DatabaseField(columnName = CONTENT_HEIGHT_FIELD_NAME)
    protected int _contentHeight;

    @DatabaseField(columnName = ORDER_FIELD_NAME)
    private int _order;

    /**
     * This has no column. Only _contentWidth and _contentHeight are stored, and getContent
     * rebuilds this object from them.
     */
    protected Content _content;

    /**
     * ENUM_INTEGER stores the enum ordinal. Reordering or inserting constants in StoreElementType
     * changes what existing rows mean. The same holds for _render and _target.
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementType _type;

    /**
     * This list is not stored; only _imageIdsString is. Nothing in this class converts between the
     * two, so whoever sets one has to set the other.
     */
    protected List<String> _imageIdList;

    @DatabaseField(columnName = RENDER_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementRender _render;

    @DatabaseField(columnName = REFERENCE_FIELD_NAME)
    protected String _reference;

    @DatabaseField(columnName = TARGET_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementTarget _target;

    @DatabaseField(columnName = IMAGE_ID_LIST_FIELD_NAME)
    private String _imageIdsString;

    /**
     * This is the stored text form of the extra fields. The _extraFields map below is not stored
     * and is not derived from this string here.
     */
    @DatabaseField(columnName = EXTRAFIELDS_FIELD_NAME)
    private String _extraFieldsString;

    protected HashMap<String, Object> _extraFields;

    /**
     * The column holds the StoreModel's id. With foreignAutoRefresh, each element read from the
     * database costs an extra query to fill in the StoreModel.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true )
    protected StoreModel _storeModel;

    /**
     * This is a plain column, separate from the foreign key column above. No code here keeps the
     * two ids in step.
     */
    @DatabaseField(columnName = STORE_MODEL_FIELD_NAME)
    private String _storeModelId;

    /**
     * Every instance, including those ORMLite creates before setting columns, starts with a 0 by 0
     * Content. The stored size only reaches it through getContent.
     */
    protected StoreElement() {
        _content = new Content(0,0);
    }

    /**
     * @return the ID of the Elements. It must be unique
     */
    public String getId() {
        return _id;
    }

    /**
     * @param id The ID of the Element. It must be unique
     */
    public void setId(final String id) {
        _id = id;
    }

    /**
     * @return The height of the cell where the Element should be put (within a grid)
     */
    public int getHeight() {
        return _height;
    }

    /**
     * @param height Sets The height of the cell where the Element should be put (within a grid)
     */
    public void setHeight(final int height) {
        _height = height;
    }

    /**
     * @return Get the Background Color of the Element if needed
     */
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * @param backgroundColor Sets the Background Color of the Element if needed
     */
    public void setBackgroundColor(final String backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    /**
     * @return A map containing all information that can't be mapped to an element attribute. Each key will be an attribute name.
     * Will return null if there is none
     */
    public HashMap<String, Object> getExtraFields() {
        // Returns the held map itself, not a copy. Changes made through it change this element's
        // equals and hashCode.
        return _extraFields;
    }

    /**
     * @param extraFields Sets the Map containing all information that can't be mapped to an element attribute. Each key will be an attribute name.
     */
    public void setExtraFields(HashMap<String, Object> extraFields) {
        _extraFields = extraFields;
    }

    /**
     * @return If the Element is sticky : goes at the top of the list
     */
    @Override
    public boolean isSticky() {
        return _sticky;
    }

    /**
     * @param isSticky If the Element is sticky : goes at the top of the list
     */
    public void setIsSticky(final boolean isSticky) {
        // Writes the same field as setSticky.
        _sticky = isSticky;
    }

    /**
     * @return If the Element is hidden : shouldn't appear in the UI
     */
    @Override
    public boolean isHidden() {
        return _hidden;
    }

    /**
     * @param b If the element is hidden : shouldn't appear in the UI
     */
    public void setHidden(final boolean b) {
        _hidden = b;
    }

    /**
     * @return If the Element has a detached background Color
     */
    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    /**
     * @param b If the Element must have a detached background Color
     */
    public void setHasBackgroundColor(final boolean b) {
        _hasBackgroundColor = b;
    }

    /**
     * @param sticky If the Element is sticky : goes at the top of the list
     */
    public void setSticky(final boolean sticky) {
        _sticky = sticky;
    }

    /**
     * @return The order in which the elements should be disposed
     */
    public int getOrder() {
        return _order;
    }

    /**
     * @param order : the order in which the elements should be disposed
     */
    public void setOrder(final int order) {
        _order = order;
    }

    /**
     * @return The Content information of the Element if any :
     * width of the Element, height of the Element (thumbnail-like width and height) Each Element that has multiple products can have one of these
     */
    public Content getContent() {
        // If the held Content is null, it is recreated from the stored width and height.
        if(_content == null){
            _content = new Content(getContentWidth(), getContentHeight());
        }

        // The columns win whenever either one is non-zero. For example, after setContent(new
        // Content(200, 150)) and setContentWidth(120), this returns 120 by 150. When both columns
        // are zero, the held Content is returned untouched.
        if(getContentWidth() != 0 || getContentHeight() != 0) {
            _content.setHeight(getContentHeight());
            _content.setWidth(getContentWidth());
        }
        return _content;
    }

    /**
     * @param content The Content information of the Element if any :
     * width of the Element, height of the Element (thumbnail-like width and height) Each Element that has multiple products can have one of these
     */
    public void setContent(final Content content) {
        // A null content is stored and then throws NullPointerException on the next line.
        this._content = content;
        // Copies the size into the two persisted columns. Later edits to the same Content object
        // are not copied back. The next getContent overwrites them from the columns when either
        // column is non-zero.
        this._contentWidth = _content.getWidth();
        this._contentHeight  = _content.getHeight();
    }

    public int getContentHeight() {
        return _contentHeight;
    }

    /**
     * Only the column is written. The held Content picks it up at the next getContent, unless both
     * columns are zero.
     */
    public void setContentHeight(int contentHeight) {
        this._contentHeight = contentHeight;

    }

    public int getContentWidth() {
        return _contentWidth;
    }

    /**
     * Only the column is written. The held Content picks it up at the next getContent, unless both
     * columns are zero.
     */
    public void setContentWidth(int contentWidth) {
        this._contentWidth = contentWidth;
    }

    /**
     * @return the type of the Element
     */
    @Override
    public StoreElementType getType() {
        return _type;
    }

    /**
     * @param type sets the Type of the Element
     */
    public void setType(StoreElementType type) {
        this._type = type;
    }

    /**
     * @return the Reference of the Element
     */
    public String getReference() {
        return _reference;
    }

    /**
     * @param reference the Reference of the Element
     */
    public void setReference(String reference) {
        this._reference = reference;
    }

    /**
     * @return The Target specifies where the Element should target
     */
    public StoreElementTarget getTarget() {
        return _target;
    }

    /**
     * @param target The Target specifies where the Element should target
     */
    public void setTarget(StoreElementTarget target) {
        this._target = target;
    }

    /**
     * @return The list of images (their IDs) that must be associated to the Element
     */
    public List<String> getImageIdList() {
        return _imageIdList;
    }

    /**
     * @param imageIdList Sets the list of images that must be associated to the Element
     */
    public void setImageIdList(List<String> imageIdList) {
        this._imageIdList = imageIdList;
    }

    /**
     * Returns the Render for an Element.
     */
    public StoreElementRender getRender() {
        return _render;
    }

    /**
     * Set the Render for an Element.
     */
    public void setRender(StoreElementRender render) {
        this._render = render;
    }

    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(String extraFieldsString) {
        this._extraFieldsString = extraFieldsString;
    }

    public StoreModel getStoreModel() {
        return _storeModel;
    }

    public void setStoreModel(StoreModel storeModel) {
        this._storeModel = storeModel;
    }

    public String getImageIdsString() {
        return _imageIdsString;
    }

    public void setImageIdsString(String imageIdsString) {
        this._imageIdsString = imageIdsString;
    }

    public String getStoreModelId() {
        return _storeModelId;
    }

    public void setStoreModelId(String storeModelId) {
        this._storeModelId = storeModelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, a Banner, a Grid and a List never compare equal,
        // even with the same id and values.
        if (o == null || getClass() != o.getClass()) return false;

        StoreElement that = (StoreElement) o;

        if (_height != that._height) return false;
        if (_sticky != that._sticky) return false;
        if (_hidden != that._hidden) return false;
        if (_hasBackgroundColor != that._hasBackgroundColor) return false;
        if (_contentWidth != that._contentWidth) return false;
        if (_contentHeight != that._contentHeight) return false;
        if (_order != that._order) return false;
        if (_content != null ? !_content.equals(that._content) : that._content != null)
            return false;
        if (_imageIdList != null ? !_imageIdList.equals(that._imageIdList) : that._imageIdList != null)
            return false;
        if (_extraFields != null ? !_extraFields.equals(that._extraFields) : that._extraFields != null)
            return false;
        if (_storeModel != null ? !_storeModel.equals(that._storeModel) : that._storeModel != null)
            return false;
        if (_id != null ? !_id.equals(that._id) : that._id != null) return false;
        if (_type != that._type) return false;
        if (_render != that._render) return false;
        if (_target != that._target) return false;
        if (_reference != null ? !_reference.equals(that._reference) : that._reference != null)
            return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null)
            return false;
        if (_backgroundColor != null ? !_backgroundColor.equals(that._backgroundColor) : that._backgroundColor != null)
            return false;
        if (_extraFieldsString != null ? !_extraFieldsString.equals(that._extraFieldsString) : that._extraFieldsString != null)
            return false;
        return !(_storeModelId != null ? !_storeModelId.equals(that._storeModelId) : that._storeModelId != null);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, all of them mutable, except the content, which
        // getContent and the grid's height update change in place. Changing any of the others
        // while the element is in a HashSet, or is a HashMap key, makes it unfindable there. Keep
        // this in step with equals when adding a field.
        int result = 0;
        result = 31 * result + (_imageIdList != null ? _imageIdList.hashCode() : 0);
        result = 31 * result + (_extraFields != null ? _extraFields.hashCode() : 0);
        result = 31 * result + (_storeModel != null ? _storeModel.hashCode() : 0);
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        result = 31 * result + (_render != null ? _render.hashCode() : 0);
        result = 31 * result + (_target != null ? _target.hashCode() : 0);
        result = 31 * result + (_reference != null ? _reference.hashCode() : 0);
        result = 31 * result + _height;
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_sticky ? 1 : 0);
        result = 31 * result + (_hidden ? 1 : 0);
        result = 31 * result + (_hasBackgroundColor ? 1 : 0);
        result = 31 * result + (_backgroundColor != null ? _backgroundColor.hashCode() : 0);
        result = 31 * result + _contentWidth;
        result = 31 * result + _contentHeight;
        result = 31 * result + _order;
        result = 31 * result + (_extraFieldsString != null ? _extraFieldsString.hashCode() : 0);
        result = 31 * result + (_storeModelId != null ? _storeModelId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // LOG_TAG is taken from StoreElement, so subclasses print the same name. The metadata part
        // prints "null" when there is no extra-field map, otherwise its entry count.
        return '{'+ LOG_TAG + " - id:" + this._id + " height:"+ this._height + " type:"+ this._type + " metadata size:" + (this._extraFields == null?"null":this._extraFields.size()) +'}';
    }

    /**
     * Width and height applied to the products inside an element. This class has no column of its
     * own; it is persisted through the parent's contentWidth and contentHeight columns.
     */
    public static class Content implements Serializable {
        private int _width;
        private int _height;

        public Content() {
            _width = 0;
            _height = 0;
        }

        public Content(final int width, final int height) {
            _width = width;
            _height = height;
        }

        /**
         * @return The Width to be applied to the Products within the Element
         */
        public int getWidth() {
            return _width;
        }

        /**
         * @param width Sets The Width to be applied to the Products within the Element
         */
        public void setWidth(final int width) {
            _width = width;
        }

        /**
         * @return The Height to be applied to the Products within the Element
         */
        public int getHeight() {
            return _height;
        }

        /**
         * @param height Sets The Height to be applied to the Products within the Element
         */
        public void setHeight(final int height) {
            _height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Content that = (Content) o;
            return _width == that._width && _height == that._height;
        }

        @Override
        public int hashCode() {
            return 31 * _width + _height;
        }
    }
}
