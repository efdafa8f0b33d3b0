/*
 * Drives the app under Robolectric against BackendStandIn to check the library screen. take opens
 * an issue's link on a detail screen and presses its buy control, and ReaderTest and SearchTest
 * also use it. The test first takes d1 and reads it, then checks that drawer entry 1 shows the
 * issues fragment while one title is owned, even on a second try. It then takes n3 and checks the
 * titles list: a last-read row first, three adapter items, and a title row that opens the issues
 * screen.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryIssuesFragment;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryTitlesFragment;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Library: one purchased title's issues; after taking free issues of two titles, the purchased titles, a title's issues and the last read. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** Opens the free issue's detail screen through a link and takes it with the buy button. */
	static void take(String issueId) throws Exception
	{
		// The buy control is clicked on the activity that StartTest.start returns for the issue
		// link. AccountTest.idle follows the click before callers open the same issue again.
		StartTest.start("kiosk://issue?issue_id=" + issueId).findViewById(R.id.buy_control).performClick();
		AccountTest.idle();
	}

	@Test
	public void purchasedTitlesTheirIssuesAndTheLastRead() throws Exception
	{
		take("d1");
		Activity detail = StartTest.start("kiosk://issue?issue_id=d1");
		// Polls at most 20 rounds, calling AccountTest.idle each round, until the read control is
		// visible. The click below runs after the loop either way.
		for (int i = 0; i < 20 && detail.findViewById(R.id.read_control).getVisibility() != View.VISIBLE; i++)
		{
			AccountTest.idle();
		}
		detail.findViewById(R.id.read_control).performClick();
		AccountTest.idle();
		// The read click's started intent is taken from the detail screen's shadow. It must name
		// ReaderActivity and carry d1 in EXTRA_ISSUE_ID.
		Intent reader = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("d1", reader.getStringExtra(ReaderActivity.EXTRA_ISSUE_ID));
		// One title opens its issues, also once all titles have been asked for.
		for (int i = 0; i < 2; i++)
		{
			// Each round starts the home screen afresh and taps drawer entry 1, so the second
			// round sees the screen after the titles were already asked for once.
			AppCompatActivity one = (AppCompatActivity) StartTest.start(null);
			DrawerTest.tap(one, 1);
			AccountTest.idle();
			assertTrue(one.getSupportFragmentManager().findFragmentById(R.id.storekit_activity_content_view) instanceof LibraryIssuesFragment);
		}
		// Taking n3 adds a second purchased title, after which the same drawer entry shows the
		// titles fragment instead of the issues fragment.
		take("n3");

		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		DrawerTest.tap(home, 1);
		AccountTest.idle();
		Fragment library = home.getSupportFragmentManager().findFragmentById(R.id.storekit_activity_content_view);
		assertTrue(library instanceof LibraryTitlesFragment);
		// The titles list is the recycler view inside library_title_list_view. Its first child is
		// cast to LastReadListView, so the last-read row must come first.
		RecyclerView titles = (RecyclerView) library.getView().findViewById(R.id.library_title_list_view).findViewById(R.id.recycler_view);
		LastReadListView lastRead = (LastReadListView) titles.getChildAt(0);
		RecyclerView lastReadIssues = (RecyclerView) lastRead.findViewById(R.id.recycler_view);
		// Only d1 has been read, so one last-read row is expected, and a positive height shows it
		// was laid out.
		assertEquals(1, lastReadIssues.getChildCount());
		assertTrue(lastReadIssues.getChildAt(0).getHeight() > 0);
		assertEquals(home.getString(R.string.library_last_read_now), ((TextView) lastReadIssues.getChildAt(0).findViewById(R.id.last_reading_title)).getText().toString());

		// Three items match the last-read row plus one row per title taken, which makes child 1 a
		// title row.
		assertEquals(3, titles.getAdapter().getItemCount());
		titles.getChildAt(1).performClick();
		// AccountTest.next gives the activity that the title click started, and it must be
		// NextGenIssuesLibraryActivity.
		Activity issues = AccountTest.next(home);
		assertEquals(NextGenIssuesLibraryActivity.class, issues.getClass());
		RecyclerView cells = (RecyclerView) issues.findViewById(R.id.library_issue_list_view).findViewById(R.id.recycler_view);
		assertEquals(1, cells.getChildCount());
		View cover = cells.getChildAt(0).findViewById(R.id.item_cell_view_cover_container);
		// A cover taller than it is wide confirms that the single issue cell got a portrait
		// layout.
		assertTrue(cover.getHeight() > cover.getWidth());
	}
}
