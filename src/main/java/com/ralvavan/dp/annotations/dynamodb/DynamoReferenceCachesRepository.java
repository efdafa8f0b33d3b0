package com.ralvavan.dp.annotations.dynamodb;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference caches kept in DynamoDB: per application and user (hash key), one per reference
 * (range key).
 */
public class DynamoReferenceCachesRepository {

    private DynamoDBMapper _mapper;

    public DynamoReferenceCachesRepository(AmazonDynamoDBClient db) {
        _mapper = new DynamoDBMapper(db);
    }

    public List<IReferenceCaches> find(String appId, String userId) {
        ReferenceCaches key = new ReferenceCaches();
        key.setAppId(appId);
        key.setUserId(userId);
        return new ArrayList<IReferenceCaches>(_mapper.query(ReferenceCaches.class, new DynamoDBQueryExpression<ReferenceCaches>().withHashKeyValues(key)));
    }

    public void save(IReferenceCaches toSave) {
        _mapper.save(toSave);
    }

    @DynamoDBTable(tableName = "ReferenceCaches")
    public static class ReferenceCaches implements IReferenceCaches {

        private String _appId;

        private String _userId;

        private String _refId;

        private long _modificationDate;

        /**
         * Hash key composed as appId + "#" + userId.
         */
        @DynamoDBHashKey(attributeName = "id")
        public String getId() {
            return _appId + "#" + _userId;
        }

        public void setId(String id) {
            String[] ids = id.split("#");
            if (ids.length == 2) {
                _appId = ids[0];
                _userId = ids[1];
            }
        }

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
        @DynamoDBRangeKey(attributeName = "ref_id")
        public String getRefId() {
            return _refId;
        }

        @Override
        public void setRefId(String refId) {
            _refId = refId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "modification_date")
        public long getModificationDate() {
            return _modificationDate;
        }

        @Override
        public void setModificationDate(long modificationDate) {
            _modificationDate = modificationDate;
        }
    }
}
