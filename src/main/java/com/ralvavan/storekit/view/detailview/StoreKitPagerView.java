/*
 * Renders a row of tabs from a PagerDTO and forwards tab events to the listener the DTO carries.
 * The selected position of each pager is kept in a static map keyed by the DTO id. A new view for
 * the same id therefore restores that tab after updateModel adds the tabs. Tab text and indicator
 * colours come from an activity-supplied palette when the DTO enables it, and otherwise from the
 * primary colour resource. They are reapplied when a palette is generated while the view is
 * attached.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.HashMap;
import java.util.Map;

public class StoreKitPagerView extends FrameLayout implements StoreKitGenericItemInterface<PagerDTO>, TabLayout.OnTabSelectedListener, OnPaletteGeneratedListener {


    private TabLayout _tabLayout;
    private TabLayout.OnTabSelectedListener _listener;

    /**
     * Static, so saved positions are shared by every pager view and survive view recreation until
     * resetPagerPositionMap clears them.
     */
    private static Map<String, Integer> SELECTED_TAB_INDEX_MAP = new HashMap<String, Integer>();

    private static final Handler handler = new Handler();

    private PagerDTO _dto;

    private int _backgroundTabColor;

    private StoreKitPalette.StoreKitPaletteInterface _storeKitPaletteInterface;

    public static void resetPagerPositionMap() {
        SELECTED_TAB_INDEX_MAP.clear();
    }

    public StoreKitPagerView(Context context) {
        this(context, null);
    }

    public StoreKitPagerView(Context context,
                             AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StoreKitPagerView(Context context,
                             AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.storekit_tablayout, this, true);
        _tabLayout = (TabLayout) findViewById(R.id.storekit_tablayout_view);


    }

    /*************************************
     * StoreKitGenericItemInterface
     ************************************/

    @Override
    public void updateModel(PagerDTO dto) {
        // dto must be non-null. A null or empty tab array leaves the existing tabs and colours as
        // they were.
        _dto = dto;
        _listener = dto.getListener();
        _tabLayout.setOnTabSelectedListener(this);
        if (_dto.getTabs() != null && _dto.getTabs().length > 0) {
            _tabLayout.removeAllTabs();
            for (String tab : dto.getTabs()) {
                // The selection listener is already set, so adding with setSelected false keeps
                // addTab from selecting tab 0 and saving that position over the remembered one.
                _tabLayout.addTab(_tabLayout.newTab().setText(tab), false);
            }

            if (dto.isPaletteEnabled())
            {
                // When the palette is enabled, the context must implement
                // StoreKitPaletteInterface, or this cast throws.
                _storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface) (getContext());
            }

            getBackgroundColor();
            setTabColors();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Defaults to the first tab. A saved index beyond the new tab count makes
                    // getTabAt return null, so nothing is selected; for example, a saved index of
                    // 3 with only two tabs.
                    int position = 0;
                    if (SELECTED_TAB_INDEX_MAP.containsKey(_dto.getId())) {
                        position = SELECTED_TAB_INDEX_MAP.get(_dto.getId());

                    }
                    TabLayout.Tab tab = _tabLayout.getTabAt(position);
                    if (tab != null) {
                        tab.select();
                    }
                }
            };

            // Restore the last selected tab of this pager after the tabs are added
            handler.post(r);
        }
    }

    /**
     * Uses the palette colour when a palette interface is set, and otherwise the primary colour
     * resource, read through the API 23 getColor where it is available.
     */
    private void getBackgroundColor()
    {
        if (_storeKitPaletteInterface != null) {
            getPaletteColors();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                _backgroundTabColor = getContext().getColor(R.color.app_solid_primary_color);
            } else {
                _backgroundTabColor = getContext().getResources().getColor(R.color.app_solid_primary_color);
            }
        }
    }

    private void getPaletteColors()
    {
        // With no palette available, the previous background colour is kept unchanged.
        if (!isPaletteInterfaceEmpty())
        {
            if (Build.VERSION.SDK_INT >= 23) {
                _backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getColor(R.color.app_solid_primary_color));
            }
            else
            {
                _backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getResources().getColor(R.color.app_solid_primary_color));
            }
        }
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        getPaletteColors();
        setTabColors();
    }

    /**
     * Unselected tabs use the primary text colour, while the selected tab's text and the indicator
     * both use the computed background colour.
     */
    private void setTabColors() {
        if (Build.VERSION.SDK_INT > 23) {
            _tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme()), _backgroundTabColor);
        } else {
            _tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color), _backgroundTabColor);
        }
        _tabLayout.setSelectedTabIndicatorColor(_backgroundTabColor);
    }

    /*************************************
     * TabLayout.OnTabSelectedListener
     ************************************/

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Saved on every selection, including the one made by the restore runnable.
        SELECTED_TAB_INDEX_MAP.put(_dto.getId(), tab.getPosition());
        if (_listener != null) {
            _listener.onTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (_listener != null) {
            _listener.onTabUnselected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (_listener != null) {
            _listener.onTabReselected(tab);
        }
    }

    /**
     * The palette listener is registered only here, so the palette interface must be set before
     * the view is attached for generated palettes to recolour the tabs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isPaletteInterfaceEmpty()) {
            _storeKitPaletteInterface.getStoreKitPalette().addPaletteListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isPaletteInterfaceEmpty()) {
            _storeKitPaletteInterface.getStoreKitPalette().removePaletteListener(this);
        }
    }

    public boolean isPaletteInterfaceEmpty()
    {
        return _storeKitPaletteInterface == null || _storeKitPaletteInterface.getStoreKitPalette() == null;
    }

    /**
     * Clears the forwarded listener so that later tab events in this view are no longer passed on.
     */
    @Override
    public void removeAllViews() {
        _listener = null;
        super.removeAllViews();
    }
}
