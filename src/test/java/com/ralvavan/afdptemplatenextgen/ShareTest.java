package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing the app and an issue through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** Presses the share item and returns the text handed to the chooser. */
	private static String share(Activity screen, int item)
	{
		DetailTest.find(screen, Toolbar.class).get(0).getMenu().performIdentifierAction(item, 0);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theAppAndAnIssueAreShared() throws Exception
	{
		Activity home = StartTest.start(null);
		// The same menu id, 10, is pressed on both screens. The issue's shared link differs from
		// the app's only by the ?issue_id=d1 query.
		assertTrue(share(home, 10).endsWith("files/web/welcome.html"));
		Activity issue = StartTest.start("kiosk://issue?issue_id=d1");
		assertTrue(share(issue, 10).endsWith("files/web/welcome.html?issue_id=d1"));
	}
}
