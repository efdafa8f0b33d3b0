/*
 * Holds one or more cover ids plus an optional version, which stays null unless given to the
 * three-argument constructor or set later.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import java.util.ArrayList;
import java.util.List;

public class CoverParams {

    private List<String> _coverIdList;
    private String _version;

    /**
     * Wraps the single id in a new mutable ArrayList.
     */
    public CoverParams(String id) {
        _coverIdList = new ArrayList<>();
        _coverIdList.add(id);
    }

    public CoverParams(List<String> coverIdList) {
        // Keeps the caller's list itself, not a copy, so later changes to it show here.
        _coverIdList = coverIdList;
    }

    public CoverParams(List<String> coverIdList, String version) {
        _coverIdList = coverIdList;
        _version = version;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public void setCoverIdList(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }
}
