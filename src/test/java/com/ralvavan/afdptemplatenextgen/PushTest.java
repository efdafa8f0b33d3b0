/*
 * Checks push registration against BackendStandIn. Answering yes to the first-run question
 * registers the install's token for three channels and turns on background download. The push
 * settings screen's switches then change those channels or drop the registration. run is a shared
 * pacing helper that PushReceiveTest also uses. registration finds the back-end entry by token,
 * and titleSwitch searches the view tree for a title's switch.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsItemView;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Push registration in the running app, from the first-run question and the push settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * Application context, set in setUp before each test and used to read the token and strings.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
		_app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Each step sleeps 20 ms of real time so work on other threads can progress, then moves the
	 * main looper's clock 100 ms and runs what falls due. For example, run(30) advances it 3
	 * seconds.
	 */
	static void run(int steps) throws InterruptedException
	{
		for (int i = 0; i < steps; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The registration the back-end keeps for this install's token, or null. */
	private JSONObject registration() throws Exception
	{
		// The token is fetched through register again, and the match below depends on it being the
		// token the app registered with.
		String token = GoogleCloudMessaging.getInstance(_app).register(_app.getString(R.string.app_push_sender_id));
		// Registrations are matched on their token field. Null comes back when none matches, as
		// happens after the general switch is turned off.
		for (JSONObject registration : BackendStandIn.getPushRegistrations().values())
		{
			if (token.equals(registration.getString("token")))
				return registration;
		}
		return null;
	}

	private Switch titleSwitch(View view, String label)
	{
		// Depth-first search. A NextGenPushSettingsItemView whose title label equals label yields
		// its title_push_control switch. Otherwise each child of a ViewGroup is searched in order
		// and the first hit wins, and null means no row matched.
		if (view instanceof NextGenPushSettingsItemView && label.equals(((NextGenPushSettingsItemView) view).getTitleLabel().getText().toString()))
			return (Switch) view.findViewById(R.id.title_push_control);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Switch found = titleSwitch(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void theFirstRunQuestionAndTheSettingsSwitchesRegisterAndUnregister() throws Exception
	{
		StartTest.start(null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_app.getString(R.string.push_dialog_question), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(30);
		// Three channels at first. Turning The Daily Courier's switch off must leave two without
		// t-daily, and turning it back on restores t-daily.
		assertEquals(3, registration().getJSONArray("channels").length());
		assertTrue(PushController.getInstance(_app).isSubscribedToDownloadInBackground(_app));

		Activity settings = Robolectric.buildActivity(NextGenPushSettingsActivity.class).setup().get();
		run(10);
		Switch daily = titleSwitch(settings.getWindow().getDecorView(), "The Daily Courier");
		daily.performClick();
		run(20);
		assertEquals(2, registration().getJSONArray("channels").length());
		assertFalse(registration().getJSONArray("channels").toString().contains("t-daily"));
		daily.performClick();
		run(20);
		assertTrue(registration().getJSONArray("channels").toString().contains("t-daily"));

		// The general switch sits in gnl_push_settings_view. Turning it off must remove the
		// registration returned just before, and turning it on must register again.
		Switch general = (Switch) settings.findViewById(R.id.gnl_push_settings_view).findViewById(R.id.title_push_control);
		JSONObject before = registration();
		general.performClick();
		run(20);
		assertFalse(BackendStandIn.getPushRegistrations().containsValue(before));
		general.performClick();
		run(20);
		assertNotNull(registration());
	}
}
