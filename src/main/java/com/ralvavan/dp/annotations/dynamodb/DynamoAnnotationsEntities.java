/*
 * Stores users' annotations and their synchronization bookkeeping in DynamoDB, through three
 * repositories built on the one client the manager provides. Annotations are found by a composite
 * parent key of user and issue plus a modification date bound. Reference caches are listed per
 * application and user. The synchronization date is one record per application and user, keyed as
 * appId#userId.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.List;

/**
 * The annotations and synchronization caches of the users, kept in DynamoDB.
 */
public class DynamoAnnotationsEntities implements IAnnotationsEntities {

    private DynamoAnnotationRepository _annotations;
    private DynamoReferenceCachesRepository _referenceCaches;
    private DynamoApplicationCachesRepository _applicationCaches;

    public DynamoAnnotationsEntities(DynamoDBManager db) {
        AmazonDynamoDBClient client = db.ddb();
        _annotations = new DynamoAnnotationRepository(client);
        _referenceCaches = new DynamoReferenceCachesRepository(client);
        _applicationCaches = new DynamoApplicationCachesRepository(client);
    }

    /**
     * The table is keyed by user and issue: an issue is needed.
     */
    @Override
    public List<IAnnotation> getAnnotations(String userId, String issueId, long modifiedAfter) {
        // Both conditions go to the annotation repository: parent EQ selects one user's
        // annotations of one issue, and modification_date GT keeps only those changed strictly
        // after modifiedAfter. With user "u1" and issue "i9" the parent is "u1#i9", and a null
        // issue gives "u1#null".
        ObjectCriteria criteria = new ObjectCriteria();
        criteria.add(new QueryCondition("parent", "EQ", userId + "#" + issueId));
        criteria.add(new QueryCondition("modification_date", "GT", modifiedAfter));
        return _annotations.find(criteria);
    }

    @Override
    public void saveAnnotation(IAnnotation annotation) {
        _annotations.save(annotation);
    }

    @Override
    public List<IReferenceCaches> getReferenceCaches(String appId, String userId) {
        return _referenceCaches.find(appId, userId);
    }

    @Override
    public void saveReferenceCaches(String appId, String userId, String refId, long modificationDate) {
        IReferenceCaches caches = new DynamoReferenceCachesRepository.ReferenceCaches();
        caches.setAppId(appId);
        caches.setUserId(userId);
        caches.setRefId(refId);
        caches.setModificationDate(modificationDate);
        _referenceCaches.save(caches);
    }

    @Override
    public long getSynchronizationDate(String appId, String userId) {
        IApplicationCaches caches = _applicationCaches.findOneById(appId + "#" + userId);
        // No record for this application and user means no synchronization has happened yet,
        // reported as 0, so the next query takes every change dated after 0.
        return caches == null ? 0 : caches.getSynchronizationDate();
    }

    @Override
    public void saveSynchronizationDate(String appId, String userId, long synchronizationDate) {
        // Each save writes a whole record under the appId#userId key, so saving again for the same
        // pair overwrites the stored date.
        IApplicationCaches caches = new DynamoApplicationCachesRepository.ApplicationCaches();
        caches.setAppId(appId);
        caches.setUserId(userId);
        caches.setSynchronizationDate(synchronizationDate);
        _applicationCaches.save(caches);
    }
}
