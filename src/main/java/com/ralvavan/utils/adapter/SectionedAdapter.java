package com.ralvavan.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins adapters into one list, each section led by a header made by getHeaderView. Headers
 * cannot be clicked. Two view types only (header, row), since a ListView reads the type count once
 * when the adapter is set, before sections are added.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_SECTION_ITEM = 1;

    private final List<String> _captions = new ArrayList<>();
    private final List<Adapter> _sections = new ArrayList<>();

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        _captions.add(caption);
        _sections.add(adapter);
    }

    public void clearSections() {
        _captions.clear();
        _sections.clear();
    }

    /**
     * {section index, position in the section or -1 for its header}, or null past the end.
     */
    private int[] locate(int position) {
        for (int i = 0; i < _sections.size(); i++) {
            int size = _sections.get(i).getCount() + 1;
            if (position < size) {
                return new int[]{i, position - 1};
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : _sections) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] location = locate(position);
        if (location == null) {
            return null;
        }
        return location[1] < 0 ? _captions.get(location[0]) : _sections.get(location[0]).getItem(location[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int[] location = locate(position);
        return location != null && location[1] < 0 ? TYPE_SECTION_HEADER : TYPE_SECTION_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] location = locate(position);
        if (location[1] < 0) {
            return getHeaderView(_captions.get(location[0]), location[0], convertView, parent);
        }
        return _sections.get(location[0]).getView(location[1], convertView, parent);
    }
}
