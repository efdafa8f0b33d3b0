/*
 * Routes the pager's gestures either to a SnapView or to the pager handling inherited from
 * PagerLayoutEventWell. The constructor builds the view tree and registers this object as a
 * listener on both the pager and the snap view. beginGesture picks a target for each gesture and
 * stores it in _isHandledBySnapView, which the scroll, fling and endGesture calls then follow. A
 * static list of attached snap views is shared across instances, so one gesture can be held back
 * while another snap view is away from screen 2. Switching the snap view off screen 2 starts a
 * pager page change, and a finished pager switch snaps the snap view back to screen 2.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.SnapView;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerLayout with SnapView swipe handling. Transmit off screen gesture to SnapView or PagerLayout.
 */
public class PagerLayoutTabEventWell extends PagerLayoutEventWell implements SnapView.OnScreenSwitchListener, PagerLayout.OnScreenSwitchListener
{
    /**
     * Shared by every instance and kept in step by the attach listener in buildUI, so each event
     * well can check the current screen of snap views belonging to other pagers.
     */
    static protected List<SnapView> _snapViews = new ArrayList<SnapView>();
	
	// state index
	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;
	protected int mTouchState = TOUCH_STATE_REST;

	protected LinearLayout _arrowLayout;
	protected LinearLayout.LayoutParams _arrowLayoutParams;
	
	/**
	 * Set by beginGesture for the gesture in progress, read by the scroll, fling and end calls to
	 * pick their target, and cleared by endGesture.
	 */
	protected boolean _isHandledBySnapView = false;
	
	private SnapView _snapView;
	
	private FrameLayout _frameLayout;
	private ViewGroup _container;
    protected LinearLayout _arrowLayoutR;
	
    /**
     * When true, buildUI stacks the snap view above the pager in a FrameLayout; when false, the
     * snap view is built around the pager and becomes the container itself.
     */
    protected boolean	_overlay = false;
    
	/**
	 * PagerLayout with SnapView swipe handling. Transmit off screen gesture to SnapView or PagerLayout.
	 */
	public PagerLayoutTabEventWell(final PagerLayout pagerLayout, boolean overlay)
	{	
		super(pagerLayout);
		_pagerLayout.setActivatedDefaultTouchEvent(false);
		// This registration lets a finished pager switch send the snap view back to screen 2
		// through onScreenSwitched.
		_pagerLayout.addOnScreenSwitchListener(this);
		_overlay	= overlay;
		
		// buildUI reads _overlay, so the flag has to be assigned before this call.
		buildUI();
	}
	
	protected void buildUI()
	{
		Context context = _pagerLayout.getContext();
		
		FrameLayout.LayoutParams paramsPagerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_pagerLayout.setLayoutParams(paramsPagerLayout);
		
		if (_overlay)
		{
			_snapView = new SnapView(context, 50, 1.5f);
			_frameLayout = new FrameLayout(context);
			_frameLayout.addView(_pagerLayout);
			_frameLayout.addView(_snapView);
			_container	= _frameLayout;
		}
		else
		{
			_snapView = new SnapView(context, _pagerLayout, 50, 1.5f);
			// Whichever container is chosen here is the layout that getNewLayout returns.
			_container	= _snapView;
		}
		_snapView.setOnScreenSwitchListener(this);
		_snapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				// The contains check keeps a view from being listed twice if it is attached again
				// without an intervening detach.
				if (!_snapViews.contains(v))
					_snapViews.add((SnapView) v);
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				_snapViews.remove(v);
			}
		});
	}
	
	@Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.TAB;
    }

	@Override
	public ViewGroup getNewLayout() {
		return _container;
	}
	
	@Override
	public void actionEventDown()
	{
		// Records whether the pager's scroller was still running when the finger went down.
		mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean actionEventMoveX(MotionEvent event, int deltaMoveX) {
		return true;
	}

	@Override
	public boolean actionEventMoveY(MotionEvent event, int deltaMoveY) {
		return true;
	}

	@Override
	public void actionEventUp() {}
	
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point)
	{
		// Reset first, so a gesture the snap view does not claim falls through to the inherited
		// handling below.
		_isHandledBySnapView = false;
		
		if (isHandledScroll(type, direction, null))
		{
			if (type == ITouchEventWell.GestureType.ScrollHorizontal || type == ITouchEventWell.GestureType.ScrollVertical)
			{
				boolean	alreadyInAnimation	= false;
				
				// The snap view takes the pager's orientation before it is asked to handle the
				// gesture.
				_snapView.setOrientation(_pagerLayout.getOrientation());
				
				// a snap view of the other orientation still away from its rest screen keeps the gesture
				for (SnapView snapView : _snapViews)
				{
					if (type == ITouchEventWell.GestureType.ScrollVertical)
					{
						if (snapView.getOrientation() == LinearLayout.HORIZONTAL && snapView.getCurrentScreen() != 2)
						{
							alreadyInAnimation	= true;
						}
					}
					else if (type == ITouchEventWell.GestureType.ScrollHorizontal)
					{
						if (snapView.getOrientation() == LinearLayout.VERTICAL && snapView.getCurrentScreen() != 2)
						{
							alreadyInAnimation	= true;
						}
					}
				}
				
				// Example: a vertical scroll arrives while some horizontal snap view sits on
				// screen 1; alreadyInAnimation is already true, so this snap view is not asked and
				// the gesture is still marked as handled by the snap view.
				if (!alreadyInAnimation)
				{
					alreadyInAnimation	= _snapView.beginGesture(type, direction, point);
				}
				
				_isHandledBySnapView = alreadyInAnimation;
			}
		}
		
		boolean result = _isHandledBySnapView;
		
		// The parent's beginGesture runs only when the snap-view path did not claim the gesture.
		if (!result)
		{
			result = super.beginGesture(type, direction, point);
		}
		return	result;
	}
	
	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction)
	{
		boolean	result;
		
		if (_isHandledBySnapView)
		{
			result = _snapView.endGesture(type, direction);
		}
		else
			result = super.endGesture(type, direction);
		
		// Cleared after either branch, so the next gesture starts undecided.
		_isHandledBySnapView	= false;
		
		return	result;
	}
	
	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent event, float x)
	{
		return _isHandledBySnapView ? _snapView.scrollHorizontal(event, x) : super.scrollHorizontal(event, x);
	}
	
	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent event, float y)
	{
		return _isHandledBySnapView ? _snapView.scrollVertical(event, y) : super.scrollVertical(event, y);
	}
	
	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (_isHandledBySnapView)
		{
			// The fling goes to this snap view only if no other attached snap view is away from
			// screen 2; it is passed no motion events, only the velocities.
			boolean	noFlingSnapViews = true;
			
			for (SnapView sV : _snapViews)
			{
				if (sV != _snapView && sV.getCurrentScreen() != 2)
				{
					noFlingSnapViews	= false;
					break;
				}
			}
			
			if (noFlingSnapViews)
			{
				return _snapView.fling(null, null, velocityX, velocityY);
			}
			
			return	false;
		}
		// Flings not owned by the snap view return false without reaching the parent.
		return false;
	}

	@Override
	public void onScreenSwitched(SnapView snapView, int screen, int previousScreen)
	{
		int currentScreen = _pagerLayout.getCurrentScreen();
 
		// Screen 2 is the resting screen; landing on a lower screen asks the pager for the
		// previous page and a higher one for the next. Example: previous 2 and screen 1 gives
		// currentScreen - 1. A switch back to 2, or to the same screen, does nothing.
		if (screen != 2)
		{
			if (previousScreen > screen)
			{
				_pagerLayout.performScreenBeginSwitching(this, currentScreen - 1);
			}
			else if (previousScreen < screen)
			{
				_pagerLayout.performScreenBeginSwitching(this, currentScreen + 1);
			}
		}
	}

	@Override
	public void onSwitchStart(SnapView snapView, int screen) {}

	@Override
	public void onSwitchCanceled(SnapView snapView, int screen) {}

	@Override
	public void onScreenSwitched(PagerLayout pagerLayout, int screen, ITouchEventWell eventWell) {
		// Returns the snap view to screen 2 so it is ready for the next swipe.
		_snapView.snapToScreen(2);
	}

	@Override
	public void onScreenBeginSwitching(PagerLayout pagerLayout,	int screen, ITouchEventWell eventWell) {}

	@Override
	public void onScreenReturnToCurrent(PagerLayout pagerLayout, int screen, ITouchEventWell gestureEvent) {}

	@Override
	public boolean onScreenScrolled(PagerLayout pagerLayout, int screen, ITouchEventWell gestureEvent, float deltaX) {
		return true;
	}

	@Override
	public boolean onScreenFlinged(float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onHorizontalScrollFinished()
	{
		
	}
}
