package com.ralvavan.afdptemplatemodule;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.at.ATTag;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralvavan.adjustanalyticslibrary.AdjustAnalyticsController;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum;
import com.ralvavan.facebookanalyticslibrary.FacebookAnalyticsController;
import com.ralvavan.piwikanalyticslibrary.PiwikAnalyticsController;
import com.ralvavan.xitianalyticslibrary.XitiAnalyticsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The dispatcher built from the configured tracker list, on the analytics library and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsDispatcherTest {

	private static final String XITI = "http://127.0.0.1/hit?site=1&subsite=1";
	private static final String PIWIK = "http://127.0.0.1/piwik.php?site=1";

	private AnalyticsDispatcherImpl _dispatcher;
	private Tracker _ga;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		GoogleAnalytics.getInstance(app).setDryRun(true);
		ATTag.SENT.clear();
		org.piwik.sdk.Tracker.SENT.clear();
		Adjust.SENT.clear();
		_dispatcher = new AnalyticsDispatcherImpl(app);
		_ga = ((GoogleAnalyticsController) _dispatcher.getControllersImplementations().get(0)).getDefaultTracker();
	}

	@After
	public void tearDown() {
		AnalyticsDispatcherImpl.sAppTrackingEnable = true;
	}

	@Test
	public void eachConfiguredTrackerGetsTheViewsEventsAndAccountChanges() {
		List<Class> loaded = new ArrayList<Class>();
		for (Object controller : _dispatcher.getControllersImplementations())
			loaded.add(controller.getClass());
		assertEquals(Arrays.<Class>asList(GoogleAnalyticsController.class, XitiAnalyticsController.class, AdjustAnalyticsController.class,
				FacebookAnalyticsController.class, PiwikAnalyticsController.class), loaded);

		Robolectric.buildActivity(Activity.class).setup().pause();
		_dispatcher.sendView("SplashScreen", null);
		Map<String, String> values = new HashMap<String, String>();
		values.put(DefaultAnalyticsPropertieKeysEnum.CATEGORIE.name(), "Issue");
		values.put(DefaultAnalyticsPropertieKeysEnum.LABEL.name(), "i1");
		_dispatcher.sendEvent("/Read", values);
		_dispatcher.trackLogin(account("u1", "login"));
		assertEquals("u1", _ga.get("&uid"));
		_dispatcher.sendView("Settings", null);
		_dispatcher.trackLogOut(account(null, "logout"));

		assertEquals("Settings", _ga.get("&cd"));
		assertEquals("", _ga.get("&uid"));
		assertEquals(Arrays.asList("resume", "pause"), Adjust.SENT);
		assertEquals(Arrays.asList(XITI + "&page=SplashScreen", XITI + "&click=action&page=/Read&level2=", XITI + "&click=action&page=Accountu1&level2=",
				XITI + "&page=Settings", XITI + "&click=action&page=Accountnull&level2="), ATTag.SENT);
		assertEquals(Arrays.asList(PIWIK + "&URL_PATH=SplashScreen&ACTION_NAME=SplashScreen", PIWIK + "&EVENT_CATEGORY=Issue&EVENT_ACTION=/Read&EVENT_NAME=i1",
				PIWIK + "&user=u1&URL_PATH=Settings&ACTION_NAME=Settings"), org.piwik.sdk.Tracker.SENT);
	}

	@Test
	public void nothingIsSentOnceTheUserOptedOut() {
		AnalyticsDispatcherImpl.sAppTrackingEnable = false;

		Robolectric.buildActivity(Activity.class).setup();
		_dispatcher.sendView("SplashScreen", null);
		_dispatcher.sendEvent("/Read", null);
		_dispatcher.trackLogin(account("u1", "login"));
		_dispatcher.trackLogOut(account(null, "logout"));

		assertNull(_ga.get("&cd"));
		assertNull(_ga.get("&uid"));
		assertEquals(Collections.emptyList(), Adjust.SENT);
		assertEquals(Collections.emptyList(), ATTag.SENT);
		assertEquals(Collections.emptyList(), org.piwik.sdk.Tracker.SENT);
	}

	/** As KioskControllerFactory makes them on account link and unlink. */
	private static DefaultAnalyticsEvents account(String userId, String marker) {
		DefaultAnalyticsEvents event = new DefaultAnalyticsEvents().putProperty(DefaultAnalyticsPropertieKeysEnum.ACTION.name(), "Account").putProperty(marker, "");
		return userId == null ? event : event.putProperty(DefaultAnalyticsPropertieKeysEnum.USER_ID.name(), userId);
	}
}
