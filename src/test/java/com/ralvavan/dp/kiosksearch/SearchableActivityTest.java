package com.ralvavan.dp.kiosksearch;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenViewInitializer;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.fragment.SearchSectionFragment;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.stubs.billing.BillingStandInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen as the store's search view opens it, on a device connected to the back-end
 * stand-in by the store's own start-up (SplashscreenStoreKitController).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NextGenApplication.class)
public class SearchableActivityTest {

    private final boolean[] _connected = new boolean[1];

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, BillingStandInService.class), new BillingStandInService().onBind(null));
        for (Class<?> singleton : Arrays.asList(KioskKitController.class, ConnectionHelper.class)) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        new NextGenViewInitializer().initApplication((StoreKitApplication) application);
        new SplashscreenStoreKitController(application, new StoreKitControllerInitializedListener() {
            @Override
            public void storeKitControllerInitialized() {
                _connected[0] = true;
            }

            @Override
            public void storeKitControllerNotInitialized(ConnectionError connectionError) {
                fail(connectionError.getType().toString());
            }
        });
        await(_connected);
        settle();
    }

    @Test
    public void storeSearchShowsMatchingIssuesTitlesAndCategoriesBySection() throws Exception {
        SearchableActivity activity = search("daily", null);

        assertEquals(Arrays.asList("2 results in Issues", "The Daily Courier 2", "Daily Courier, March 2", "Daily Courier, March 1",
                "1 result in Titles", "The Daily Courier", "1 result in Categories", "Daily"), texts(rows(activity, "All")));
        assertEquals(Arrays.asList("1 result in Titles", "The Daily Courier"), texts(rows(activity, "Titles")));
        assertEquals("Issues (2)", String.valueOf(((TabLayout) activity.findViewById(R.id.search_tab_layout)).getTabAt(1).getText()));
    }

    @Test
    public void librarySearchFindsAPurchasedIssue() throws Exception {
        // The free issue seen in the store, bought, then in the library the server gives.
        final KioskKitController kk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        final boolean[] got = new boolean[1];
        final boolean[] bought = new boolean[1];
        final boolean[] inLibrary = new boolean[1];
        kk.requestIssueAndSource("d1", "t-daily", new KioskKitIssueAndSourceListener() {
            @Override
            public void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError error) {
                got[0] = true;
            }
        });
        await(got);
        kk.buyIssue(RuntimeEnvironment.getApplication(), kk.getIssue("d1"), new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseFailed(String requestId, ConnectionError error, boolean shown) {
                fail(error.getType().toString());
            }

            @Override
            public void onPurchaseCompleted(String requestId, String productId) {
                bought[0] = true;
            }
        });
        await(bought);
        kk.requestUserLibrary(-1, -1, null, new KioskKitIssuesListener() {
            @Override
            public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                inLibrary[0] = true;
            }
        });
        await(inLibrary);
        settle();
        Bundle appData = new Bundle();
        appData.putBoolean(SearchableActivity.SEARCH_IN_LIBRARY, true);

        SearchableActivity activity = search("courier", appData);

        assertEquals(Arrays.asList("1 result in Issues", "The Daily Courier 1", "Daily Courier, March 1", "1 result in Titles", "The Daily Courier"),
                texts(rows(activity, "All")));
    }

    @Test
    public void searchWithoutMatchShowsNoContentRows() throws Exception {
        SearchableActivity activity = search("zzz", null);

        assertEquals(Arrays.asList("No result in Issues", "", "No result in Titles", "", "No result in Categories", ""), texts(rows(activity, "All")));
    }

    @Test
    public void aResultOpensItsDetail() throws Exception {
        SearchableActivity activity = search("kitchen", null);

        rows(activity, "Titles").get(1).performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextGenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Kitchen Notes", ((Title) detail.getSerializableExtra("EXTRA_ITEM")).getName());
    }

    private SearchableActivity search(String query, Bundle appData) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
        ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, intent);
        controller.get().setTheme(R.style.AppTheme);
        SearchableActivity activity = controller.setup().get();
        settle();
        return activity;
    }

    /**
     * The rows of a tab, each bound to its view, section footers left out.
     */
    private static List<View> rows(SearchableActivity activity, String tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.equals(((SearchSectionFragment) fragment).getTab())) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
                RecyclerView.Adapter adapter = list.getAdapter();
                List<View> rows = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    if (adapter.getItemViewType(i) != MultiSectionView.SEARCH_CATEGORY_FOOTER) {
                        rows.add(holder.itemView);
                    }
                }
                return rows;
            }
        }
        throw new AssertionError("No tab " + tab);
    }

    /**
     * The visible texts of each row but descriptions, dates and prices, joined by spaces.
     */
    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            StringBuilder text = new StringBuilder();
            collect(row, text);
            texts.add(text.toString().replace('\u00a0', ' ').replaceAll(" +", " ").trim());
        }
        return texts;
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.getId() != R.id.title_description
                && view.getId() != R.id.issue_date && view.getId() != R.id.issue_description && view.getId() != R.id.issue_price) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    /**
     * Runs the main looper until nothing has been posted to it for a while.
     */
    private static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 30 && i < 1500; i++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
