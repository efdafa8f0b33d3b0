/*
 * Checks that a data push for issue k1 starts GoogleIntentService, that the issue then downloads
 * on its own, and that the push notification opens the issue's detail screen. Before the push, the
 * app is started, the first-run push question is answered yes and a voucher is redeemed.
 * PushTest.run moves the main looper on between the steps.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerImpl;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.store.push.GoogleIntentService;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A push received through the cloud messaging stand-in, with push and automatic download on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void aPushForANewIssueIsDownloadedAndItsNotificationOpensTheIssue() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		StartTest.start(null);
		// Pressing the positive button of the first-run dialog is the step that turns push on for
		// this test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((RedeemControllerImpl) NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController()).useVoucher(app, "WELCOME-KITCHEN");
		PushTest.run(30);
		// The issue must not be downloaded yet, so a download found later can only come from the
		// push.
		assertFalse(ZaveDownloadManager.getInstance(app).isDownloaded("_k1_s-k1"));

		Bundle data = new Bundle();
		// The aps entry is a JSON string holding the alert text and content-available. issueId
		// names the issue that the push is about.
		data.putString("aps", new JSONObject().put("alert", "A new issue").put("content-available", true).toString());
		data.putString("issueId", "k1");
		data.putString("date_sent", "2026-12-17T08:00:00Z");
		GoogleCloudMessaging.deliver(app, data);
		PushTest.run(2);
		// Other services the app started are passed over. Intents are popped until the one for
		// GoogleIntentService comes up.
		Intent service = shadowOf(app).getNextStartedService();
		while (!service.getComponent().getClassName().equals(GoogleIntentService.class.getName()))
			service = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the service is built around the
		// captured intent and handleIntent is called directly.
		Robolectric.buildIntentService(GoogleIntentService.class, service).create().handleIntent();
		// Waits up to 100 looper steps for the download to be recorded before asserting it.
		for (int i = 0; i < 100 && !ZaveDownloadManager.getInstance(app).isDownloaded("_k1_s-k1"); i++)
			PushTest.run(1);
		assertTrue(ZaveDownloadManager.getInstance(app).isDownloaded("_k1_s-k1"));

		Notification notification = null;
		// Every posted notification is scanned, and the last one on the "push" channel is kept.
		for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			if ("push".equals(shown.getChannelId()))
				notification = shown;
		}
		assertEquals("A new issue", shadowOf(notification).getContentText().toString());
		// The shadow unwraps the notification's content intent. Starting it must open
		// NextGenDetailActivity with k1 as EXTRA_ITEM_ID.
		Activity screen = StartTest.startWith(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(NextGenDetailActivity.class, screen.getClass());
		assertEquals("k1", screen.getIntent().getStringExtra("EXTRA_ITEM_ID"));
	}
}
