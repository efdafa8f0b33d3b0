package com.ralvavan.storekit.data.highlightDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Header banner of a title or category detail: texts, background images and an optional front
 * image. A height of 0 or less lets the banner use its default height.
 */
public class HighlightViewDTO {

    private String _id;
    private String _title;
    private String _description;
    private List<String> _backImageIdsList = new ArrayList<String>();
    private List<String> _frontImageIdsList;
    private int _height;

    public HighlightViewDTO(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * @return the background image ids, never null
     */
    public List<String> getBackImageIdsList() {
        return _backImageIdsList;
    }

    public void setBackImageIdsList(List<String> backImageIdsList) {
        _backImageIdsList = backImageIdsList != null ? backImageIdsList : new ArrayList<String>();
    }

    public List<String> getFrontImageIdsList() {
        return _frontImageIdsList;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }
}
