/*
 * Turns a list of items into pager pages: getCount and getItem map pager positions onto items, and
 * instantiateItem builds a video, web or picture cell for the item, sets the shared state listener
 * and the tag, then fills it. Pages are removed on destroy and rebuilt on any data change.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.MediaCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.VideoCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the looping carousel. With more than one item, two wrap pages are added: position 0
 * shows the last item and position count-1 the first. Each page is tagged with getTag(position),
 * unique per position, so a wrap page is never taken for the page it mirrors.
 */
public class FeaturedItemPagerAdapter extends PagerAdapter {

    private Context _context;
    private Drawable _placeholderDrawable;
    private CellViewStateListener _cellViewStateListener;
    private List<CellViewItem> _cellViewItems = new ArrayList<>();

    public FeaturedItemPagerAdapter(Context context, Drawable placeholderDrawable, CellViewStateListener cellViewStateListener) {
        _context = context;
        _placeholderDrawable = placeholderDrawable;
        _cellViewStateListener = cellViewStateListener;
    }

    public void loadData(List<CellViewItem> cellViewItems) {
        // Copied, so later changes to the caller's list do not alter the pages until loadData is
        // called again.
        _cellViewItems = new ArrayList<>(cellViewItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = _cellViewItems.size();
        // Three items give five positions; zero or one item gets no wrap pages.
        return size > 1 ? size + 2 : size;
    }

    public CellViewItem getItem(int position) {
        int size = _cellViewItems.size();
        // Out-of-range positions give null, and so does getTag for them.
        if (position < 0 || position >= getCount()) {
            return null;
        } else if (size == 1) {
            return _cellViewItems.get(0);
        } else if (position == 0) {
            return _cellViewItems.get(size - 1);
        } else if (position == size + 1) {
            return _cellViewItems.get(0);
        }
        return _cellViewItems.get(position - 1);
    }

    public Object getTag(int position) {
        CellViewItem cellViewItem = getItem(position);
        // In that list, if C's id is c, positions 0 and 3 both show C but are tagged c#0 and c#3.
        return cellViewItem != null ? cellViewItem.getId() + "#" + position : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CellViewItem cellViewItem = getItem(position);
        MediaCellView cellView;
        // Any media type other than video or web becomes a picture cell.
        if (FeaturedItemInfo.FeaturedItemMediaType.video.equals(cellViewItem.getMediaType())) {
            cellView = new VideoCellView(_context, _placeholderDrawable);
        } else if (FeaturedItemInfo.FeaturedItemMediaType.web.equals(cellViewItem.getMediaType())) {
            cellView = new WebCellView(_context, _placeholderDrawable);
        } else {
            cellView = new ImageCellView(_context, _placeholderDrawable);
        }
        // Listener and tag are set before cellViewUpdated, because a video cell may start playing
        // during the update and tell the listener at once.
        cellView.setCellViewStateListener(_cellViewStateListener);
        cellView.setTag(getTag(position));
        cellView.cellViewUpdated(cellViewItem);
        container.addView(cellView);
        return cellView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt when new items are loaded.
     */
    @Override
    public int getItemPosition(Object object) {
        // Positions shift when the item count changes, since the wrap pages move, so no page is
        // kept in place.
        return POSITION_NONE;
    }
}
