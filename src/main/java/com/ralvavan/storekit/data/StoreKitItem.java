package com.ralvavan.storekit.data;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.io.Serializable;

/**
 * Data Object used by the StoreKitView.
 * An item can be, among others, a {@link #SECTION_TYPE}, a {@link #ITEM_TYPE} or a {@link #HIGHLIGHT_TYPE}.
 */
public class StoreKitItem<T> implements Serializable {

    /**
     * The value of the header id
     */
    public static final String SECTION_TYPE_STRING = "SECTION_";

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * The value of the item section Type
     */
    public static final int SECTION_TYPE = 1;

    /**
     * The value of the item Type
     */
    public static final int ITEM_TYPE = 2;

    /**
     * The value of the item List Type
     */
    public static final int ITEM_LIST_TYPE = 3;

    /**
     * The value of the item no content Type
     */
    public static final int NO_CONTENT_TYPE = 4;

    /**
     * The value of the highlight item Type
     */
    public static final int HIGHLIGHT_TYPE = 0;

    /**
     * The Type of the item which means {@link Title} item.
     */
    public static final int ITEM_TITLE_TYPE = 0x32;

    /**
     * The Type of the item which means {@link Category} item.
     */
    public static final int ITEM_CATEGORY_TYPE = 0x33;

    /**
     * The Type of the item which means {@link Issue} item.
     */
    public static final int ITEM_ISSUE_TYPE = 0x34;

    /**
     * The Type of the item which means {@link StoreModel} item.
     */
    public static final int ITEM_STOREMODEL_TYPE = 0x35;

    /**
     * Builds the id of the section header for the given parent.
     *
     * @param category the parent id, may be null
     */
    public static String getSectionId(String category) {
        // A null parent gives the bare prefix "SECTION_", so every null-parent section shares that
        // one id.
        return SECTION_TYPE_STRING + (category != null ? category : "");
    }

    private String _id;
    private T _data;
    private int _type;
    private String _parentId;
    private ItemListener<T> _listener;
    private ConnectionError _error;

    /**
     * Create a new {@link StoreKitItem}
     *
     * @param id   the id of the data Object
     * @param o    the data of type {@link T}
     * @param type the type of the object. Could be {@link #ITEM_TITLE_TYPE}, {@link #ITEM_ISSUE_TYPE}, {@link #ITEM_CATEGORY_TYPE}, {@link #SECTION_TYPE}, {@link #HIGHLIGHT_TYPE}
     */
    public StoreKitItem(String id, T o, int type) {
        // Shortest form, with no parent, listener or error.
        this(id, o, type, null, null);
    }

    public StoreKitItem(String id, T o, int type, String parentId) {
        this(id, o, type, parentId, null);
    }

    public StoreKitItem(String id, T o, int type, String parentId, ItemListener<T> listener) {
        this(id, o, type, parentId, listener, null);
    }

    /**
     * Only this constructor assigns fields. The shorter ones pass null for the parent, listener or
     * error they omit.
     */
    public StoreKitItem(String id, T o, int type, String parentId, ItemListener<T> listener, ConnectionError error) {
        this._id = id;
        _data = o;
        _type = type;
        _parentId = parentId;
        _listener = listener;
        _error = error;
    }

    /**
     * @return the data of type {@link T}
     */
    public T getData() {
        return _data;
    }

    public void setData(T data) {
        this._data = data;
    }

    /**
     * @return the type of the object. Could be {@link #ITEM_TITLE_TYPE}, {@link #ITEM_ISSUE_TYPE}, {@link #ITEM_CATEGORY_TYPE}, {@link #SECTION_TYPE}, {@link #HIGHLIGHT_TYPE}
     */

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        this._type = type;
    }

    public String getParentId() {
        return _parentId;
    }

    public void setParentId(String parentId) {
        this._parentId = parentId;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreKitItem<?> that = (StoreKitItem<?>) o;

        // Only type and id count for equality. Items with the same id and type but different data,
        // parent, listener or error are equal.
        if (_type != that._type) return false;
        return !(_id != null ? !_id.equals(that._id) : that._id != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal items consistent. For
        // example, a null id with ITEM_TYPE (2) hashes to 31 * 2 + 0 = 62.
        int result = _type;
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        return result;
    }

    /**
     * @return the associated listener used when an item clicked
     */
    public ItemListener<T> getListener() {
        return _listener;
    }

    /**
     * Replaces the click handler. A null listener leaves the item with none.
     */
    public void setListener(ItemListener<T> _listener) {
        this._listener = _listener;
    }

    public ConnectionError getError() {
        return _error;
    }

    public void setError(ConnectionError error) {
        this._error = error;
    }

    /**
     * Listener interface used when an item clicked
     */
    public interface ItemListener<T> {

        /**
         * Called when an item is clicked
         *
         * @param o the object of type {@link T}
         */
        void onItemClick(T o);
    }

}
