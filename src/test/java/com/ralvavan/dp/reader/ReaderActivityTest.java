package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderContext;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderActivityTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private ActivityController<ReaderActivity> _controller;

    /** A 3-page document in folder "issue_42": two spreads in "First", one in "Second" with an anchor. */
    private File document() throws Exception {
        File folder = _tmp.newFolder("issue_42");
        FileUtils.writeStringToFile(new File(folder, "issue.pdf"), "Cover\fInside page\fThe zebra sleeps", "UTF-8");
        FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document title=\"Test issue\">"
                + "<menuBar backgroundColor=\"#ff202020\"><item type=\"3\"/><item type=\"11\"/><item type=\"13\"/></menuBar>"
                + "<reader id=\"pdf\" type=\"pdf\" start=\"true\"/>"
                + "<article title=\"First\"><layout orientation=\"V\">"
                + "<spread thumbnail=\"t1.png\"><page caption=\"1\" pdf=\"issue.pdf\" pdfPage=\"0\"/></spread>"
                + "<spread thumbnail=\"t2.png\"><page caption=\"2\" pdf=\"issue.pdf\" pdfPage=\"1\"/></spread></layout></article>"
                + "<article title=\"Second\"><layout><spread thumbnail=\"t3.png\"><page caption=\"3\" pdf=\"issue.pdf\" pdfPage=\"2\"/>"
                + "<anchor name=\"end\"/></spread></layout></article></document>", "UTF-8");
        return folder;
    }

    private ReaderActivity open(File folder, ReaderLocation location) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra(ReaderActivity.EXTRA_MAIN_FILE, new File(folder, "document.xml").getPath())
                .putExtra(ReaderActivity.EXTRA_READER_LOCATION, location);
        _controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        for (int i = 0; i < 500 && _controller.get().getReaderView() == null; i++) {
            idle();
        }
        return _controller.get();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String at(ReaderActivity activity) {
        return activity.getReaderView().getProbableCurrentLocation().getPath();
    }

    @After
    public void close() {
        if (_controller != null) {
            _controller.destroy();
        }
    }

    @Test
    public void opensAtTheFirstPageWithItsToolbar() throws Exception {
        ReaderActivity activity = open(document(), null);
        assertEquals("0/0/0", at(activity));
        assertEquals(View.VISIBLE, activity.getGlasspane().getVisibility());
        assertEquals("Test issue", activity.getSupportActionBar().getTitle());
        assertEquals("First", activity.getSupportActionBar().getSubtitle());
        assertEquals(3, ((Toolbar) ((ViewGroup) activity.getGlasspane().getFeatureBar(1).getView()).getChildAt(0)).getMenu().size());
    }

    @Test
    public void pagesTurnAndLocationsAreReached() throws Exception {
        ReaderActivity activity = open(document(), ReaderLocation.decode("readerLocation://1/end"));
        assertEquals("1/0/0", at(activity));
        tap(activity.getReaderView(), 0.1f);
        assertEquals("0/1/0", at(activity));
        tap(activity.getReaderView(), 0.9f);
        assertEquals("1/0/0", at(activity));
        assertEquals("Second", activity.getSupportActionBar().getSubtitle());

        NavigatorService navigator = (NavigatorService) activity.getService(ReaderContext.SERVICE_NAVIGATOR);
        navigator.goTo(new Location.PagePositionLocation(null, 0, 1, 0), false);
        assertEquals("0/1/0", at(activity));
        navigator.goTo(new Location.ArticleLocation("pdf", "1"), false);
        assertEquals(1, ((Location.PagePositionLocation) navigator.getCurrentLocation()).getSection());
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() * x, 10, 0));
    }

    @Test
    public void aBookmarkIsAddedListedAndRemoved() throws Exception {
        ReaderActivity activity = open(document(), new PagePositionLocation(0, 1, 0));
        activity.onMenuAction(null, ReaderActivity.ACTION_BOOKMARK, null);
        assertNotNull(activity.getReaderView().getAVEDocument().getAnnotationsManager().getBookmark("0/1/0"));

        activity.getReaderView().goToLocation(new PagePositionLocation(0, 0, 0), false);
        activity.onMenuAction(null, ReaderActivity.ACTION_BOOKMARKS, null);
        ListView list = (ListView) activity.getGlasspane().getFeatureBar(6).getView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Page 2", list.getAdapter().getItem(0));
        list.performItemClick(list, 0, 0);
        assertEquals("0/1/0", at(activity));

        activity.onMenuAction(null, ReaderActivity.ACTION_BOOKMARK, null);
        assertNull(activity.getReaderView().getAVEDocument().getAnnotationsManager().getBookmark("0/1/0"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSearchFindsAWordAndGoesToIt() throws Exception {
        ReaderActivity activity = open(document(), null);
        activity.onMenuAction(null, ReaderActivity.ACTION_SEARCH, null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        field(ask.getWindow().getDecorView()).setText("ZEBRA");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == ask; i++) {
            idle();
        }
        ListView results = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results, 0, 0);
        assertEquals("1/0/0", at(activity));
        assertEquals("ZEBRA", ZaveIndex.getSearchedText());
    }

    private static EditText field(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    @Test
    public void theIndexingServiceIndexesADownloadedIssue() throws Exception {
        File folder = document();
        Intent intent = new Intent().putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.CENTRALIZED_INDEX)
                .putExtra(KioskSearchIntentService.DOC_PATH, folder.getPath())
                .putExtra(KioskSearchIntentService.COMPLETE_REQUEST, KioskSearchIntentService.INDEX_COMPLETE);
        KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            idle();
        }
        ZaveIndex index = new ZaveIndex(RuntimeEnvironment.getApplication(), folder.getPath());
        index.open();
        assertTrue(index.isAlreadyIndexed());
        assertEquals(1, index.search("inside", null).size());
        index.close();
    }
}
