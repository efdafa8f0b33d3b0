/*
 * Cell view data for a kiosk category: the name, the image ID list and the type of items, held on
 * top of the shared cell fields. The builder fills the base title, type and cover params from the
 * same category after construction.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

import java.util.List;

public class CategoryCellViewDTO extends StoreKitCellViewDTO {
    private String _name;
    private List<String> _imageIdList;

    private CategoryTypeOfItems _typeOfItems;

    /**
     * Leaves name, image list and type of items null.
     */
    public CategoryCellViewDTO(String id) {
        super(id);
    }

    /**
     * A null category throws at getId before any field is set.
     */
    public CategoryCellViewDTO(Category category) {
        super(category.getId());

        _name = category.getName();
        _imageIdList = category.getImagesIds();
        _typeOfItems = category.getTypeOfItems();
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public List<String> getImageIdList() {
        return _imageIdList;
    }

    public void setImageIdList(List<String> _imageIdList) {
        this._imageIdList = _imageIdList;
    }

    public CategoryTypeOfItems getTypeOfItems() {
        return _typeOfItems;
    }

    public void setTypeOfItems(CategoryTypeOfItems _typeOfItems) {
        this._typeOfItems = _typeOfItems;
    }
}
