/*
 * Shows an issue's preview pictures as a horizontal strip and opens a full screen pager when one
 * is tapped. The store kit list builder creates the list and owns two datasets. updateModel
 * refills the temporary dataset with one StoreKitItem per preview ID and passes it to updateItems.
 * Each created or bound IssueDetailPreviewView reports its clicks back to this view. The strip has
 * a fixed height while there are previews and zero height otherwise. The click handler sends the
 * preview ID list kept in _data, plus the tapped cell's ID, which is also the transition name the
 * cell set on its cover.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.List;

public class IssueDetailPreviewListView extends FrameLayout implements StoreKitGenericItemInterface<List<String>>, IssueDetailPreviewView.OnPreviewItemClickListener, RecyclerViewVertical.HorizontalScrollableElementInterface {

    /**
     * Holds the last preview ID list from updateModel. The whole list is sent to the picture
     * pager, so it must be an ArrayList at click time.
     */
    private List<String> _data;
    private StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * Scratch list taken from the builder. It is cleared and refilled on every non-empty update,
     * then handed back through updateItems.
     */
    protected List<StoreKitItem> _tmpDataset;
    protected List<StoreKitItem> _dataset;

    public IssueDetailPreviewListView(Context context) {
        this(context, null);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        buildUI();
    }

    private void buildUI() {
        // The anonymous builder supplies the adapter. Both dataset fields are read from the
        // builder, so they can only be assigned after this call returns.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseHorizontalListBuilder<StoreKitItem>(this) {

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                        // Every view type gets the same preview cell, wired to report its clicks
                        // to this list view.
                        IssueDetailPreviewView cellView = new IssueDetailPreviewView(IssueDetailPreviewListView.this.getContext());
                        cellView.setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                        return new StoreKitGenericAdapter.GenericViewHolder<IssueDetailPreviewView>(cellView);
                    }

                }) {

                    @Override
                    public void onBind(GenericViewHolder viewHolder, int position) {
                        super.onBind(viewHolder, position);
                        IssueDetailPreviewView cellView = (IssueDetailPreviewView) viewHolder.getGenericItemInterface();
                        // The listener is set again on every bind. If onViewRecycled has cleared
                        // it, this restores it so a reused cell still reports taps.
                        cellView.setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                    }

                };
            }

        });
        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();

        int height = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Both sides get a 15 dp margin converted to pixels; top and bottom stay at zero.
        params.setMargins(Pixels.convertDipsToPixels(15), 0, Pixels.convertDipsToPixels(15), 0);
        setLayoutParams(params);
    }

    @Override
    public void updateModel(List<String> data) {
        _data = data;
        if (_data != null && !_data.isEmpty()) {
            // The layout params are applied again here because an earlier empty list may have
            // collapsed the view to zero height.
            int height = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.setMargins(Pixels.convertDipsToPixels(15), 0, Pixels.convertDipsToPixels(15), 0);
            setLayoutParams(params);
            // The new list holds one item per preview ID.
            _tmpDataset.clear();
            if (_data != null && !_data.isEmpty()) {
                for (String previewId : _data) {
                    // Each ID becomes exactly one item, so three preview IDs give three cells in
                    // the same order.
                    _tmpDataset.add(new StoreKitItem(previewId, previewId, 14));
                }
            }
            _builder.updateItems(_tmpDataset);
        } else {
            // Null or empty data collapses the view to zero height and leaves the previous items
            // in the builder unchanged.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    @Override
    public void onPreviewItemClick(IssueDetailPreviewView issueDetailPreviewView) {
        Intent intent = new Intent(getContext(), FullScreenPicturePagerActivity.class);

        String previewId = issueDetailPreviewView.getPreviewId();

        Bundle bun = new Bundle();
        // The pager receives the full ID list, plus the tapped ID as the picture to start from.
        bun.putStringArrayList("pictureIds", (ArrayList<String>) _data);
        bun.putString("currentPictureId", previewId);
        intent.putExtras(bun);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the context must be an AppCompatActivity, because the scene
            // transition needs the hosting activity.
            AppCompatActivity activity = (AppCompatActivity) getContext();

            View cover = issueDetailPreviewView.findViewById(R.id.picture);
            // The preview ID is the transition name, matching what
            // IssueDetailPreviewView.setupTransition gave the cover, so the tapped picture
            // animates into the pager.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, cover, previewId);
            getContext().startActivity(intent, options.toBundle());
        } else {
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Always true, which marks this strip to RecyclerViewVertical as an element that scrolls
        // horizontally.
        return true;
    }

}
