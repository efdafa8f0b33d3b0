/*
 * Calls ConnectionHelper's asynchronous requests and checks the listener callbacks they produce.
 * record() builds a dynamic proxy for any listener interface, and the proxy appends each call's
 * method name and arguments to _calls. await() drives the main looper until a call is queued, then
 * removes the oldest call and checks its method name. setUp waits in turn for initialisation, a
 * connection and a purchase reset, so every test starts connected, with purchases reset and _calls
 * empty. ids() turns returned infos into ids for comparison.
 */
package com.ralvavan.dp.connection;

import android.app.Application;
import android.os.Looper;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.NavigationMenuListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.category.ItemsForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.IssueSearchListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesPaginatedListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The requests of the ConnectionHelper, answered by the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionHelperTest
{
	/**
	 * Each entry is {method name, argument array}, and await() consumes the entries in arrival
	 * order. The list is synchronized, so the proxy can add to it from another thread while
	 * await() reads it.
	 */
	private final List<Object[]> _calls = Collections.synchronizedList(new ArrayList<Object[]>());

	private ConnectionHelper _helper;

	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
		// APPLICATION_LICENCE_TYPE is static, so it is cleared before the one licence is added. An
		// empty set makes connect fail with BadMarketPlaceError, as a test below shows.
		ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
		ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
		_helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
		_helper.setOnConnectionHelperInitializedListener(record(OnConnectionHelperInitializedListener.class));
		assertEquals(true, await("onConnectionHelperInitialized")[0]);
		// resetUserData and resetPurchases run before each test so that accounts and acquisitions
		// made by earlier tests don't affect this test's assertions.
		_helper.resetUserData();
		_helper.connect(record(OnConnectionEstablishedListener.class));
		assertError(ConnectionErrorType.NoError, await("onConnectionEtablished")[0]);
		_helper.resetPurchases(record(ResetPurchasesListener.class));
		assertError(ConnectionErrorType.NoError, await("onResetPurchasesWithError")[0]);
	}

	/**
	 * A listener of the type that records its calls.
	 */
	@SuppressWarnings("unchecked")
	private <T> T record(Class<T> type)
	{
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler()
		{
			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				// Object methods are answered without being recorded: equals is identity, hashCode
				// is the identity hash and toString gives "listener". Comparing, hashing or
				// printing a listener therefore adds nothing to _calls.
				if (method.getDeclaringClass() == Object.class)
					return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
				_calls.add(new Object[]{method.getName(), args});
				return null;
			}
		});
	}

	/**
	 * Runs the main looper until the next recorded call, which must be of the method.
	 */
	private Object[] await(String method) throws InterruptedException
	{
		// Waits at most 1000 rounds, each idling the main looper and sleeping 10 ms, so about ten
		// seconds plus the idling time. It stops as soon as a call is queued.
		for (int i = 0; i < 1000 && _calls.isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (_calls.isEmpty())
			fail("No call of " + method);
		// Only the oldest call is taken and checked, so a test that expects two callbacks must
		// await twice, in the order they arrive.
		Object[] call = _calls.remove(0);
		assertEquals(method, call[0]);
		return (Object[]) call[1];
	}

	private static void assertError(ConnectionErrorType type, Object error)
	{
		assertEquals(type, ((ConnectionError) error).getType());
	}

	/**
	 * Maps each info to its id by type: IssueInfo and TitleInfo use getId and CategoryInfo uses
	 * getCategoryId. Anything else is cast to ProductInfo, so an info of another type fails with
	 * ClassCastException.
	 */
	private static List<String> ids(List<?> infos)
	{
		List<String> ids = new ArrayList<String>();
		for (Object info : infos)
			ids.add(info instanceof IssueInfo ? ((IssueInfo) info).getId() : info instanceof TitleInfo ? ((TitleInfo) info).getId()
					: info instanceof CategoryInfo ? ((CategoryInfo) info).getCategoryId() : ((ProductInfo) info).getProductId());
		return ids;
	}

	@Test
	public void connectionNotifiesTheRegisteredListenerOnceAndRefusesAnUnlicencedApplication() throws Exception
	{
		OnConnectionEstablishedListener registered = record(OnConnectionEstablishedListener.class);
		_helper.setOnConnectionEstablishedListener(registered);
		// With a listener registered through setOnConnectionEstablishedListener, one connect
		// reports both to that listener and to the one passed in, so two callbacks are awaited.
		_helper.connect(record(OnConnectionEstablishedListener.class));
		assertError(ConnectionErrorType.NoError, await("onConnectionEtablished")[0]);
		assertError(ConnectionErrorType.NoError, await("onConnectionEtablished")[0]);
		// Passing the registered listener itself gives a single callback, which the empty _calls
		// after one await confirms.
		_helper.connect(registered);
		await("onConnectionEtablished");
		assertTrue(_calls.isEmpty());
		assertTrue(_helper.hasSessionOpen());
		assertTrue(_helper.getApplicationSocialSharingUrls().get("googleURL").matches("http://127\\.0\\.0\\.1:\\d+/files/web/welcome\\.html"));

		// Clearing the licence types after a session is already open still makes the next connect
		// fail, so the licence is checked on every connect.
		ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
		_helper.setOnConnectionEstablishedListener(null);
		_helper.connect(registered);
		assertError(ConnectionErrorType.BadMarketPlaceError, await("onConnectionEtablished")[0]);
	}

	@Test
	public void accountIsCreatedLinkedAndUnlinked() throws Exception
	{
		// A random address gives an account that no earlier run created, so the lookup must report
		// UserNotFoundError and the creation must succeed.
		String mail = UUID.randomUUID() + "@example.com";
		ConnectionListener listener = record(ConnectionListener.class);
		_helper.createAccountWithUser("not a mail", "secret", ConnectionHelper.AccountConnectionType.AvePublishingType, null, true, listener);
		assertError(ConnectionErrorType.BadParameterError, await("onAccountCreationFinished")[0]);
		_helper.lookupUser(mail, null, listener);
		assertError(ConnectionErrorType.UserNotFoundError, await("onLookUpAccountFinished")[0]);
		_helper.createAccountWithUser(mail, "secret", ConnectionHelper.AccountConnectionType.AvePublishingType, null, true, listener);
		assertError(ConnectionErrorType.NoError, await("onAccountCreationFinished")[0]);
		// A wrong password is refused with BadLoginError and leaves the device unlinked. The right
		// password then links it, and getLinkedLogin returns the address.
		_helper.linkDeviceWithUser(mail, "wrong", ConnectionHelper.AccountConnectionType.AvePublishingType, listener);
		assertError(ConnectionErrorType.BadLoginError, await("onAccountLinked")[0]);
		assertFalse(_helper.isLinked());
		_helper.linkDeviceWithUser(mail, "secret", ConnectionHelper.AccountConnectionType.AvePublishingType, listener);
		assertError(ConnectionErrorType.NoError, await("onAccountLinked")[0]);
		assertEquals(mail, _helper.getLinkedLogin());
		_helper.unlinkDeviceWithUser(mail, "secret", ConnectionHelper.AccountConnectionType.AvePublishingType, listener);
		assertError(ConnectionErrorType.NoError, await("onAccountUnlinked")[0]);
		assertFalse(_helper.isLinked());
	}

	@Test
	public void titlesAndIssuesArePagedFilteredAndSearched() throws Exception
	{
		// With arguments 2 and 0, the answer holds the first two titles and a true third argument.
		// The second title's third product lists the monthly and yearly subscriptions.
		_helper.getAllTitles(false, 2, 0, record(AllTitlesPaginatedListener.class));
		Object[] titles = await("onPaginatedTitlesGot");
		assertEquals(Arrays.asList("t-daily", "t-nature"), ids((List<?>) titles[0]));
		assertEquals(true, titles[2]);
		assertEquals(Arrays.asList("p-nature-1m", "p-nature-1y"), ids(((List<TitleInfo>) titles[0]).get(1).getProducts().get(2).getSubscriptionProducts()));

		AllIssuesPaginatedListener issuesListener = record(AllIssuesPaginatedListener.class);
		// Availability All gives the three daily issues in the order d2, d1, d3. ReadyForSale with
		// 1 and 1 gives only d1 and false as the third argument.
		_helper.getIssuesForTitle("t-daily", new Date(0), ConnectionGlobals.IssueAvailability.All, null, issuesListener, 0, 0);
		assertEquals(Arrays.asList("d2", "d1", "d3"), ids((List<?>) await("onAllIssuesFinished")[1]));
		_helper.getIssuesForTitle("t-daily", new Date(0), ConnectionGlobals.IssueAvailability.ReadyForSale, null, issuesListener, 1, 1);
		Object[] page = await("onAllIssuesFinished");
		assertEquals(Arrays.asList("d1"), ids((List<?>) page[1]));
		assertEquals(false, page[2]);

		_helper.searchIssuesWithTerm("FEBRUARY", null, record(IssueSearchListener.class));
		assertEquals(Arrays.asList("n2", "d3"), ids((List<?>) await("onSearchFinished")[0]));
	}

	@Test
	public void categoriesGiveSubcategoriesIssuesOrTitles() throws Exception
	{
		_helper.getNavigationMenu(record(NavigationMenuListener.class));
		assertEquals(Arrays.asList("c-news", "c-magazines"), ids((List<?>) await("onNavigationMenuRetrieved")[0]));
		ItemsForCategoryListener listener = record(ItemsForCategoryListener.class);
		// On c-news with -1, the answer is its subcategories. The path c-news/c-daily with 0 and 2
		// gives the first two issues, d2 and d1, with moreToLoad true in the third argument's map.
		_helper.getItemsForCategoryWithId("c-news", null, 0, -1, true, ConnectionGlobals.IssueAvailability.All, ConnectionHelper.CategoryItemsType.DEFAULT, listener);
		assertEquals(Arrays.asList("c-daily"), ids((List<?>) await("onSubcategoriesForCategoryFinished")[0]));
		_helper.getItemsForCategoryWithId("c-news/c-daily", null, 0, 2, true, ConnectionGlobals.IssueAvailability.All, ConnectionHelper.CategoryItemsType.DEFAULT, listener);
		Object[] issues = await("onIssuesForCategoryFinished");
		assertEquals(Arrays.asList("d2", "d1"), ids((List<?>) issues[0]));
		assertEquals(true, ((java.util.Map<?, ?>) issues[2]).get("moreToLoad"));
		_helper.getItemsForCategoryWithId("c-magazines", null, 0, -1, true, ConnectionGlobals.IssueAvailability.All, ConnectionHelper.CategoryItemsType.TITLE, listener);
		assertEquals(Arrays.asList("t-nature", "t-kitchen"), ids((List<?>) await("onTitlesForCategoryFinished")[0]));
	}

	@Test
	public void aPaidIssueIsRefusedWithOrWithoutAReceiptAndAFreeOneIsAcquired() throws Exception
	{
		OnIssueAddedListener added = record(OnIssueAddedListener.class);
		// d2 is refused both with an empty receipt and with a made-up one. n1 is refused without a
		// subscription, and d3 is refused too. Only d1 is added, and the error is always the
		// second callback argument.
		_helper.addIssueToCurrentAccount("d2", "", "", "", false, added);
		assertError(ConnectionErrorType.ActionFailedError, await("onIssueAdded")[1]);
		_helper.addIssueToCurrentAccount("d2", "{\"orderId\":\"1\"}", "signature", "3", false, added);
		assertError(ConnectionErrorType.ActionFailedError, await("onIssueAdded")[1]);
		_helper.addSelectedIssueToCurrentAccount("n1", null, added);
		assertError(ConnectionErrorType.ActionFailedError, await("onIssueAdded")[1]);
		_helper.addIssueToCurrentAccount("d3", "", "", "", false, added);
		assertError(ConnectionErrorType.ActionFailedError, await("onIssueAdded")[1]);
		_helper.addIssueToCurrentAccount("d1", "", "", "", false, added);
		assertError(ConnectionErrorType.NoError, await("onIssueAdded")[1]);

		IssueAndSourceListener issueAndSource = record(IssueAndSourceListener.class);
		// After the add, d1 reads as acquired and its source URL ends with the zip under
		// /files/zave/.
		_helper.getIssueAndSource("d1", null, null, null, null, issueAndSource);
		Object[] answer = await("onIssueAndSourceFinished");
		assertTrue(((IssueInfo) answer[0]).isAcquired());
		assertTrue(((SourceInfo) answer[1]).getUrl().endsWith("/files/zave/d1.zip"));
	}

	@Test
	public void aVoucherGrantsItsSubscriptionOnceAndABadOneIsRefused() throws Exception
	{
		VoucherListener voucher = record(VoucherListener.class);
		_helper.useVouncherCode("NO-SUCH-CODE", null, voucher);
		assertError(ConnectionErrorType.BadParameterError, await("onVoucherFinished")[1]);
		// The same code works only once: the second use fails with ActionFailedError. The yearly
		// subscription it granted then shows up for t-nature and lets n1 be added.
		_helper.useVouncherCode("NATURE-YEAR", null, voucher);
		assertError(ConnectionErrorType.NoError, await("onVoucherFinished")[1]);
		_helper.useVouncherCode("NATURE-YEAR", null, voucher);
		assertError(ConnectionErrorType.ActionFailedError, await("onVoucherFinished")[1]);

		_helper.getUserSubscriptionsForTitle("t-nature", record(ConnectionListener.class));
		assertEquals(Arrays.asList("p-nature-1y"), ids((List<?>) await("onUserSubscriptionsFinished")[1]));
		_helper.addSelectedIssueToCurrentAccount("n1", null, record(OnIssueAddedListener.class));
		assertError(ConnectionErrorType.NoError, await("onIssueAdded")[1]);
	}

	@Test
	public void remoteUserDataRoundTrip() throws Exception
	{
		RemoteUserDataInfo.Types type = RemoteUserDataInfo.Types.FAVORITE_TITLE;
		// put and delete take no listener. The get afterwards must return only t-nature, with its
		// "{}" metadata intact, in the fifth callback argument.
		_helper.putRemoteUserData(type, Arrays.asList(new RemoteUserDataInfo("t-nature", "{}", 1), new RemoteUserDataInfo("t-daily", null, 2)));
		_helper.deleteRemoteUserDataByKeys(type, Arrays.asList("t-daily"));
		_helper.getAllRemoteUserData(type, 0, 10, record(RemoteUserDataInfoRetrievedListener.class));
		Collection<?> result = (Collection<?>) await("onUserDataRetrieved")[4];
		assertEquals(1, result.size());
		assertEquals("{}", ((RemoteUserDataInfo) result.iterator().next()).getMetadata());
	}

	@Test
	public void aServerThatIsDownGivesNoConnectionError() throws Exception
	{
		// The back end is stopped for this test only and started again in finally, so a failed
		// assertion still leaves it running for the next test.
		BackendStandIn.stop();
		try
		{
			_helper.connect(record(OnConnectionEstablishedListener.class));
			assertError(ConnectionErrorType.NoConnectionError, await("onConnectionEtablished")[0]);
		}
		finally
		{
			BackendStandIn.start();
		}
	}
}
