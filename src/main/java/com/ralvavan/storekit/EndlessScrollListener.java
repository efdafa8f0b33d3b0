/*
 * Calls the subclass's onLoadMore when scrolling brings the adapter's last position into view.
 * Each scroll records the child count and item count, then finds the last visible adapter
 * position. A loading flag starts set and blocks further calls until the item count differs from
 * the count recorded when the flag last cleared, so each count triggers one load.
 */
package com.ralvavan.storekit;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    int _visibleItemCount;
    int _totalItemCount;
    int _lastVisibleItem;
    private boolean _loading = true;
    private int _previousTotalItemCount = -1;
    private int _visibleThreshold = 1;

    private RecyclerView.LayoutManager _linearLayoutManager;

    public EndlessScrollListener(RecyclerView.LayoutManager linearLayoutManager) {
        this._linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        _visibleItemCount = recyclerView.getChildCount();
        _totalItemCount = _linearLayoutManager.getItemCount();

        // GridLayoutManager extends LinearLayoutManager, so grids take this branch. Other managers
        // fall to the loop, which keeps the largest adapter position among attached children, or
        // -1 when none are attached.
        if(_linearLayoutManager instanceof LinearLayoutManager) {
            _lastVisibleItem = ((LinearLayoutManager)_linearLayoutManager).findLastVisibleItemPosition();
        }else {
            _lastVisibleItem = -1;
            for (int i = 0; i < _visibleItemCount; i++) {
                _lastVisibleItem = Math.max(_lastVisibleItem, recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
            }
        }

        if (_loading) {
            // The flag clears once the item count has changed since the last load was requested.
            if (_totalItemCount != _previousTotalItemCount) {
                _loading = false;
                _previousTotalItemCount = _totalItemCount;
            }
        }

        // With an empty list the count is 0 and the last position is -1, so once the flag clears
        // (0 differs from the initial -1) this matches and a load is requested.
        if (!_loading && _lastVisibleItem == _totalItemCount-1) {
            onLoadMore();
            _loading = true;
        }
    }

    public abstract void onLoadMore();
}
