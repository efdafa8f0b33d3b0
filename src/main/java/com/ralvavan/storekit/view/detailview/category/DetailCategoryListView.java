/*
 * Shows one category as a header row with a horizontal list of cells beneath it. updateModel
 * stores the category DTO and asks the controller for the category; categoryLoaded then sets the
 * header name, may make the header open the detail screen, and requests the category's items.
 * Issues, titles and subcategories each arrive through their own callback, which either builds
 * cells off the main thread or shows a single no-content row. _model is the shared state that lets
 * a late batch of cells be dropped once the row shows another category.
 */
package com.ralvavan.storekit.view.detailview.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import java.util.ArrayList;
import java.util.List;

public class DetailCategoryListView extends
        StoreKitGenericListHeaderView<CategoryCellViewDTO, StoreKitItem> implements
        StoreKitCategoryGenericDetailControllerListener {

    /**
     * Obtained from the application's controller factory in onFinishInflate and null until then,
     * so updateModel needs inflation to have finished.
     */
    private StoreKitCategoryGenericDetailControllerInterface _controller;

    protected CategoryCellViewDTO _model;

    /**
     * Kept for building cell DTOs inside the background tasks.
     */
    private final Context _context;

    public DetailCategoryListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (this._controller == null) {
            this._controller = StoreKitApplication.getInstance().getStoreKitControllerFactory()
                    .getStoreKitCategoryGenericDetailController();
        }

        // See-all stays hidden until a category has loaded.
        this._builder.setSeeAllVisibility(false);
    }

    @Override
    public CategoryCellViewDTO getModel() {
        // Always returns null; the category being shown is held in _model.
        return null;
    }

    @Override
    public void updateModel(final CategoryCellViewDTO model) {
        // Stored before the load so onPostExecute can compare category ids; a null model makes any
        // pending cell batch be dropped.
        this._model = model;
        if (model != null) {
            this._controller.loadCategory(model.getId(), this);
            ((RecyclerViewHorizontal) this._builder.getRecyclerView()).setUniqueId(model.getId());

        }
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(final List<StoreKitItem> _originalDataset) {
        return new StoreKitGenericAdapter(_originalDataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(final ViewGroup parent, final int viewType) {
                StoreKitGenericAdapter.GenericViewHolder<?> genericViewHolder = null;

                // Only the no-content row and cell type 2 get holders; any other view type leaves
                // the holder null.
                switch (viewType) {

                // noContent
                case StoreKitItem.NO_CONTENT_TYPE:
                    genericViewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                    break;


                // Type 2 is the view type that updateItemList gives to every built cell.
                case 2:
                    // Building custom view
                    StoreKitCellView cellView = (StoreKitCellView) LayoutInflater.from(getContext()).inflate(
                            R.layout.cell_view_generic_layout, parent, false);

                    genericViewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(cellView);
                    break;
                default:
                    break;
                }


                return genericViewHolder;
            }
        });
    }

    @Override
    public void categoryLoaded(final Category newCategory, final ConnectionError error) {
        // The no-content state follows whether the category is missing.
        this._builder.updateNoContentView(newCategory == null);

        if (newCategory != null) {
            // This view is the listener, so the category's items come back through its callbacks.
            this._controller.loadItems(newCategory, this);
            this._titleTextView.setText(newCategory.getName());
            this._builder.setSeeAllVisibility(true);
            // The header gets a click handler only if the see-all button is actually visible after
            // the call above.
            if (this._seeAllButton.getVisibility() == View.VISIBLE) {
                this._headerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Intent detailActivityIntent = StoreKitApplication.getInstance()
                                .getIntentFactory()
                                .getDetailActivityIntent(getContext());
                        // The click opens the detail activity carrying the loaded category under
                        // "EXTRA_ITEM", then applies a fade; the context must be an
                        // AppCompatActivity for the cast.
                        detailActivityIntent.putExtra("EXTRA_ITEM",
                                newCategory);
                        getContext().startActivity(detailActivityIntent);
                        ((AppCompatActivity) getContext())
                                .overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }

        } else {
            // For a missing category, see-all is hidden, a header click handler from an earlier
            // load is removed, and the list is emptied.
            this._builder.setSeeAllVisibility(false);
            this._headerLayout.setOnClickListener(null);
            this._builder.getTmpDataset().clear();
            this._builder.updateItems(this._builder.getTmpDataset());
        }
    }

    @Override
    public void categoryIssuesLoaded(final List<IssueKiosk> newCategoryIssues, final Category parentCategory,
                                     final ConnectionError error) {
        // A null or empty list shows a single no-content row; the titles and subcategories
        // callbacks handle this case the same way.
        if (newCategoryIssues != null && !newCategoryIssues.isEmpty()) {
            updateItemList(newCategoryIssues, parentCategory);
        } else {
            this._builder.getTmpDataset().clear();
            this._builder.getTmpDataset().add(new StoreKitItem<>(null, null, StoreKitItem.NO_CONTENT_TYPE));
            this._builder.updateItems(this._builder.getTmpDataset());
        }
    }

    @Override
    public void categoryTitlesLoaded(final List<Title> newCategoryTitles, final Category parentCategory,
            final ConnectionError error) {
        if (newCategoryTitles != null && !newCategoryTitles.isEmpty()) {
            updateItemList(newCategoryTitles, parentCategory);
        } else {
            this._builder.getTmpDataset().clear();
            this._builder.getTmpDataset().add(new StoreKitItem<>(null, null, StoreKitItem.NO_CONTENT_TYPE));
            this._builder.updateItems(this._builder.getTmpDataset());
        }

    }

    @Override
    public void categorySubCategoriesLoaded(final List<Category> newCategorySubCategories,
            final Category parentCategory, final ConnectionError error) {
        if (newCategorySubCategories != null && !newCategorySubCategories.isEmpty()) {
            updateItemList(newCategorySubCategories, parentCategory);
        } else {
            this._builder.getTmpDataset().clear();
            this._builder.getTmpDataset().add(new StoreKitItem<>(null, null, StoreKitItem.NO_CONTENT_TYPE));
            this._builder.updateItems(this._builder.getTmpDataset());
        }

    }


    private void updateItemList(final List<?> objectList, final Category parentCategory) {
        final Point resizeForCellView = new Point(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> tmpDataset = new ArrayList<StoreKitItem>();
                // A fresh builder is made for each task, using the aspect ratio from the parent
                // category's metadata, so every cell in a batch shares it.
                StoreKitCellViewDTOBuilder storeKitCellViewDTOBuilder = new StoreKitCellViewDTOBuilder(_context, StoreKitViewUtil.getRatioDimensions(parentCategory.getMetaDatas()));
                for (Object object : objectList) {
                    // Issues, titles and subcategories all pass through this one builder method,
                    // which takes a plain Object.
                    StoreKitCellViewDTO cellViewDTO = storeKitCellViewDTOBuilder.builStoreKitCellViewDTO(object);
                    // Every cell gets view type 2 whatever kind of object it came from, matching
                    // the adapter's case.
                    tmpDataset.add(new StoreKitItem<>(cellViewDTO.getId(), cellViewDTO, 2));

                }
                return tmpDataset;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> result) {
                // Runs on the main thread and replaces the whole list with the built cells, unless
                // the row shows another category by now.
                if (_model != null && TextUtils.equals(_model.getId(), parentCategory.getId())) {
                    DetailCategoryListView.this._builder.updateItems(result);
                }
            }
        };
        task.execute();

    }

}
