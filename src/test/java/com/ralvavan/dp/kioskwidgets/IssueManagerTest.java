/*
 * Exercises the issue manager that NextGenKioskSplashscreenActivity sets up, with BackendStandIn
 * as the server. setUp resets the controller and connection singletons, builds the splash activity
 * and advances the looper so it can finish, then takes the issue manager from the application's
 * factory. The issue and buy helpers clear _answer, make a request whose callback fills it, and
 * poll until it is set, so requests run one at a time. The tests cover acquiring, downloading with
 * progress and a notification, opening the reader, deleting, cancelling, and reusing cached cover
 * URLs.
 */
package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.utils.observer.AFIObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue operations through the issue manager the splash screen sets up, on the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IssueManagerTest
{
	private Activity _activity;
	private IssueManagerInterface _manager;
	/**
	 * Set only by the callbacks of the current request and cleared before each one. A non-null
	 * value is what ends await.
	 */
	private Object[] _answer;

	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
		// The splash sets up the managers only for a new controller: new singletons over this test's application.
		for (Class<?> singleton : Arrays.asList(KioskKitController.class, ConnectionHelper.class))
		{
			Field instance = singleton.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// setup() takes the activity through create, start and resume, the path on which the
		// splash initialises the managers.
		_activity = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
		// Twenty rounds of 20 ms real sleep plus 100 ms of looper time let the splash's background
		// and posted work complete before the factory is read.
		idle(20);
		_manager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
	}

	private static void idle(int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++)
		{
			Thread.sleep(20);
			// The real sleep lets background threads progress. Advancing the looper clock by 100
			// ms runs the main-thread tasks that have fallen due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private void await() throws InterruptedException
	{
		// At most 250 rounds, about 25 seconds of looper time, before the not-null assertion
		// fails.
		for (int i = 0; i < 250 && _answer == null; i++)
		{
			idle(1);
		}
		assertNotNull(_answer);
	}

	private IssueKiosk issue(String id) throws Exception
	{
		_answer = null;
		// Only onRequestIssueKioskGot stores an answer; the other callbacks are ignored, so a
		// different callback would leave await to fail.
		_manager.retrieveIssueById(id, new IssueManagerRequestListener()
		{
			public void onRequestSourceForIssueGot(String issueId, Source source, Map<String, Object> requestInfo, ConnectionError error) {}
			public void onRequestIssueKioskGot(IssueKiosk issueKiosk, Map<String, Object> requestInfo, ConnectionError error) { _answer = new Object[] {issueKiosk, error}; }
			public void onRequestIssueKiosksGot(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {}
			public void onRequestIssueKiosksForCategoryGot(String categoryId, List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {}
			public void onRequestIssueKiosksForTitleGot(String titleId, List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {}
		}, false, true, true);
		await();
		return (IssueKiosk) _answer[0];
	}

	private Object[] buy(IssueKiosk issue) throws Exception
	{
		_answer = null;
		_manager.buy(_activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW, new KioskKitPurchaseListener()
		{
			// The first element tells success or failure, and a failure adds its ConnectionError
			// as the second element.
			public void onPurchaseCompleted(String requestId, String productId) { _answer = new Object[] {true}; }
			public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) { _answer = new Object[] {false, error}; }
		});
		await();
		return _answer;
	}

	@Test
	public void anIssueComesWithItsSourcesAndOnlyAFreeOneIsAcquired() throws Exception
	{
		IssueKiosk free = issue("d1");
		assertEquals("Daily Courier, March 1", free.getName());
		SourceKiosk content = free.getSourceKiosk(SourceInfo.SourceType.CONTENT);
		assertEquals("s-d1", content.getId());
		assertFalse(free.isAcquired());
		// Before the issue is acquired, the download call leaves its content source not
		// downloading.
		_manager.download(RuntimeEnvironment.getApplication(), free, null);
		assertFalse(content.isDownloading());

		assertEquals(true, buy(free)[0]);
		assertTrue(free.isAcquired());

		// Buying d2 reports a failure of type UserCancelNoError. The issue stays unacquired, both
		// in the object and in a freshly retrieved copy.
		IssueKiosk paid = issue("d2");
		Object[] refused = buy(paid);
		assertEquals(false, refused[0]);
		assertEquals(ConnectionError.ConnectionErrorType.UserCancelNoError, ((ConnectionError) refused[1]).getType());
		assertFalse(paid.isAcquired());
		assertFalse(issue("d2").isAcquired());
	}

	@Test
	public void aDownloadUnpacksTheIssueWhichThenOpensInTheReaderAndIsDeleted() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		buy(issue("n3"));
		IssueKiosk issue = issue("n3");
		final List<Integer> progress = new ArrayList<>();
		final SourceKiosk source = issue.getSourceKiosk("s-n3");
		// Each model update records the source's global progress, so the maximum shows whether the
		// download reached 100.
		issue.addObserver(new AFIObserver()
		{
			public void updateModel(Object model) { progress.add(source.getGlobalDownloadProgress()); }
		});
		_manager.download(context, issue, null);
		// The downloading flag is already set when download returns, before the looper has run
		// anything.
		assertTrue(source.isDownloading());
		for (int i = 0; i < 250 && !source.isDownloaded(); i++)
		{
			idle(1);
		}
		assertTrue(source.isDownloaded());
		assertEquals(Integer.valueOf(100), Collections.max(progress));
		File folder = new File(IssueKioskUtils.getZavePath(context, issue, "s-n3", false));
		assertTrue(new File(folder, "document.xml").isFile());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		// Masking both flags leaves only the bits the final notification keeps. It must be
		// auto-cancel without ongoing: flags holding both bits would yield their sum and fail.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.get(0).flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));

		_manager.read(_activity, issue, "s-n3", null);
		// Robolectric records the started intent without launching it, so the reader is built from
		// that intent by hand below.
		Intent reader = shadowOf(_activity).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(new File(folder, "document.xml").getPath(), reader.getStringExtra(ReaderActivity.EXTRA_MAIN_FILE));
		ReaderActivity opened = Robolectric.buildActivity(ReaderActivity.class, reader).setup().get();
		// The reader view appears only after asynchronous work, so the looper is advanced until it
		// exists.
		for (int i = 0; i < 250 && opened.getReaderView() == null; i++)
		{
			idle(1);
		}
		assertNotNull(opened.getReaderView());

		_manager.deleteZaves(issue);
		assertFalse(folder.exists());
		assertFalse(source.isDownloaded());
	}

	@Test
	public void aCancelledDownloadLeavesNothing() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		buy(issue("d1"));
		IssueKiosk issue = issue("d1");
		SourceKiosk source = issue.getSourceKiosk("s-d1");
		_manager.download(context, issue, "s-d1");
		// Cancelling right after starting, before the looper has run, sets the cancelling flag at
		// once.
		_manager.cancelDownload(context, issue, "s-d1");
		assertTrue(source.isDownloadCancelling());
		// Fifty rounds give the cancellation time to finish and remove the partial files.
		idle(50);
		assertFalse(source.isDownloading() || source.isDownloadCancelling() || source.isDownloaded());
		assertFalse(new File(IssueKioskUtils.getZavePath(context, issue, "s-d1", false)).exists());
	}

	@Test
	public void aCoverURLIsCachedAndFoundAgainForACloseSize()
	{
		CoverManager covers = CoverManager.getInstance(RuntimeEnvironment.getApplication());
		CoverParams params = new CoverParams(Collections.singletonList("cover-red"), "1");
		// The first request for this size finds nothing cached and only builds a URL to request.
		CoverURL first = covers.getCoverURLWithDimensions(params, 200, 300, Issue.class);
		assertNull(first.getCachedURL());
		assertNotNull(first.getRequestedURL());
		// A size 5 pixels larger in each dimension counts as close, so it gets the first request's
		// URL as its cached URL.
		CoverURL again = covers.getCoverURLWithDimensions(params, 205, 305, Issue.class);
		assertEquals(first.getRequestedURL(), again.getCachedURL());
	}
}
