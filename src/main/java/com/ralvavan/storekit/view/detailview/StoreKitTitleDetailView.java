/*
 * Shows one title's detail screen as a vertical grid: an optional banner built from the title's
 * header images, then a cell for each issue or a single no-content row. updateModel resets the
 * shared state and asks the controller for the title and for its issues, and the two answers come
 * back separately through titleLoaded and issuesTitleLoaded. Both callbacks rebuild the whole list
 * from the stored banner item and the stored issue items. Issue cells are built off the main
 * thread, and results for a title id that is no longer shown are dropped.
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
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.title.DetailTitleBanner;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreKitTitleDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>,
        StoreKitListBuilderInterface<StoreKitItem>, StoreKitTitleGenericDetailControllerListener {

    /**
     * Taken from the application's controller factory in buildUI when still unset; every load
     * passes this view as the listener for its result.
     */
    protected StoreKitTitleGenericDetailControllerInterface _controller;

    private Context _context;

    protected String _titleId;
    protected Title _title;
    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;
    /**
     * Banner row from the last titleLoaded, or null when the title had no header images or a new
     * title id was just set; every list rebuild puts it first.
     */
    protected StoreKitItem _highlightItem;
    /**
     * Issue rows, or the single no-content row, from the last issues result, kept so that
     * titleLoaded can append them below the banner.
     */
    private List<StoreKitItem> _issueItems = new ArrayList<StoreKitItem>();

    public StoreKitTitleDetailView(final Context context) {
        this(context, null);
    }

    public StoreKitTitleDetailView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitTitleDetailView(final Context context, final AttributeSet attrs, final int defStyleRes) {
        super(context, attrs, defStyleRes);

        buildUI();
    }

    protected void buildUI() {
        // Passes this view as the StoreKitListBuilderInterface, which supplies the layout, adapter
        // and layout manager defined below.
        this._listBuilder = StoreKitListBuilder.buildUI(this);
        _context = getContext();
        _dtoBuilder = new StoreKitCellViewDTOBuilder(_context);
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory()
                    .getStoreKitTitleGenericDetailController();
        }

    }

    @Override
    public void updateModel(String model) {
        // A null or empty id is ignored and leaves the current list and state as they are.
        if (model != null && !TextUtils.isEmpty(model)) {
            this._titleId = model;
            // Clearing the banner and issues here keeps rows of the previous title from being
            // mixed into the new title's list.
            this._highlightItem = null;
            this._issueItems = new ArrayList<StoreKitItem>();
            // Each callback combines the banner and the issue items already loaded, so the banner
            // sits above the issues whichever callback runs first.
            _controller.loadTitle(this._titleId, this);
            // The issues come back through issuesTitleLoaded, not through a return value.
            _controller.loadTitleAndIssuesWithLimit(this._titleId, 0, false, this);
        }
    }

    @Override
    public View inflateLayout() {
        // Inflating with attachToRoot true adds the layout to this FrameLayout and returns this
        // view itself rather than the inflated child.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> _originalDataset) {
        return new StoreKitGenericAdapter(_originalDataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent,
                    int viewType) {
                StoreKitGenericAdapter.GenericViewHolder<?> genericViewHolder = null;

                // Maps the three row types this view produces to holders; any other view type
                // leaves the holder null.
                switch (viewType) {
                // Detail title banner
                case StoreKitItem.HIGHLIGHT_TYPE:
                    genericViewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(
                            new DetailTitleBanner(getContext()));
                    break;

                // noContent
                case StoreKitItem.NO_CONTENT_TYPE:
                    genericViewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(
                            new BaseListNoContentItemView(getContext()));
                    break;

                // Cells
                case StoreKitItem.ITEM_ISSUE_TYPE:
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
    public RecyclerView.LayoutManager buildLayoutManager() {
        // The column count comes from an integer resource; issue cells take one column and every
        // other row spans the full width, so with a span of 3 a banner plus seven issues lays out
        // as one full row, then rows of 3, 3 and 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                int span = layoutManager.getSpanCount();
                // The lookup asks the adapter for each position's type, so it follows whatever
                // items were last set.
                if (StoreKitItem.ITEM_ISSUE_TYPE == _listBuilder.getAdapter().getItemViewType(position)) {
                    span = 1;
                }
                return span;
            }
        });
        return layoutManager;
    }

    @Override
    public void titleLoaded(final Title title, ConnectionError error) {
        this._listBuilder.updateNoContentView(title == null);

        List<StoreKitItem> tmpDataset = new ArrayList<StoreKitItem>();

        if (title != null) {
            ((AppCompatActivity) getContext()).setTitle(title.getName());

            List<String> headerImages = title.getHeaderImages();
            // Without header images no banner is built, and _highlightItem keeps the null that
            // updateModel set.
            if (headerImages != null && headerImages.size() > 0) {
                HighlightViewDTO highlightViewDTO = new HighlightViewDTO(title.getId());
                highlightViewDTO.setTitle(title.getName());
                highlightViewDTO.setDescription(title.getDescription());
                highlightViewDTO.setBackImageIdsList(headerImages);

                HashMap<String, Object> metaDatas = title.getMetaDatas();
                if (metaDatas != null) {
                    // The banner height is parsed from the title's metadata in dips and converted
                    // to pixels; without metadata the height is left unset.
                    highlightViewDTO.setHeight(Pixels.convertDipsToPixels(
                            StoreKitViewUtil.parseHeights(getContext(), metaDatas)));
                }

                // The banner item uses the title id as its id.
                this._highlightItem = new StoreKitItem<>(highlightViewDTO.getId(), highlightViewDTO, StoreKitItem.HIGHLIGHT_TYPE);
                tmpDataset.add(_highlightItem);

            }
        }

        // The list passed here holds the banner, if any, followed by the issue items already loaded.
        if (this._issueItems != null) {
            tmpDataset.addAll(this._issueItems);
        }
        this._listBuilder.updateItems(tmpDataset);

    }

    @Override
    public void issuesTitleLoaded(final List<IssueKiosk> newIssues, final Title title, final ConnectionError error) {
        if (newIssues != null && !newIssues.isEmpty()) {
            // Captured at request time so onPostExecute can tell whether the view has moved to
            // another title.
            final String requestedId = this._titleId;
            AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {
                    List<StoreKitItem> tmpDataset = new ArrayList<StoreKitItem>();

                    // The ratio from the title's metadata is set on the shared DTO builder before
                    // any issue is built, so every cell in this batch uses the same proportions.
                    _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(title.getMetaDatas()));
                    for (Issue issue : newIssues) {
                        // An issue that is not already an IssueKiosk is wrapped in one before
                        // building.
                        StoreKitCellViewDTO issueDTO = _dtoBuilder.buildIssueDTO(issue instanceof IssueKiosk ? ((IssueKiosk) issue) : new IssueKiosk(issue));
                        // The row's view type comes from the DTO, so it must match one of the
                        // adapter's cases to get a holder.
                        tmpDataset.add(new StoreKitItem(issueDTO.getId(), issueDTO, issueDTO.getType()));
                    }
                    return tmpDataset;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> result) {
                    // For example, the view loads "A", then updateModel("B") runs before A's cells
                    // are built; A's result arrives with requestedId "A", which differs from "B",
                    // and is discarded.
                    if (!TextUtils.equals(requestedId, StoreKitTitleDetailView.this._titleId)) {
                        return;
                    }
                    // Stored so that a titleLoaded arriving later still appends these issue rows.
                    StoreKitTitleDetailView.this._issueItems = result;
                    List<StoreKitItem> dataset = new ArrayList<StoreKitItem>();
                    // The banner is read at post time, so a banner loaded while the cells were
                    // being built is included.
                    StoreKitItem highlightItem = StoreKitTitleDetailView.this._highlightItem;
                    if (highlightItem != null) {
                        dataset.add(highlightItem);
                    }
                    dataset.addAll(result);
                    StoreKitTitleDetailView.this._listBuilder.updateItems(dataset);
                }
            };
            task.execute();
        } else {
            // A null or empty issue list shows the no-content row instead.
            this.updateNoContentItemList();
        }

    }

    /**
     * Shows the banner, if any, above one no-content row; storing that row as _issueItems means a
     * later titleLoaded still shows it below the banner.
     */
    private void updateNoContentItemList() {
        // Reuses the builder's scratch list, cleared first so no old rows remain.
        this._listBuilder.getTmpDataset().clear();
        if (this._highlightItem != null) {
            this._listBuilder.getTmpDataset().add(this._highlightItem);
        }
        StoreKitItem noContentItem = new StoreKitItem<>(null, null, StoreKitItem.NO_CONTENT_TYPE);
        this._issueItems = new ArrayList<StoreKitItem>();
        this._issueItems.add(noContentItem);
        this._listBuilder.getTmpDataset().add(noContentItem);
        this._listBuilder.updateItems(this._listBuilder.getTmpDataset());
    }

}
