package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.at.ATTag;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.piwik.sdk.Tracker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Analytics: the screens of the running app send their views to each configured tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsViewTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** What each tracker was sent since the last call: Google Analytics (its dry-run log, written by its own thread), AT Internet, Piwik, Adjust. */
	static String[] sent() throws InterruptedException
	{
		Thread.sleep(300);
		String ga = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
		{
			ga += item.msg.startsWith("Dry run enabled") ? item.msg + "\n" : "";
		}
		String[] sent = { ga, ATTag.SENT.toString(), Tracker.SENT.toString(), Adjust.SENT.toString() };
		ShadowLog.clear();
		ATTag.SENT.clear();
		Tracker.SENT.clear();
		Adjust.SENT.clear();
		return sent;
	}

	@Test
	public void eachScreenSendsItsView() throws Exception
	{
		Activity home = StartTest.start(null);
		for (int row = 2; row <= 3; row++)
		{
			DrawerTest.tap(home, row);
			AccountTest.next(home);
		}
		StartTest.start("kiosk://issue?issue_id=d1");
		String[] sent = sent();
		for (String view : new String[] { "SplashScreen", "standardIssue/Store", "Settings", "WebPage", "IssueDetail" })
		{
			assertTrue(view, sent[0].contains("cd=" + view + ","));
			assertTrue(view, sent[1].contains("&page=" + view));
			assertTrue(view, sent[2].contains("ACTION_NAME=" + view));
		}
		assertTrue(sent[3].contains("resume"));
	}
}
