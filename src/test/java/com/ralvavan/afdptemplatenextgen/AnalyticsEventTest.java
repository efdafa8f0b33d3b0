/*
 * Downloads issue d1 from its detail screen and opens the reader, then reopens it from the
 * library. It checks that three trackers each received a download-succeeded event and a read
 * event. It leans on helpers from other tests: idle to run pending work, tap for the drawer and
 * sent to collect and clear what each tracker got.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics: downloading an issue and reading it from the library's last read (shown with two titles) send their events to each tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void downloadAndReadSendTheirEvents() throws Exception
	{
		LibraryTest.take("d1");
		LibraryTest.take("n3");
		Activity detail = StartTest.start("kiosk://issue?issue_id=d1");
		detail.findViewById(R.id.download_control).performClick();
		// Waits for the read button, which marks the end of the download. It gives up after 20
		// rounds, about 12 s of wall time (20 × 0.6 s).
		for (int i = 0; i < 20 && detail.findViewById(R.id.read_control).getVisibility() != View.VISIBLE; i++)
		{
			AccountTest.idle();
		}
		detail.findViewById(R.id.read_control).performClick();
		AccountTest.idle();
		// Consumes the intent that the read click started without building that screen.
		shadowOf(detail).getNextStartedActivity();
		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		// Row 1 of the drawer shows the library.
		DrawerTest.tap(home, 1);
		AccountTest.idle();
		View library = home.getSupportFragmentManager().findFragmentById(R.id.storekit_activity_content_view).getView();
		// The library's outer list holds one row per title; the click goes to the first item in
		// the inner list of the first row.
		RecyclerView titles = (RecyclerView) library.findViewById(R.id.library_title_list_view).findViewById(R.id.recycler_view);
		((RecyclerView) titles.getChildAt(0).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
		AccountTest.idle();
		String[] sent = AnalyticsViewTest.sent();
		for (String action : new String[] { "/Download/Succeeded", "/Read" })
		{
			// Each tracker formats the action in its own way: ea= for Google Analytics, page= for
			// AT Internet and EVENT_ACTION= for Piwik.
			assertTrue(action, sent[0].contains("ea=" + action + ","));
			assertTrue(action, sent[1].contains("&page=" + action + "&"));
			assertTrue(action, sent[2].contains("EVENT_ACTION=" + action + "&"));
		}
	}
}
