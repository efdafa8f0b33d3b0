/*
 * Launches the app, taps drawer item 3, and checks two things: the activity opened is
 * WebViewActivity, and the first WebView found in it last loaded the app_webview_url string, as
 * reported by its Robolectric shadow.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's website item opens the web view on the app's site. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void theWebsiteOpensInTheWebView() throws Exception
	{
		Activity home = StartTest.start(null);
		DrawerTest.tap(home, 3);
		Activity web = AccountTest.next(home);
		assertEquals(WebViewActivity.class, web.getClass());
		WebView view = DetailTest.find(web, WebView.class).get(0);
		assertEquals(web.getString(R.string.app_webview_url), shadowOf(view).getLastLoadedUrl());
	}
}
