/*
 * Switches analytics off in the module's shared preferences before the app starts. It then opens
 * settings, creates an account and pauses home, and checks that the settings checkbox reflects the
 * stored choice and that no tracker received anything.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Analytics: with analytics switched off in the settings (in an earlier run), the app sends nothing from its start on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsOptOutTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	@Test
	public void nothingIsSentWhenSwitchedOff() throws Exception
	{
		// This must come before StartTest.start so that the switch is in force from launch.
		new ModuleSharedPrefManager(RuntimeEnvironment.getApplication()).enableAnalytics(false);
		LibraryTest.take("d1");
		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		// Row 2 starts the settings screen, and next builds it.
		DrawerTest.tap(home, 2);
		Activity settings = AccountTest.next(home);
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxAnalytics)).isChecked());
		AccountTest.press(home, R.id.account_create_control, "reader@example.com");
		// Pausing home is one more step that could send something.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		// The expected text is Arrays.toString of an empty Google Analytics log followed by three
		// empty collections, each printed as [].
		assertEquals("[, [], [], []]", Arrays.toString(AnalyticsViewTest.sent()));
	}
}
