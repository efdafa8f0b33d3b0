package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.ralvavan.dp.annotations.dynamodb.DynamoAnnotationsEntities;
import com.ralvavan.dp.annotations.dynamodb.DynamoDBManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.stubs.dynamodb.DynamoDBStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Annotation sync with a logged-in account: a bookmark made in the reader goes up to the DynamoDB
 * stand-in when the reader closes; what another device puts there or deletes comes down into the
 * reader's list after the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationSyncTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
		DynamoDBStandIn.start();
	}

	@Test
	public void aBookmarkGoesUpAndWhatAnotherDeviceAddsOrDeletesComesDown() throws Exception
	{
		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		AccountTest.press(home, R.id.account_create_control, "annotator@example.com");
		// Drops the intents that the account steps left, so they are not mistaken for screens
		// started later.
		shadowOf(home.getApplication()).clearNextStartedActivities();
		KioskKitController kioskKit = KioskKitController.getInstance(home);
		// The MD5 form of the linked login is the user id under which the second device reads and
		// writes annotations.
		String user = kioskKit.getMD5LinkedLogin();
		DynamoAnnotationsEntities otherDevice = new DynamoAnnotationsEntities(new DynamoDBManager(home, kioskKit.getAnnotationData().getMetaData()));
		ActivityController<ReaderActivity> reader = ReaderTest.read(ReaderTest.download("d1"));
		reader.get().onMenuAction(null, ReaderActivity.ACTION_BOOKMARK, null);
		reader.get().finish();
		// The reader is finished and taken down to destroy before the store is polled.
		reader.pause().stop().destroy();
		List<IAnnotation> up;
		// Polls until the second device sees an annotation for this user and d1, for at most 20
		// rounds or about 12 s of wall time.
		for (int i = 0; (up = otherDevice.getAnnotations(user, "d1", 0)).isEmpty() && i < 20; i++)
		{
			AccountTest.idle();
		}
		assertEquals(1, up.size());
		assertEquals("0/0/0", up.get(0).getPath());

		// A single timestamp is used for the new bookmark, the deletion and both sync dates.
		long now = System.currentTimeMillis();
		Annotation added = new Annotation();
		added.setId("from-other-device");
		added.setUserId(user);
		added.setIssueId("d1");
		added.setType(AnnotationTypeEnum.BOOKMARK);
		added.setPath("0/1/0");
		added.setModificationDate(now);
		otherDevice.saveAnnotation(added);
		// The uploaded bookmark is marked deleted and saved back rather than removed, and the
		// final list no longer contains it.
		up.get(0).isDeleted(true);
		up.get(0).setModificationDate(now);
		otherDevice.saveAnnotation(up.get(0));
		// Both dates are written under the app's package name and this user.
		otherDevice.saveReferenceCaches(home.getPackageName(), user, "d1", now);
		otherDevice.saveSynchronizationDate(home.getPackageName(), user, now);

		// Logging out and in again is the step that brings the changes down before the reader
		// reopens.
		AccountTest.press(home, R.id.account_logout_control, null);
		AccountTest.press(home, R.id.account_login_control, "annotator@example.com");
		shadowOf(home.getApplication()).clearNextStartedActivities();
		reader = ReaderTest.read(StartTest.start("kiosk://issue?issue_id=d1"));
		reader.get().onMenuAction(null, ReaderActivity.ACTION_BOOKMARKS, null);
		ListView list = (ListView) reader.get().getGlasspane().getFeatureBar(AnnotationBar.FEATURE_CODE).getView();
		assertEquals(1, list.getAdapter().getCount());
		// Path 0/1/0 is shown as "Page 2". The deleted 0/0/0 bookmark is gone, which leaves a
		// single entry.
		assertEquals("Page 2", list.getAdapter().getItem(0));
	}
}
