package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * What a user keeps about an issue. The path is the page position ("section/spread/page") it is
 * about.
 */
public interface IItems {
    String getUserId();

    void setUserId(String userId);

    String getIssueId();

    void setIssueId(String issueId);

    String getId();

    void setId(String id);

    Long getCreationDate();

    void setCreationDate(Long creationDate);

    Long getModificationDate();

    void setModificationDate(Long modificationDate);

    String getNote();

    void setNote(String note);

    String getPath();

    void setPath(String path);

    String getTitle();

    void setTitle(String title);

    String getMetadata();

    void setMetadata(String metadata);

    boolean isDeleted();

    void isDeleted(boolean isDeleted);

    ReaderLocation getLocation();
}
