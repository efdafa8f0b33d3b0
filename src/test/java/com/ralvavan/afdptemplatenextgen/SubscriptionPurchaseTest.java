package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.storekit.view.detailview.subscription.StoreKitSubscriptionActivity;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The title's subscriptions, opened from an issue's detail: listed with their store prices, and unpaid when taken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionPurchaseTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void theSubscriptionsShowTheirPricesAndSubscribingEndsUnpaid() throws Exception
	{
		Activity detail = StartTest.start("kiosk://issue?issue_id=n2");
		detail.findViewById(R.id.subscription_control).performClick();
		// The subscription screen is built from the detail's next started intent, not through
		// StartTest, and IssuePurchaseTest.run() is called twice before its rows are read.
		Activity list = Robolectric.buildActivity(StoreKitSubscriptionActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		IssuePurchaseTest.run();
		IssuePurchaseTest.run();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
		List<String> prices = new ArrayList<String>();
		View first = null;
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			TextView price = (TextView) rows.getChildAt(i).findViewById(R.id.subscription_price);
			if (price != null)
			{
				prices.add(price.getText().toString());
				// Only rows that have a price view count. The subscribe_to button of the first
				// such row is kept for the click below.
				first = first != null ? first : rows.getChildAt(i).findViewById(R.id.subscribe_to);
			}
		}
		assertEquals(Arrays.asList("$5.99", "$7.99"), prices);

		// The log is cleared first, so a BillingService message found afterwards can only come
		// from this click.
		ShadowLog.clear();
		first.performClick();
		IssuePurchaseTest.run();
		boolean billed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingService"))
		{
			billed |= item.msg.contains("didn't retrieve pendingIntent");
		}
		assertTrue(billed);
		// The list activity's KioskKitController must report no subscribed products after the
		// click.
		assertTrue(KioskKitController.getInstance(list).getAllSubscribedProducts().isEmpty());
	}
}
