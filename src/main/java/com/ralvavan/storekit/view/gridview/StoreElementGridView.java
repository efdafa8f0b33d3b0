/*
 * Shows a store element as a titled grid of cells sized to fill whole rows. buildUI inflates the
 * header view, gives its RecyclerView a GridLayoutManager and creates the presenter. updateModel
 * cancels earlier loads and then, in autofill mode, loads the container first to get the item
 * aspect ratio; otherwise it loads the list straight away. The presenter reports back through
 * onStoreElementContainerLoaded and onStoreElementListLoaded. The column count comes from _ratio
 * and the element height, and setRealHeight turns an item count into the span count, the row count
 * and the view height.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementGridInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.listview.StoreElementListHeaderView;
import com.ralvavan.storekit.view.listview.StoreElementListPresenter;

import java.util.List;

/**
 * View displaying a store element as a grid
 */
public class StoreElementGridView
        extends AbsStoreElementView<StoreElementGridInterface>
        implements StoreElementListPresenter.OnStoreElementListLoadedListener<StoreKitCellViewDTO>,
                   View.OnClickListener {

    /** Header of the list */
    protected StoreElementListHeaderView _seListHeaderView;

    /** Object used to load the list of issues */
    protected StoreElementListPresenter _storeElementListPresenter;

    /** Layout manager of the grid recyclerview */
    protected RecyclerView.LayoutManager _layoutManager;

    /** Ratio of the first container loaded to resize the grid view */
    protected float _ratio = 1;

    public StoreElementGridView(Context context) {
        super(context);
    }

    public StoreElementGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

        // Inflate the layout
        _seListHeaderView = (StoreElementListHeaderView) LayoutInflater.from(getContext())
                                                                       .inflate(R.layout.storekit_se_list_layout, this, false);

        // Init header component
        _seListHeaderView.getHeaderView().setOnClickListener(this);

        // Init recyclerview component
        _seListHeaderView.getBuilder().getRecyclerView().setLayoutManager(buildLayoutManager());

        addView(_seListHeaderView);

        // getNewPresenter is protected, so a subclass may return a different presenter.
        _storeElementListPresenter = getNewPresenter();
    }

    /**
     * @return a new presenter used to load the list
     */
    protected StoreElementListPresenter getNewPresenter() {
        return new StoreElementListPresenter(getContext());
    }

    @Override
    public void updateModel(StoreElementGridInterface data) {

        // Cancel any previous loading before updating the data
        _storeElementListPresenter.stopLoading();

        // Resetting the ratio stops a ratio from the previous model from affecting column counts
        // before the new container loads.
        _ratio = 1;

        super.updateModel(data);
        // The header stays hidden until onStoreElementListLoaded has items to show.
        _seListHeaderView.setVisibility(View.GONE);

        // If autofill is activated, we have to request the container first to get the ratio.
        if (_storeElement.isAutoFill()) {
            // In autofill mode the container load reports the ratio first, and
            // onStoreElementContainerLoaded then requests enough items to fill whole rows.
            _storeElementListPresenter.loadContainer(data, this);
        }
        // Request directly the item list
        else {
            // Without autofill, the request uses the element's minimum count and passes the header
            // builder's dataset.
            _storeElementListPresenter.loadItemList(data,
                                                    data.getMinNumberOfElements(),
                                                    _seListHeaderView.getBuilder().getDataset(),
                                                    this);
        }
    }

    /*
     * Called when the container is loaded.
     * Used only in autofill mode.
     */
    @Override
    public void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio) {
        // The ratio must be set before sizing, because getNbColumns divides the width by the
        // element height times _ratio.
        _ratio = ratio;
        updateStoreElementViewSize();

        int nbColumn = getNbColumns();
        // The count is rounded up to full rows; for example, a minimum of 7 elements in 3 columns
        // requests 9.
        int nbIssuesToRequest = getNbIssuesToRequest(nbColumn);

        _storeElementListPresenter.loadItemList(loadedFrom,
                                                nbIssuesToRequest,
                                                _seListHeaderView.getBuilder().getDataset(),
                                                this);
    }

    @Override
    public void onStoreElementListLoaded(StoreElementInterface loadedFrom,
                                         String title,
                                         List<StoreKitCellViewDTO> itemList) {

        _seListHeaderView.getBuilder().setSeeAllVisibility(_storeElement.hasSeeAllButton());

        int nbColumn = getNbColumns();

        int issueListSize = itemList.size();
        // In autofill mode, it's possible that we receive more elements than expected if no issues are cached or more
        // issues needed than expected if no issues are easily available.
        // So we set at that step the real height to the store element view.
        setRealHeight(nbColumn, issueListSize);

        _seListHeaderView.setVisibility(View.VISIBLE);

        // Falls back to the default title when the label is null or empty.
        String headerTitle = TextUtils.isEmpty(_storeElement.getLabel()) ? getContext().getString(R.string.store_element_default_title) : _storeElement.getLabel();

        _seListHeaderView.updateModel(new Pair<String, List<StoreKitCellViewDTO>>(headerTitle, itemList));
    }

    @Override
    public void onClick(View v) {

        // Header clicks do nothing unless the element has a see-all button.
        if (_storeElement.hasSeeAllButton()) {
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory()
                                                     .getSeeAllActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _storeElement.getReference());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClass());
            // The transition call after this casts the context, so this view must sit in an
            // AppCompatActivity.
            getContext().startActivity(detailIntent);
            ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public Class getStoreElementClass() {
        // ISSUE, TITLE and STORE_MODEL map to their model classes; any other type, null included,
        // gives Category.class.
        return _storeElement.getType() == StoreElementType.ISSUE
               ? Issue.class
               : _storeElement.getType() == StoreElementType.TITLE
                 ? Title.class
                 : _storeElement.getType() == StoreElementType.STORE_MODEL ? StoreModel.class : Category.class;
    }

    protected RecyclerView.LayoutManager buildLayoutManager() {
        // The starting span count comes from a resource; setRealHeight later replaces it with the
        // computed column count.
        _layoutManager = new GridLayoutManager(
                                               getContext(),
                                               getContext().getResources()
                                                           .getInteger(R.integer.storekit_detailview_category_grid_span));
        return _layoutManager;
    }

    /**
     * Resize the store element view. Height is calculated only according to component in store element view.
     */
    @Override
    public void updateStoreElementViewSize() {
        // Sizes the view from the requested count only while no height is stored; after that,
        // heights come from setRealHeight with the loaded count.
        if (_storeElement.getContent().getHeight() == 0) {
            initStoreElementViewSize(getNbColumns());
        }
    }

    protected void setRealHeight(int nbColumn, final int finalNbIssues) {
        ((GridLayoutManager) _layoutManager).setSpanCount(nbColumn);
        // Example: 7 items in 3 columns give ceil(2.33) = 3 rows. With an element height of 300, a
        // header of 60 and a spacing of 8, the height is 300*3 + 60 + 2*24 = 1008.
        // getMeasuredHeight is 0 until the header has been measured.
        double rows = Math.ceil((double) finalNbIssues / nbColumn);
        int finalRowCount = (int) rows;
        final int height = _storeElement.getHeight() * finalRowCount
                                  + _seListHeaderView.getHeaderView().getMeasuredHeight() + 2
                                  * (int) (_seListHeaderView.getItemSpacing() * finalRowCount);
        _seListHeaderView.setRowCount(finalRowCount);
        // updateStoreElementViewSize checks this stored height, so once it is set the size is not
        // recomputed from the requested count.
        _storeElement.getContent().setHeight(height);
        resizeStoreElement(height);
    }

    public void initStoreElementViewSize(int nbColumn) {
        int nbIssuesToRequest = getNbIssuesToRequest(nbColumn);
        setRealHeight(nbColumn, nbIssuesToRequest);
    }

    protected int getNbIssuesToRequest(int nbColumn) {

        int minNbOfElements = _storeElement.getMinNumberOfElements();

        int nbIssuesToAdd = 0;
        if (_storeElement.isAutoFill() && nbColumn > 0) {
            // Pads up to the next multiple of the column count, only in autofill mode. Example: a
            // minimum of 7 with 3 columns gives 7 % 3 = 1, so 2 are added for 9; a minimum of 6
            // adds none.
            nbIssuesToAdd = minNbOfElements % nbColumn == 0 ? 0 : nbColumn - minNbOfElements % nbColumn;
        }

        return minNbOfElements + nbIssuesToAdd;
    }

    protected int getNbColumns() {
        int screenWidth = StoreKitViewUtil.getPercentScreen(getContext(),
                                                            10,
                                                            100,
                                                            Pixels.convertDipsToPixels(5));

        // Item width follows from the height and the ratio. For example, a height of 300 and a
        // ratio of 0.75 give a width of 225, and a screen width of 1000 then gives round(4.44) = 4
        // columns.
        float widthItem = _storeElement.getHeight() * _ratio;
        int nbCol = Math.round(screenWidth / widthItem);
        // A very wide item rounds to 0 columns; forcing 1 keeps the rows-per-column division in
        // setRealHeight meaningful.
        if (nbCol == 0) {
            nbCol = 1;
        }
        return nbCol;

    }
}
