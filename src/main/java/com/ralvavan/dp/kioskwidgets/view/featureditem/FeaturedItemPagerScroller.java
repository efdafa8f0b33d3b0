package com.ralvavan.dp.kioskwidgets.view.featureditem;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller of the carousel's automatic moves: once setDurationForAnimation is called, every scroll
 * takes the same, slower time whatever the pager asks.
 */
public class FeaturedItemPagerScroller extends Scroller {

    private static final int ANIMATION_DURATION_IN_MS = 1000;

    private int _duration = -1;

    public FeaturedItemPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationForAnimation() {
        _duration = ANIMATION_DURATION_IN_MS;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, _duration >= 0 ? _duration : duration);
    }
}
