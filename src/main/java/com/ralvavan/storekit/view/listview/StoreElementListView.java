/*
 * Renders a list-type store element as a header with a horizontal item list, filled by
 * StoreElementListPresenter and opening a detail screen from the header. updateModel cancels any
 * previous load, hides and clears the header, and then either asks the presenter for items or
 * reports an empty list right away. The loaded callback makes the header visible again, sets the
 * see-all button and passes the title and items to the header view.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoreElementListView extends AbsStoreElementView<StoreElementListInterface>
        implements StoreElementListPresenter.OnStoreElementListLoadedListener<StoreKitCellViewDTO>, View.OnClickListener {

    protected StoreElementListHeaderView _seListHeaderView;
    protected StoreKitListHeaderBuilder _seListHeaderViewBuilder;

    protected StoreElementListPresenter _storeElementListPresenter;

    public StoreElementListView(Context context) {
        super(context);
    }

    public StoreElementListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getType() {
        return StoreElementRender.List.getTypeCode();
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The header comes from a layout inflated through an overridable factory method, so
        // subclasses can supply a different header view.
        _seListHeaderView = getNewStoreElementListHeaderView();
        _seListHeaderViewBuilder = _seListHeaderView.getBuilder();
        _seListHeaderView.getHeaderView().setOnClickListener(this);
        addView(_seListHeaderView);

        _storeElementListPresenter = getNewPresenter();
    }

    protected StoreElementListPresenter getNewPresenter(){
        return new StoreElementListPresenter(getContext());
    }

    protected StoreElementListHeaderView getNewStoreElementListHeaderView(){
        return (StoreElementListHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.storekit_se_list_layout, this, false);
    }

    @Override
    public void updateModel(StoreElementListInterface data) {
        // This runs before super.updateModel, so it cancels the previous element's task and
        // controller load and their results cannot arrive for the new model.
        _storeElementListPresenter.stopLoading();

        super.updateModel(data);

        // The header stays hidden and empty until onStoreElementListLoaded runs.
        _seListHeaderView.setVisibility(GONE);
        _seListHeaderView.updateModel(null);
        // Without a reference there is nothing to fetch, so the empty list is shown right away.
        if (!TextUtils.isEmpty(data.getReference()))
            _storeElementListPresenter.loadItemList(data, _seListHeaderView.getBuilder().getDataset(), this);
        else
            onStoreElementListLoaded(data, _storeElement.getLabel(), new ArrayList<StoreKitCellViewDTO>());
    }

    @Override
    public void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, List<StoreKitCellViewDTO> itemList) {
        _seListHeaderView.setVisibility(VISIBLE);
        _seListHeaderView.getBuilder().setSeeAllVisibility(_storeElement.hasSeeAllButton());
        // The title argument is ignored. The element's label is used, or the default string if the
        // label is empty.
        String s = TextUtils.isEmpty(_storeElement.getLabel()) ? getContext().getString(R.string.store_element_default_title) : _storeElement.getLabel();
        _seListHeaderView.updateModel(new Pair<String, List<StoreKitCellViewDTO>>(s, itemList));
    }

    @Override
    public void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio) {

    }

    @Override
    public void onClick(View v) {
        // Clicks on the header do nothing unless the element has a see-all button.
        if (_storeElement.hasSeeAllButton()){
            startDetailActivity();
        }
    }
}
