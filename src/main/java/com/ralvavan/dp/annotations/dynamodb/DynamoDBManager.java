/*
 * Lazily builds one DynamoDB client that authenticates through a Cognito caching credentials
 * provider. Connection values come either from the five-argument constructor or from a settings
 * map. ddb() goes through validateCredentials, which calls initClients only while no client
 * exists. When an endpoint is set, the Cognito identity, STS and DynamoDB clients all use it;
 * otherwise the provider and the client use the US East 1 region. With an empty account ID or a
 * failed setup the client stays null, so ddb() returns null and the next call tries again.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * Manages the AWS connection with a CognitoCachingCredentialsProvider and the DynamoDB client
 * for the application.
 */
public class DynamoDBManager {

    private static final String LOG_TAG = "AmazonClientManager";

    // Parameter names read from the connection settings
    private static final String AMAZON_AWS_ACCOUNT_ID_PARAMS = "AWSAccountID";
    private static final String AMAZON_COGNITO_ROLE_AUTH_PARAMS = "cognitoRoleAuth";
    private static final String AMAZON_COGNITO_ROLE_UNAUTH_PARAMS = "cognitoRoleUnauth";
    private static final String AMAZON_COGNITO_POOL_ID_PARAMS = "cognitoPoolID";
    // Optional: one endpoint answering for Cognito, STS and DynamoDB instead of the region's
    private static final String AMAZON_AWS_ENDPOINT_PARAMS = "AWSEndpoint";

    private String _accountId;
    private String _roleAuth;
    private String _roleUnauth;
    private String _poolId;
    private String _endpoint;
    private Map<String, Object> _connectionSettings;

    private AmazonDynamoDBClient ddb = null;
    private Context context;

    /**
     * Leaves _endpoint null, so clients built through this constructor always take the region path
     * in initClients.
     */
    public DynamoDBManager(Context context, String accountId, String poolId, String roleAuth, String roleUnauth) {
        this.context = context;
        _accountId = accountId;
        _poolId = poolId;
        _roleAuth = roleAuth;
        _roleUnauth = roleUnauth;
    }

    public DynamoDBManager(Context c, Map<String, Object> connectionSettings) {
        context = c;
        _connectionSettings = connectionSettings;

        parseAnnotationData(_connectionSettings);
    }

    private void parseAnnotationData(Map<String, Object> connectionSettings) {
        // A null or empty map leaves every field null, so initClients skips setup because the
        // account ID is null, and ddb() returns null.
        if ((connectionSettings != null) && !connectionSettings.isEmpty()) {
            _roleAuth = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_ROLE_AUTH_PARAMS, "");
            _roleUnauth = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_ROLE_UNAUTH_PARAMS, "");
            _accountId = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_AWS_ACCOUNT_ID_PARAMS, "");
            _poolId = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_POOL_ID_PARAMS, "");
            // Each lookup passes an empty-string default, and initClients treats an empty endpoint
            // the same as a null one.
            _endpoint = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_AWS_ENDPOINT_PARAMS, "");
        }
    }

    /**
     * Retrieves an instance of the AmazonDynamoDBClient and initializes it if it hasn't been created yet.
     */
    // TODO : Manage credentials expiration
    public AmazonDynamoDBClient ddb() {
        validateCredentials();

        return this.ddb;
    }

    public void validateCredentials() {
        // Setup runs only while ddb is null, so after a successful build every later call returns
        // the same client.
        if (ddb == null) {
            this.initClients();
        }
    }

    private void initClients() {
        if (_accountId != null && !_accountId.isEmpty()) {
            try {
                // Obtain credentials using the Cognito credentials provider
                CognitoCachingCredentialsProvider credentialsProvider;
                if (_endpoint == null || _endpoint.isEmpty()) {
                    credentialsProvider = new CognitoCachingCredentialsProvider(context, _accountId, _poolId, _roleUnauth, _roleAuth, Regions.US_EAST_1);
                } else {
                    // These two clients fetch the Cognito identity and the temporary credentials
                    // for the provider, so they are built with anonymous credentials.
                    AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
                    identityClient.setRegion(Region.getRegion(Regions.US_EAST_1));
                    identityClient.setEndpoint(_endpoint);
                    AWSSecurityTokenServiceClient tokenClient = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
                    tokenClient.setEndpoint(_endpoint);
                    credentialsProvider = new CognitoCachingCredentialsProvider(context, _accountId, _poolId, _roleUnauth, _roleAuth, identityClient, tokenClient);
                }

                ddb = new AmazonDynamoDBClient(credentialsProvider);
                // The region is set before the endpoint because setting the region also resets the
                // endpoint; in the opposite order the custom endpoint would be replaced.
                ddb.setRegion(Region.getRegion(Regions.US_EAST_1));
                if (_endpoint != null && !_endpoint.isEmpty()) {
                    ddb.setEndpoint(_endpoint);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
