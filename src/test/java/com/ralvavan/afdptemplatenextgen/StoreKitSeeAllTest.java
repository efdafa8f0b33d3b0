/*
 * Launches the app, scrolls the home store list until a grid element is laid out, opens that
 * grid's see-all list from its header, and then opens two issues from the list in turn. The cells'
 * visible texts are gathered with StoreKitStoreTabTest.texts. Each detail screen is checked for
 * its title and for its buy label or free label.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A store element's "see all" list and the detail of its issues, on the back-end stand-in's catalog. */
@RunWith(RobolectricTestRunner.class)
public class StoreKitSeeAllTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void seeAllListsTheGridsIssuesAndTheirDetailShowsFreeOrPrice() throws Exception
	{
		Activity home = StartTest.start(null);
		RecyclerView elements = (RecyclerView) home.findViewById(R.id.store_element_recycler_view);
		// Scrolling to position 2 lays out further rows. The loop keeps the last child that is a
		// StoreElementGridView, so if none is laid out, grid stays null and the header click below
		// throws a NullPointerException.
		elements.scrollToPosition(2);
		AccountTest.idle();
		StoreElementGridView grid = null;
		for (int i = 0; i < elements.getChildCount(); i++)
		{
			grid = elements.getChildAt(i) instanceof StoreElementGridView ? (StoreElementGridView) elements.getChildAt(i) : grid;
		}
		grid.findViewById(R.id.base_list_headerLayout).performClick();
		Activity seeAll = AccountTest.next(home);
		assertEquals(SeeAllActivity.class, seeAll.getClass());
		RecyclerView cells = (RecyclerView) seeAll.findViewById(R.id.recycler_view);
		List<String> shown = StoreKitStoreTabTest.texts(cells, new ArrayList<String>());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Daily Courier, March 2", "Daily Courier, March 1")));

		// Child 1 opens the March 2 issue, which is paid: its buy label must read "Buy $", one
		// digit, then ".99", and the read control must be gone.
		cells.getChildAt(1).performClick();
		Activity paid = AccountTest.next(seeAll);
		assertEquals(NextGenDetailActivity.class, paid.getClass());
		TextView buy = (TextView) paid.findViewById(R.id.buy_control);
		assertEquals("Daily Courier, March 2", ((TextView) paid.findViewById(R.id.issue_title_text)).getText().toString());
		assertTrue(buy.getText().toString(), buy.getText().toString().matches("Buy \\$\\d\\.99"));
		assertEquals(View.GONE, paid.findViewById(R.id.read_control).getVisibility());

		// Child 2 is clicked on the same see-all activity and opens March 1, whose buy control
		// reads Free instead of a price.
		cells.getChildAt(2).performClick();
		Activity free = AccountTest.next(seeAll);
		assertEquals(NextGenDetailActivity.class, free.getClass());
		assertEquals("Daily Courier, March 1", ((TextView) free.findViewById(R.id.issue_title_text)).getText().toString());
		assertEquals("Free", ((TextView) free.findViewById(R.id.buy_control)).getText().toString());
	}
}
