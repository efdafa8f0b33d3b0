/*
 * Opens issue d1 through its deep link and walks its three tabs, counting the views that are shown
 * with DetailTest.find. It then taps the preview to open the full-screen picture pager. The shows
 * helper checks whether some shown text view carries a given text.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.detail.issue.IssueDetailPreviewView;
import com.ralvavan.afdptemplatenextgen.detail.issue.IssueDetailSummaryView;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The detail screen of an issue: its tabs and its picture pager. */
@RunWith(RobolectricTestRunner.class)
public class IssueDetailTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	static boolean shows(Activity screen, String text)
	{
		// Only an exact match of the full text counts; a partial match does not.
		for (TextView view : DetailTest.find(screen, TextView.class))
		{
			if (text.equals(view.getText().toString()))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void anIssueShowsItsTabsAndItsPictures() throws Exception
	{
		Activity issue = StartTest.start("kiosk://issue?issue_id=d1");
		TabLayout tabs = DetailTest.find(issue, TabLayout.class).get(0);
		// The first tab holds the summary and the preview.
		assertEquals(3, tabs.getTabCount());
		assertEquals(1, DetailTest.find(issue, IssueDetailSummaryView.class).size());
		assertEquals(1, DetailTest.find(issue, IssueDetailPreviewView.class).size());
		tabs.getTabAt(1).select();
		// Each tab change is followed by idle so the pager can settle before find counts the shown
		// views.
		AccountTest.idle();
		assertEquals(1, DetailTest.find(issue, StoreKitCellView.class).size());
		tabs.getTabAt(2).select();
		AccountTest.idle();
		// Tab 2 has no cells and shows the "no content bought" text instead.
		assertEquals(0, DetailTest.find(issue, StoreKitCellView.class).size());
		assertTrue(shows(issue, issue.getString(R.string.issue_detail_no_content_bought_text)));
		// The preview must be shown again before it can be clicked.
		tabs.getTabAt(0).select();
		AccountTest.idle();
		assertEquals(1, DetailTest.find(issue, IssueDetailPreviewView.class).size());
		DetailTest.find(issue, IssueDetailPreviewView.class).get(0).performClick();
		Activity pager = AccountTest.next(issue);
		assertEquals(FullScreenPicturePagerActivity.class, pager.getClass());
		// The pager holds one picture.
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
