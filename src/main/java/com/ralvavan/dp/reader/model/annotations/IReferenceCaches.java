package com.ralvavan.dp.reader.model.annotations;

/**
 * When annotations of a user on a reference were last modified.
 */
public interface IReferenceCaches {
    String getAppId();

    void setAppId(String appId);

    String getUserId();

    void setUserId(String userId);

    String getRefId();

    void setRefId(String refId);

    long getModificationDate();

    void setModificationDate(long modificationDate);
}
