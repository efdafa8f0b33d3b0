/*
 * Shows the issues of one title as a grid and fetches further pages as the user scrolls or touches
 * near the end. updateModel swaps in a fresh controller and requests the first page, and the
 * controller answers through onIssuesGot. That callback appends the new issues after the ones
 * already shown and hands the result to the StoreKitListBuilder. The controller's listener is set
 * while the view is attached and cleared on detach. buildUI must run before anything else, because
 * it creates the builder, both item lists and the first controller.
 */
package com.ralvavan.afdptemplatenextgen.library.view.issue;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.EndlessScrollListener;
import com.ralvavan.storekit.EndlessTouchListener;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.List;

public class LibraryIssuesListView extends FrameLayout implements StoreKitGenericItemInterface<String>, LibraryIssuesControllerInterface.LibraryIssuesListener {

    /**
     * Creates the RecyclerView, adapter and grid layout manager in buildUI, and supplies the two
     * item lists below.
     */
    protected StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * Both lists come from the builder: _tmpDataset is the staging list rebuilt before each
     * updateItems call, and _dataset is the list the adapter currently shows.
     */
    protected List<StoreKitItem> _dataset, _tmpDataset;
    /**
     * Replaced on every updateModel; the load-more listeners read this field when they fire, so
     * later pages are always requested from the current controller.
     */
    private LibraryIssuesControllerInterface _controller;
    /**
     * Kept so the load-more listeners request further pages for the same title.
     */
    private String _titleId;
    private SwipeRefreshLayout _swipeRefreshLayout;

    public LibraryIssuesListView(Context context) {
        super(context);
        buildUI();
    }

    public LibraryIssuesListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public LibraryIssuesListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public LibraryIssuesListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    @Override
    public void updateModel(String titleId) {
        _titleId = titleId;
        // A reload starts again from the first page, with a new controller, on an empty list.
        _tmpDataset.clear();
        _builder.updateItems(_tmpDataset);
        // The old controller's listener is cleared before it is replaced, so it no longer points
        // at this view while the new one loads.
        _controller.setListener(null);
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLibraryIssuesController(getContext());
        _controller.setListener(this);
        // The view is passed as the callback target, and the answer arrives in onIssuesGot.
        _controller.getIssues(titleId, this);
    }

    protected void buildUI() {
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                return LayoutInflater.from(getContext()).inflate(R.layout.library_issues_list_view, LibraryIssuesListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset,
                        new StoreKitGenericAdapter.GenericAdapterFactory() {
                            @Override
                            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                                final StoreKitCellView view = (StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.cell_view_generic_layout, parent, false);

                                return new StoreKitGenericAdapter.GenericViewHolder(view);
                            }
                        });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
            }
        });

        // Read only once the builder exists; until this point both fields are null.
        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_issue);

        _swipeRefreshLayout.setRotation(180);
        // The pull gesture is switched off, so the spinner appears only when the touch listener
        // below sets it.
        _swipeRefreshLayout.setEnabled(false);
        // Controller declaration
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLibraryIssuesController(getContext());
        // Adds a listener on the RecyclerView to load more items
        _builder.getRecyclerView().addOnScrollListener(new EndlessScrollListener(_builder.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                // Asks for the next page only while the controller reports more to load, reusing
                // the stored title so the pages continue the current list.
                if (_controller.isMoreToLoad()) {
                    _controller.getIssues(_titleId, LibraryIssuesListView.this);
                }
            }
        });

        // Also loads more on touch; unlike the scroll path, this one shows the refresh spinner,
        // which setDataset hides again when the result arrives.
        _builder.getRecyclerView().setOnTouchListener(new EndlessTouchListener(_builder.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                if (_controller.isMoreToLoad()) {
                    _controller.getIssues(_titleId, LibraryIssuesListView.this);
                    _swipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Success needs a non-null list and either no error object or an error of type NoError;
     * anything else takes the error branch.
     */
    private void setDataset(List<IssueKiosk> issuesKiosk, ConnectionError connectionError) {
        if ((connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) && issuesKiosk != null) {
            _tmpDataset.clear();
            // Keep the existing items, dropping the empty-content placeholder (type 4)
            for (StoreKitItem item : _dataset) {
                if (item.getType() != StoreKitItem.NO_CONTENT_TYPE)
                    _tmpDataset.add(item);
            }
            StoreKitCellViewDTOBuilder storeKitCellViewDTOBuilder = new StoreKitCellViewDTOBuilder(this.getContext());

            // Example: with 10 issues shown and a page of 5 arriving, the staging list holds the
            // 10 old items followed by the 5 new ones when it is passed to updateItems. An empty
            // page leaves the list as it was, minus any placeholder.
            for (IssueKiosk issueKiosk : issuesKiosk) {
                StoreKitCellViewDTO dto = storeKitCellViewDTOBuilder.buildIssueDTO(issueKiosk);
                _tmpDataset.add(new StoreKitItem(dto.getId(), dto, 2));
            }

            _builder.updateItems(_tmpDataset);
            // The spinner is cleared once the result has been applied.
            _swipeRefreshLayout.setRefreshing(false);
        } else {
            _swipeRefreshLayout.setRefreshing(false);
            // The placeholder is added only when nothing is shown yet, so a failed later page
            // keeps the issues already listed.
            if (_dataset.size()==0) {
                Pair<ConnectionError.ConnectionErrorType, String> connectionErrorPair;
                // A null issue list with no real error yields a pair of two nulls; for example,
                // connectionError null and issuesKiosk null give Pair(null, null).
                if (connectionError != null && ConnectionError.ConnectionErrorType.NoError != connectionError.getType()) {
                    connectionErrorPair = new Pair<>(connectionError.getType(), connectionError.getMessage());
                } else {
                    connectionErrorPair = new Pair<>(null, null);
                }
                // Added straight to the shown list and announced with notifyDataSetChanged,
                // without going through updateItems.
                _dataset.add(new StoreKitItem(null, connectionErrorPair, StoreKitItem.NO_CONTENT_TYPE));
                _builder.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again on reattach, because onDetachedFromWindow clears the listener.
        _controller.setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _controller.setListener(null);
    }

    @Override
    public void onIssuesGot(List<IssueKiosk> issues, @Nullable ConnectionError connectionError) {
        setDataset(issues, connectionError);
    }
}
