package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * An element of a page, placed at its bounds (page units, from its description's frame) times the
 * page's scale. The engine calls onPreload once every element of the page exists, then onLoad and
 * onStart as the page is shown, and onPause, onUnload and onDestroy as it goes. Its actions run
 * on the elements of its page they name.
 */
public class LayoutElement<D extends LayoutElementDescription> extends FrameLayout {

    /**
     * An animation waiting for the element to be shown to start.
     */
    public interface AwaitingAnimationListener {
        void launchAnimation();

        boolean hasStarted();
    }

    protected D _layoutElementDescription;
    protected LayoutContainer _parentLayoutContainer;
    protected double _parentScale = 1;
    protected Handler _handler = new Handler(Looper.getMainLooper());
    private Constants.Rect _bounds;
    private AwaitingAnimationListener _awaitingAnimationListener;
    private final LayoutElementEventWellListener<LayoutElement<D>> _eventWellListener = new LayoutElementEventWellListener<LayoutElement<D>>() {
        @Override
        public boolean isContainsGesture(Constants.Point screenPoint) {
            return getRectInScreenPhone().contains(screenPoint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    };

    public LayoutElement(Context context) {
        super(context);
        LEPersistance.getInstance().setContext(context);
    }

    public void onPreload() {
    }

    public void onLoad() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onUnload() {
    }

    public void onDestroy() {
    }

    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWellListener;
    }

    @SuppressWarnings("unchecked")
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        _layoutElementDescription = (D) layoutElementDescription;
        Constants.Rect frame = layoutElementDescription.getFrame();
        _bounds = new Constants.Rect(frame.origin.x, frame.origin.y, frame.size.width, frame.size.height);
    }

    public D getLayoutElementDescription() {
        return _layoutElementDescription;
    }

    public void setLayoutContainerParent(LayoutContainer layoutContainer) {
        _parentLayoutContainer = layoutContainer;
    }

    public LayoutContainer getLayoutContainerParent() {
        return _parentLayoutContainer;
    }

    public void setFactorScale(double factorScale) {
        _parentScale = factorScale;
        updateBounds();
    }

    public double getFactorScale() {
        return _parentScale;
    }

    public Constants.Rect getBounds() {
        return _bounds;
    }

    /**
     * Places the view at the bounds.
     */
    public void updateBounds() {
        LayoutParams params = new LayoutParams((int) (_bounds.size.width * _parentScale), (int) (_bounds.size.height * _parentScale));
        params.leftMargin = (int) (_bounds.origin.x * _parentScale);
        params.topMargin = (int) (_bounds.origin.y * _parentScale);
        setLayoutParams(params);
    }

    /**
     * The bounds on the screen, in pixels.
     */
    public Constants.Rect getRectInScreenPhone() {
        int[] page = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(page);
        }
        return new Constants.Rect(page[0] + _bounds.origin.x * _parentScale, page[1] + _bounds.origin.y * _parentScale,
                _bounds.size.width * _parentScale, _bounds.size.height * _parentScale);
    }

    public void setAwaitingAnimationListener(AwaitingAnimationListener listener) {
        _awaitingAnimationListener = listener;
    }

    /**
     * Starts the animation that waited for the element to be shown.
     */
    public void launchAwaitingAnimation() {
        if (_awaitingAnimationListener != null && !_awaitingAnimationListener.hasStarted()) {
            _awaitingAnimationListener.launchAnimation();
        }
    }

    public void performOnAveActions(List<AveActionDescription> actions) {
        for (AveActionDescription action : actions) {
            performOnAveAction(action);
        }
    }

    /**
     * Runs a generic action on the element of the page it names, this element being the sender.
     */
    public void performOnAveAction(AveActionDescription action) {
        AveGenAction genAction = (AveGenAction) action;
        LayoutElement<?> target = _parentLayoutContainer.getChildrenCollection().get(genAction.getContentId());
        if (target instanceof IGenActionExecutor) {
            ((IGenActionExecutor<?>) target).executeGenAction(this, genAction);
        }
    }
}
