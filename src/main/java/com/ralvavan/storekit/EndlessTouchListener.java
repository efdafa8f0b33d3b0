/*
 * Requests more items through the subclass's onLoadMore when a drag on the list brings its last
 * adapter position into view. Each move event reads the item count from the layout manager and
 * works out the last visible position for linear, grid or staggered layouts. A loading flag then
 * allows one call per distinct item count.
 */
package com.ralvavan.storekit;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class EndlessTouchListener implements View.OnTouchListener {

    int _visibleItemCount;
    int _totalItemCount;
    int _lastVisibleItem;
    private boolean _loading = true;
    private int _visibleThreshold = 1;
    private int _previousTotal = 0;

    private RecyclerView.LayoutManager _linearLayoutManager;

    public EndlessTouchListener(RecyclerView.LayoutManager linearLayoutManager) {
        this._linearLayoutManager = linearLayoutManager;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only drag moves are inspected, and only on a ViewGroup; other actions and views pass
        // straight through.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v instanceof ViewGroup) {
                _visibleItemCount = ((ViewGroup)v).getChildCount();
                _totalItemCount = _linearLayoutManager.getItemCount();

                if (_linearLayoutManager instanceof LinearLayoutManager) {
                    _lastVisibleItem = ((LinearLayoutManager) _linearLayoutManager).findLastVisibleItemPosition();
                } else if (_linearLayoutManager instanceof GridLayoutManager) {
                    _lastVisibleItem = ((GridLayoutManager) _linearLayoutManager).findLastVisibleItemPosition();
                } else if (_linearLayoutManager instanceof StaggeredGridLayoutManager) {
                    // Passing null asks for a new array with one entry per span, and the loop
                    // keeps the largest. For example, spans at [7, 9, 8] give 9. For a manager
                    // matching none of the branches, the value from the previous event is kept.
                    int[] positions = ((StaggeredGridLayoutManager) _linearLayoutManager).findLastVisibleItemPositions(null);
                    _lastVisibleItem = positions.length > 0 ? positions[0] : 0;
                    for (int position : positions) {
                        _lastVisibleItem = Math.max(_lastVisibleItem, position);
                    }
                }

                if (_loading) {
                    // _previousTotal starts at 0, so an empty list never clears the flag and never
                    // loads. A first load needs a nonzero item count.
                    if (_totalItemCount != _previousTotal) {
                        _loading = false;
                        _previousTotal = _totalItemCount;
                    }
                }

                if (!_loading && _lastVisibleItem == _totalItemCount - 1) {
                    onLoadMore();
                    _loading = true;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still scrolls normally.
        return false;
    }

    public abstract void onLoadMore();
}
