package com.ralvavan.storekit;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the last adapter position becomes visible. The _loading flag stops
 * repeated calls until the item count has been read again after a load.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    int _visibleItemCount;
    int _totalItemCount;
    int _lastVisibleItem;
    private boolean _loading = true;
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

        if(_linearLayoutManager instanceof LinearLayoutManager) {
            _lastVisibleItem = ((LinearLayoutManager)_linearLayoutManager).findLastVisibleItemPosition();
        }else {
            _lastVisibleItem = ((GridLayoutManager)_linearLayoutManager).findLastVisibleItemPosition();
        }

        if (_loading) {
            // The flag clears once the last visible position is below the item count, which is
            // true whenever the list is not empty.
            if (_totalItemCount > _lastVisibleItem) {
                _loading = false;
            }
        }

        // Fires only at the very end. For example, with 20 items this needs last visible position
        // 19. An empty list returns -1 and 0 - 1 == -1, so it fires as well.
        if (!_loading && _lastVisibleItem == _totalItemCount-1) {
            onLoadMore();
            _loading = true;
        }
    }

    public abstract void onLoadMore();
}
