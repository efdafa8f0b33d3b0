/*
 * Shows one issue as a recycler list. Row 0 holds the highlighted issue, row 1 a three-tab pager,
 * and the rows below depend on the selected tab. updateModel asks the issue-detail controller for
 * the issue; onIssueGot then builds the first two rows. Choosing the associated or bought tab asks
 * for the title's issues, and onIssuesGot stores them and calls filterIssueList. The info tab
 * shows a summary row and a preview-list row. _tmpDataset is the builder's own list, so every
 * rebuild trims it back to its first two entries and pushes it with updateItems.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenDeeplinkControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.StoreKitPagerView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.List;

public class NextGenIssueDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener, TabLayout.OnTabSelectedListener {

    private StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * All issues of the title from the last successful fetch; the displayed issue is skipped when
     * rows are built.
     */
    private List<IssueKiosk> _completeDataset;
    private NextGenIssueDetailViewControllerInterface _controller;
    /**
     * Null until the first onTabSelected; while it is null no rows are added below the pager.
     */
    private TabLayout.Tab _selectedTab;
    private IssueKiosk _issueKiosk;
    /**
     * Rebuilt by initDataItem for each new issue and reused each time the info tab is shown.
     */
    private StoreKitItem _summaryItem;
    private StoreKitItem _previewListItem ;
    protected List<StoreKitItem> _tmpDataset;
    /**
     * Read when the adapter creates the highlight view holder, so it must be set before then; a
     * later change does not reach a highlight view that already exists.
     */
    private NextGenDeeplinkControllerInterface _deeplinkControllerInterface;

    public NextGenIssueDetailView(Context context) {
        this(context, null);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    @TargetApi(21)
    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    @Override
    public void updateModel(String issueId) {
        // A null or empty id sends no request and leaves the list as it is.
        if (!TextUtils.isEmpty(issueId)){
            _controller.getIssueById(issueId, this);
        }
    }

    private void buildUI(){
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {
            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                final GridLayoutManager layoutManager = new GridLayoutManager(NextGenIssueDetailView.this.getContext(), NextGenIssueDetailView.this.getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
                // Only issue cells (type 2) take one span; every other row fills the width. For
                // example, with a span count of 3, issue cells sit three to a row while the
                // highlight, pager, summary and preview rows each take a full row.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int nbSpan = layoutManager.getSpanCount();
                        // issue cells take a single span
                        if(2 == NextGenIssueDetailView.this._builder.getAdapter().getItemViewType(position)){
                            nbSpan = 1;
                        }
                        return nbSpan;
                    }
                });
                return layoutManager;
            }

            @Override
            public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder vh = null;
                        switch (viewType) {
                            case StoreKitItem.HIGHLIGHT_TYPE: // highlighted issue
                                // The deeplink controller is captured when this holder is created;
                                // the highlight row sits at position 0.
                                vh = new StoreKitGenericAdapter.GenericViewHolder(new NextGenHighlightIssueView(NextGenIssueDetailView.this.getContext(), _deeplinkControllerInterface));
                                break;

                            case 1: // tab pager
                                vh = new StoreKitGenericAdapter.GenericViewHolder(new StoreKitPagerView(NextGenIssueDetailView.this.getContext()));
                                break;

                            case 2: // issue cell
                                StoreKitCellView cellView = (StoreKitCellView) LayoutInflater.from(NextGenIssueDetailView.this.getContext()).inflate(R.layout.cell_view_generic_layout, parent, false);
                                vh = new StoreKitGenericAdapter.GenericViewHolder(cellView);
                                break;

                            case StoreKitItem.NO_CONTENT_TYPE: // no content
                                vh = new StoreKitGenericAdapter.GenericViewHolder(new BaseListNoContentItemView(NextGenIssueDetailView.this.getContext()));
                                break;

                            case 12: // summary
                                vh = new StoreKitGenericAdapter.GenericViewHolder(new IssueDetailSummaryView(NextGenIssueDetailView.this.getContext()));
                                break;

                            case 13: // preview list
                                vh = new StoreKitGenericAdapter.GenericViewHolder(new IssueDetailPreviewListView(NextGenIssueDetailView.this.getContext()));
                                break;

                            default:
                                break;
                        }

                        return vh;
                    }
                });
            }
        });

        // Keeps the builder's own list, so edits made here are what each updateItems call pushes
        // to the adapter.
        _tmpDataset = _builder.getTmpDataset();
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getIssueDetailViewController();
        _completeDataset = new ArrayList<>();

    }

    @Override
    public void onIssueGot(IssueKiosk issueKiosk, ConnectionError connectionError) {
        // On success the issue is stored and the summary and preview items are rebuilt before the
        // first two rows, because an already-selected tab reuses those items.
        if (issueKiosk != null) {
            _issueKiosk = issueKiosk;
            initDataItem();
            setHighlightIssue();
        } else {
            // On failure the no-content path of onIssuesGot runs with a null list, appending a
            // no-content row with the error type; on a first load the list is empty, so that row
            // is the only one.
            onIssuesGot(null, connectionError);
            setActivityTitle(getContext().getString(R.string.detail_activity_error_title));
        }
    }

    private void initDataItem(){
        // The view types 13 and 12 match the preview-list and summary cases of the adapter
        // factory.
        _previewListItem = new StoreKitItem(null, _issueKiosk.getPreviewIds(), 13);
        _summaryItem = new StoreKitItem(null, _issueKiosk.getDescription(), 12);
    }

    private void setHighlightIssue(){
        //Set activity title
        setActivityTitle(_issueKiosk.getName());

        // Clears every row, then rebuilds the first two; the order of the three labels below sets
        // tab positions 0 info, 1 associated, 2 bought, which filterIssueList depends on.
        _tmpDataset.clear();
        _tmpDataset.add(new StoreKitItem(_issueKiosk.getId(), _issueKiosk, StoreKitItem.HIGHLIGHT_TYPE));

        String[] controls = new String[]{
                getResources().getString(R.string.issue_detail_info_filter_text),
                getResources().getString(R.string.issue_detail_associated_filter_text),
                getResources().getString(R.string.issue_detail_bought_filter_text)
        };

        PagerDTO pagerDTO = new PagerDTO(controls);
        // The palette is used only when the kiosk parameters enable it and the hosting context
        // implements the palette interface.
        pagerDTO.setIsPaletteEnabled(KioskParams.isPaletteEnable(getContext()) && getContext() instanceof StoreKitPalette.StoreKitPaletteInterface);
        pagerDTO.setListener(this);

        _tmpDataset.add(new StoreKitItem(pagerDTO.getId(), pagerDTO, 1));

        // When a tab is already selected, as on a reload after an account change, its rows are
        // rebuilt at once; otherwise only the first two rows are shown.
        if (_selectedTab != null) {
            filterIssueList(_selectedTab.getPosition(), null);
        }
        _builder.updateItems(_tmpDataset);
    }

    private void setActivityTitle(String title){
        // The view must live in an AppCompatActivity, because the cast fails with any other
        // context; a missing action bar just skips the title.
        ActionBar actionbar = ((AppCompatActivity) getContext()).getSupportActionBar();
        if(actionbar != null){
            actionbar.setTitle(title);
        }
    }

    @Override
    public void onIssuesGot(List<IssueKiosk> issueKiosks, ConnectionError connectionError) {
        // A success with a non-null list stores it and filters only when a tab is selected; every
        // other case falls through to the single no-content row.
        if (connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            if (issueKiosks != null){
                _completeDataset = issueKiosks;
                if (_selectedTab != null){
                    //call filter part
                    filterIssueList(_selectedTab.getPosition(), connectionError);
                }
                return;
            }
        }
        Pair<ConnectionError.ConnectionErrorType, String> noContentData;
        if (connectionError != null && ConnectionError.ConnectionErrorType.NoError != connectionError.getType()) {
            noContentData = new Pair<>(connectionError.getType(), null);
        }
        else {
            noContentData = new Pair<>(null, null);
        }
        // Keeps the highlight and pager rows and drops every row after them.
        if(_tmpDataset.size() > 2){
            _tmpDataset.subList(2,_tmpDataset.size()).clear();
        }

        _tmpDataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
        _builder.updateItems(_tmpDataset);
    }

    private void filterIssueList(int selectedTabPosition, ConnectionError connectionError){
        // Rows from index 2 on are always rebuilt from scratch, so repeated filtering never stacks
        // rows.
        if(_tmpDataset.size() > 2){
            _tmpDataset.subList(2,_tmpDataset.size()).clear();
        }
        if(selectedTabPosition == 0){ //info tab
            _tmpDataset.add(_summaryItem);
            _tmpDataset.add(_previewListItem);
        }
        else { //associated tab or bought tab
            StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext());
            for (IssueKiosk issueKiosk : _completeDataset) {
                // Skips the displayed issue itself; if no issue is stored, every fetched issue is
                // considered.
                if(_issueKiosk == null || (_issueKiosk != null && !issueKiosk.getId().equals(_issueKiosk.getId()))){
                    // For a title with A shown, B acquired and C not acquired, tab 1 lists C, tab
                    // 2 lists B, and A never appears.
                    if(issueKiosk.isAcquired() && selectedTabPosition == 2){
                        StoreKitCellViewDTO dto = builder.buildIssueDTO(issueKiosk);
                        _tmpDataset.add(new StoreKitItem(dto.getId(),dto, 2));
                    }
                    else if(!issueKiosk.isAcquired() && selectedTabPosition == 1){
                        StoreKitCellViewDTO dto = builder.buildIssueDTO(issueKiosk);
                        _tmpDataset.add(new StoreKitItem(dto.getId(),dto, 2));
                    }
                }
            }
        }
        // A size of 2 means no row was added, which the info tab never causes because it always
        // adds two rows. The message is chosen in this order: a connection error, then a title
        // with fewer than two issues (for example only the shown one), then the tab-specific text.
        if (_tmpDataset.size() == 2) {
            Pair<ConnectionError.ConnectionErrorType, String> noContentData = null;
            if (connectionError != null && ConnectionError.ConnectionErrorType.NoError != connectionError.getType()) {
                noContentData = new Pair<>(connectionError.getType(), connectionError.getMessage());
            }
            else if(_completeDataset.size() < 2){
                noContentData = new Pair<>(null, getResources().getString(R.string.issue_detail_no_content_exist_text));
            }
            else if(selectedTabPosition == 2){
                noContentData = new Pair<>(null, getResources().getString(R.string.issue_detail_no_content_bought_text));
            }
            else if(selectedTabPosition == 1)
                noContentData = new Pair<>(null, getResources().getString(R.string.issue_detail_no_content_available_text));
            _tmpDataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
        }

        _builder.updateItems(_tmpDataset);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The first selection is always handled; after that only a tab whose label differs from
        // the stored one triggers work, so selecting the same label again does nothing.
        if (_selectedTab == null || tab != null && tab.getText() != null && !tab.getText().equals(_selectedTab.getText())){
            // Associated and bought fetch the title's issues, and filtering happens in
            // onIssuesGot with _selectedTab, so it is set first (the answer may come at once). An
            // empty title bundle id fetches nothing and filters the stored issues at once.
            _selectedTab = tab;
            // The tab kind is found by comparing its label with the string resources, not by its
            // position.
            if(tab.getText() != null && (tab.getText().equals(getResources().getString(R.string.issue_detail_associated_filter_text)) || tab.getText().equals(getResources().getString(R.string.issue_detail_bought_filter_text)))){
                if(!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
                    // The answer arrives in onIssuesGot, which filters using the position of
                    // _selectedTab.
                    _controller.getIssuesByTitleId(_issueKiosk.getTitleBundleId(), this);
                }
                else {
                    filterIssueList(tab.getPosition(), null);
                }
            }
            else {
                //call filter part
                filterIssueList(tab.getPosition(), null);
            }
        }
        // Reassigned even when the branch above is skipped, so the latest Tab object is always the
        // stored one.
        _selectedTab = tab;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The fragment calls this before updateModel so the highlight view created later receives the
     * controller.
     */
    public void setDeeplinkControllerInterface(NextGenDeeplinkControllerInterface deeplinkControllerInterface) {
        _deeplinkControllerInterface = deeplinkControllerInterface;
    }
}
