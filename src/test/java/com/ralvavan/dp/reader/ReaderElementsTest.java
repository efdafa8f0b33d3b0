package com.ralvavan.dp.reader;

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
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.stubs.lrs.LrsStandIn;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The page elements of a small issue made here: quizzes sending their results to the LRS
 * stand-in, drag-and-drop, the web reflow, the clipping tool.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderElementsTest {

    private static final String BUTTONS = "<text id=\"check\" frame=\"10 420 90 40\" text=\"Check\"><action name=\"check\" contentId=\"quiz\"/></text>"
            + "<text id=\"submit\" frame=\"110 420 90 40\" text=\"Submit\"><action name=\"submit\" contentId=\"quiz\"/></text>";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private ActivityController<ReaderActivity> _controller;

    /** Opens an issue whose first spread holds the elements; "more" goes before its articles. */
    private ReaderActivity open(String elements, String more) throws Exception {
        File folder = new File(_tmp.getRoot(), "issue_7");
        FileUtils.writeStringToFile(new File(folder, "document.xml"), "<document title=\"Elements\"><menuBar><item type=\"30\"/></menuBar>" + more
                + "<article title=\"One\"><layout><spread><page caption=\"1\"/>" + elements + "</spread></layout></article>"
                + "<article title=\"Two\"><layout><spread><page caption=\"2\"/></spread></layout></article></document>", "UTF-8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra(ReaderActivity.EXTRA_MAIN_FILE, folder.getPath());
        _controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        for (int i = 0; i < 500 && _controller.get().getReaderView() == null; i++) {
            idle();
        }
        return _controller.get();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, LayoutElement<?>> page(ReaderActivity activity) {
        return activity.getReaderView().getCurrentLayoutContainer().getChildrenCollection();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the check popup: percentage, right answers, wrong answers. */
    private static String checkResult(ReaderActivity activity) {
        page(activity).get("check").performClick();
        ViewGroup lines = (ViewGroup) latestPopup().getContentView();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            text.append(((TextView) lines.getChildAt(i)).getText()).append(i < lines.getChildCount() - 1 ? ", " : "");
        }
        return text.toString();
    }

    /** Submits, then waits for the LRS stand-in to hold the quiz's "completed" statement. */
    private static JSONObject submit(ReaderActivity activity, String activityId) throws Exception {
        page(activity).get("submit").performClick();
        for (int i = 0; i < 500; i++) {
            idle();
            for (JSONObject statement : LrsStandIn.getStatements()) {
                if (statement.getJSONObject("object").getString("id").equals(activityId) && statement.getJSONObject("verb").getString("id").endsWith("completed")) {
                    return statement;
                }
            }
        }
        throw new AssertionError("no statement");
    }

    private static JSONObject answered(String objectId) throws Exception {
        for (JSONObject statement : LrsStandIn.getStatements()) {
            if (statement.getJSONObject("object").getString("id").equals(objectId)) {
                return statement.getJSONObject("result");
            }
        }
        throw new AssertionError("no statement for " + objectId);
    }

    @After
    public void close() {
        if (_controller != null) {
            _controller.destroy();
        }
    }

    @Test
    public void aMultipleChoiceQuizIsCheckedScoredAndSentToTheLrs() throws Exception {
        LrsStandIn.start();
        ReaderActivity activity = open("<quiz id=\"quiz\" frame=\"0 0 300 100\" maxAttempt=\"2\" maxScore=\"10\" passScore=\"5\" activityId=\"http://example.com/capitals\""
                + " activityName=\"Capitals\" elements=\"q1 q2\" attemptBoxes=\"tries\"/>"
                + "<choice id=\"q1\" frame=\"10 110 200 40\" type=\"multichoice\" question=\"Capital of France?\"><answer text=\"Paris\" good=\"true\" score=\"2\"/>"
                + "<answer text=\"Lyon\" score=\"-1\"/></choice>"
                + "<choice id=\"q2\" frame=\"10 160 200 40\" type=\"multichoice\"><answer text=\"Rome\" good=\"true\" score=\"2\"/><answer text=\"Milan\"/></choice>"
                + "<text id=\"tries\" frame=\"10 210 90 40\"/>" + BUTTONS, "");
        assertEquals("2", text(page(activity).get("tries")));
        choose(page(activity).get("q1"), 0);
        choose(page(activity).get("q2"), 1);
        assertEquals("50% right, Right answers: 1, Wrong answers: 1", checkResult(activity));

        JSONObject result = submit(activity, "http://example.com/capitals").getJSONObject("result");
        assertEquals(5, result.getJSONObject("score").getDouble("raw"), 0.001);
        assertTrue(result.getBoolean("success"));
        assertEquals("Paris", answered("http://example.com/capitals-0").getString("response"));
        assertEquals(-1, answered("http://example.com/capitals-0").getJSONObject("score").getDouble("min"), 0.001);
        assertEquals("1", text(page(activity).get("tries")));
    }

    private static String text(View box) {
        return ((TextView) ((ViewGroup) box).getChildAt(0)).getText().toString();
    }

    /** Picks an answer in the list the question shows when tapped. */
    private static void choose(View question, int answer) {
        question.performClick();
        ListView answers = (ListView) ((ViewGroup) latestPopup().getContentView()).getChildAt(0);
        answers.performItemClick(answers, answer, answer);
    }

    @Test
    public void aDragAndDropScoresARightAndAWrongDrop() throws Exception {
        LrsStandIn.start();
        ReaderActivity activity = open("<quiz id=\"quiz\" frame=\"0 0 1 1\" maxScore=\"3\" passScore=\"3\" activityId=\"http://example.com/sky\" elements=\"dd\"/>"
                + "<dragDrop id=\"dd\" frame=\"0 100 300 300\" maxScore=\"3\" minScore=\"-2\" question=\"Day or night?\">"
                + "<dragItem id=\"sun\" frame=\"10 110 60 40\" text=\"Sun\"/><dragItem id=\"moon\" frame=\"80 110 60 40\" text=\"Moon\"/>"
                + "<dropZone id=\"day\" frame=\"10 250 120 100\" text=\"Day\"/><dropZone id=\"night\" frame=\"150 250 120 100\" text=\"Night\"/>"
                + "<couple zone=\"day\" item=\"sun\" correct=\"true\" score=\"2\" highlight=\"#8000FF00\"/><couple zone=\"night\" item=\"sun\" score=\"-1\"/>"
                + "<couple zone=\"night\" item=\"moon\" correct=\"true\" score=\"1\"/><couple zone=\"day\" item=\"moon\" score=\"-1\" highlight=\"#80FF0000\"/>"
                + "</dragDrop>" + BUTTONS, "");
        drag(activity, "sun", "day");
        drag(activity, "moon", "day");
        assertEquals(3, ((ViewGroup) page(activity).get("day")).getChildCount());
        assertEquals("50% right, Right answers: 1, Wrong answers: 1", checkResult(activity));

        assertFalse(submit(activity, "http://example.com/sky").getJSONObject("result").getBoolean("success"));
        JSONObject result = answered("http://example.com/sky-0");
        assertEquals(1, result.getJSONObject("score").getDouble("raw"), 0.001);
        assertEquals("sun[.]day[,]moon[.]day", result.getString("response"));
    }

    /** Drags an item by its middle to the middle of a zone. */
    private static void drag(ReaderActivity activity, String item, String zone) {
        Constants.Point from = page(activity).get(item).getRectInScreenPhone().getCenter();
        Constants.Point to = page(activity).get(zone).getRectInScreenPhone().getCenter();
        long t = SystemClock.uptimeMillis();
        View pages = activity.getReaderView();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (float) to.x, (float) to.y, 0));
    }

    @Test
    public void theReflowShowsTheArticlesOfThePageAndGoesBackToThePageOfAnother() throws Exception {
        FileUtils.writeStringToFile(new File(_tmp.getRoot(), "issue_7/web/index.html"), "<html>Article 1, article 2</html>", "UTF-8");
        ReaderActivity activity = open("", "<reader id=\"pdf\" type=\"pdf\" start=\"true\"><links target=\"web\" sourceType=\"0\" targetType=\"4\">"
                + "<link from=\"0/0/0\" to=\"1\"/><link from=\"1/0/0\" to=\"2\"/></links></reader>"
                + "<reader id=\"web\" type=\"webReflow\"><links target=\"pdf\" sourceType=\"4\" targetType=\"0\"><link from=\"1\" to=\"0/0/0\"/>"
                + "<link from=\"2\" to=\"1/0/0\"/></links></reader>");
        activity.onMenuAction(null, ReaderActivity.ACTION_REFLOW, null);
        RecyclerView articles = (RecyclerView) activity.getGlasspane().getFeatureBar(7).getView().findViewById(R.id.article_list);
        articles.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        articles.layout(0, 0, 400, 400);
        assertEquals(1, articles.getChildCount());
        articles.getChildAt(0).performClick();
        assertTrue(activity.isInReflowNextgen());
        WebView web = ReflowNextGenServiceImpl.getInstance().getWebView();
        assertEquals("aqfAppBridge.goTo(1)", shadowOf(web).getLastEvaluatedJavascript());
        for (int i = 0; i < 500 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            idle();
        }
        assertEquals("<html>Article 1, article 2</html>", IOUtils.toString(new URL(shadowOf(web).getLastLoadedUrl()), "UTF-8"));

        HttpURLConnection goToPdf = (HttpURLConnection) new URL("http://localhost:8888/api/goToPdf").openConnection();
        goToPdf.setDoOutput(true);
        goToPdf.getOutputStream().write("{\"index\":2}".getBytes("UTF-8"));
        assertEquals(200, goToPdf.getResponseCode());
        for (int i = 0; i < 500 && activity.isInReflowNextgen(); i++) {
            idle();
        }
        assertEquals("1/0/0", activity.getReaderView().getProbableCurrentLocation().getPath());
    }

    @Test
    public void theClippingToolSavesAClipTheClipBrowserLists() throws Exception {
        ReaderActivity activity = open("", "");
        activity.onMenuAction(null, ReaderActivity.ACTION_CLIPPING, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClippingToolActivity.ACTION_CLIPPING, intent.getAction());
        KioskClippingActivity tool = Robolectric.buildActivity(KioskClippingActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) tool.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(tool.isFinishing());

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClippingFragment browser = new ClippingFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        assertEquals(1, ((GridView) browser.getView()).getAdapter().getCount());
    }
}
