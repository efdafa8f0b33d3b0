/*
 * setViewPager creates one TextView per adapter page inside an inner TabStrip and attaches a page
 * change listener to the pager. Scroll events pass a page position and offset to scrollToTab,
 * which stores them on the strip, redraws it and scrolls the row. TabStrip.onDraw reads that
 * shared position and offset to draw the dividers and an indicator placed between the current and
 * the next tab. Colours come from an optional TabColorizer.
 */
package com.ralvavan.storekit.util.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.view.R;

/**
 * Row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A tap selects the
 * page; the indicator under the tabs follows the pager while it scrolls, and the row scrolls to
 * keep the selected tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the indicator under a tab and of the divider after it.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        /**
         * Asked for every tab except the last, for the divider on its right.
         */
        int getDividerColor(int position);
    }

    /**
     * The only child of this scroll view; holds the tab views and the drawing state.
     */
    private final TabStrip _tabStrip;

    /**
     * Kept so its listener can be removed when another pager is set; null when no pager is bound.
     */
    private ViewPager _viewPager;

    private final ViewPager.OnPageChangeListener _pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // Last scroll state the pager reported; onPageSelected reads it.
        private int _scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrollStateChanged(int state) {
            _scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the way from page position to the next page, so
            // the indicator follows a drag as it happens.
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager moves, onPageScrolled already places the indicator, so a selection
            // only moves it here when the pager is idle.
            if (_scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        _tabStrip = new TabStrip(context);
        addView(_tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The new colours appear on the next draw, hence the invalidate; a null colorizer falls
        // back to the light text colour.
        _tabStrip._colorizer = tabColorizer;
        _tabStrip.invalidate();
    }

    /**
     * Builds the tabs again from the pager's adapter; call it again when the page titles change.
     */
    public void setViewPager(final ViewPager viewPager) {
        // Detaches from the old pager first so its page changes no longer move this row.
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
        }
        // Old tabs are removed even when the new pager is null or has no adapter, which leaves an
        // empty row.
        _tabStrip.removeAllViews();
        _viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(_pageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = Pixels.convertDipsToPixels(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(getResources().getColor(R.color.app_solid_text_light_color));
            tab.setPadding(padding, 0, padding, 0);
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            _tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Puts the indicator on the pager's current page straight away, with no offset.
        scrollToTab(viewPager.getCurrentItem(), 0);
    }

    /**
     * Stores position and offset on the strip, then scrolls so the tab sits 24 dips from the left
     * edge. At density 2, with tab left 300, width 200 and offset 0.5: x = 300 + 100 - 48 = 352.
     * The scroll view keeps the value within its content.
     */
    private void scrollToTab(int position, float positionOffset) {
        _tabStrip._position = position;
        _tabStrip._positionOffset = positionOffset;
        _tabStrip.invalidate();
        View tab = _tabStrip.getChildAt(position);
        // Null when position is past the last tab built; the indicator state is still stored.
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - Pixels.convertDipsToPixels(24), 0);
        }
    }

    /**
     * The tabs in a row, with the indicator drawn under the selected one and dividers between.
     */
    private class TabStrip extends LinearLayout {

        TabColorizer _colorizer;
        /**
         * Written by scrollToTab; the offset runs from 0 up to, but not including, 1.
         */
        int _position;
        float _positionOffset;
        private final Paint _paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // Without this LinearLayout skips onDraw, and no indicator or dividers would be drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int dividerWidth = Pixels.convertDipsToPixels(1);
            for (int i = 0; i < getChildCount() - 1; i++) {
                View tab = getChildAt(i);
                _paint.setColor(_colorizer != null ? _colorizer.getDividerColor(i) : getResources().getColor(R.color.app_solid_text_light_color));
                // Each divider is 1 dip wide at the tab's right edge and covers the middle half of
                // the height: y from 12 to 36 for a height of 48.
                canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + dividerWidth, height * 3 / 4, _paint);
            }
            View selected = getChildAt(_position);
            if (selected != null) {
                int left = selected.getLeft();
                int right = selected.getRight();
                View next = getChildAt(_position + 1);
                if (next != null && _positionOffset > 0) {
                    // Moves each edge toward the next tab's edge by the offset: with left 0, next
                    // left 200 and offset 0.25, left becomes 50.
                    left += (int) (_positionOffset * (next.getLeft() - left));
                    right += (int) (_positionOffset * (next.getRight() - right));
                }
                _paint.setColor(_colorizer != null ? _colorizer.getIndicatorColor(_position) : getResources().getColor(R.color.app_solid_text_light_color));
                // The indicator is a 3-dip bar along the bottom edge of the strip.
                canvas.drawRect(left, height - Pixels.convertDipsToPixels(3), right, height, _paint);
            }
        }
    }
}
