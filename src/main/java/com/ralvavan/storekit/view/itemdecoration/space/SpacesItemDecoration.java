/*
 * Adds equal padding around each RecyclerView cell, except at adapter positions the caller has
 * listed as exceptions. Positions are registered once through addExceptionIndex, and
 * getItemOffsets checks the list for every laid-out child.
 */
package com.ralvavan.storekit.view.itemdecoration.space;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * With leftRightspace 8, two cells side by side end up 16 apart, 8 from each cell's own
     * offset.
     */
    private int _leftRightspace, _topbotspace;
    private int _leftRightGridSpanOffset = 0;
    /**
     * Holds adapter positions that get no spacing. Entries are unique because addExceptionIndex
     * checks for duplicates.
     */
    private List<Integer> _exceptionList;

    /**
     * Constructor to specify RecyclerView cells space
     *
     * @param leftRightspace space between cells
     * @param _topbotspace   space between cells and recyclerView Top & bot border
     */
    public SpacesItemDecoration(int leftRightspace, int _topbotspace) {
        this._topbotspace = _topbotspace;
        this._leftRightspace = leftRightspace;
        _exceptionList = new ArrayList<>();
    }

    public List<Integer> getExceptionList() {
        return _exceptionList;
    }

    /**
     * Does a linear scan so that adding a position twice leaves a single entry.
     */
    public void addExceptionIndex(int exception) {
        for (Integer i : _exceptionList) {
            if (exception == i.intValue())
                return;
        }
        _exceptionList.add(exception);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // This is NO_POSITION (-1) for a view not bound to the adapter, so such a view is skipped
        // only if -1 was added as an exception.
        int position = parent.getChildAdapterPosition(view);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        boolean isException = false;

        if (_exceptionList == null || _exceptionList.size() <= 0) {
            isException = false;
        } else {
            for (Integer i : _exceptionList) {
                if (parent.getChildAdapterPosition(view) == i.intValue()) {
                    isException = true;
                    break;
                }
            }
        }

        // Exception positions leave outRect as passed in, so those cells get no spacing from this
        // decoration.
        if (!isException) {
            outRect.left = _leftRightspace;
            outRect.right = _leftRightspace;
            outRect.bottom = _topbotspace;

            outRect.top = _topbotspace;
        }
    }
}
