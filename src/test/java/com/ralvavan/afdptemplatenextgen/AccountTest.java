package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account: create, log in and log out through the dialog the drawer header opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	@Before
	public void setUp() throws Exception
	{
		// Started before every test; the assertions below depend on its answers, such as a login
		// that fails until the account has been created.
		BackendStandIn.start();
	}

	static void idle() throws InterruptedException
	{
		// Each of 30 rounds sleeps 20 ms of real time and then advances the main looper by 100 ms.
		// That is about 0.6 s of wall time and 3 s of looper time, so delayed tasks and results
		// posted from other threads both get to run.
		for (int i = 0; i < 30; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Builds the screen the given one started last. */
	static Activity next(Activity from) throws Exception
	{
		// Robolectric takes this intent off the shadow's queue, so a second call sees the next
		// one. If nothing was started the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Loads the class that the intent's component names and takes it through the full setup
		// lifecycle with that intent, so its extras reach the new screen.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		idle();
		return screen;
	}

	/** Opens the dialog from the drawer header, types the fields and presses the given button. */
	static void press(AppCompatActivity home, int button, String mail) throws Exception
	{
		// The idle that follows lets the dialog's fragment transaction commit before the tag
		// lookup.
		home.findViewById(R.id.drawer_connection_header).performClick();
		idle();
		// If no fragment with tag "account" is showing, the lookup gives null and getView throws.
		View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("account")).getView();
		// A null mail leaves both fields untouched, as logout does.
		if (mail != null)
		{
			((EditText) dialog.findViewById(R.id.account_email)).setText(mail);
			((EditText) dialog.findViewById(R.id.account_password)).setText("secret");
		}
		// The idle after the click lets the request and its answer run before the caller asserts.
		dialog.findViewById(button).performClick();
		idle();
	}

	@Test
	public void anAccountIsCreatedLoggedOutAndLoggedInAgain() throws Exception
	{
		// A null link starts the app on its home screen.
		AppCompatActivity home = (AppCompatActivity) StartTest.start(null);
		KioskKitController kioskKit = KioskKitController.getInstance(home);
		TextView name = (TextView) home.findViewById(R.id.drawer_username_text);
		assertFalse(kioskKit.isLinked());

		press(home, R.id.account_login_control, "reader@example.com");
		assertFalse(kioskKit.isLinked());
		// The failed login leaves the dialog findable by its tag, so it is dismissed by hand
		// before the next press opens a fresh one.
		assertEquals(1, ShadowToast.shownToastCount());
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("account")).dismiss();

		press(home, R.id.account_create_control, "reader@example.com");
		assertTrue(kioskKit.isLinked());
		assertEquals("reader@example.com", kioskKit.getLinkedLogin());
		assertEquals("reader@example.com", name.getText().toString());
		assertEquals(1, ShadowToast.shownToastCount());

		// Logout sends no credentials, and the drawer falls back to the disconnected text.
		press(home, R.id.account_logout_control, null);
		assertFalse(kioskKit.isLinked());
		assertEquals(home.getString(R.string.drawer_login_disconnected_state), name.getText().toString());

		press(home, R.id.account_login_control, "reader@example.com");
		assertTrue(kioskKit.isLinked());
	}
}
