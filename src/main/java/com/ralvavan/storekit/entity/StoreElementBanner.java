/*
 * Maps a banner store element to its own ORMLite table, adding a parallax flag, a parallax HTML
 * string and the ids of attached parallax elements to the columns inherited from StoreElement. The
 * ids exist in two forms: a list kept in memory and a text column that is persisted. Neither
 * accessor derives one from the other, so whoever fills the banner sets each form. Equality and
 * hashing extend the base versions with the four banner fields.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Describes a Banner element
 */
@DatabaseTable(tableName = StoreElementBanner.DB_TABLE_NAME)
public class StoreElementBanner extends StoreElement implements StoreElementBannerInterface {

    public static final String DB_TABLE_NAME = "StoreElementBanner";
    public static final String PARALLAX_ELEMENT_FIELD_NAME = "parallaxElementIds";
    public static final String HAS_PARALLAX_FIELD_NAME = "hasParallax";
    public static final String PARALLAX_ELEMENT_HTML_FIELD_NAME = "parallaxElementHtml";

    /**
     * No column annotation here, so this list is not stored; after a row is read back it stays
     * null unless set explicitly.
     */
    private List<String> _parallaxElementIdList;

    @DatabaseField(columnName = HAS_PARALLAX_FIELD_NAME)
    private boolean _hasParallax;

    @DatabaseField(columnName = PARALLAX_ELEMENT_HTML_FIELD_NAME)
    private String _parallaxElementHtml;

    /**
     * Persisted text form of the parallax element ids, stored as given with no parsing in this
     * class.
     */
    @DatabaseField(columnName = PARALLAX_ELEMENT_FIELD_NAME)
    private String _parallaxElementIdsString;

    /**
     * ORMLite needs this no-argument constructor to build rows; the base constructor still sets a
     * 0 by 0 Content.
     */
    public StoreElementBanner() {
    }

    /**
     * @return If a parallax element is attached to the Banner
     */
    public boolean hasParallax() {
        return _hasParallax;
    }

    /**
     * @param hasParallax Sets if a parallax element is attached to the Banner
     */
    public void setHasParallax(final boolean hasParallax) {
        _hasParallax = hasParallax;
    }

    public String getParallaxElementIdsString() {
        return _parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(final String parallaxElementIdsString) {
        _parallaxElementIdsString = parallaxElementIdsString;
    }

    /**
     * @return The list of elements attached to the Banner
     */
    public List<String> getParallaxElementIdList() {
        return _parallaxElementIdList;
    }

    /**
     * @param parallaxElementIdList Sets the list of elements attached to the Banner
     */
    public void setParallaxElementIdList(final List<String> parallaxElementIdList) {
        _parallaxElementIdList = parallaxElementIdList;
    }

    /**
     * @return the HTML field for every Parallax element
     */
    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    /**
     * @param parallaxElementHtml Sets the HTML field for every Parallax element
     */
    public void setParallaxElementHtml(final String parallaxElementHtml) {
        _parallaxElementHtml = parallaxElementHtml;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals repeats the class check and compares every base field, so two banners match
        // only when the base element and all four banner fields agree.
        if (!super.equals(o)) return false;

        StoreElementBanner that = (StoreElementBanner) o;

        if (_hasParallax != that._hasParallax) return false;
        if (_parallaxElementIdList != null ? !_parallaxElementIdList.equals(that._parallaxElementIdList) : that._parallaxElementIdList != null)
            return false;
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        return !(_parallaxElementHtml != null ? !_parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml != null);

    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in the same four fields equals compares; with all
        // banner fields null or false the result is the base hash times 31 to the fourth power,
        // with int overflow wrapping.
        int result = super.hashCode();
        result = 31 * result + (_parallaxElementIdList != null ? _parallaxElementIdList.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}
