package com.ralvavan.dp.reader.model.annotations;

/**
 * When annotations of a user in an application were last synchronized.
 */
public interface IApplicationCaches {
    String getAppId();

    void setAppId(String appId);

    String getUserId();

    void setUserId(String userId);

    long getSynchronizationDate();

    void setSynchronizationDate(long synchronizationDate);
}
