package com.ralvavan.dp.reader.model.annotations;

import java.util.List;

/**
 * A store of annotations (the device's or a distant one) that annotations are synchronized with,
 * with the caches of the synchronization: per user and application, the date of the last
 * synchronization; per reference (issue), the date of its last synchronized change.
 */
public interface IAnnotationsEntities {

    /**
     * The annotations of the user, deleted ones too, modified after a date: on the issue, or on
     * every issue when issueId is null (the device's store only).
     */
    List<IAnnotation> getAnnotations(String userId, String issueId, long modifiedAfter);

    void saveAnnotation(IAnnotation annotation);

    List<IReferenceCaches> getReferenceCaches(String appId, String userId);

    void saveReferenceCaches(String appId, String userId, String refId, long modificationDate);

    /**
     * @return 0 when never synchronized
     */
    long getSynchronizationDate(String appId, String userId);

    void saveSynchronizationDate(String appId, String userId, long synchronizationDate);
}
