package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.stubs.dynamodb.DynamoDBStandIn;
import com.ralvavan.stubs.lrs.LrsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * The program's start: the launcher under Robolectric with the stand-ins (back-end, DynamoDB, LRS) up. Run alone it is the
 * start command (README): -Dstart.uri=kiosk://... opens a deep link; it prints the screen reached
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
		DynamoDBStandIn.start();
		LrsStandIn.start();
	}

	/** Starts the launcher (with a deep link when given) and follows the screens it opens. */
	static Activity start(String uri) throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextGenKioskSplashscreenActivity.class);
		if (uri != null)
		{
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
		}
		return startWith(intent);
	}

	/**
	 * Starts the launcher with this intent and follows the screens it opens, as a device does: the screen left is paused and
	 * stopped, a finished one destroyed and the one below it shown again.
	 */
	static Activity startWith(Intent intent) throws Exception
	{
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
		screens.push(Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, intent).setup());
		for (int i = 0; i < 200; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ActivityController<? extends Activity> top = screens.peek();
			Intent next = shadowOf(top.get()).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
			{
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				top.pause();
				screens.push(Robolectric.buildActivity(type, next).setup());
				top.stop();
			}
			for (Iterator<ActivityController<? extends Activity>> below = screens.descendingIterator(); below.hasNext(); )
			{
				ActivityController<? extends Activity> screen = below.next();
				if (screen.get().isFinishing() && screens.size() > 1)
				{
					if (screen == screens.peek())
					{
						screen.pause().stop();
						below.remove();
						screens.peek().restart().resume();
					}
					else
					{
						below.remove();
					}
					screen.destroy();
				}
			}
		}
		return screens.peek().get();
	}

	@Test
	public void theLauncherReachesTheHomeScreenWithItsDrawer() throws Exception
	{
		Activity screen = start(System.getProperty("start.uri"));
		System.out.println("Screen reached: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target", "start.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		if (System.getProperty("start.uri") == null)
		{
			assertEquals(NextGenKioskMainActivity.class, screen.getClass());
		}
	}
}
