package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a header above the first row of each group of rows sharing a header id, and keeps the
 * header of the top group pinned at the top of the list until the next header pushes it away. The
 * pinned header is shown by the StickyHeaderContainer when one is set, so it can be touched; the
 * other headers are drawn.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapterInterface _adapter;
    private final Map<String, RecyclerView.ViewHolder> _headerCache = new HashMap<String, RecyclerView.ViewHolder>();
    private StickyHeaderContainer _headerDisplayer;

    public StickyHeaderDecoration(StickyHeaderAdapterInterface adapter) {
        _adapter = adapter;
    }

    public void setOnHeaderViewDisplayer(StickyHeaderContainer headerDisplayer) {
        _headerDisplayer = headerDisplayer;
    }

    /**
     * Drops the headers built so far; they are built again from the adapter when needed.
     */
    public void invalidateHeaders() {
        _headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position != RecyclerView.NO_POSITION && isFirstOfGroup(position) ? getHeader(parent, position).getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        onLayoutHeaders(parent, canvas);
    }

    /**
     * Places the pinned header and, with a canvas, draws the others.
     */
    public void onLayoutHeaders(RecyclerView parent, @Nullable Canvas canvas) {
        View topChild = parent.getChildAt(0);
        int topPosition = topChild != null ? parent.getChildAdapterPosition(topChild) : RecyclerView.NO_POSITION;
        String pinnedId = topPosition != RecyclerView.NO_POSITION ? _adapter.getHeaderId(topPosition) : null;
        int nextHeaderTop = Integer.MAX_VALUE;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !isFirstOfGroup(position) || _adapter.getHeaderId(position).equals(pinnedId)) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - header.getHeight();
            nextHeaderTop = Math.min(nextHeaderTop, top);
            if (canvas != null) {
                draw(canvas, header, top);
            }
        }

        if (pinnedId == null) {
            if (_headerDisplayer != null) {
                _headerDisplayer.hideHeader();
            }
            return;
        }
        View pinned = getHeader(parent, topPosition);
        int top = isFirstOfGroup(topPosition) ? Math.max(0, topChild.getTop() - pinned.getHeight()) : 0;
        if (nextHeaderTop != Integer.MAX_VALUE) {
            top = Math.min(top, nextHeaderTop - pinned.getHeight());
        }
        if (_headerDisplayer != null) {
            _headerDisplayer.displayHeader(pinned, top);
        } else if (canvas != null) {
            draw(canvas, pinned, top);
        }
    }

    private void draw(Canvas canvas, View header, int top) {
        canvas.save();
        canvas.translate(0, top);
        header.draw(canvas);
        canvas.restore();
    }

    private boolean isFirstOfGroup(int position) {
        String headerId = _adapter.getHeaderId(position);
        return headerId != null && (position == 0 || !headerId.equals(_adapter.getHeaderId(position - 1)));
    }

    /**
     * The header of the row's group, built, bound and laid out to the list width on first use.
     */
    private View getHeader(RecyclerView parent, int position) {
        String headerId = _adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = _headerCache.get(headerId);
        if (holder == null) {
            holder = _adapter.onCreateHeaderViewHolder(parent, position);
            _adapter.onBindHeaderViewHolder(holder, position);
            _headerCache.put(headerId, holder);
            View header = holder.itemView;
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return holder.itemView;
    }
}
