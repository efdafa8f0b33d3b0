package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Vouchers, typed in the drawer's redeem popup or brought by a deep link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoucherTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void aVoucherAcquiresItsIssuesABadCodeIsRefused() throws Exception
	{
		Activity home = StartTest.start((String) null);
		DrawerTest.tap(home, 4);
		IssuePurchaseTest.run();
		((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText("WELCOME-KITCHEN");
		IssuePurchaseTest.redeem();
		assertEquals(home.getString(R.string.redeem_voucher_succeeded), ShadowToast.getTextOfLatestToast());
		// The issue is read from the KioskKitController of the activity that the k1 deep link
		// opens, so the acquired state is checked after a fresh launch.
		assertTrue(KioskKitController.getInstance(StartTest.start("kiosk://issue?issue_id=k1")).getIssue("k1").isAcquired());

		StartTest.start("kiosk://voucher?voucher_id=NO-SUCH-CODE");
		IssuePurchaseTest.redeem();
		assertEquals(home.getString(R.string.redeem_voucher_failed), ShadowToast.getTextOfLatestToast());
	}
}
