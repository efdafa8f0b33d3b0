package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontal list that remembers its scroll position per unique id, so a row shown again (after
 * recycling or on a new screen) opens where the user left it.
 */
public class RecyclerViewHorizontal extends RecyclerView {

    private static final Map<String, Parcelable> SCROLL_STATE_MAP = new HashMap<String, Parcelable>();

    private String _uniqueId;

    public RecyclerViewHorizontal(Context context) {
        super(context);
    }

    public RecyclerViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Saves the position of the previous id and restores the one of this id (the start when
     * unknown).
     */
    public void setUniqueId(String uniqueId) {
        saveScrollState();
        _uniqueId = uniqueId;
        if (getLayoutManager() != null) {
            Parcelable state = SCROLL_STATE_MAP.get(uniqueId);
            if (state != null) {
                getLayoutManager().onRestoreInstanceState(state);
            } else {
                scrollToPosition(0);
            }
        }
    }

    private void saveScrollState() {
        if (_uniqueId != null && getLayoutManager() != null) {
            SCROLL_STATE_MAP.put(_uniqueId, getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            saveScrollState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        saveScrollState();
        super.onDetachedFromWindow();
    }
}
