package com.ralvavan.dp.annotations.dynamodb;

import android.app.Application;

import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.annotation.model.AnnotationDataFactory;
import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.stubs.dynamodb.DynamoDBStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in user's annotations synchronized, as AnnotationsController sets it up, between the
 * device and the DynamoDB stand-in; another device is played by the distant entities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamoDBSynchronizationTest {

    private final String _user = UUID.randomUUID().toString().replace("-", "");

    private Application _app;

    private AnnotationsSettings _settings;

    private DynamoAnnotationsEntities _otherDevice;

    @Before
    public void setUp() throws Exception {
        _app = RuntimeEnvironment.getApplication();
        Field instance = DatabaseManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AnnotationData data = AnnotationDataFactory.createAnnotationData("{\"annotations\": {\"service\": \"amazon\", \"settings\": {\"AWSAccountID\": \"000000000000\","
                + " \"cognitoPoolID\": \"us-east-1:pool\", \"cognitoRoleAuth\": \"role/auth\", \"cognitoRoleUnauth\": \"role/unauth\", \"AWSEndpoint\": \"" + DynamoDBStandIn.start() + "\"}}}");
        _settings = new AnnotationsSettings();
        _settings.setSynchServiceClassName(AnnotationsController.getSynchronizationServiceFactory(data.getClass()).getName());
        _settings.setDistantSettings(data.getMetaData());
        _otherDevice = new DynamoAnnotationsEntities(new DynamoDBManager(_app, data.getMetaData()));
    }

    private void synchronize() throws Exception {
        new AnnotationSynchronizationService(_app, _settings).synchronize(_user, _app.getPackageName());
    }

    private List<IAnnotation> bookmarks(String issueId) {
        AnnotationsManager manager = new AnnotationsManager(_app, issueId);
        manager.load();
        return manager.getBookmarks();
    }

    /** As another device's synchronization leaves it. */
    private void putOnOtherDevice(IAnnotation annotation) {
        _otherDevice.saveAnnotation(annotation);
        _otherDevice.saveReferenceCaches(_app.getPackageName(), _user, annotation.getIssueId(), annotation.getModificationDate());
        _otherDevice.saveSynchronizationDate(_app.getPackageName(), _user, annotation.getModificationDate());
    }

    @Test
    public void aBookmarkMadeOnTheDeviceIsSentUp() throws Exception {
        AnnotationsManager manager = new AnnotationsManager(_app, "d1");
        manager.load();
        manager.toggleBookmark("0/0/3", "Page 3", null);
        synchronize();

        List<IAnnotation> distant = _otherDevice.getAnnotations(_user, "d1", 0);
        assertEquals(1, distant.size());
        assertEquals(manager.getBookmark("0/0/3").getId(), distant.get(0).getId());
        assertEquals("Page 3", distant.get(0).getTitle());
    }

    @Test
    public void anAnnotationOfTheUserInTheStoreComesDown() throws Exception {
        Annotation annotation = new Annotation();
        annotation.setId("a-1");
        annotation.setUserId(_user);
        annotation.setIssueId("d2");
        annotation.setType(AnnotationTypeEnum.BOOKMARK);
        annotation.setPath("0/1/2");
        annotation.setModificationDate(1000L);
        putOnOtherDevice(annotation);
        synchronize();

        List<IAnnotation> bookmarks = bookmarks("d2");
        assertEquals(1, bookmarks.size());
        assertEquals("0/1/2", bookmarks.get(0).getPath());
    }

    @Test
    public void anAnnotationDeletedInTheStoreIsRemovedFromTheDevice() throws Exception {
        AnnotationsManager manager = new AnnotationsManager(_app, "d3");
        manager.load();
        manager.toggleBookmark("0/0/1", "Page 1", null);
        synchronize();
        IAnnotation deleted = _otherDevice.getAnnotations(_user, "d3", 0).get(0);
        deleted.setModificationDate(System.currentTimeMillis() + 1);
        deleted.isDeleted(true);
        putOnOtherDevice(deleted);
        synchronize();

        assertTrue(bookmarks("d3").isEmpty());
    }
}
