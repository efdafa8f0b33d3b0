/*
 * Cell view data for a kiosk title: its name, description, header image list and creation date,
 * read from a Title. Only the name reaches the base title, which the builder sets after
 * construction; description, header images and date stay in this subclass.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

/**
 * Title Object to display in the StoreKitView
 */
public class TitleCellViewDTO extends StoreKitCellViewDTO {

    private String _name;
    private String _description;
    private List<String> _headerImageList;
    private Date _creationDate;

    /**
     * Leaves name, description, header images and creation date null.
     */
    public TitleCellViewDTO(String pId) {
        super(pId);
    }

    /**
     * The id comes from the title, so a null title throws before any field is read.
     */
    public TitleCellViewDTO(@NonNull Title title) {
        super(title.getId());

        _name = title.getName();
        _description = title.getDescription();
        _headerImageList = title.getHeaderImages();
        _creationDate = title.getCreationDate();
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    public List<String> getHeaderImageList() {
        return _headerImageList;
    }

    public void setHeaderImageList(List<String> _headerImageList) {
        this._headerImageList = _headerImageList;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date _creationDate) {
        this._creationDate = _creationDate;
    }
}
