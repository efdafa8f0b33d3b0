package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.detail.category.NextGenCategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.NextGenIssueDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.title.NextGenTitleDetailFragment;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Each deep-link host, opened at the program's start, reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** Each link, opened in turn while the app runs, with the screen and the fragment (or dialog tag) it shows; a link without its id goes on to the store. */
	@Test
	public void eachHostOpensItsScreen() throws Exception
	{
		// The settings screen is an activity nested in the main activity.
		Class<?> detail = NextGenDetailActivity.class, main = NextGenKioskMainActivity.class, settings = NextGenKioskMainActivity.NextGenSettingsActivity.class;
		// Several hosts share a screen: profile and settings both open settings, while buy and
		// reader both open the issue detail. A title link without title_id falls back to the
		// store, and account and voucher open dialogs tagged "account" and "redeem".
		Object[][] links = {
				{ "issue?issue_id=d1", detail, NextGenIssueDetailFragment.class },
				{ "storemodel?id=home", StoreModelActivity.class, StoreModelFragment.class },
				{ "buy?issue_id=n1", detail, NextGenIssueDetailFragment.class },
				{ "store", main, StoreFragment.class },
				{ "profile", settings, NextGenSettingsFragment.class },
				{ "account", main, "account" },
				{ "library", main, LibraryFragment.class },
				{ "settings", settings, NextGenSettingsFragment.class },
				{ "title?title_id=t-daily", detail, NextGenTitleDetailFragment.class },
				{ "category?category_id=c-news", detail, NextGenCategoryDetailFragment.class },
				{ "voucher?voucher_id=WELCOME-KITCHEN", main, "redeem" },
				{ "reader?issue_id=d1", detail, NextGenIssueDetailFragment.class },
				{ "title", main, StoreFragment.class } };
		for (Object[] link : links)
		{
			// The link text doubles as the failure message.
			AppCompatActivity screen = (AppCompatActivity) StartTest.start("kiosk://" + link[0]);
			assertEquals((String) link[0], link[1], screen.getClass());
			// For a tag entry the dialog found by its tag is the starting candidate; for a class
			// entry the candidate starts null.
			Object shown = link[2] instanceof String ? screen.getSupportFragmentManager().findFragmentByTag((String) link[2]) : null;
			// Only an exact class match counts, so a subclass fails. A String entry never equals a
			// fragment's class, so a dialog found by tag is kept.
			for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
			{
				shown = link[2] == fragment.getClass() ? fragment : shown;
			}
			// On failure the message lists the fragments that were present.
			assertNotNull(link[0] + " " + screen.getSupportFragmentManager().getFragments(), shown);
		}
	}
}
