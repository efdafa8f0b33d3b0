/*
 * Shows a titled horizontal list of store cell views and shares their view holders across every
 * instance of this header through one static queue. When an instance detaches, its RecyclerView
 * pool is drained into the queue. The SEViewCacheExtension then hands those holders to any list
 * that needs a view before the pool or adapter is tried. A single application-wide lifecycle
 * callback removes holders whose view belongs to a destroyed activity. onFinishInflate must run
 * before updateModel or any binding, since it sets up the spacing, the pool size and the cache
 * extension's dataset.
 */
package com.ralvavan.storekit.view.listview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StoreElementListHeaderView extends StoreKitGenericListHeaderView<Pair<String, List<StoreKitCellViewDTO>>, StoreKitCellViewDTO> {

    protected Pair<String, List<StoreKitCellViewDTO>> _model;
    protected SEViewCacheExtension _seViewCacheExtension;
    /**
     * This is the divisor in getItemHeight, so it must not be zero.
     */
    protected int rowCount = 1;

    /**
     * Static, so holders offered by one instance can be taken by another, including one in a
     * different activity.
     */
    private static BlockingQueue<StoreElementListViewHolder> sViewQueue = new LinkedBlockingQueue<>();

    public float _itemSpacing = 0;

    /**
     * Registered at most once per process, because registerViewRemover checks it for null.
     */
    private static Application.ActivityLifecycleCallbacks _viewRemover;

    public StoreElementListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Every instance calls this, but only the first one actually registers the callback.
        initActivityLifeCycleToRemoveUnusableViews();
    }

    @Override
    public RecyclerView.Adapter buildAdapter(List<StoreKitCellViewDTO> dataset) {
        return new StoreElementListAdapter(dataset);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _builder.setSeeAllVisibility(false);
        // This is the spacing that getItemHeight subtracts twice per row.
        _itemSpacing = getResources().getDimensionPixelSize(R.dimen.storekit_detailview_category_grid_interspace);
        _seViewCacheExtension = new SEViewCacheExtension();
        // View type 0 is the only type the adapter returns, so this caps the whole pool at 12
        // holders.
        _builder.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(0, 12);
        // The extension is consulted before the recycled pool, so holders from the shared queue
        // are used first.
        _builder.getRecyclerView().setViewCacheExtension(_seViewCacheExtension);
        // The extension keeps this list reference, so it sees updates only while the builder keeps
        // changing this same list object.
        _seViewCacheExtension.setCacheDataSet(_builder.getDataset());
    }

    @Override
    public void updateModel(Pair<String, List<StoreKitCellViewDTO>> data) {
        _model = data;
        // A null model empties the current dataset in place and refreshes the adapter instead of
        // loading anything.
        if (data != null) {
            _builder.updateItems(data.second);
            _titleTextView.setText(data.first);
            // Only a RecyclerViewHorizontal gets the title as its unique id.
            if (_builder.getRecyclerView() instanceof RecyclerViewHorizontal)
                ((RecyclerViewHorizontal) _builder.getRecyclerView()).setUniqueId(data.first);
        } else {
            _builder.getDataset().clear();
            _builder.getAdapter().notifyDataSetChanged();
        }

        // The no-content view shows when the model is null or the dataset ended up empty.
        if (!_builder.getDataset().isEmpty() && data != null) {
            _builder.updateNoContentView(false);
        } else {
            _builder.updateNoContentView(true);
        }
    }

    @Override
    public Pair<String, List<StoreKitCellViewDTO>> getModel() {
        return _model;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Move the recycled view holders into the shared queue so other lists can reuse them
        while (true) {
            // getRecycledView removes the holder it returns, so this loop drains the pool and ends
            // when it returns null. The cast works because the adapter creates only
            // StoreElementListViewHolder.
            StoreElementListViewHolder listViewHolder = (StoreElementListViewHolder) _builder.getRecyclerView().getRecycledViewPool().getRecycledView(0);
            if (listViewHolder == null) {

                return;
            }

            // Holders from a finishing or destroyed activity are dropped rather than queued.
            if (isValid(listViewHolder.getGenericItemView().getContext()))
                sViewQueue.offer(listViewHolder);
        }
    }

    /**
     * Check if the activity is valid
     *
     * @param context
     * @return false if the context is a destroyed or finishing activity
     */
    private static boolean isValid(Context context) {
        boolean isValide = true;

        // Contexts that are not an AppCompatActivity always count as valid. isDestroyed is only
        // checked on API 17 and above, where it exists.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            boolean isDestroyed = Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
            isValide = !isDestroyed && !activity.isFinishing();
        }

        return isValide;
    }

    public View getHeaderView() {
        return _headerLayout;
    }

    /**
     * Get the RecyclerView inner margin space
     *
     * @return
     */
    public float getItemSpacing() {
        return _itemSpacing;
    }

    /**
     * Return the RecyclerView height without the spacing, divided by the row count
     *
     * @return the caculated view height
     */
    public int getItemHeight() {
        // Each row loses spacing above and below. For example, a measured height of 600 with
        // spacing 8 and rowCount 2 gives (600 - 32) / 2 = 284. This needs the RecyclerView to have
        // been measured; before that the measured height is 0.
        return ((_builder.getRecyclerView().getMeasuredHeight()) - ((int) ((getItemSpacing() * 2) * (rowCount)))) / rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void initActivityLifeCycleToRemoveUnusableViews() {
        registerViewRemover((Application) getContext().getApplicationContext());
    }

    private static void registerViewRemover(Application application) {
        if (_viewRemover == null) {
            _viewRemover = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                // Drops queued holders whose item view context is the destroyed activity, so the
                // shared queue does not keep that activity's views.
                @Override
                public void onActivityDestroyed(Activity activity) {
                    for (StoreElementListViewHolder current : sViewQueue) {
                        if (null != current.getGenericItemView() && activity == current.getGenericItemView().getContext()) {
                            sViewQueue.remove(current);
                        }
                    }
                }

            };

            application.registerActivityLifecycleCallbacks(_viewRemover);
        }
    }

    /**
     * RecyclerViewAdapter class
     *
     * @param <DTO> kind of StoreKitCellViewDTO objects host inside the list
     */
    public class StoreElementListAdapter<DTO extends StoreKitCellViewDTO> extends RecyclerView.Adapter<StoreElementListViewHolder> {

        protected List<DTO> _dataAdapter;

        /**
         * StoreElementListAdapter contructor
         *
         * @param dataAdapter
         */
        public StoreElementListAdapter(List<DTO> dataAdapter) {
            _dataAdapter = dataAdapter;
        }

        @Override
        public StoreElementListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the header's own context, which is the context isValid and the
            // lifecycle callback later compare against.
            return new StoreElementListViewHolder((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.cell_view_generic_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(StoreElementListViewHolder holder, int position) {
            // Sets the computed height on the DTO itself before binding, so the cell view sees it
            // through updateModel.
            _dataAdapter.get(position).setMaxHeight(getItemHeight());
            holder.getGenericItemView().updateModel(_dataAdapter.get(position));
        }

        @Override
        public int getItemCount() {
            return _dataAdapter.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Always 0, matching the pool limit set in onFinishInflate and the type requested from
            // the cache extension.
            return 0;
        }
    }

    /**
     * Object which manage cellview view holder
     */
    public static class StoreElementListViewHolder<V extends StoreKitCellView> extends RecyclerView.ViewHolder {

        protected V _genericItemView;

        public V getGenericItemView() {
            return _genericItemView;
        }

        public StoreElementListViewHolder(V v) {
            super(v);
            _genericItemView = v;
        }
    }

    public class SEViewCacheExtension extends RecyclerView.ViewCacheExtension {

        List<StoreKitCellViewDTO> cacheDataSet;

        @Override
        public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
            StoreKitCellView view = null;
            StoreElementListViewHolder holder = null;

            for (StoreElementListViewHolder h : sViewQueue) {
                // The holder is taken only if remove returns true, so two lists cannot both claim
                // the same queued holder.
                if (type == h.getItemViewType() && sViewQueue.remove(h)) {
                    holder = h;
                    break;
                }
            }

            // Binds the same way onBindViewHolder does. A null return makes RecyclerView fall back
            // to its pool or the adapter.
            if (null != holder) {
                cacheDataSet.get(position).setMaxHeight(getItemHeight());
                holder.getGenericItemView().updateModel(cacheDataSet.get(position));
                view = holder.getGenericItemView();
            }

            return view;
        }

        public void setCacheDataSet(List<StoreKitCellViewDTO> cacheDataSet) {
            this.cacheDataSet = cacheDataSet;
        }
    }
}
