/*
 * Shows one store category as a vertical grid. A non-empty category id passed to updateModel
 * resets the banner and asks the controller to load the category and its contents, with this view
 * as the callback listener. The controller reports back through categoryLoaded, which sets the
 * activity title and may build a header banner row. It then reports through the issue, title or
 * sub-category callback, which converts the model objects into cell rows on a background AsyncTask
 * and replaces the list with the banner kept first. When that result is null or empty, a single
 * no-content row is shown instead. The view also supplies the list builder with its layout,
 * adapter and layout manager.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreKitCategoryDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, StoreKitCategoryGenericDetailControllerListener, StoreKitListBuilderInterface<StoreKitItem> {

    /**
     * Owns the RecyclerView, its adapter and its data; every change to the shown rows in this view
     * goes through updateItems on it.
     */
    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    protected StoreKitCategoryGenericDetailControllerInterface _controller;

    protected StoreKitItem _highlightItem;
    protected String _categoryId;
    protected Context _context;
    /**
     * Read from shared preferences in buildUI, falling back to 2 and 10 when no value is stored.
     */
    protected int minNumberForHorizontalListViewDisplay;
    protected int maxNumberForHorizontalListViewDisplay;

    /**
     * One builder is shared by all background conversions, and updateItemList sets its ratio
     * before each batch of conversions.
     */
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    public StoreKitCategoryDetailView(Context context) {
        this(context, null);
    }

    public StoreKitCategoryDetailView(Context context,
                                      AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitCategoryDetailView(Context context,
                                      AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized. The controller comes from the application's controller factory unless one is
     * already set.
     */
    protected void buildUI() {
        _context = getContext();
        // Passing this makes the view the provider of the layout, adapter and layout manager that
        // the list builder uses.
        _listBuilder = StoreKitListBuilder.buildUI(this);

        _dtoBuilder = new StoreKitCellViewDTOBuilder(_context);
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }
        minNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(),
                "minNumberForHorizontalListViewDisplay", 2);
        maxNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(),
                "maxNumberForHorizontalListViewDisplay", 10);
    }

    @Override
    public void updateModel(String data) {
        // Null or empty ids are ignored, and the current content stays on screen.
        if (data == null || TextUtils.isEmpty(data)) {
            return;
        }
        _categoryId = data;
        // Cleared so that item callbacks for the new category do not prepend the previous
        // category's banner.
        _highlightItem = null;
        requestItems();
    }

    /**
     * The controller replies asynchronously through the listener methods below, so nothing is
     * shown until those callbacks run.
     */
    protected void requestItems() {
        _controller.loadCategoryAndItems(_categoryId, this);
    }

    /*************************************
     * Build UI
     ************************************/

    @Override
    public View inflateLayout() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
        return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int i) {
                StoreKitGenericAdapter.GenericViewHolder vh = null;
                // Maps each view type to its row view: the banner, the no-content placeholder, or
                // one cell inflated from the generic cell layout for all four item kinds.
                switch (i) {
                    case StoreKitItem.HIGHLIGHT_TYPE: {
                        // Return a DetailHighlightBanner
                        vh = new StoreKitGenericAdapter.GenericViewHolder<DetailHighlightBanner>(new DetailHighlightBanner(getContext()));
                        break;
                    }
                    case StoreKitItem.NO_CONTENT_TYPE: {
                        // Return a BaseListNoContentItemView
                        vh = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(new BaseListNoContentItemView(getContext()));
                        break;
                    }
                    case StoreKitItem.ITEM_TITLE_TYPE:
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                    case StoreKitItem.ITEM_STOREMODEL_TYPE: {
                        // Return a StoreKitCellView
                        vh = new StoreKitGenericAdapter.GenericViewHolder<StoreKitCellView>((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.cell_view_generic_layout, viewGroup, false));
                        break;
                    }
                }
                return vh;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = layoutManager.getSpanCount();

                // Cells take one column and every other row type (banner, no-content) takes the
                // full width. For example, with a span count of 3, three cells share a row while
                // the banner fills all three columns.
                switch (_listBuilder.getAdapter().getItemViewType(position)) {
                    case StoreKitItem.ITEM_TITLE_TYPE:
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                    case StoreKitItem.ITEM_STOREMODEL_TYPE: {
                        span = 1;
                        break;
                    }
                }
                return span;

            }
        });
        return layoutManager;
    }

    /*************************************
     * StoreKitCategoryGenericDetailControllerListener
     ************************************/

    @Override
    public void categoryLoaded(Category category, ConnectionError error) {
        // The no-content state depends only on whether the category itself loaded; the error
        // argument is not consulted.
        _listBuilder.updateNoContentView(category == null);
        List<StoreKitItem> list = new ArrayList<>();
        // The cast below requires the view to live in an AppCompatActivity; with any other context
        // it throws ClassCastException.
        if (category != null) {
            ((AppCompatActivity) getContext()).setTitle(category.getName());
            List<String> headerImagesIds = category.getHeaderImagesIds();
            // A banner row is created only when the category has at least one header image.
            if (headerImagesIds != null && headerImagesIds.size() > 0) {

                HighlightViewDTO headerDTO = new HighlightViewDTO(category.getId());
                headerDTO.setTitle(category.getName());
                headerDTO.setDescription(category.getDescription());
                headerDTO.setBackImageIdsList(headerImagesIds);

                HashMap<String, Object> metadata = category.getMetaDatas();
                // Without metadata the banner keeps its default height. Otherwise parseHeights
                // yields a value in dips, which is converted to pixels.
                if (metadata != null) {
                    headerDTO.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(getContext(), metadata)));
                }

                // Kept in the field so that the later item callbacks, which replace the whole
                // list, can put this banner back at the top.
                _highlightItem = new StoreKitItem<HighlightViewDTO>(headerDTO.getId(), headerDTO, StoreKitItem.HIGHLIGHT_TYPE);
                list.add(_highlightItem);
            }
        }
        // Replaces whatever was shown with just the banner, or with an empty list, until the
        // contents arrive.
        _listBuilder.updateItems(list);
    }

    @Override
    public void categoryIssuesLoaded(List<IssueKiosk> listIssue, Category parentCategory, ConnectionError error) {
        // A null or empty result shows the no-content row under the banner instead of cells; the
        // title and sub-category callbacks below behave the same way.
        if (listIssue != null && !listIssue.isEmpty()) {
            updateItemList(listIssue, parentCategory);
        } else {
            updateNoContentItemList();
        }
    }

    @Override
    public void categoryTitlesLoaded(List<Title> listTitle, Category parentCategory, ConnectionError error) {
        if (listTitle != null && !listTitle.isEmpty()) {
            updateItemList(listTitle, parentCategory);
        } else {
            updateNoContentItemList();
        }
    }

    @Override
    public void categorySubCategoriesLoaded(List<Category> listSubCategory, Category parentCategory, ConnectionError error) {
        if (listSubCategory != null && !listSubCategory.isEmpty()) {
            updateItemList(listSubCategory, parentCategory);
        } else {
            updateNoContentItemList();
        }
    }

    /**
     * Converts model objects to cell rows off the main thread and publishes them on the main
     * thread in onPostExecute. The banner and category id are captured now, so the background work
     * uses the state at call time.
     */
    private void updateItemList(final List<?> objectList, final Category parentCategory) {
        final StoreKitItem highlightItem = _highlightItem;
        final String categoryId = _categoryId;
        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {

            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> list = new ArrayList<>();
                if (highlightItem != null) {
                    list.add(highlightItem);
                }
                // parentCategory must be non-null here, because its metadata sets the cell aspect
                // ratio for the whole batch.
                _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(parentCategory.getMetaDatas()));
                for (Object c : objectList) {
                    StoreKitCellViewDTO dto = _dtoBuilder.builStoreKitCellViewDTO(c);
                    // Each DTO carries its own view type, which the adapter factory and the span
                    // lookup use to pick the cell view and its single-column width.
                    list.add(new StoreKitItem<StoreKitCellViewDTO>(dto.getId(), dto, dto.getType()));
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> list) {
                // If updateModel switched to another category while the task ran, the result is
                // stale and is dropped instead of being shown.
                if (!TextUtils.equals(categoryId, _categoryId)) {
                    return;
                }
                _listBuilder.updateItems(list);
            }
        };
        task.execute();
    }

    /**
     * Runs synchronously and reuses the list builder's temporary dataset instead of a new list.
     * The result is the banner, when one exists, followed by one no-content row with a null id and
     * null data.
     */
    protected void updateNoContentItemList() {
        _listBuilder.getTmpDataset().clear();
        if (_highlightItem != null) {
            _listBuilder.getTmpDataset().add(_highlightItem);
        }

        _listBuilder.getTmpDataset().add(new StoreKitItem<>(null, null, StoreKitItem.NO_CONTENT_TYPE));
        _listBuilder.updateItems(_listBuilder.getTmpDataset());
    }
}
