/*
 * Cell view data for a StoreModel, holding its id and display name. The builder later copies the
 * same display name into the base title.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.storekit.entity.StoreModel;

public class StoreModelCellViewDTO extends StoreKitCellViewDTO{

    private String _displayName;

    public StoreModelCellViewDTO(String pId) {
        super(pId);
    }

    public StoreModelCellViewDTO(StoreModel storeModel) {
        super(storeModel.getId());
        _displayName = storeModel.getDisplayName();
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String _displayName) {
        this._displayName = _displayName;
    }
}
