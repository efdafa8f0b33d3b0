package com.ralvavan.storekit.data;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;

/**
 * Tabs shown by StoreKitPagerView. The id is made of the tab texts, so every pager with the same
 * tabs shares the remembered selected tab.
 */
public class PagerDTO {

    private String[] _tabs;
    private TabLayout.OnTabSelectedListener _listener;
    private boolean _isPaletteEnabled;

    public PagerDTO(String[] tabs) {
        _tabs = tabs;
    }

    public String getId() {
        return "PAGER_" + (_tabs == null ? "" : TextUtils.join("|", _tabs));
    }

    public String[] getTabs() {
        return _tabs;
    }

    public TabLayout.OnTabSelectedListener getListener() {
        return _listener;
    }

    public void setListener(TabLayout.OnTabSelectedListener listener) {
        _listener = listener;
    }

    public boolean isPaletteEnabled() {
        return _isPaletteEnabled;
    }

    public void setIsPaletteEnabled(boolean isPaletteEnabled) {
        _isPaletteEnabled = isPaletteEnabled;
    }
}
