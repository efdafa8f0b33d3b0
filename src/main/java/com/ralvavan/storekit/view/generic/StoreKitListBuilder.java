/*
 * Builds a RecyclerView list whose layout, layout manager and adapter come from a
 * StoreKitListBuilderInterface, and keeps the data list, layout manager and adapter so callers can
 * work with them. buildUI creates the builder and runs build, which inflates the layout, finds
 * recycler_view and creates the lists. build then sets the layout manager and finally the adapter,
 * which is built over the builder's own list. The two nested abstract classes supply vertical or
 * horizontal linear layouts and leave the adapter to their subclasses. updateItems reports changes
 * to the adapter through _updateObserver, and updateNoContentView swaps the list for an
 * empty-state view that is added only when first needed.
 */
package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.List;

public class StoreKitListBuilder<DataSet> {

	/** Main view of the list */
	protected View _contentView;

	/**
	 * The recyclerview component when list view type is vertical or horizontal
	 */
	protected RecyclerView _recyclerView;

	/** Adapter that link view and data */
	protected RecyclerView.Adapter _genericAdapter;

	/** Data displayed by the list */
	protected List<DataSet> _dataset;

	/**
	 * Second list, created empty in build and reachable only through getTmpDataset and
	 * setTmpDataset.
	 */
	protected List<DataSet> _tmpDataset;

	/** Layout manager of the list view */
	protected RecyclerView.LayoutManager _layoutManager;

	public static abstract class BaseVerticalListBuilder<DataSet>
			implements
				StoreKitListBuilderInterface<DataSet> {

		/**
		 * Container the list layout is inflated into; it also supplies the Context for the layout
		 * manager.
		 */
		private ViewGroup _rootViewGroup;

		public BaseVerticalListBuilder(ViewGroup rootViewGroup) {
			_rootViewGroup = rootViewGroup;
		}

		@Override
		public View inflateLayout() {
			// With attachToRoot true, inflate returns _rootViewGroup itself, so the builder's
			// _contentView is the caller's container, which holds the inflated list.
			View view = LayoutInflater.from(_rootViewGroup.getContext())
					.inflate(R.layout.view_generic_vertical_list,
							_rootViewGroup, true);
			return view;
		};

		@Override
		public RecyclerView.LayoutManager buildLayoutManager() {
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
					_rootViewGroup.getContext(), LinearLayoutManager.VERTICAL,
					false);

			return layoutManager;
		}
	}

	public static abstract class BaseHorizontalListBuilder<DataSet>
			implements
				StoreKitListBuilderInterface<DataSet>,
				RecyclerViewVertical.HorizontalScrollableElementInterface {

		private ViewGroup _rootViewGroup;

		public BaseHorizontalListBuilder(ViewGroup rootViewGroup) {
			_rootViewGroup = rootViewGroup;
		}

		@Override
		public View inflateLayout() {
			View view = LayoutInflater.from(_rootViewGroup.getContext())
					.inflate(R.layout.view_generic_horizontal_list,
							_rootViewGroup, true);

			return view;
		};

		@Override
		public RecyclerView.LayoutManager buildLayoutManager() {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                    _rootViewGroup.getContext(), LinearLayoutManager.HORIZONTAL,
                    false);

			return layoutManager;
		}

		@Override
		public boolean isElementHorizontallyScrollable() {
			return true;
		}

	}

	/**
	 * The constructor is protected, so this factory is how a built list is obtained; build has
	 * already run when the builder is returned.
	 */
	public static <DS> StoreKitListBuilder<DS> buildUI(
			StoreKitListBuilderInterface<DS> listBuilder) {
		StoreKitListBuilder<DS> builder = new StoreKitListBuilder<DS>();
		builder.build(listBuilder);
		return builder;
	}

	protected StoreKitListBuilder() {

	}

	protected void build(StoreKitListBuilderInterface<DataSet> listBuilderInterface) {
		// Inflate layout
		_contentView = listBuilderInterface.inflateLayout();

		// Retrieve recyclerview component
		_recyclerView = (RecyclerView) _contentView
				.findViewById(R.id.recycler_view);
		// Tells the RecyclerView that its own size does not depend on the adapter contents, so
		// item changes do not re-layout the RecyclerView itself.
		_recyclerView.setHasFixedSize(true);

		// Datasets
		_dataset = new ArrayList<DataSet>();
		_tmpDataset = new ArrayList<DataSet>();

        // Layout manager
        _layoutManager = listBuilderInterface.buildLayoutManager();
		_recyclerView.setLayoutManager(_layoutManager);

		// Adapter
        _genericAdapter = listBuilderInterface.buildAdapter(_dataset);
		// The adapter is given _dataset, the same list object that updateItems later passes to
		// RecyclerViewAdapterUtils, so it is built after the lists are created.
		_recyclerView.setAdapter(_genericAdapter);
	}

	/**
	 * Each reported range change is turned into the matching notify call on _genericAdapter, using
	 * the single-item variant when itemCount is 1. Only single-item moves are passed on.
	 */
	protected RecyclerView.AdapterDataObserver _updateObserver = new RecyclerView.AdapterDataObserver() {

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			if (itemCount == 1) {
				_genericAdapter.notifyItemChanged(positionStart);
			} else {
				_genericAdapter.notifyItemRangeChanged(positionStart, itemCount);
			}

		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			if (itemCount == 1) {
				_genericAdapter.notifyItemInserted(positionStart);
			} else {
				_genericAdapter.notifyItemRangeInserted(positionStart,
						itemCount);
			}
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			if (itemCount == 1) {
				_genericAdapter.notifyItemRemoved(positionStart);
			} else {
				_genericAdapter.notifyItemRangeRemoved(positionStart, itemCount);
			}
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition,
				int itemCount) {
			if (itemCount == 1) {
				_genericAdapter.notifyItemMoved(fromPosition, toPosition);
			}
		}
	};

	public void updateItems(List<DataSet> updatedDataSet) {
		// Passes the current list, the new list and the range from 0 to the current size; the
		// changes found reach the adapter through _updateObserver.
		RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset,
				updatedDataSet, 0, _dataset.size());
	}

	public void updateNoContentView(boolean isNoContentViewVisible) {
		// _contentView is the container returned by inflateLayout, so the empty-state view is
		// added beside the inflated list.
		ViewGroup recyclerViewContainer = (ViewGroup) _contentView;

		// The lookup by tag lets repeated calls reuse one view instead of adding another; the view
		// is created only when it has to be shown.
		View noContentView = recyclerViewContainer
				.findViewWithTag("BaseListNoContentItemView");
		if (isNoContentViewVisible && noContentView == null) {
			noContentView = new BaseListNoContentItemView(
					recyclerViewContainer.getContext());

			ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			noContentView.setLayoutParams(layoutParams);
			noContentView.setTag("BaseListNoContentItemView");
			recyclerViewContainer.addView(noContentView);
		}

		if (noContentView != null) {
			noContentView.setVisibility(isNoContentViewVisible
					? View.VISIBLE
					: View.GONE);
		}

		// The list takes the opposite visibility; when hiding and no empty-state view exists yet,
		// only the list changes.
		getRecyclerView().setVisibility(isNoContentViewVisible
				? View.GONE
				: View.VISIBLE);

	}

	// ========== GETTER & SETTER ==========
	public RecyclerView.Adapter getAdapter() {
		return _genericAdapter;
	}

	public RecyclerView.LayoutManager getLayoutManager() {
		return _layoutManager;
	}

	public RecyclerView getRecyclerView() {
		return _recyclerView;
	}

	public List<DataSet> getTmpDataset() {
		return _tmpDataset;
	}

	public void setTmpDataset(List<DataSet> tmpDataset) {
		this._tmpDataset = tmpDataset;
	}

	public void setDataset(List<DataSet> dataset) {
		this._dataset = dataset;
	}

	public List<DataSet> getDataset() {
		return _dataset;
	}

	public void addAllDataset(List<DataSet> dataset) {
		// Appends in place to the list the adapter was built with; no notify call is made here.
		_dataset.addAll(dataset);
	}

}
