/*
 * Reuses the application caches mapping for the table ReferenceCaches. The inherited appId#userId
 * id is the hash key and ref_id adds the range key, so find returns every row that shares one hash
 * key. The stored modification_date is the inherited synchronization date field under another
 * attribute name.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference caches kept in DynamoDB: per application and user (hash key, as the application
 * caches), one per reference (range key).
 */
public class DynamoReferenceCachesRepository extends DynamoApplicationCachesRepository {

    public DynamoReferenceCachesRepository(AmazonDynamoDBClient db) {
        super(db);
    }

    public List<IReferenceCaches> find(String appId, String userId) {
        // A record with only appId and userId set serves as the hash key prototype; its getId
        // yields the appId#userId value that the query matches.
        ReferenceCaches key = new ReferenceCaches();
        key.setAppId(appId);
        key.setUserId(userId);
        // Copying into an ArrayList of the interface type turns the mapper's result into the list
        // type callers expect.
        return new ArrayList<IReferenceCaches>(_mapper.query(ReferenceCaches.class, new DynamoDBQueryExpression<ReferenceCaches>().withHashKeyValues(key)));
    }

    /**
     * The date of the application caches serves as the modification date.
     */
    @DynamoDBTable(tableName = "ReferenceCaches")
    public static class ReferenceCaches extends ApplicationCaches implements IReferenceCaches {

        private String _refId;

        @Override
        @DynamoDBRangeKey(attributeName = "ref_id")
        public String getRefId() {
            return _refId;
        }

        @Override
        public void setRefId(String refId) {
            _refId = refId;
        }

        /**
         * Ignored here so the date is not written a second time as synchronization_date; it is
         * stored once, as modification_date.
         */
        @Override
        @DynamoDBIgnore
        public long getSynchronizationDate() {
            return super.getSynchronizationDate();
        }

        @Override
        @DynamoDBAttribute(attributeName = "modification_date")
        public long getModificationDate() {
            return getSynchronizationDate();
        }

        @Override
        public void setModificationDate(long modificationDate) {
            setSynchronizationDate(modificationDate);
        }
    }
}
