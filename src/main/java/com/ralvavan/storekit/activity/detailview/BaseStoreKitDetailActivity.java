package com.ralvavan.storekit.activity.detailview;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;

/**
 * Detail screen host. It owns the palette its detail views fill from their images, and colours
 * its app bar and status bar with the palette's dark colour each time a palette is generated.
 */
public class BaseStoreKitDetailActivity extends StoreKitCollapsableActivity implements StoreKitPalette.StoreKitPaletteInterface,
        OnPaletteGeneratedListener {

    protected StoreKitPalette _storeKitPalette;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _storeKitPalette = new StoreKitPalette(this);
        _storeKitPalette.setPaletteEnabled(getResources().getBoolean(R.bool.app_is_palette_enable));
        _storeKitPalette.addPaletteListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public StoreKitPalette getStoreKitPalette() {
        return _storeKitPalette;
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        int darkColor = _storeKitPalette.getDarkColor(StoreKitPalette.NO_COLOR);
        if (_appBarLayout != null) {
            _appBarLayout.setBackgroundColor(darkColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(darkColor);
        }
    }
}
