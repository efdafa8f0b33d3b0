/*
 * Downloads and opens issue n3 in ReaderActivity, then works its page elements through the current
 * layout container's children, looked up by name such as "q1", "check" or "day". The
 * multiple-choice quiz and the drag-and-drop quiz are each checked in their popup and submitted,
 * and the statements sent to LrsStandIn are read back. Next, reflow is entered from its feature
 * bar and left through a call to the local goToPdf endpoint. Last, the clipping tool is started
 * from the reader and its saved clips are counted. Steps depend on their order, because the tries
 * counter, the page shown and the reflow state carry over from one to the next.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.stubs.backend.BackendStandIn;
import com.ralvavan.stubs.lrs.LrsStandIn;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The page elements of the downloaded issue n3, read from its Read button: a quiz of two
 * multiple-choice questions sending its results to the LRS stand-in (article 1), a drag-and-drop
 * quiz (article 2), the web reflow of articles 1 and 3, the clipping tool.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderElementsTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
		LrsStandIn.start();
	}

	/**
	 * Sleeps 10 ms so work off the main thread can advance, then runs the main looper's tasks that
	 * are already due without moving its clock.
	 */
	private static void idle() throws InterruptedException
	{
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, LayoutElement<?>> page(ReaderActivity activity)
	{
		// Elements of the page shown now, keyed by name. A name that is not on that page gives
		// null from get.
		return activity.getReaderView().getCurrentLayoutContainer().getChildrenCollection();
	}

	private static PopupWindow latestPopup()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The texts of the check popup: percentage, right answers, wrong answers. */
	private static String checkResult(ReaderActivity activity)
	{
		// Clicking check opens a popup whose content view holds one TextView per line. The lines
		// are joined with ", " and no trailing separator, so three lines a, b, c give "a, b, c".
		page(activity).get("check").performClick();
		ViewGroup lines = (ViewGroup) latestPopup().getContentView();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++)
		{
			text.append(((TextView) lines.getChildAt(i)).getText()).append(i < lines.getChildCount() - 1 ? ", " : "");
		}
		return text.toString();
	}

	/** Submits, then waits for the LRS stand-in to hold the quiz's "completed" statement. */
	private static JSONObject submit(ReaderActivity activity, String activityId) throws Exception
	{
		// Polls up to 500 idle rounds, about 5 seconds of sleep, for a statement whose object id
		// equals activityId and whose verb id ends in completed. Per-question statements carry
		// other object ids and are skipped.
		page(activity).get("submit").performClick();
		for (int i = 0; i < 500; i++)
		{
			idle();
			for (JSONObject statement : LrsStandIn.getStatements())
			{
				if (statement.getJSONObject("object").getString("id").equals(activityId) && statement.getJSONObject("verb").getString("id").endsWith("completed"))
				{
					return statement;
				}
			}
		}
		// Reached only when no matching statement has arrived after all 500 rounds.
		throw new AssertionError("no statement");
	}

	private static JSONObject answered(String objectId) throws Exception
	{
		// Returns the result of the first statement for objectId, in the order LrsStandIn lists
		// them. A missing statement fails the test.
		for (JSONObject statement : LrsStandIn.getStatements())
		{
			if (statement.getJSONObject("object").getString("id").equals(objectId))
			{
				return statement.getJSONObject("result");
			}
		}
		throw new AssertionError("no statement for " + objectId);
	}

	private static String text(View box)
	{
		// The box's first child is taken as its TextView, as with the tries counter.
		return ((TextView) ((ViewGroup) box).getChildAt(0)).getText().toString();
	}

	/** Picks an answer in the list the question shows when tapped. */
	private static void choose(View question, int answer)
	{
		question.performClick();
		// The answer list is the first child of the latest popup's content, and performItemClick
		// uses answer as both position and id.
		ListView answers = (ListView) ((ViewGroup) latestPopup().getContentView()).getChildAt(0);
		answers.performItemClick(answers, answer, answer);
	}

	/** Drags an item by its middle to the middle of a zone. */
	private static void drag(ReaderActivity activity, String item, String zone)
	{
		// Centres come from each element's rectangle in phone screen coordinates. The gesture goes
		// to the reader view as a down at the item, one move straight to the zone and an up there,
		// all with the same time stamp.
		Constants.Point from = page(activity).get(item).getRectInScreenPhone().getCenter();
		Constants.Point to = page(activity).get(zone).getRectInScreenPhone().getCenter();
		long t = SystemClock.uptimeMillis();
		View pages = activity.getReaderView();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (float) to.x, (float) to.y, 0));
	}

	@Test
	public void quizzesScoreAndSendTheirResultsTheReflowMovesBetweenArticlesAndAClipIsSaved() throws Exception
	{
		ReaderActivity reader = ReaderTest.read(ReaderTest.download("n3")).get();
		// The counter reads 2 before any submit, and one submit brings it to 1 further down.
		assertEquals("2", text(page(reader).get("tries")));
		choose(page(reader).get("q1"), 0);
		choose(page(reader).get("q2"), 1);
		// q1 gets answer 0 and q2 gets answer 1, and the check must count one right and one wrong,
		// so it shows 50%.
		assertEquals("50% right, Right answers: 1, Wrong answers: 1", checkResult(reader));
		JSONObject result = submit(reader, "http://example.com/capitals").getJSONObject("result");
		// The completed statement holds the quiz's total score. Per-question results are read
		// separately through answered, using each question's own id.
		assertEquals(5, result.getJSONObject("score").getDouble("raw"), 0.001);
		assertTrue(result.getBoolean("success"));
		assertEquals("Paris", answered("http://example.com/capitals-0").getString("response"));
		assertEquals(-1, answered("http://example.com/capitals-0").getJSONObject("score").getDouble("min"), 0.001);
		assertEquals("1", text(page(reader).get("tries")));

		// Page index 1 holds the drag-and-drop quiz. After both items are dropped on the day zone,
		// its child count must be 3.
		reader.getReaderView().goToLocation(new PagePositionLocation(1, 0, 0), false);
		drag(reader, "sun", "day");
		drag(reader, "moon", "day");
		assertEquals(3, ((ViewGroup) page(reader).get("day")).getChildCount());
		assertEquals("50% right, Right answers: 1, Wrong answers: 1", checkResult(reader));
		// Half right gives success true in the first quiz but false here, and the per-item
		// statement records the drops in the form the assertion shows.
		assertFalse(submit(reader, "http://example.com/sky").getJSONObject("result").getBoolean("success"));
		result = answered("http://example.com/sky-0");
		assertEquals(1, result.getJSONObject("score").getDouble("raw"), 0.001);
		assertEquals("sun[.]day[,]moon[.]day", result.getString("response"));

		// The reader returns to page 0 before reflow is opened, so article 1 is the one listed.
		reader.getReaderView().goToLocation(new PagePositionLocation(0, 0, 0), false);
		reader.onMenuAction(null, ReaderActivity.ACTION_REFLOW, null);
		// Feature bar 7 holds the article list. It is measured and laid out at 400 by 400 by hand,
		// because a recycler view creates its child rows during layout.
		RecyclerView articles = (RecyclerView) reader.getGlasspane().getFeatureBar(7).getView().findViewById(R.id.article_list);
		articles.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		articles.layout(0, 0, 400, 400);
		assertEquals(1, articles.getChildCount());
		articles.getChildAt(0).performClick();
		// Clicking the only listed article enters reflow, and the web view is told to go to
		// article 1 through aqfAppBridge.goTo(1).
		assertTrue(reader.isInReflowNextgen());
		WebView web = ReflowNextGenServiceImpl.getInstance().getWebView();
		assertEquals("aqfAppBridge.goTo(1)", shadowOf(web).getLastEvaluatedJavascript());
		// Waits up to 500 idle rounds for the web view to load a page, then fetches that URL to
		// check the reflow HTML.
		for (int i = 0; i < 500 && shadowOf(web).getLastLoadedUrl() == null; i++)
		{
			idle();
		}
		assertEquals("<html>Article 1, article 2</html>", IOUtils.toString(new URL(shadowOf(web).getLastLoadedUrl()), "UTF-8"));
		// A POST of index 2 to the goToPdf endpoint must answer 200. Reflow must then end, with
		// the reader landing on path 2/0/0.
		HttpURLConnection goToPdf = (HttpURLConnection) new URL("http://localhost:8888/api/goToPdf").openConnection();
		goToPdf.setDoOutput(true);
		goToPdf.getOutputStream().write("{\"index\":2}".getBytes("UTF-8"));
		assertEquals(200, goToPdf.getResponseCode());
		for (int i = 0; i < 500 && reader.isInReflowNextgen(); i++)
		{
			idle();
		}
		assertEquals("2/0/0", reader.getReaderView().getProbableCurrentLocation().getPath());

		// Started again by the system without the reader it was given, the clipping tool closes.
		assertTrue(Robolectric.buildActivity(KioskClippingActivity.class).create().get().isFinishing());
		// The clipping action must start an intent with ClippingToolActivity.ACTION_CLIPPING. That
		// intent builds KioskClippingActivity, and clicking the first child of the root's second
		// child must finish the tool.
		reader.onMenuAction(null, ReaderActivity.ACTION_CLIPPING, null);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(ClippingToolActivity.ACTION_CLIPPING, intent.getAction());
		KioskClippingActivity tool = Robolectric.buildActivity(KioskClippingActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) tool.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(tool.isFinishing());
		// A bare FragmentActivity hosts a new ClippingFragment, and its grid must show one entry
		// for the clip made above.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ClippingFragment browser = new ClippingFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
		assertEquals(1, ((GridView) browser.getView()).getAdapter().getCount());
	}
}
