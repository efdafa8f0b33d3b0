/*
 * Abstract header row for a horizontally scrolling list: subclasses supply the model through
 * getModel, while this view acts as its own layout and provides the list's layout manager. Once
 * inflation finishes, it creates the header builder for itself, looks up the header container,
 * see-all button and title by id, starts with the see-all control hidden and tints the button
 * background.
 */
package com.ralvavan.storekit.view.listview.generic;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

@SuppressWarnings("deprecation")
public abstract class StoreKitGenericListHeaderView<Model, DataSet> extends LinearLayout implements StoreKitGenericItemInterface<Model>, StoreKitListBuilderInterface<DataSet> {

    protected StoreKitListHeaderBuilder<DataSet> _builder;
    protected RelativeLayout _headerLayout;
    protected Button _seeAllButton;
    protected TextView _titleTextView;

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The builder must exist before the see-all visibility is set below, and getBuilder
        // returns null until inflation has finished.
        _builder = StoreKitListHeaderBuilder.buildUI(this);

        _headerLayout = (RelativeLayout) findViewById(R.id.base_list_headerLayout);
        _seeAllButton = (Button) findViewById(R.id.base_list_seeAll);
        _titleTextView = (TextView) findViewById(R.id.base_list_title);

        _builder.setSeeAllVisibility(false);
        // An id missing from the hierarchy leaves its field null, and for the button that makes
        // this tint call throw.
        _seeAllButton.getBackground().setColorFilter(getContext().getResources().getColor(R.color.app_solid_primary_dark_color), PorterDuff.Mode.SRC_ATOP);
    }

    public abstract Model getModel();

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the list's items out side by side under the header rather
        // than stacked.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

    public StoreKitListHeaderBuilder<DataSet> getBuilder() {
        return _builder;
    }

    @Override
    public View inflateLayout() {
        return this;
    }
}
