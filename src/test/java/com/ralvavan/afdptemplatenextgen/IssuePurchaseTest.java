/*
 * Buys issues from their detail screen. Issue d2 stays unacquired, with a billing log line and no
 * toast, and d1 is acquired outright. Issue n1 is acquired only after a voucher is redeemed
 * through its deep link. The buy and redeem helpers each end with run, two rounds of idle.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** Buying issues from their detail screen: the billing stand-in answers unpaid, the back-end decides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssuePurchaseTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/**
	 * Two idle rounds take about 1.2 s of real time and 6 s of main-looper time.
	 */
	static void run() throws Exception
	{
		AccountTest.idle();
		AccountTest.idle();
	}

	/** Opens the issue's detail through its deep link, taps Buy and tells whether it is acquired. */
	static boolean buy(String issueId) throws Exception
	{
		Activity detail = StartTest.start("kiosk://issue?issue_id=" + issueId);
		detail.findViewById(R.id.buy_control).performClick();
		run();
		// Acquisition is read from the kiosk controller rather than from the screen.
		return KioskKitController.getInstance(detail).getIssue(issueId).isAcquired();
	}

	/** Validates the redeem popup on screen. */
	static void redeem() throws Exception
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		run();
	}

	@Test
	public void aPaidIssueEndsUnpaidAFreeOrSubscribedOneIsAcquired() throws Exception
	{
		assertFalse(buy("d2"));
		boolean billed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingService"))
		{
			// Any matching line sets the flag, and |= keeps it set for the rest of the loop.
			billed |= item.msg.contains("didn't retrieve pendingIntent");
		}
		assertTrue(billed);
		// The unpaid purchase shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		assertTrue(buy("d1"));

		// The voucher link opens the redeem popup. Validating it shows the toast, and after that
		// n1 is acquired.
		StartTest.start("kiosk://voucher?voucher_id=NATURE-YEAR");
		redeem();
		assertEquals("The voucher is redeemed.", ShadowToast.getTextOfLatestToast());
		assertTrue(buy("n1"));
	}
}
