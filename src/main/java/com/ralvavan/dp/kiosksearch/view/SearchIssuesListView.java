/*
 * Shows a grid of search result issues, one column per issue, with a full-width no-content row
 * when there is nothing to show. The list is built during construction through
 * StoreKitListBuilder. setDataset turns each issue into a cell-view DTO wrapped in a row of type 2
 * and hands the finished row list to the builder.
 */
package com.ralvavan.dp.kiosksearch.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.item.GlobalSearchItemDowngrade;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.List;

public class SearchIssuesListView extends FrameLayout  implements StoreKitGenericItemInterface<Object> {

    protected StoreKitListBuilder<StoreKitItem> _builder;
    protected RecyclerView _recyclerView;
    protected List<StoreKitItem> _tmpDataset;
    protected List<StoreKitItem> _dataset;

    private StoreKitApplication _application;

    public SearchIssuesListView(Context context) {
        // All constructors funnel into the three-argument one, so buildUI runs once whichever way
        // the view is created.
        this(context, null);
    }
    public SearchIssuesListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchIssuesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    protected void buildUI() {
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                return inflater.inflate(R.layout.view_generic_list, SearchIssuesListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder view;
                        // Type 4 rows get a no-content view whose own text is blanked; every other
                        // type is inflated from cell_view_generic_layout and cast, so that
                        // layout's root must be a StoreKitCellView or a ClassCastException
                        // follows.
                        if(viewType == 4){
                            BaseListNoContentItemView viewTmp = new BaseListNoContentItemView(getContext());
                            viewTmp.setNoContentText("");
                            view = new StoreKitGenericAdapter.GenericViewHolder<>(viewTmp);
                        } else {
                            view = new StoreKitGenericAdapter.GenericViewHolder<>((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.cell_view_generic_layout, viewGroup, false));
                        }
                        return view;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.global_issue_grid_span));

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // No-content rows span the whole grid width; every other row takes one
                        // column, so global_issue_grid_span is the number of issues per line.
                        return (_builder.getAdapter().getItemViewType(position) == 4) ? layoutManager.getSpanCount() : 1;
                    }
                });

                return layoutManager;
            }
        });

        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();
        _recyclerView = _builder.getRecyclerView();

        // setPadding takes pixels, so the 15 is not scaled for screen density.
        _recyclerView.setPadding(15, 15, 15,  15);

    }

    /**
     * Required by StoreKitGenericItemInterface; data arrives through setDataset instead.
     */
    @Override
    public void updateModel(Object o) {
        // we do nothing
    }

    public void setDataset(List<IssueKiosk> issueList, ConnectionError error, int isSeeMore){

        // Prepared before either branch so the empty-list and null-list cases show the same row:
        // the error's type and message for a real error, or a null type and empty message when
        // there is no error or it is NoError.
        Pair<ConnectionError.ConnectionErrorType, String> noContentData;

        if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
            noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), error.getMessage());
        } else {
            noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(null, "");
        }


        if(issueList != null) {

            List<StoreKitItem> issueItemList = new ArrayList<>();
            // One DTO builder serves the whole list; each issue becomes a StoreKitCellViewDTO
            // whose id becomes the row's id.
            StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext());

            for (IssueKiosk issueKiosk : issueList) {

                StoreKitCellViewDTO dto = builder.buildIssueDTO(issueKiosk);

                issueItemList.add(new GlobalSearchItemDowngrade(dto.getId(), dto, 2));
            }

            // An empty result still yields one row, the no-content row, so the builder is never
            // handed an empty list.
            if (issueItemList.isEmpty()) {
                issueItemList.add(new StoreKitItem(null, noContentData, 4));
            }

            if(isSeeMore == 0 || issueItemList.isEmpty()){
                _builder.updateItems(issueItemList);
            } else {
                _builder.updateItems(issueItemList);

            }
        } else {
            // A null list is treated like an empty one: the only row is the no-content row.
            List<StoreKitItem> issueItemList = new ArrayList<>();
            issueItemList.add(new StoreKitItem(null, noContentData, 4));
            _builder.updateItems(issueItemList);
        }
    }
}
