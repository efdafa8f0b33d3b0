/*
 * Opens issue d1 in ReaderActivity the way the app does, through the detail screen's download and
 * Read buttons. It checks page turning by tap, navigation through NavigatorService, the bookmark
 * toggle and list, text search, the reader link, and that a document.xml cut in half makes the
 * reader finish. ReaderElementsTest reuses download and read, and the order is fixed: download
 * takes the issue through LibraryTest.take, downloads it and runs its indexing, and only then can
 * read press Read. Locations are compared as paths such as 0/1/0, which the bookmark list shows as
 * Page 2.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderContext;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.stubs.backend.BackendStandIn;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reader of a downloaded issue (d1: "Front" of two pages, "Back" of one with the anchor
 * "end"), opened from its Read button: pages, locations, the reader link, bookmarks, search, and
 * the index its download built.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** Takes the issue, downloads it from its detail screen and runs the indexing the download asked for. */
	static Activity download(String issueId) throws Exception
	{
		LibraryTest.take(issueId);
		Activity detail = StartTest.start("kiosk://issue?issue_id=" + issueId);
		// After the download click, each round drains started services until the
		// KioskSearchIntentService intent shows up, for at most 20 rounds, and passes over other
		// services.
		detail.findViewById(R.id.download_control).performClick();
		Intent index = null;
		for (int i = 0; i < 20 && index == null; i++)
		{
			AccountTest.idle();
			for (Intent started; index == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			{
				index = KioskSearchIntentService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
			}
		}
		// Robolectric runs no started service by itself, so the indexing service is built from the
		// captured intent with start id 1 and polled until it stops itself.
		Service service = Robolectric.buildService(KioskSearchIntentService.class, index).create().startCommand(0, 1).get();
		for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++)
		{
			AccountTest.idle();
		}
		return detail;
	}

	/** Presses Read on the detail screen and opens the reader it starts. */
	static ActivityController<ReaderActivity> read(Activity detail) throws Exception
	{
		// The reader is built with setup from the intent that the Read click started, and opened
		// then waits for its reader view.
		detail.findViewById(R.id.read_control).performClick();
		AccountTest.idle();
		ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		opened(reader.get());
		return reader;
	}

	private static ReaderActivity opened(ReaderActivity reader) throws Exception
	{
		// The reader view can still be null right after setup. Up to 20 idle rounds wait for it,
		// and the reader is returned either way.
		for (int i = 0; i < 20 && reader.getReaderView() == null; i++)
		{
			AccountTest.idle();
		}
		return reader;
	}

	private static String at(ReaderActivity reader)
	{
		// Path of the page shown, for example "0/1/0" after one forward tap.
		return reader.getReaderView().getProbableCurrentLocation().getPath();
	}

	@Test
	public void theReadButtonOpensTheIndexedIssueToTurnMarkAndSearchItsPagesAndItsLinkOpensAtALocation() throws Exception
	{
		Activity detail = download("d1");
		// The index the download built is opened in the issue's folder that KioskConstants builds,
		// and it must report itself already indexed.
		ZaveIndex index = new ZaveIndex(detail, KioskConstants.buildIssueFilePath(detail, "_d1_s-d1"));
		index.open();
		assertTrue(index.isAlreadyIndexed());
		index.close();

		ReaderActivity reader = read(detail).get();
		assertEquals("0/0/0", at(reader));
		assertEquals(View.VISIBLE, reader.getGlasspane().getVisibility());
		assertEquals("Daily Courier, March 1", reader.getSupportActionBar().getTitle());
		assertEquals("Front", reader.getSupportActionBar().getSubtitle());
		// Feature bar 1's first child is a Toolbar, and its menu must hold three items.
		assertEquals(3, ((Toolbar) ((ViewGroup) reader.getGlasspane().getFeatureBar(1).getView()).getChildAt(0)).getMenu().size());

		// A tap at 90% of the width turns forward to 0/1/0, and one at 10% turns back to 0/0/0.
		// The y coordinate stays fixed at 10.
		tap(reader.getReaderView(), 0.9f);
		assertEquals("0/1/0", at(reader));
		tap(reader.getReaderView(), 0.1f);
		assertEquals("0/0/0", at(reader));
		NavigatorService navigator = (NavigatorService) reader.getService(ReaderContext.SERVICE_NAVIGATOR);
		// Going to article "1" of the pdf must land in section 1, which the subtitle names Back.
		navigator.goTo(new Location.ArticleLocation("pdf", "1"), false);
		assertEquals(1, ((Location.PagePositionLocation) navigator.getCurrentLocation()).getSection());
		assertEquals("Back", reader.getSupportActionBar().getSubtitle());
		// The four-argument location with a null first argument must resolve to path 0/1/0.
		navigator.goTo(new Location.PagePositionLocation(null, 0, 1, 0), false);
		assertEquals("0/1/0", at(reader));

		// ACTION_BOOKMARK toggles. The first call adds a bookmark for 0/1/0, and the second, on
		// the same page, removes it and empties the list already shown.
		reader.onMenuAction(null, ReaderActivity.ACTION_BOOKMARK, null);
		assertNotNull(reader.getReaderView().getAVEDocument().getAnnotationsManager().getBookmark("0/1/0"));
		reader.getReaderView().goToLocation(new PagePositionLocation(0, 0, 0), false);
		reader.onMenuAction(null, ReaderActivity.ACTION_BOOKMARKS, null);
		ListView list = (ListView) reader.getGlasspane().getFeatureBar(AnnotationBar.FEATURE_CODE).getView();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Page 2", list.getAdapter().getItem(0));
		list.performItemClick(list, 0, 0);
		assertEquals("0/1/0", at(reader));
		reader.onMenuAction(null, ReaderActivity.ACTION_BOOKMARK, null);
		assertNull(reader.getReaderView().getAVEDocument().getAnnotationsManager().getBookmark("0/1/0"));
		assertEquals(0, list.getAdapter().getCount());

		// The search dialog's text field is found by a tree walk. After submitting, idle rounds
		// run until another dialog replaces it, and that dialog's list holds the results.
		reader.onMenuAction(null, ReaderActivity.ACTION_SEARCH, null);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		field(ask.getWindow().getDecorView()).setText("ZEBRA");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == ask; i++)
		{
			AccountTest.idle();
		}
		ListView results = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results, 0, 0);
		assertEquals("1/0/0", at(reader));

		// The reader link with location_type=1 and location=end must open at the anchor end, which
		// lies in section 1.
		assertEquals("1/0/0", at(opened((ReaderActivity) StartTest.start("kiosk://reader?issue_id=d1&location_type=1&location=end"))));

		// A document cut short opens no reader.
		File cut = new File(detail.getCacheDir(), "cut");
		// Half of the downloaded document.xml's bytes are written into a cache folder, and the
		// reader is pointed at that folder through EXTRA_MAIN_FILE.
		byte[] document = FileUtils.readFileToByteArray(new File(KioskConstants.buildIssueFilePath(detail, "_d1_s-d1"), "document.xml"));
		FileUtils.writeByteArrayToFile(new File(cut, "document.xml"), Arrays.copyOf(document, document.length / 2));
		ReaderActivity unread = Robolectric.buildActivity(ReaderActivity.class, new Intent(detail, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_MAIN_FILE, cut.getPath())).setup().get();
		// Up to 20 idle rounds let the reader give up. It must then be finishing and must never
		// have built a reader view.
		for (int i = 0; i < 20 && !unread.isFinishing(); i++)
		{
			AccountTest.idle();
		}
		assertTrue(unread.isFinishing());
		assertNull(unread.getReaderView());
	}

	private static void tap(View view, float x)
	{
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a tap, and x is given as a fraction of
		// the view's width.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() * x, 10, 0));
	}

	private static EditText field(View view)
	{
		// Children are searched before the view itself, depth first, so the first EditText in tree
		// order is returned, or null when there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			EditText found = field(((ViewGroup) view).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return view instanceof EditText ? (EditText) view : null;
	}
}
