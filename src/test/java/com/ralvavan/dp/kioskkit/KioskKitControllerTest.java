/*
 * Drives KioskKitController end to end against BackendStandIn, started again for each test. Every
 * listener is a dynamic proxy that appends the method name and arguments to _calls. await pumps
 * the main looper until a call with a given name shows up, then removes it and returns its
 * arguments, so repeated waits on one name consume callbacks in arrival order. setUp resets the
 * controller and connection singletons by reflection, binds billing, and waits for initialisation,
 * connection and login. It then calls settle, which waits until the main looper and the AsyncTask
 * serial executor stay idle, so later reads see finished database writes.
 */
package com.ralvavan.dp.kioskkit;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesPaginatedListener;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataSynchronisationListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.stubs.billing.BillingStandInService;
import com.ralvavan.utils.zave.ZavePart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kiosk data layer as the app drives it, against the back-end stand-in: each test starts with
 * a new device, connected, with the catalog stored by the refresh that follows the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskKitControllerTest {

    /**
     * Each entry is {method name, argument array}. The list is synchronized because callbacks can
     * be added from background threads while await scans it.
     */
    private final List<Object[]> _calls = Collections.synchronizedList(new ArrayList<Object[]>());

    private KioskKitController _kk;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        // The store's billing host is its stand-in.
        Application application = RuntimeEnvironment.getApplication();
        // Any bindService to the BillingStandInService component now receives the binder from a
        // fresh instance's onBind(null), so purchases stay inside the test process.
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, BillingStandInService.class), new BillingStandInService().onBind(null));
        // Clearing first leaves the global licence set holding only this one value, whatever an
        // earlier test in the same process put there.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
        // New singletons over this test's application (database, preferences, device id).
        for (Class<?> singleton : Arrays.asList(KioskKitController.class, ConnectionHelper.class)) {
            Field instance = singleton.getDeclaredField("sInstance");
            // setAccessible allows the reflective write whatever the field's modifier is; the null
            // target works because sInstance is read as a static field.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        _kk = KioskKitController.getInstance(application);
        // Both listeners are registered before connect, so the connection and login callbacks that
        // connect triggers reach _calls.
        _kk.addKioskKitConnectionListener(record(KioskKitConnectionListener.class));
        _kk.addKioskKitControllerListener(record(KioskKitControllerListener.class));
        _kk.isInitialized(record(OnKioskKitInitializedListener.class));
        assertEquals(true, await("onKioskKitInitialized")[0]);
        _kk.connect(record(OnConnectionEstablishedListener.class));
        // The string must match the listener method name exactly, because await compares it with
        // Method.getName().
        assertError(ConnectionErrorType.NoError, await("onConnectionEtablished")[0]);
        await("onLoginCompleted");
        // The refresh after login runs in the background; without settling here, the catalog
        // assertions in the tests could read an empty database.
        settle();
    }

    @Test
    public void connectionStoresTitlesIssuesAndProductsThatTheTitleServiceGives() throws Exception {
        assertTrue(_kk.isConnected());
        assertEquals(3, _kk.getTitles().size());
        // With these two arguments the three stored titles narrow to two.
        assertEquals(2, _kk.getTitles(2L, 1L).size());
        // Both title columns of the issues hold the title id; the issue removed from sale is not kept.
        assertEquals(Arrays.asList("d2", "d1"), ids(_kk.getIssueForTitleWithIdAndlimit("t-daily", -1)));
        // A lower bound of the epoch keeps every stored issue of the title, in the same order as
        // the limited query.
        assertEquals(Arrays.asList("d2", "d1"), ids(_kk.getLatestIssueForTitleWithIdFromDatabase("t-daily", new java.util.Date(0))));
        assertEquals(Arrays.asList("n3"), ids(_kk.getIssueForTitleWithIdAndlimit("t-nature", 1)));
        assertTrue(_kk.hasSubscriptions());
        assertEquals(Arrays.asList("p-nature-1m", "p-nature-1y"), ids(_kk.getSubscriptions()));

        // The first callback argument holds the titles of this page, here the two that follow the
        // first in the paginated order.
        _kk.requestAllTitles(false, 2, 1, false, record(AllTitlesPaginatedListener.class));
        Object[] page = await("onPaginatedTitlesGot");
        assertEquals(Arrays.asList("t-nature", "t-kitchen"), ids(page[0]));
        assertEquals(false, page[2]);
        _kk.requestTitleByBundleId("t-kitchen", record(KioskKitTitleListener.class));
        assertEquals("Kitchen Notes", name(await("onTitleUpdated")[0]));

        // A separate title service from a new factory answers with its own ordering. After the
        // request, hasAllTitleAlreadyBeenRequested reports true.
        TitleServiceInterface titleService = new KioskKitServiceFactoryImpl(RuntimeEnvironment.getApplication()).getTitleService();
        titleService.requestAllTitles(record(TitleServiceListener.class));
        assertEquals(Arrays.asList("t-kitchen", "t-nature", "t-daily"), ids(await("onRequestTitlesGot")[0]));
        assertTrue(titleService.hasAllTitleAlreadyBeenRequested());
        titleService.getTitleWithId("t-nature", record(TitleServiceListener.class));
        assertEquals("Nature Walks", name(await("onRequestTitleGot")[0]));
    }

    @Test
    public void issuesOfATitleAreRequestedByPageLatestOrWithTheirSources() throws Exception {
        // A page of two from offset 0 gives the two newest nature issues. page[1] is the issue
        // list.
        _kk.requestIssuesForTitleWithId("t-nature", null, null, record(KioskKitIssuesPaginatedListener.class), false, 2, 0);
        Object[] page = await("onIssuesUpdated");
        assertEquals(Arrays.asList("n3", "n2"), ids(page[1]));
        assertEquals(true, page[2]);
        _kk.requestLatestIssueForTitleWithId("t-daily", null, record(KioskKitIssuesListener.class), false);
        assertEquals(Arrays.asList("d2"), ids(await("onIssuesUpdated")[1]));

        // After the callback, the stored issue n1 holds source s-n1, so the source answer is
        // written to the database as well as passed back.
        _kk.requestIssueAndSource("n1", "t-nature", record(KioskKitIssueAndSourceListener.class));
        Object[] issueAndSource = await("onIssueAndSourceRetrieved");
        assertEquals("n1", ((Issue) issueAndSource[0]).getId());
        assertError(ConnectionErrorType.NoError, issueAndSource[2]);
        assertEquals(Arrays.asList("s-n1"), ids(new ArrayList<Source>(_kk.getIssue("n1").getForeignSources())));
        Source source = _kk.getIssue("n1").getForeignSources().iterator().next();
        // The read between the two setParts calls checks that reading does not pin the first list:
        // the later list must win.
        source.setParts(Arrays.asList(new ZavePart("part-1", 1)));
        source.getParts();
        source.setParts(Arrays.asList(new ZavePart("part-2", 2)));
        assertEquals("part-2", source.getParts().get(0).getUrl());

        // An unknown id with no title yields no issue and a NoIssuesError in the third argument
        // instead of a thrown exception.
        _kk.requestIssueAndSource("unknown", null, record(KioskKitIssueAndSourceListener.class));
        Object[] refused = await("onIssueAndSourceRetrieved");
        assertNull(refused[0]);
        assertError(ConnectionErrorType.NoIssuesError, refused[2]);
    }

    @Test
    public void categoriesGiveTheirItemsAndFeaturedItemsAreStoredByKey() throws Exception {
        // One recording listener serves every category request. Because await consumes the first
        // matching call, each wait pairs with the request just made.
        KioskKitCategoriesListener categories = record(KioskKitCategoriesListener.class);
        _kk.requestCategoriesForNavigationMenu(categories);
        assertEquals(Arrays.asList("c-news", "c-magazines"), ids(await("onRequestCategoriesGot")[0]));
        // Waiting for the persisted callback before the next request keeps the following database
        // reads from racing the writes.
        await("onRequestCategoriesPersisted");
        // Items of a category whose parent is not known yet are stored without links.
        _kk.requestItemsForCategory("c-daily", 0, -1, true, categories);
        assertEquals(Arrays.asList("d2", "d1"), ids(await("onRequestIssuesAndCategoriesGot")[1]));
        await("onRequestIssuesAndCategoriesPersisted");
        assertTrue(_kk.getIssuesIdsForCategoryFromDatabase("c-daily", -1).isEmpty());
        // Loading c-news stores c-daily as its subcategory. Requesting c-daily again then stores
        // its issues with their category links.
        _kk.requestItemsForCategory("c-news", 0, -1, true, categories);
        assertEquals(Arrays.asList("c-daily"), ids(await("onRequestSubcategoriesGot")[1]));
        await("onRequestSubcategoriesPersisted");
        _kk.requestItemsForCategory("c-daily", 0, -1, true, categories);
        await("onRequestIssuesAndCategoriesPersisted");
        // The database does not return the server order, so the ids are compared sorted.
        assertEquals(Arrays.asList("d1", "d2"), sorted(ids(_kk.getIssuesForCategoryFromDatabase("c-daily", -1))));

        _kk.requestFeaturedItems("home", "en", record(KioskKitFeaturedItemListener.class));
        // The featured items arrive as the third callback argument and are also stored under their
        // key, home.
        assertEquals(Arrays.asList("f1", "f2", "f3"), ids(await("onFeaturedItemsRetrieved")[2]));
        assertEquals(Arrays.asList("f1", "f2", "f3"), ids(_kk.getFeaturedItems("home")));
        FeaturedItemServiceInterface featuredItemService = new KioskKitServiceFactoryImpl(RuntimeEnvironment.getApplication()).getFeaturedItemService();
        // A service from a new factory still finds the three items and then reports the key as
        // already requested.
        featuredItemService.requestFeaturedItemsWithKey("home", record(FeaturedItemServiceListener.class));
        assertEquals(3, ((List<?>) await("onRequestFeaturedItemsWithKeyGot")[0]).size());
        assertTrue(featuredItemService.hasFeaturedItemsAlreadyBeenRequested("home"));
    }

    @Test
    public void purchasesVouchersAndLibraryFollowTheServer() throws Exception {
        _kk.buyIssue(RuntimeEnvironment.getApplication(), _kk.getIssue("d1"), record(KioskKitPurchaseListener.class));
        // The second argument of onPurchaseCompleted is the issue id bought, d1.
        assertEquals("d1", await("onPurchaseCompleted")[1]);
        assertTrue(_kk.getIssue("d1").isAcquired());
        _kk.requestUseVoucher("WELCOME-KITCHEN", record(KioskKitVoucherListener.class));
        await("onUseVoucherCompleted");
        _kk.requestUseVoucher("NO-SUCH-CODE", record(KioskKitVoucherListener.class));
        // An unknown voucher code fails with BadParameterError in the second callback argument.
        assertError(ConnectionErrorType.BadParameterError, await("onUseVoucherFailed")[1]);

        _kk.requestPurchasedIssues(record(OnKioskKitIssuesListRetrievedListener.class));
        assertEquals(Arrays.asList("d1", "k1"), sorted(ids(await("onIssuesRetrieved")[0])));
        // A filter naming both titles returns the same two issues as the server request.
        PurchasedIssueFilter filter = new PurchasedIssueFilter();
        filter.addTitleId("t-daily");
        filter.addTitleId("t-kitchen");
        assertEquals(Arrays.asList("d1", "k1"), sorted(ids(_kk.getPurchasedIssues(filter))));

        // An issue the server does not have in the library leaves the local one.
        Issue n3 = _kk.getIssue("n3");
        // Marking n3 acquired and in library is saved only on the device, so the next library
        // request can show the server list replacing it.
        n3.setAcquired(true);
        n3.setInLibrary(true);
        _kk.saveIssue(n3);
        _kk.requestUserLibrary(-1, -1, null, record(KioskKitIssuesListener.class));
        assertEquals(Arrays.asList("d1", "k1"), sorted(ids(await("onIssuesUpdated")[1])));
        assertFalse(_kk.getIssue("n3").isInLibrary());
        assertEquals(Arrays.asList("d1", "k1"), sorted(ids(_kk.getInLibraryIssues())));
    }

    @Test
    public void linkedAccountKeepsItsPurchasesUntilUnlinkedAndABadLoginUnlinks() throws Exception {
        // A random local part gives an account name that no other run has created on the server.
        String mail = UUID.randomUUID() + "@example.com";
        // No listener is passed here. The result comes through the controller listener registered
        // in setUp.
        _kk.createUserAccount(mail, "secret", false);
        assertError(ConnectionErrorType.NoError, await("onAccountCreated")[1]);
        _kk.linkDeviceWithUser(mail, "secret");
        assertError(ConnectionErrorType.NoError, await("onAccountLinked")[2]);
        assertTrue(_kk.isLinked());
        // The data exchange that follows linking is left to finish before buying, so the purchase
        // is made under the linked account.
        settle();
        _kk.buyIssue(RuntimeEnvironment.getApplication(), _kk.getIssue("n3"), record(KioskKitPurchaseListener.class));
        await("onPurchaseCompleted");
        settle();

        _kk.unlinkDeviceWithUser();
        assertError(ConnectionErrorType.NoError, await("onAccountUnlinked")[1]);
        assertFalse(_kk.isLinked());
        // Unlinking drops the account's purchase of n3 from the device, both as acquired and as in
        // library.
        assertFalse(_kk.getIssue("n3").isAcquired());
        assertFalse(_kk.getIssue("n3").isInLibrary());
        settle();

        // A linked account whose password no longer matches: login fails, the device goes on alone.
        _calls.clear();
        // Saving credentials with a different password makes the next login fail with
        // BadLoginError.
        _kk.saveUser(mail, "changed");
        _kk.connect();
        assertError(ConnectionErrorType.BadLoginError, await("onLoginFailed")[1]);
        await("onLoginCompleted");
        assertFalse(_kk.isLinked());
    }

    @Test
    public void favouritesAndReadingHistoryAreKeptByTypeAndSynchronised() throws Exception {
        // Both a title id and an issue id are marked as favourites.
        _kk.activateFavoriteTitleByID("t-nature");
        _kk.activateFavoriteTitleByID("n1");
        // The entry carries issue n1, source s-n1, cross location cross-7 and a page location of
        // 7. These are read back below through separate queries.
        _kk.logRemoteReadingHistoryForSource(new ReadingHistoryData("n1", "s-n1", "cross-7", new ReadingHistoryData.LocationInfos("page", "7")));
        settle();
        assertTrue(_kk.checkFavoriteTitleFromDatabase("t-nature"));
        assertEquals("7", _kk.getLastSourceLocationFromDatabase("n1", "s-n1").getLocation());
        assertEquals("cross-7", _kk.getLastCrossLocationFromDatabase("n1"));

        // Removing the issue from favourites leaves its reading history untouched.
        _kk.deactivateFavoriteTitleByID("n1");
        assertFalse(_kk.checkFavoriteTitleFromDatabase("n1"));
        assertEquals("cross-7", _kk.getLastCrossLocationFromDatabase("n1"));

        _kk.addRemoteUserDataSynchronisationListener(record(KioskKitRemoteUserDataSynchronisationListener.class));
        // The clear-and-synchronise run is expected to report twice, both times without error.
        // Each await consumes one report.
        _kk.clearAndSynchronizeRemoteUserData();
        assertError(ConnectionErrorType.NoError, await("onRemoteUserDataSynchronized")[1]);
        assertError(ConnectionErrorType.NoError, await("onRemoteUserDataSynchronized")[1]);
        assertTrue(_kk.checkFavoriteTitleFromDatabase("t-nature"));
        assertFalse(_kk.checkFavoriteTitleFromDatabase("n1"));
        // The entries arrive as the third callback argument. The first one belongs to n1, so the
        // history survived clearing and synchronising.
        _kk.getAllReadingHistoryFromDatabase(0, 0, record(KioskKitReadingHistoryEntryListener.class));
        Collection<?> entries = (Collection<?>) await("onUserDataRetrieved")[2];
        assertEquals("n1", ((ReadingHistoryEntry) entries.iterator().next()).getIssueId());
        assertEquals("cross-7", _kk.getLastCrossLocationFromDatabase("n1"));
    }

    /**
     * A listener of the type that records its calls.
     */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // The proxy implements only the given listener interface. Every listener method call
        // becomes an entry in _calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object methods are answered here and not recorded. equals and hashCode follow
                // identity so the proxy can sit in listener collections, and toString gives a
                // fixed text. Recording hashCode would return null for an int and throw.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
                }
                // args is null for methods without parameters, and await then returns that null.
                _calls.add(new Object[]{method.getName(), args});
                // A null return cannot be unboxed to a primitive, so boolean methods answer false.
                return method.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    /**
     * Runs the main looper until the first recorded call of the method, and returns its arguments.
     */
    private Object[] await(String method) throws InterruptedException {
        // At most 1500 rounds, each with at least 10 ms of sleep, so a missing callback fails
        // after roughly 15 seconds or more.
        for (int i = 0; i < 1500; i++) {
            // A synchronized list must be iterated under its own lock. The removal is followed by
            // an immediate return, so the iteration never goes on after the list has changed.
            synchronized (_calls) {
                for (Object[] call : _calls) {
                    if (call[0].equals(method)) {
                        _calls.remove(call);
                        return (Object[]) call[1];
                    }
                }
            }
            // Running the main looper delivers callbacks that were posted to the main thread, so
            // they can reach _calls on the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("No call of " + method);
        // fail always throws; the return only satisfies the compiler.
        return null;
    }

    /**
     * Runs the main looper until it and the background tasks' executor have been idle for a while.
     */
    private void settle() throws InterruptedException {
        // quiet counts consecutive idle rounds. Forty in a row end the wait, and 3000 rounds cap
        // it when work keeps arriving.
        for (int quiet = 0, i = 0; quiet < 40 && i < 3000; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            final CountDownLatch executorReached = new CountDownLatch(1);
            // The serial executor runs tasks in order, so the marker running within 20 ms means
            // that any background task queued before it has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    executorReached.countDown();
                }
            });
            idle &= executorReached.await(20, TimeUnit.MILLISECONDS);
            // Idling after the check runs any work posted meanwhile. The next round then sees
            // whether that work queued more.
            shadowOf(Looper.getMainLooper()).idle();
            // One busy round resets the count: 39 quiet rounds followed by one busy round start
            // the count from zero again.
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    private static void assertError(ConnectionErrorType type, Object error) {
        // The error object must be a ConnectionError; a null error fails with an exception instead
        // of an assertion message.
        assertEquals(type, ((ConnectionError) error).getType());
    }

    private static List<String> ids(Object items) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object item : (Collection<?>) items) {
            // getMethod finds only public methods, so each item must expose a public getId
            // returning a String. This lets one helper serve titles, issues, products, sources and
            // categories.
            ids.add((String) item.getClass().getMethod("getId").invoke(item));
        }
        return ids;
    }

    private static List<String> sorted(List<String> ids) {
        // The TreeSet also drops duplicates: ["k1", "d1", "d1"] becomes ["d1", "k1"].
        return new ArrayList<String>(new TreeSet<String>(ids));
    }

    private static String name(Object item) throws Exception {
        return (String) item.getClass().getMethod("getName").invoke(item);
    }
}
