/*
 * Drives the settings screen under Robolectric: the app is launched with StartTest.start, drawer
 * item 2 is tapped, and the activity that opens is exercised row by row. Each row is checked
 * against a different place: the shared KioskGenericGlobalController, shared preferences, the
 * latest toast, the latest dialog or the next started intent. All steps run on one settings
 * activity, so each check runs against whatever state the earlier steps left.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.settings.view.AboutView;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.settings.view.LicencesView;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushByTitleSettingsView;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the drawer: each row does its work. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/**
	 * Finds a settings row by its exact runtime class among the direct children of
	 * settings_container. The comparison uses ==, so a subclass doesn't match. A missing row fails
	 * the test with an AssertionError that names the class.
	 */
	private static View row(Activity settings, Class<?> type)
	{
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.settings_container);
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			if (rows.getChildAt(i).getClass() == type)
			{
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(type + " missing");
	}

	/**
	 * Clicks the view with this id, then calls AccountTest.idle() before returning, so every
	 * assertion after a click follows that idle step.
	 */
	private static void click(Activity screen, int id) throws Exception
	{
		screen.findViewById(id).performClick();
		AccountTest.idle();
	}

	@Test
	public void eachRowDoesItsWork() throws Exception
	{
		Activity home = StartTest.start(null);
		DrawerTest.tap(home, 2);
		Activity settings = AccountTest.next(home);
		KioskGenericGlobalController global = ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController();

		// Reads the flag first so the check holds whatever value the preferences start with: one
		// click must flip both the stored flag and the dispatcher's static sAppTrackingEnable.
		boolean analytics = global.getModuleSharedPrefManager().isAnalyticsEnable();
		click(settings, R.id.checkBoxTextAnalytics);
		assertEquals(!analytics, global.getModuleSharedPrefManager().isAnalyticsEnable());
		assertEquals(!analytics, AnalyticsDispatcherImpl.sAppTrackingEnable);

		click(settings, R.id.radioButtonIssueMag);
		assertEquals(SourceInfo.SourceFormatType.AVEMAG, global.getCurrentSourceFormat());
		click(settings, R.id.radioButtonIssuePdf);
		assertEquals(SourceInfo.SourceFormatType.AVEPDF, global.getCurrentSourceFormat());

		row(settings, NextGenPushByTitleSettingsView.class).performClick();
		Activity push = AccountTest.next(settings);
		Switch general = (Switch) push.findViewById(R.id.gnl_push_settings_view).findViewById(R.id.title_push_control);
		RecyclerView titles = (RecyclerView) push.findViewById(R.id.recycler_view);
		// The push screen's title list must show three rows, and the first row's switch stays
		// disabled until the general switch is turned on.
		assertEquals(3, titles.getChildCount());
		Switch first = (Switch) titles.getChildAt(0).findViewById(R.id.title_push_control);
		assertFalse(first.isEnabled());
		general.performClick();
		AccountTest.idle();
		assertTrue(global.isPushNotificationEnabled());
		assertTrue(first.isEnabled());
		first.performClick();
		AccountTest.idle();
		// A fresh ModuleSharedPrefManager built on the push activity reads the stored
		// subscriptions, so this checks what was persisted rather than the switch's own state.
		assertEquals(1, new ModuleSharedPrefManager(push).getSubscribedTitlesToNotifications().size());
		general.performClick();
		AccountTest.idle();
		assertFalse(global.isPushNotificationEnabled());
		assertFalse(first.isChecked());

		// With no purchases on record, restore must end with the NoTransactionsToRestore toast and
		// with touch_locker_view gone.
		click(settings, R.id.restore_control);
		assertEquals(View.GONE, settings.findViewById(R.id.touch_locker_view).getVisibility());
		assertEquals(settings.getString(R.string.dpconnection_error_NoTransactionsToRestore), ShadowToast.getTextOfLatestToast());

		// The latest dialog is captured before each click, so assertNotSame proves the row opened
		// a new dialog rather than an older one still being the latest.
		Dialog before = ShadowDialog.getLatestDialog();
		row(settings, LicencesView.class).performClick();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		before = ShadowDialog.getLatestDialog();
		row(settings, AboutView.class).performClick();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		row(settings, LegalView.class).performClick();
		// The legal row opens no dialog. It starts WebViewActivity with the afsmt_legals_url
		// string in the ARG_URL extra.
		Intent legal = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), legal.getComponent().getClassName());
		assertEquals(settings.getString(R.string.afsmt_legals_url), legal.getStringExtra("ARG_URL"));
	}
}
