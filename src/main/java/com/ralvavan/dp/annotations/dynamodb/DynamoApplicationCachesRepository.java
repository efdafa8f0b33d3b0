/*
 * Maps application caches to the DynamoDB table ApplicationCaches through the DynamoDBMapper. A
 * record has one hash key "id", built from appId and userId, and a synchronization_date attribute.
 * appId and userId are not columns of their own; they are rebuilt from the id when the mapper
 * loads a record. The reference caches repository extends this class and queries through the same
 * protected mapper.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;

/**
 * The application caches kept in DynamoDB, one per application and user.
 */
public class DynamoApplicationCachesRepository {

    protected DynamoDBMapper _mapper;

    public DynamoApplicationCachesRepository(AmazonDynamoDBClient db) {
        _mapper = new DynamoDBMapper(db);
    }

    /**
     * @param id "appId#userId"
     * @return null when there is none
     */
    public IApplicationCaches findOneById(String id) {
        // Loads by hash key alone, so the id must have the "appId#userId" form that setId splits
        // back into the two fields.
        return _mapper.load(ApplicationCaches.class, id);
    }

    public void save(Object toSave) {
        _mapper.save(toSave);
    }

    @DynamoDBTable(tableName = "ApplicationCaches")
    public static class ApplicationCaches implements IApplicationCaches {

        private String _appId;

        private String _userId;

        private long _synchronizationDate;

        /**
         * Hash key composed as appId + "#" + userId.
         */
        @DynamoDBHashKey(attributeName = "id")
        public String getId() {
            return _appId + "#" + _userId;
        }

        public void setId(String id) {
            // Splits on every '#'. An id such as "app#user" fills both fields; an id with no '#'
            // or with more than one, for example a user id that itself contains '#', leaves both
            // fields as they were.
            String[] ids = id.split("#");
            if (ids.length == 2) {
                _appId = ids[0];
                _userId = ids[1];
            }
        }

        /**
         * Ignored by the mapper because the value already lives inside the id key; the same holds
         * for getUserId.
         */
        @Override
        @DynamoDBIgnore
        public String getAppId() {
            return _appId;
        }

        @Override
        public void setAppId(String appId) {
            _appId = appId;
        }

        @Override
        @DynamoDBIgnore
        public String getUserId() {
            return _userId;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "synchronization_date")
        public long getSynchronizationDate() {
            return _synchronizationDate;
        }

        @Override
        public void setSynchronizationDate(long synchronizationDate) {
            _synchronizationDate = synchronizationDate;
        }
    }
}
