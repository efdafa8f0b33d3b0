/*
 * Builds amazon annotation settings whose AWSEndpoint is the value returned by
 * DynamoDBStandIn.start(). It bookmarks page 3 of issue d1 through an AnnotationsManager, then
 * runs AnnotationSynchronizationService twice: once with an empty user and once with "user". The
 * assertion reads that user's annotations for d1 straight from DynamoDB through
 * DynamoAnnotationsEntities, so it checks what reached the store, not the local copy.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.app.Application;

import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.annotation.model.AnnotationDataFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.stubs.dynamodb.DynamoDBStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Annotations synchronized, as AnnotationsController sets it up, between the device and the
 * DynamoDB stand-in (the running app's sync: AnnotationSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamoDBSynchronizationTest {

    @Test
    public void aBookmarkMadeWithNoAccountLinkedGoesUpAsTheUsersOnceOneIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnnotationData data = AnnotationDataFactory.createAnnotationData("{\"annotations\": {\"service\": \"amazon\", \"settings\": {\"AWSAccountID\": \"000000000000\","
                + " \"cognitoPoolID\": \"us-east-1:pool\", \"cognitoRoleAuth\": \"role/auth\", \"cognitoRoleUnauth\": \"role/unauth\", \"AWSEndpoint\": \"" + DynamoDBStandIn.start() + "\"}}}");
        AnnotationsSettings settings = new AnnotationsSettings();
        // The synchronization class comes from the factory registered for the concrete
        // AnnotationData class that the JSON produced.
        settings.setSynchServiceClassName(AnnotationsController.getSynchronizationServiceFactory(data.getClass()).getName());
        settings.setDistantSettings(data.getMetaData());
        AnnotationsManager manager = new AnnotationsManager(app, "d1");
        manager.load();
        manager.toggleBookmark("0/0/3", "Page 3", null);
        // Not linked: the user is empty
        new AnnotationSynchronizationService(app, settings).synchronize("", app.getPackageName());
        // The run with a user name must push the bookmark made while the user was empty, giving
        // exactly one annotation under "user".
        new AnnotationSynchronizationService(app, settings).synchronize("user", app.getPackageName());

        assertEquals(1, new DynamoAnnotationsEntities(new DynamoDBManager(app, data.getMetaData())).getAnnotations("user", "d1", 0).size());
    }
}
