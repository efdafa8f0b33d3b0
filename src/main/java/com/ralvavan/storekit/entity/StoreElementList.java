package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Lists live in their own StoreElementList table, with the inherited StoreElement columns
 * alongside these.
 */
@DatabaseTable(tableName = StoreElementList.DB_TABLE_NAME)
public class StoreElementList extends StoreElement implements StoreElementListInterface {

    public static final String LABEL_FIELD_NAME = "label";
    public static final String LIST_LIMIT_FIELD_NAME = "limit";
    public static final String HAS_LIMIT_FIELD_NAME = "hasLimit";
    public static final String HAS_SEE_ALL_FIELD_NAME = "hasSeeAllButton";
    public static final String DB_TABLE_NAME = "StoreElementList";

    /**
     * Stored independently of _hasLimit. Nothing here ties them, so a limit value can remain while
     * hasLimit is false.
     */
    @DatabaseField(columnName = LIST_LIMIT_FIELD_NAME)
    private int _limit;

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    @DatabaseField(columnName = HAS_LIMIT_FIELD_NAME)
    private boolean _hasLimit;

    @DatabaseField(columnName = HAS_SEE_ALL_FIELD_NAME)
    private boolean _hasSeeAllButton;

    public StoreElementList() {
    }

    /**
     * @return If the List has a limit of elements
     */
    public boolean hasLimit() {
        return _hasLimit;
    }

    /**
     * @param hasLimit Sets if the List has a limit of elements
     */
    public void setHasLimit(final boolean hasLimit) {
        _hasLimit = hasLimit;
    }

    /**
     * @return The number of element if the List has a limit
     */
    public int getLimit() {
        return _limit;
    }

    /**
     * @param limit Sets the number of element if the List has a limit
     */
    public void setLimit(final int limit) {
        _limit = limit;
    }

    /**
     * @return The Label of the List
     */
    public String getLabel() {
        return _label;
    }

    /**
     * @param label Sets the Label of the List
     */
    public void setLabel(final String label) {
        _label = label;
    }

    /**
     * @return If the List has a See All button
     */
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    /**
     * @param hasSeeAllButton Sets if the List has a See All button
     */
    public void setHasSeeAllButton(final boolean hasSeeAllButton) {
        _hasSeeAllButton = hasSeeAllButton;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals already rejects other classes and compares every inherited field, so only
        // the list fields remain.
        if (!super.equals(o)) return false;

        StoreElementList that = (StoreElementList) o;

        if (_limit != that._limit) return false;
        if (_hasLimit != that._hasLimit) return false;
        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        return !(_label != null ? !_label.equals(that._label) : that._label != null);

    }

    @Override
    public int hashCode() {
        // Starts from the parent hash so that every field compared in equals also feeds the hash.
        // Add new list fields to both methods.
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + _limit;
        result = 31 * result + (_hasLimit ? 1 : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        return result;
    }
}
