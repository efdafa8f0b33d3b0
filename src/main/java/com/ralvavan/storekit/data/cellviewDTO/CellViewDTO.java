/*
 * Base cell view data: an id, a max height and a ratio. Identity rests on the id and the runtime
 * class alone, so two cells with the same id are equal even when ratio or height differ.
 */
package com.ralvavan.storekit.data.cellviewDTO;

public class CellViewDTO {

    protected int _maxHeight;

    protected float _originalRatio;
    protected String _id;

    public CellViewDTO(String id) {
        this._id = id;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    /**
     * Reads the _originalRatio field; no separate ratio is kept.
     */
    public float getRatio() {
        return _originalRatio;
    }

    public void setRatio(float _originalRatio) {
        this._originalRatio = _originalRatio;
    }

    public int getMaxHeight() {
        return _maxHeight;
    }

    public void setMaxHeight(int _maxHeight) {
        this._maxHeight = _maxHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass and its base with the same id are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        CellViewDTO that = (CellViewDTO) o;

        return !(_id != null ? !_id.equals(that._id) : that._id != null);

    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}
