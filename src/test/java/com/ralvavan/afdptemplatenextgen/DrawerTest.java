/*
 * Taps each row of the home drawer and checks the result. Rows 0 and 1 swap the content fragment
 * to the store and the library. Row 2 starts the settings activity with a title extra, and row 3
 * starts the web view with the configured URL. The tap helper is shared with other tests.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer: its items open the store, the library, the settings and the website. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** Taps the given row of the home screen's drawer. */
	static void tap(Activity home, int row)
	{
		// The row list is the NavigationView's header view at index 1, and its rows are numbered
		// from 0.
		ListView list = (ListView) ((NavigationView) home.findViewById(com.ralvavan.afdptemplatemodule.R.id.left_drawer)).getHeaderView(1);
		// The position and the id both equal the row. getChildAt indexes only the children laid
		// out on screen, so it matches the position only while the list sits at its top.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static Object open(AppCompatActivity home, int row) throws Exception
	{
		tap(home, row);
		AccountTest.idle();
		// Returns whatever fragment fills the content container once idle has let the transaction
		// commit.
		return home.getSupportFragmentManager().findFragmentById(com.ralvavan.afdptemplatemodule.R.id.storekit_activity_content_view);
	}

	@Test
	public void eachItemOpensItsScreen() throws Exception
	{
		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		assertTrue(open(home, 1) instanceof LibraryFragment);
		// The action bar title follows the library fragment.
		assertEquals("Library", home.getSupportActionBar().getTitle().toString());
		assertTrue(open(home, 0) instanceof StoreFragment);

		// Rows 2 and 3 start activities, so the returned fragment is ignored and the started
		// intent is read instead.
		open(home, 2);
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("Settings", settings.getStringExtra("EXTRA_ACTIVITY_TITLE"));

		open(home, 3);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(home.getString(R.string.app_webview_url), web.getStringExtra("ARG_URL"));
	}
}
