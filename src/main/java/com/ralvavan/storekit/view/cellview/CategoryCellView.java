/*
 * Shows a category in a cell: the title is the category name, the cover comes from the category's
 * image id list, and a tap opens the category's detail. It builds on StoreKitCellView but replaces
 * its text setup with alignment and hidden flags read from preferences. Cover loading uses a
 * cached URL plus a fill-mode request URL. On tap inside a detail activity it swaps a detail
 * fragment in on the back stack; elsewhere it starts the detail activity with a fade.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class CategoryCellView extends StoreKitCellView<CategoryCellViewDTO> implements View.OnClickListener {

    public CategoryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    public void updateModel(CategoryCellViewDTO dto) {
        // Parent text and sizing run first; the name then replaces the title text the parent
        // wrote, after the base class already measured that earlier text.
        super.updateModel(dto);

        _titleTextView.setText(_dto.getName());
    }

    @Override
    protected void updateImage(int width, int height) {
        // Nothing loads unless one dimension is positive and not Integer.MAX_VALUE.
        if (checkImageDimension(width, height)) {
            Point point = new Point(width, height);
            // The cached URL can show at once while the second URL is fetched at the measured
            // size; both go to the drawee view together.
            String cacheURL = CoverManager.getInstance(getContext()).getImageURLFromCache(point, _dto.getImageIdList(), null);
            String coverURL = CoverManager.getInstance(getContext()).getImageURL(point, _dto.getImageIdList(), null, ConnectionHelper.KyashuOperation.FILL);
            _coverAsyncImageView.setImageUrl(cacheURL, coverURL);
        }
    }

    @Override
    protected void initTextViewProperties() {
        // Because this replaces StoreKitCellView's version, _titleType and _subscriptionType stay
        // null, so setTitle and setSubtitle show any non-empty text. Alignment defaults to 1, and
        // the title is visible unless the preference says it is hidden.
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKCategoryCellViewTitleAlignement", 1));
        setTextViewHidden(_titleTextView, StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKCategoryCellViewTitleHidden", false));
    }

    @Override
    public void onClick(View v) {
        // Without a bound model a tap does nothing.
        if (_dto != null) {
            // Inside a detail activity the detail is shown in place as a fragment; any other
            // context launches a new detail activity.
            if (getContext() instanceof BaseStoreKitDetailActivity) {
                Fragment detailFragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailCategoryFragment(_dto.getId());
                // If the factory gives no fragment, the tap has no effect.
                if (detailFragment != null) {

                    if (getContext() instanceof BaseStoreKitDetailActivity) {
                        BaseStoreKitDetailActivity detailActivity = (BaseStoreKitDetailActivity)getContext();
                        // Listeners are reset so only the hosting activity receives palette
                        // updates for the new detail.
                        detailActivity.getStoreKitPalette().clearPaletteListenerList();
                        detailActivity.getStoreKitPalette().addPaletteListener(detailActivity);
                    }

                    // The tag comes from the fragment's arguments, which must be present or this
                    // throws.
                    String tag = detailFragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");
                    FragmentTransaction transaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    // The back stack entry lets Back return to the content being replaced.
                    transaction.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
                    transaction.replace(R.id.storekit_activity_content_view, detailFragment, tag).commit();
                }
            } else {
                Intent categoryDetailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                // Id and item class tell the detail activity what to load.
                categoryDetailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
                categoryDetailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);
                getContext().startActivity(categoryDetailIntent);
                ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }
}
