/*
 * Base activity that inflates a layout with an app bar and toolbar, exposes its content
 * FrameLayout for subclasses, and opens with the bar expanded. Subclasses may override
 * initContentView to use another layout. The lookups after it in onCreate still expect the same
 * ids, and a layout without the app bar is tolerated.
 */
package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.ralvavan.storekit.view.R;

public class StoreKitCollapsableActivity extends StoreKitGenericActivity {

    private FrameLayout _container;
    protected AppBarLayout _appBarLayout;

    public
    @Nullable
    FrameLayout getContainer() {
        return _container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        // Looked up only after initContentView, so getContainer returns null if the chosen layout
        // lacks this id.
        _container = (FrameLayout) findViewById(R.id.storekit_activity_content_view);
        _appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        initToolbar();
        expandToolbar();
    }

    public void expandToolbar() {
        if (_appBarLayout != null) {
            // Expands with animation; skipped when the layout has no app bar.
            _appBarLayout.setExpanded(true, true);
        }
    }

    protected void initContentView() {
        setContentView(R.layout.activity_storekit_base);
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

}
