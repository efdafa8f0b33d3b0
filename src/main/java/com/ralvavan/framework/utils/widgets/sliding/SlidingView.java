package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel that slides in from one side of this view and out again. It starts hidden (GONE); while
 * hidden the whole view is GONE, so isShown() tells the panel state.
 */
public class SlidingView extends FrameLayout {

    private int _slidingSide = Gravity.LEFT;
    private int _contentViewMinimumWidth = 0;
    private View _contentView;

    public SlidingView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /**
     * @param gravity Gravity.LEFT or Gravity.RIGHT: the side the panel is attached to
     */
    public void setSlidingSide(int gravity) {
        _slidingSide = gravity;
    }

    public void setContentViewMinimumWidth(int width) {
        _contentViewMinimumWidth = width;
    }

    /**
     * Makes the view the panel, full height on the sliding side, keeping the width of its own
     * layout params (wrap content without).
     */
    public void setContentView(View view) {
        removeAllViews();
        _contentView = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.setMinimumWidth(_contentViewMinimumWidth);
        addView(view, new LayoutParams(lp != null ? lp.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, _slidingSide | Gravity.TOP));
    }

    public void setState(final boolean visible, boolean animated) {
        if (_contentView == null) {
            setVisibility(visible ? VISIBLE : GONE);
            return;
        }
        // Offset that puts the panel just outside its side.
        float width = Math.max(_contentView.getWidth(), _contentViewMinimumWidth);
        float outside = (_slidingSide & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? width : -width;
        _contentView.animate().cancel();
        if (visible) {
            setVisibility(VISIBLE);
            if (animated) {
                _contentView.setTranslationX(outside);
                _contentView.animate().translationX(0);
            } else {
                _contentView.setTranslationX(0);
            }
        } else if (animated && isShown()) {
            _contentView.animate().translationX(outside).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        } else {
            setVisibility(GONE);
        }
    }
}
