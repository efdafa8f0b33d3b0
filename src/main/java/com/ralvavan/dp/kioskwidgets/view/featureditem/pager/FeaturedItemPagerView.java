/*
 * Shows featured items in a looping carousel built on a ViewPager, treating the first and last
 * adapter pages as wrap-around edges: settling on one jumps without animation to the matching real
 * page, and the dot indicator counts only the pages between them. Each item cell is told when it
 * becomes idle, is dragged or leaves the screen. Auto-scroll is a one-shot Timer started when a
 * cell reports its display finished and stopped while a cell reports an action in progress. The
 * pager's private scroller is swapped by reflection: the animated scroller is used for
 * programmatic moves and the original one while the user drags or flings.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.FeaturedItemPagerScroller;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CustomSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedItemPagerView extends RelativeLayout implements CellViewStateListener, ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {

    private static final String INSTANCE_STATE_BUNDLE = "INSTANCE_STATE_BUNDLE";
    private static final String POSITION_STATE_BUNDLE = "POSITION_STATE_BUNDLE";
    /**
     * Used whenever the given delay is zero or negative.
     */
    private static final int AUTOSCROLL_DEFAULT_DELAY_IN_MS = 5000;

    private Context _context;

    private ViewPager _viewPager;
    private FeaturedItemPagerAdapter _featuredItemsPagerAdapter;

    private static Map<String, Integer> _cellViewPositionMap = new HashMap<String, Integer>();
    private boolean _isPagerAnimated;
    private int _autoscrollDelay;

    private CustomSimpleDraweeView _sdvTemp;
    private PageIndicator _pagerIndicator;
    private Drawable _pagerIndicatorDrawable;
    private Drawable _defaultImageDrawable;

    private Timer _timer;

    private String _pagerId;

    /**
     * The real (non-edge) page that was last idle, so that it can be told it left the screen once
     * another page settles.
     */
    private int _previousPosition;

    /**
     * Installed in the pager for automatic page changes.
     */
    private FeaturedItemPagerScroller _scrollerAnimation;
    /**
     * The pager's original scroller, put back during drags and flings.
     */
    private Scroller _scrollerFling;
    /**
     * Reflective handle on the pager's private scroller field, reused for each swap.
     */
    private Field _scrollerFieldOfPager;

    /**
     * Fed touches only on pages that have no link and are not videos; see the pager's
     * onTouchEvent.
     */
    private GestureDetector _gestureDetector;

    public FeaturedItemPagerView(Context context) {
        super(context);
        this._context = context;
        this.initialize(false, AUTOSCROLL_DEFAULT_DELAY_IN_MS, null, null);
    }

    public FeaturedItemPagerView(Context context, boolean isCarouselAnimated, int autoscrollDelay, Drawable pagerIndicatorDrawable, Drawable defaultImageDrawable) {
        super(context);
        this._context = context;
        this.initialize(isCarouselAnimated, autoscrollDelay, pagerIndicatorDrawable, defaultImageDrawable);
    }

    @SuppressWarnings("deprecation")
    private void initialize(boolean isCarouselAnimated, int autoscrollDelay, Drawable pagerIndicatorDrawable,
                            Drawable defaultImageDrawable) {
        if (autoscrollDelay > 0) {
            this._autoscrollDelay = autoscrollDelay;
        } else {
            this._autoscrollDelay = AUTOSCROLL_DEFAULT_DELAY_IN_MS;
        }

        this._pagerIndicatorDrawable = pagerIndicatorDrawable;
        this._isPagerAnimated = isCarouselAnimated;
        this._defaultImageDrawable = defaultImageDrawable;

        // The detector calls back into this view's OnGestureListener methods.
        _gestureDetector = new GestureDetector(_context, this);

        this.buildUI();
    }

    private void buildUI() {
        _featuredItemsPagerAdapter = new FeaturedItemPagerAdapter(getContext(), _defaultImageDrawable, this);
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this._viewPager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                int position = _viewPager.getCurrentItem();
                CellViewItem cellViewItem = _featuredItemsPagerAdapter.getItem(position);
                // Pages with no link that are not videos intercept every touch, so their child
                // views get no events and the pager's own onTouchEvent handles all of them.
                if (cellViewItem != null && FeaturedItemInfo.FeaturedItemLinkType.none.equals(cellViewItem.getData().getMediaLinkType())
                        && !FeaturedItemInfo.FeaturedItemMediaType.video.equals(cellViewItem.getMediaType())) {
                    return true;
                } else {
                    return super.onInterceptTouchEvent(event);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int position = _viewPager.getCurrentItem();
                CellViewItem cellViewItem = _featuredItemsPagerAdapter.getItem(position);
                boolean isLinkNone = cellViewItem != null && FeaturedItemInfo.FeaturedItemLinkType.none.equals(cellViewItem.getData().getMediaLinkType());
                boolean isVideo = cellViewItem != null && FeaturedItemInfo.FeaturedItemMediaType.video.equals(cellViewItem.getMediaType());
                if (isLinkNone && !isVideo) {
                    // The pager still swipes, but the reported result comes from the gesture
                    // detector, whose onDown returns true so that the whole gesture keeps
                    // arriving.
                    super.onTouchEvent(event);
                    return _gestureDetector.onTouchEvent(event);
                } else {
                    return super.onTouchEvent(event);
                }
            }
        };

        // replace the pager's scroller with an animated one, keeping the original for flings
        this._scrollerAnimation = new FeaturedItemPagerScroller(_context, new AccelerateDecelerateInterpolator());
        _scrollerAnimation.setDurationForAnimation();
        try {
            Class viewpager = ViewPager.class;
            _scrollerFieldOfPager = viewpager.getDeclaredField("mScroller");
            _scrollerFieldOfPager.setAccessible(true);

            // The original scroller must be read before it is replaced, or the fling scroller
            // would be lost.
            _scrollerFling = (Scroller) _scrollerFieldOfPager.get(_viewPager);
            _scrollerFieldOfPager.set(_viewPager, _scrollerAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this._viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this._viewPager.setAdapter(_featuredItemsPagerAdapter);
        this._viewPager.setPageTransformer(true, new FeatureItemPagerTransformer());
        addView(this._viewPager);

        // Placeholder image shown until loadBannerItems removes it.
        _sdvTemp = new CustomSimpleDraweeView(_context);
        _sdvTemp.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
            _sdvTemp.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
        }
        addView(_sdvTemp);

        if (_pagerIndicatorDrawable != null) {
            int padBottom = Pixels.convertDipsToPixels(3);

            // Screens whose smallest width is at least 650 dp get 10 dp of bottom padding under
            // the dots instead of 3 dp.
            if (DeviceUtils.getSmallestScreenWithDP(getContext()) >= 650) {
                padBottom = Pixels.convertDipsToPixels(10);
            }

            this._pagerIndicator = new PageIndicator(getContext());
            RelativeLayout.LayoutParams pagerIndicatorLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pagerIndicatorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this._pagerIndicator.setPadding(0, 0, 0, padBottom);
            this._pagerIndicator.setLayoutParams(pagerIndicatorLp);
            this._pagerIndicator.setDotDrawable(_pagerIndicatorDrawable);
            // Hidden until more than one page is loaded.
            this._pagerIndicator.setVisibility(INVISIBLE);
            addView(this._pagerIndicator);
        }
    }

    public void loadBannerItems(List<CellViewItem> cellViewItems) {
        int position;
        removeView(_sdvTemp);

        _featuredItemsPagerAdapter.loadData(cellViewItems);

        // With more than one page, the two edge pages are left out of the dot count and the pager
        // starts on page 1. For example, a count of 5 gives three dots, with dot 0 active on page
        // 1.
        if (_featuredItemsPagerAdapter.getCount() > 1) {
            if (this._pagerIndicator != null) {
                this._pagerIndicator.setVisibility(View.VISIBLE);
                this._pagerIndicator.setDotCount(_featuredItemsPagerAdapter.getCount() - 2);
                this._pagerIndicator.setActiveDot(0);
            }
            position = 1;
            this._viewPager.setCurrentItem(position, false);

            // Views in the pager are found by their adapter tag and cast to
            // FeaturedItemCellViewStateListener so the first shown cell is told it is idle.
            View v = this._viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(position));
            if (v != null) {
                ((FeaturedItemCellViewStateListener) v).cellViewIdle();
            }
            this._previousPosition = position;
        } else if (this._pagerIndicator != null) {
            this._pagerIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void startTimer() {
        if (_isPagerAnimated) {
            // Any pending timer is cancelled first, so only one auto-scroll is ever queued.
            stopTimer();

            this._timer = new Timer();
            // Fires once; auto-scroll goes on only when a cell reports its display finished again.
            _timer.schedule(new AutoScrollTimerTask(), _autoscrollDelay);
        }
    }

    private void stopTimer() {
        if (_isPagerAnimated && this._timer != null) {
            this._timer.cancel();
            this._timer = null;
        }
    }

    private void changeCarouselIndex() {
        //Can only be triggered if there are more than 1 cellViewItem
        if (_featuredItemsPagerAdapter.getCount() > 1) {
            // Moves forward one page with animation, and from the last page back to 0; the idle
            // handler then performs any edge jump.
            if (_viewPager.getCurrentItem() < (_featuredItemsPagerAdapter.getCount() - 1)) {
                //Set next item
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1, true);
            } else {
                //Reset current index
                _viewPager.setCurrentItem(0, true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int pageCount = _featuredItemsPagerAdapter.getCount();

        if (pageCount > 1) {
            int position = _viewPager.getCurrentItem();
            Object viewTag = _featuredItemsPagerAdapter.getTag(position);

            // A drag tells the current cell it is being dragged and restores the original scroller
            // so that the finger controls the swipe.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                View view = _viewPager.findViewWithTag(viewTag);
                if (view != null) {
                    ((FeaturedItemCellViewStateListener) view).cellViewDragging();
                }
                try {
                    _scrollerFieldOfPager.set(_viewPager, _scrollerFling);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Settling on an edge page jumps without animation to its real twin. With a count
                // of 5, page 0 becomes page 3 and page 4 becomes page 1, and the tag of the twin
                // is used to find the cell to wake.
                if (position == 0) {
                    _viewPager.setCurrentItem(pageCount - 2, false);
                    viewTag = _featuredItemsPagerAdapter.getTag(pageCount - 2);
                } else if (position == pageCount - 1) {
                    _viewPager.setCurrentItem(1, false);
                    viewTag = _featuredItemsPagerAdapter.getTag(1);
                }

                // position still holds the page before the jump, so the previous cell is notified
                // only when the settled page actually differs from the last recorded one.
                if (_previousPosition != position) {
                    View previousView = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(_previousPosition));
                    if (previousView != null) {
                        ((FeaturedItemCellViewStateListener) previousView).cellViewOutOfScreen();
                    }
                }

                View currentView = this._viewPager.findViewWithTag(viewTag);
                if (currentView != null) {
                    ((FeaturedItemCellViewStateListener) currentView).cellViewIdle();
                }

                try {
                    // Back at rest, the animated scroller is restored for the next auto-scroll.
                    _scrollerFieldOfPager.set(_viewPager, _scrollerAnimation);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Stores the real page that was settled on, mapping edge pages the same way as the
                // jump above.
                if (position == 0) {
                    _previousPosition = pageCount - 2;
                } else if (position == pageCount - 1) {
                    _previousPosition = 1;
                } else {
                    _previousPosition = position;
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int pageCount = _featuredItemsPagerAdapter.getCount();

        // Maps adapter positions to dots. With a count of 5, page 0 shows dot 2, page 4 shows dot
        // 0, and pages 1 to 3 show dots 0 to 2.
        if (this._pagerIndicator != null && pageCount > 1) {
            if (position == 0) {
                this._pagerIndicator.setActiveDot(pageCount - 3);
            } else if (position == pageCount - 1) {
                this._pagerIndicator.setActiveDot(0);
            } else {
                this._pagerIndicator.setActiveDot(position - 1);
            }
        }
    }

    @Override
    public void cellViewDisplayFinished() {
        // A cell finishing its display is what schedules the next auto-scroll.
        this.startTimer();
    }

    @Override
    public void cellViewActionInProgress() {
        // Auto-scroll is held while a cell reports work in progress, until it next reports its
        // display finished.
        this.stopTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        if (this._viewPager != null) {
            // The page listener is active only while attached, and detaching also cancels any
            // pending auto-scroll.
            this._viewPager.addOnPageChangeListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.stopTimer();
        if (this._viewPager != null) {
            this._viewPager.removeOnPageChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    private class AutoScrollTimerTask extends TimerTask {

        /**
         * Bound to the looper of the thread that creates the task, which is the thread calling
         * startTimer. The Timer fires on its own thread and hands the page change back through
         * this handler.
         */
        private Handler mHandler = new Handler();

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeCarouselIndex();
                }
            });
        }
    }

    public void setUniqueId(String pagerId) {
        _pagerId = pagerId;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the press keeps the gesture detector receiving the rest of the gesture, so
        // flings are still detected.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A fling swaps in the original scroller for the settle motion; returning false leaves
            // the event unconsumed.
            _scrollerFieldOfPager.set(_viewPager, _scrollerFling);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        int position = _viewPager.getCurrentItem();
        CellViewItem cellViewItem = _featuredItemsPagerAdapter.getItem(position);
        if (cellViewItem != null ) {
            View view = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(position));
            if (view != null) {
                // Losing window focus is reported to the current cell as dragging and regaining
                // focus as idle, so the cell can pause and resume with the window.
                if (hasWindowFocus) {
                    ((FeaturedItemCellViewStateListener) view).cellViewIdle();
                } else {
                    ((FeaturedItemCellViewStateListener) view).cellViewDragging();
                }
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }
}
