/*
 * Adds the display fields shared by all store cells: title, subtitle, cover params, the source
 * model class and a type constant. Equality extends the id check with item class, cover params,
 * title and subtitle, while _type and the inherited ratio and max height are left out. The builder
 * sets most of these fields after the subclass constructor has run.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;

import java.util.List;

public class StoreKitCellViewDTO extends CellViewDTO {

    protected String _title;
    protected String _subtitle;
    protected CoverParams _coverParams;
    protected Class _itemClass;
    protected int _type;

    /**
     * Leaves cover params, title, subtitle and item class null and type 0.
     */
    public StoreKitCellViewDTO(String pId) {
        super(pId);
    }

    /**
     * The cover ID list is wrapped in a new CoverParams, not stored directly.
     */
    public StoreKitCellViewDTO(String pId, List<String> pCoverIDsList, String pTitle, String pSubtitle) {
        super(pId);
        _coverParams = new CoverParams(pCoverIDsList);
        _title = pTitle;
        _subtitle = pSubtitle;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public void setSubtitle(String _subtitle) {
        this._subtitle = _subtitle;
    }

    /**
     * Ignores both arguments and returns an empty string; subclasses can override it to build a
     * real URL.
     */
    public String getCoverUrl(Context pContext, Point pPoint) {
        return "";
    }

    public CoverParams getCoverParams() {
        return _coverParams;
    }

    public void setCoverParams(CoverParams _coverIDs) {
        this._coverParams = _coverIDs;
    }

    public Class getItemClass() {
        return _itemClass;
    }

    public void setItemClass(Class itemClass) {
        this._itemClass = itemClass;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        this._type = type;
    }

    /**
     * Two cells that differ only in _type compare equal, since type is not checked.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Applies the id and class check first, so cells with different ids stop here.
        if (!super.equals(o)) return false;

        StoreKitCellViewDTO that = (StoreKitCellViewDTO) o;

        if (_itemClass != null ? !_itemClass.equals(that._itemClass) : that._itemClass != null) return false;
        if (_coverParams != null ? !_coverParams.equals(that._coverParams) : that._coverParams != null) return false;
        if (_title != null ? !_title.equals(that._title) : that._title != null) return false;
        return !(_subtitle != null ? !_subtitle.equals(that._subtitle) : that._subtitle != null);

    }

    /**
     * Mixes the same four fields as equals over the id hash. Setting title, subtitle, cover params
     * or item class later changes this value.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_itemClass != null ? _itemClass.hashCode() : 0);
        result = 31 * result + (_coverParams != null ? _coverParams.hashCode() : 0);
        result = 31 * result + (_title != null ? _title.hashCode() : 0);
        result = 31 * result + (_subtitle != null ? _subtitle.hashCode() : 0);
        return result;
    }
}
