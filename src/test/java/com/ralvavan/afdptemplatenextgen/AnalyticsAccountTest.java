package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Analytics: logging in and out reaches each tracker; AT Internet gets a hit, Google Analytics and
 * Piwik put the user on the hits that follow (here the view of the account popup).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAccountTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void logInAndOutAreSent() throws Exception
	{
		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		AccountTest.press(home, R.id.account_create_control, "reader@example.com");
		String user = ModuleKioskApplication.getInstance().getKioskControllerFactory().getAccountController().getCryptedUserId();
		assertTrue(AnalyticsViewTest.sent()[1].contains("&page=Account" + user + "&"));

		AccountTest.press(home, R.id.account_logout_control, null);
		String[] sent = AnalyticsViewTest.sent();
		assertTrue(sent[0].contains("uid=" + user + ","));
		assertTrue(sent[2].contains("user=" + user + "&"));
		assertTrue(sent[1].contains("&page=Accountnull&"));

		AccountTest.press(home, R.id.account_login_control, "reader@example.com");
		sent = AnalyticsViewTest.sent();
		assertTrue(sent[0].contains("cd=Account,") && sent[0].contains("uid=,"));
		assertFalse(sent[2].contains("user="));
		assertTrue(sent[1].contains("&page=Account" + user + "&"));
	}
}
