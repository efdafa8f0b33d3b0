package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store front page for one key and one language. Its elements are not columns of this table:
 * they are read from the element tables by this model's id.
 */
@DatabaseTable(tableName = StoreModel.DB_TABLE_NAME)
public class StoreModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "StoreModel";
    public static final String KEY_FIELD_NAME = "key";

    @DatabaseField(columnName = "id", id = true)
    private String _id;

    @DatabaseField(columnName = KEY_FIELD_NAME)
    private String _key;

    @DatabaseField(columnName = "local")
    private String _local;

    @DatabaseField(columnName = "displayName")
    private String _displayName;

    @DatabaseField(columnName = "default")
    private boolean _default;

    @DatabaseField(columnName = "hasLocalisationsSwitch")
    private boolean _hasLocalisationsSwitch;

    private List<StoreElement> _storeElements;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    /**
     * @return the language code of the model, for example "fr"
     */
    public String getLocal() {
        return _local;
    }

    public void setLocal(String local) {
        _local = local;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    /**
     * @return true for the model shown when no model has the user's language
     */
    public boolean isDefault() {
        return _default;
    }

    public void setDefault(boolean isDefault) {
        _default = isDefault;
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        _hasLocalisationsSwitch = hasLocalisationsSwitch;
    }

    public List<StoreElement> getStoreElements() {
        return _storeElements;
    }

    public void setStoreElements(List<StoreElement> storeElements) {
        _storeElements = storeElements;
    }

    /**
     * @return a new list holding the elements, which the caller may change; null without elements
     */
    public List<StoreElementInterface> getStoreElementsInterface() {
        return _storeElements == null ? null : new ArrayList<StoreElementInterface>(_storeElements);
    }

    /**
     * @return true when the model has no element
     */
    public boolean isEmpty() {
        return _storeElements == null || _storeElements.isEmpty();
    }
}
