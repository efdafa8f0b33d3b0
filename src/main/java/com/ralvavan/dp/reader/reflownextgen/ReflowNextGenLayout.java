/*
 * Hosts the single WebView owned by ReflowNextGenServiceImpl inside a full-size white frame and
 * turns "go to PDF" requests from the page into callbacks carrying a screen position. Construction
 * registers the layout with the service, then detaches the shared WebView from any earlier parent
 * and adds it here, initially invisible. A touch listener records where the last press began, and
 * onGoToPdf, which the service calls on the UI thread, converts that point to screen coordinates
 * for each ReflowNextGenLayoutListener. release() undoes the registration and detaches the WebView
 * so another layout can take it.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.listener.OnNativeRequestListener;

import java.util.ArrayList;
import java.util.List;

public class ReflowNextGenLayout extends FrameLayout implements OnNativeRequestListener {

    private List<ReflowNextGenLayoutListener> _reflowNextGenLayoutListeners;
    private WebView _webView;
    private int _clickX;
    private int _clickY;

    public ReflowNextGenLayout(Context context) {
        super(context);
        // Every constructor registers with the service before building the UI, so
        // getInstance(Context) must already have run; otherwise getInstance() returns null and
        // this call fails.
        initialize();
        buildUI();
    }

    public ReflowNextGenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        buildUI();
    }

    public ReflowNextGenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        buildUI();
    }

    private void initialize() {
        _reflowNextGenLayoutListeners = new ArrayList<>();
        ReflowNextGenServiceImpl.getInstance().addOnNativeRequestListener(this);
    }

    private void buildUI() {
        LayoutTransition layoutTransition = new LayoutTransition();
        setLayoutTransition(layoutTransition);

        setBackgroundColor(Color.WHITE);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        _webView = ReflowNextGenServiceImpl.getInstance().getWebView();
        _webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The WebView starts invisible; callers reveal it later with showContent(true, ...).
        showContent(false, false);

        // Only ACTION_DOWN is recorded, so the stored point is where the press began, in
        // WebView-local pixels. Returning false leaves the event to the WebView for normal
        // scrolling and link handling.
        _webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _clickX = (int) event.getX();
                    _clickY = (int) event.getY();
                }
                return false;
            }
        });

        // The WebView is shared across layouts, and a View can have only one parent, so it is
        // detached from any previous layout before addView, which would otherwise throw.
        if(_webView != null) {
            ViewParent viewParent = _webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(_webView);
            }
        }

        addView(_webView);
    }

    /**
     * Detaches the shared WebView from whatever parent currently holds it, which may not be this
     * layout, and drops both listener registrations.
     */
    public void release() {
        WebView webView = ReflowNextGenServiceImpl.getInstance().getWebView();
        if (webView != null) {
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webView);
            }
        }

        ReflowNextGenServiceImpl.getInstance().removeOnNativeRequestListener(this);
        _reflowNextGenLayoutListeners.clear();
        removeView(ReflowNextGenServiceImpl.getInstance().getWebView());
    }

    public interface ReflowNextGenLayoutListener {
        void goToPdf(String articleNumber, Point position);
    }

    @Override
    public void onGoToPdf(String articleNumber) {
        if (_reflowNextGenLayoutListeners != null) {
            int[] location = new int[2];
            _webView.getLocationOnScreen(location);
            // The recorded touch point is offset by the WebView's screen origin: with the WebView
            // at (0, 200) on screen and a press at (50, 30), listeners receive (50, 230).
            Point position = new Point(location[0] + _clickX, location[1] + _clickY);
            for (ReflowNextGenLayoutListener listener : _reflowNextGenLayoutListeners) {
                listener.goToPdf(articleNumber, position);
            }
        }
    }

    /**
     * With animation, the fade runs only when the current alpha is not already at the target, and
     * fill-after keeps the final frame. Without animation, visibility toggles between VISIBLE and
     * INVISIBLE, so the WebView keeps its layout space either way.
     */
    public void showContent(boolean show, boolean animated) {
        if(_webView != null) {
            if(animated) {
                Animation a = null;
                if(show && _webView.getAlpha() != 1) {
                    a = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadein);
                }
                if(!show && _webView.getAlpha() != 0) {
                    a = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadeout);
                }

                if(a != null) {
                    a.setFillAfter(true);
                    _webView.startAnimation(a);
                }
            }
            else {
                if(show) {
                    if (_webView.getVisibility() != VISIBLE) {
                        _webView.setVisibility(VISIBLE);
                    }
                }
                else {
                    if (_webView.getVisibility() != INVISIBLE) {
                        _webView.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per
     * onGoToPdf.
     */
    public synchronized void addReflowNextGenLayoutListener(ReflowNextGenLayoutListener listener) {
        if (listener != null && !_reflowNextGenLayoutListeners.contains(listener)) {
            _reflowNextGenLayoutListeners.add(listener);
        }
    }

    public synchronized void removeReflowNextGenLayoutListener(ReflowNextGenLayoutListener listener) {
        if (listener != null && _reflowNextGenLayoutListeners.contains(listener)) {
            _reflowNextGenLayoutListeners.remove(listener);
        }
    }
}
