/*
 * Shows one issue as a grid: the issue itself as a full-width highlight row, followed by similar
 * issues as single-column cells. The constructor builds the list and fetches the controller, after
 * which updateModel loads the issue through it. issueLoaded sets the activity title, shows the
 * highlight and only then asks the controller for similar issues. That callback converts them to
 * cells on a background AsyncTask and replaces the list, or shows a no-content row when none came
 * back.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoreKitIssueDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, StoreKitIssueGenericDetailControllerListener {

    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    protected StoreKitIssueGenericDetailControllerInterface _controller;

    protected StoreKitItem _highlightItem;
    protected String _issueId;
    private Context _context;

    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    /**
     * The same list object as the list builder's temporary dataset, cached once buildUI has
     * created the builder.
     */
    protected List<StoreKitItem> _tmpDataset;

    public StoreKitIssueDetailView(Context context) {
        this(context, null);
    }

    public StoreKitIssueDetailView(Context context,
                                   AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitIssueDetailView(Context context,
                                   AttributeSet attrs, int defStyleAttr) {
        // buildUI must run before requestItems, and both must run before updateModel, which needs
        // the controller.
        super(context, attrs, defStyleAttr);
        buildUI();
        requestItems();
    }

    protected void buildUI() {
        _dtoBuilder = new StoreKitCellViewDTOBuilder(getContext());

        // The adapter and layout manager come from an anonymous vertical-list builder rather than
        // from this view itself.
        _listBuilder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {
            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int i) {
                        StoreKitGenericAdapter.GenericViewHolder vh = null;
                        // Only the highlight, no-content and issue types are created here; any
                        // other type gets a null holder.
                        switch (i) {
                            case StoreKitItem.HIGHLIGHT_TYPE: {
                                // Return a StoreKitHighlightIssueView
                                vh = new StoreKitGenericAdapter.GenericViewHolder<StoreKitHighlightIssueView>(new StoreKitHighlightIssueView(StoreKitIssueDetailView.this.getContext()));
                                break;
                            }
                            case StoreKitItem.NO_CONTENT_TYPE: {
                                // Return a BaseListNoContentItemView
                                vh = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(new BaseListNoContentItemView(StoreKitIssueDetailView.this.getContext()));
                                break;
                            }
                            case StoreKitItem.ITEM_ISSUE_TYPE: {
                                // Return a StoreKitCellView
                                vh = new StoreKitGenericAdapter.GenericViewHolder<StoreKitCellView>((StoreKitCellView) LayoutInflater.from(StoreKitIssueDetailView.this.getContext()).inflate(R.layout.cell_view_generic_layout, viewGroup, false));
                                break;
                            }
                        }
                        return vh;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                // Reuses the category grid's span resource, so both detail views have the same
                // column count.
                final GridLayoutManager layoutManager = new GridLayoutManager(StoreKitIssueDetailView.this.getContext(), StoreKitIssueDetailView.this.getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int span = layoutManager.getSpanCount();

                        // Issue cells take one column, while the highlight and no-content rows
                        // take the whole width.
                        if (StoreKitItem.ITEM_ISSUE_TYPE == _listBuilder.getAdapter().getItemViewType(position)) {
                            span = 1;
                        }
                        return span;

                    }
                });
                return layoutManager;
            }
        });

        _context = getContext();

        _tmpDataset = _listBuilder.getTmpDataset();
    }

    /**
     * Only resolves the controller from the application's factory, keeping any controller already
     * set; the load request itself is sent by updateModel.
     */
    protected void requestItems() {
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueGenericDetailController();
        }
    }

    /*************************************
     * StoreKitGenericItemInterface
     ************************************/

    @Override
    public void updateModel(String data) {
        // Null or empty ids are ignored, leaving the current content on screen.
        if (data == null || TextUtils.isEmpty(data)) {
            return;
        }
        _issueId = data;
        // Cleared before loading so that the previous issue's highlight is not reused.
        _highlightItem = null;
       _controller.loadIssue(_issueId, this);
    }

    /*************************************
     * StoreKitIssueGenericDetailControllerListener
     ************************************/

    @Override
    public void issueLoaded(IssueKiosk issue, ConnectionError error) {
        // The error argument is ignored; only a null issue switches to the no-content state.
        _listBuilder.updateNoContentView(issue == null);
        List<StoreKitItem> list = new ArrayList<>();
        // setTitle below requires the context to be an AppCompatActivity.
        if (issue != null) {
            ((AppCompatActivity) getContext()).setTitle(issue.getName());
            _highlightItem = new StoreKitItem<IssueKiosk>(issue.getId(), issue, StoreKitItem.HIGHLIGHT_TYPE);
            list.add(_highlightItem);
            // Similar issues are requested only once the issue has loaded, and the request passes
            // the loaded issue itself.
            _controller.loadSimilarIssues(issue, this);
        }
        // The list shows just the highlight, or nothing, until similar issues arrive.
        _listBuilder.updateItems(list);
    }

    @Override
    public void similarIssuesLoaded(final List<IssueKiosk> listIssue, ConnectionError error) {
        if (listIssue != null && !listIssue.isEmpty()) {
            // Captured on the calling thread so the finished result can be matched against the
            // state that was current when it was requested.
            final StoreKitItem highlight = _highlightItem;
            final String issueId = _issueId;
            AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {

                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {
                    List<StoreKitItem> list = new ArrayList<>();
                    if (highlight != null) {
                        list.add(highlight);
                    }
                    for (Issue i : listIssue) {
                        IssueKiosk issueKiosk = null;
                        // Plain Issue instances are wrapped in a new IssueKiosk, so the DTO
                        // builder always receives the kiosk type.
                        if (i instanceof IssueKiosk) {
                            issueKiosk = (IssueKiosk) i;
                        } else {
                            issueKiosk = new IssueKiosk(i);
                        }

                        StoreKitCellViewDTO dto = _dtoBuilder.buildIssueDTO(issueKiosk);
                        list.add(new StoreKitItem<StoreKitCellViewDTO>(dto.getId(), dto, dto.getType()));
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> list) {
                    // Both the id and the exact highlight object must still match. Reloading the
                    // same issue id creates a new highlight, so a result from an earlier load is
                    // dropped.
                    if (TextUtils.equals(issueId, _issueId) && highlight == _highlightItem) {
                        _listBuilder.updateItems(list);
                    }
                }
            };
            task.execute();
        } else {
            updateNoContentItemList();
        }
    }

    /**
     * Rebuilds the list builder's temporary dataset in place: the highlight if one is present,
     * then a single no-content row with a null id and null data.
     */
    private void updateNoContentItemList() {
        _listBuilder.getTmpDataset().clear();
        if (_highlightItem != null) {
            _listBuilder.getTmpDataset().add(_highlightItem);
        }

        _listBuilder.getTmpDataset().add(new StoreKitItem<>(null, null, StoreKitItem.NO_CONTENT_TYPE));
        _listBuilder.updateItems(_listBuilder.getTmpDataset());
    }

}
