/*
 * Persists a card as the StoreElement columns plus a label column, and compares and hashes cards
 * on both, so cards with different labels are not equal.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cards live in their own StoreElementCard table, with the inherited StoreElement columns.
 */
@DatabaseTable(tableName = StoreElementCard.DB_TABLE_NAME)
public class StoreElementCard extends StoreElement implements StoreElementCardInterface {

    public static final String DB_TABLE_NAME = "StoreElementCard";
    public static final String LABEL_FIELD_NAME = "label";

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;

    public String getLabel() {
        return _label;
    }

    public void setLabel(final String label) {
        _label = label;
    }

    @Override
    public boolean equals(Object o) {
        // The cast only runs after super.equals returned true, because && stops at the first
        // false; two null labels count as equal.
        return super.equals(o) && (_label != null ? _label.equals(((StoreElementCard) o)._label) : ((StoreElementCard) o)._label == null);
    }

    @Override
    public int hashCode() {
        // Adds the label hash, or 0 for a null label, to 31 times the inherited hash, so equal
        // cards hash alike.
        return 31 * super.hashCode() + (_label != null ? _label.hashCode() : 0);
    }
}
