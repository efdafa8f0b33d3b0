/*
 * Runs global searches from the home screen's toolbar search view and reads the result tabs of
 * SearchableActivity as lists of row texts. search expands the menu item, sets the app data and
 * submits. rows binds every adapter position of a tab into a fresh view holder, and texts flattens
 * each row's visible text. The cases cover store search across sections, opening an issue result,
 * a query with no match, library search flagged through app data, and store search after
 * BackendStandIn is stopped. The shadow registered in Config lets the search view find the
 * searchable setup in the manifest.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragment.SearchSectionFragment;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Global search from the home screen's search view: store sections, a result's detail, no match, library, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SearchableShadow.class)
public class SearchTest
{
	/** Robolectric's SearchManager knows no searchable: this one reads the manifest's, as the device does. */
	@Implements(SearchManager.class)
	public static class SearchableShadow
	{
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception
		{
			Context context = RuntimeEnvironment.getApplication();
			// Reads the activity's meta-data through PackageManager and builds the SearchableInfo
			// from it. An unknown component makes getActivityInfo throw, and the exception
			// propagates.
			return SearchableInfo.getActivityMetaData(context, context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** Types the query in the home screen's search view, submits it and opens the results. */
	private static SearchableActivity search(Activity home, String query, Bundle appData) throws Exception
	{
		MenuItem item = ((Toolbar) home.findViewById(R.id.storekit_detail_toolbar)).getMenu().findItem(R.id.search_item);
		// The action view is expanded before it is read. App data is set before setQuery, because
		// passing true submits the query at once.
		item.expandActionView();
		SearchView searchView = (SearchView) item.getActionView();
		searchView.setAppSearchData(appData);
		searchView.setQuery(query, true);
		// The results screen is the activity that the submit started.
		SearchableActivity results = (SearchableActivity) AccountTest.next(home);
		AccountTest.idle();
		return results;
	}

	@Test
	public void storeAndLibrarySearchesFromTheHomeScreen() throws Exception
	{
		LibraryTest.take("d1");
		Activity home = StartTest.start(null);

		SearchableActivity store = search(home, "daily", null);
		// The All tab lists each section as a header row followed by its results, while the Titles
		// tab holds only its own section.
		assertEquals(Arrays.asList("2 results in Issues", "The Daily Courier 2", "Daily Courier, March 2", "Daily Courier, March 1",
				"1 result in Titles", "The Daily Courier", "1 result in Categories", "Daily"), texts(rows(store, "All")));
		assertEquals(Arrays.asList("1 result in Titles", "The Daily Courier"), texts(rows(store, "Titles")));
		assertEquals("Issues (2)", String.valueOf(((TabLayout) store.findViewById(R.id.search_tab_layout)).getTabAt(1).getText()));
		// Row 2 of the Issues tab must open the detail screen of Daily Courier, March 2.
		rows(store, "Issues").get(2).performClick();
		assertTrue(IssueDetailTest.shows(AccountTest.next(store), "Daily Courier, March 2"));

		// With no match, each section still gives its header and one empty row.
		assertEquals(Arrays.asList("No result in Issues", "", "No result in Titles", "", "No result in Categories", ""),
				texts(rows(search(home, "zzz", null), "All")));

		// The library's search: the screen reads it from the search's app data.
		Bundle library = new Bundle();
		// With SEARCH_IN_LIBRARY set, only the issue taken above, d1, and its title are found.
		library.putBoolean(SearchableActivity.SEARCH_IN_LIBRARY, true);
		assertEquals(Arrays.asList("1 result in Issues", "The Daily Courier 1", "Daily Courier, March 1", "1 result in Titles", "The Daily Courier"),
				texts(rows(search(home, "courier", library), "All")));

		// Without the back-end the store's titles give way to the no-content row telling why.
		BackendStandIn.stop();
		assertEquals(Arrays.asList("No result in Titles", home.getString(R.string.afsmt_empty_content_caused_by_connection)),
				texts(rows(search(home, "daily", null), "Titles")));
	}

	/** The rows of a tab, each bound to its view, section footers left out. */
	private static List<View> rows(SearchableActivity activity, String tab)
	{
		// Each fragment is cast to SearchSectionFragment and matched by tab name, and an unknown
		// tab fails the test.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			if (tab.equals(((SearchSectionFragment) fragment).getTab()))
			{
				RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
				RecyclerView.Adapter adapter = list.getAdapter();
				List<View> rows = new ArrayList<>();
				for (int i = 0; i < adapter.getItemCount(); i++)
				{
					// Rows are built by creating and binding a holder for each position instead of
					// read from the list's children, so positions off screen count too and no
					// layout pass is needed.
					RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
					adapter.bindViewHolder(holder, i);
					// Footers are bound like other rows but left out of the result.
					if (adapter.getItemViewType(i) != MultiSectionView.SEARCH_CATEGORY_FOOTER)
					{
						rows.add(holder.itemView);
					}
				}
				return rows;
			}
		}
		throw new AssertionError("No tab " + tab);
	}

	/** The visible texts of each row but descriptions, dates and prices, joined by spaces. */
	private static List<String> texts(List<View> rows)
	{
		List<String> texts = new ArrayList<>();
		for (View row : rows)
		{
			StringBuilder text = new StringBuilder();
			collect(row, text);
			// Non-breaking spaces become spaces and runs of spaces collapse. For example, a
			// non-breaking space plus a space between two words becomes one space, and the
			// trailing space is trimmed.
			texts.add(text.toString().replace('\u00a0', ' ').replaceAll(" +", " ").trim());
		}
		return texts;
	}

	private static void collect(View view, StringBuilder text)
	{
		// A visible TextView other than the description, date and price ids adds its text and a
		// space. A hidden TextView or any other leaf adds nothing, and a ViewGroup is walked in
		// child order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.getId() != R.id.title_description
				&& view.getId() != R.id.issue_date && view.getId() != R.id.issue_description && view.getId() != R.id.issue_price)
		{
			text.append(((TextView) view).getText()).append(' ');
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
