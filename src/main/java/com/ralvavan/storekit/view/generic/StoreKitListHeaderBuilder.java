/*
 * Extends the list builder with a "see all" button read from the same inflated layout, tinted with
 * the primary dark colour and hidden until a caller shows it. Its own buildUI factory runs the
 * overridden build. The empty-state toggling follows the same tag lookup and visibility rules as
 * the parent.
 */
package com.ralvavan.storekit.view.generic;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.storekit.view.R;

public class StoreKitListHeaderBuilder<DataSet>
		extends
			StoreKitListBuilder<DataSet> {

	/** SeeAll button */
	protected Button _seeAllButton;

	public static <DS> StoreKitListHeaderBuilder<DS> buildUI(
			StoreKitListBuilderInterface<DS> listBuilder) {
		StoreKitListHeaderBuilder<DS> builder = new StoreKitListHeaderBuilder<DS>();
		builder.build(listBuilder);
		return builder;
	}

	protected StoreKitListHeaderBuilder() {

	}

	@Override
	protected void build(
			StoreKitListBuilderInterface<DataSet> listBuilderInterface) {
		// super.build must run first because it sets _contentView, which the button lookup needs.
		super.build(listBuilderInterface);

		// Retrieve see all button
		_seeAllButton = (Button) _contentView
				.findViewById(R.id.base_list_seeAll);
		// SRC_ATOP tints the button's existing background drawable with the colour while keeping
		// the drawable's shape.
		_seeAllButton.getBackground().setColorFilter(
				_contentView.getContext().getResources()
						.getColor(R.color.app_solid_primary_dark_color),
				PorterDuff.Mode.SRC_ATOP);

		// See all button is hidden by default
		setSeeAllVisibility(false);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden button takes up no space.
	 */
	public void setSeeAllVisibility(boolean visible) {
		_seeAllButton.setVisibility(visible
				? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void updateNoContentView(boolean isNoContentViewVisible) {
		ViewGroup recyclerViewContainer = (ViewGroup) _contentView;

		// The empty-state view is created once, on the first call that shows it, and is found by
		// its tag and reused afterwards.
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

		getRecyclerView().setVisibility(isNoContentViewVisible
				? View.GONE
				: View.VISIBLE);

	}
}
