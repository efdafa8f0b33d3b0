package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementGridInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Describes a GRID Element
 */
@DatabaseTable(tableName = StoreElementGrid.DB_TABLE_NAME)
public class StoreElementGrid extends StoreElement implements StoreElementGridInterface{

    /**
     * Grids live in their own StoreElementGrid table, with the inherited StoreElement columns
     * alongside these. The label and see-all column names match StoreElementList's, but they sit
     * in a different table.
     */
    public static final String DB_TABLE_NAME = "StoreElementGrid";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String SEE_ALL_FIELD_NAME = "hasSeeAllButton";
    public static final String MIN_NUMBER_OF_ELEMENT_FIELD_NAME = "minNumberOfElements";
    public static final String AUTOFILL_FIELD_NAME = "autoFill";

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    @DatabaseField(columnName = SEE_ALL_FIELD_NAME)
    private boolean _hasSeeAllButton;

    /**
     * The value is stored as given, with no range check here. Zero or negative values reach
     * callers unchanged.
     */
    @DatabaseField(columnName = MIN_NUMBER_OF_ELEMENT_FIELD_NAME)
    private int _minNumberOfElements;

    @DatabaseField(columnName = AUTOFILL_FIELD_NAME)
    private boolean _autoFill;

    public StoreElementGrid() {
    }

    /**
     * @return If the Grid has a See All Button
     */
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    /**
     * @param hasSeeAllButton Sets if the Grid has a See All Button
     */
    public void setHasSeeAllButton(final boolean hasSeeAllButton) {
        _hasSeeAllButton = hasSeeAllButton;
    }

    /**
     * @return The minimum number of elements of the Grid
     */
    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }

    /**
     * @param minNumberOfElements Sets the minimum number of elements of the Grid
     */
    public void setMinNumberOfElements(final int minNumberOfElements) {
        _minNumberOfElements = minNumberOfElements;
    }

    /**
     * @return If the Grid has an autofill behaviour
     */
    public boolean isAutoFill() {
        return _autoFill;
    }

    /**
     * @param autofill Sets if the Grid has an autofill behaviour
     */
    public void setAutoFill(final boolean autofill) {
        _autoFill = autofill;
    }

    /**
     * @return The Label of the Grid
     */
    public String getLabel() {
        return _label;
    }

    /**
     * @param label Sets the Label of the Grid
     */
    public void setLabel(final String label) {
        _label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals already rejects other classes and compares every inherited field, so only
        // the grid fields remain.
        if (!super.equals(o)) return false;

        StoreElementGrid that = (StoreElementGrid) o;

        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        if (_minNumberOfElements != that._minNumberOfElements) return false;
        if (_autoFill != that._autoFill) return false;
        return !(_label != null ? !_label.equals(that._label) : that._label != null);

    }

    @Override
    public int hashCode() {
        // Starts from the parent hash so that every field compared in equals also feeds the hash.
        // Add new grid fields to both methods.
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        result = 31 * result + _minNumberOfElements;
        result = 31 * result + (_autoFill?1:0);
        return result;
    }
}
