/*
 * Shows a Title item in a cell, with its name as title text, its creation date as subtitle and a
 * cover looked up by its id. It reuses StoreKitCellView's sizing but replaces its text setup with
 * preference-driven alignment and hidden flags for both text views. A tap opens the item's detail,
 * as a back-stacked fragment inside a detail activity or as a new activity with a fade elsewhere.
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

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class TitleCellView<V extends TitleCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {

    public TitleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    public void updateModel(V dto) {
        // Base sizing measures the title and subtitle set by StoreKitCellView. The name and date
        // below then replace that text without another sizing pass.
        super.updateModel(dto);

        _titleTextView.setText(_dto.getName());
        // The date is written only while _subtitleHidden is false, using the shared date format.
        if (!_subtitleHidden) {
            _subtitleTextView.setText(getDateFormat(getContext()).format(_dto.getCreationDate()));
        }
    }

    @Override
    protected void updateImage(int width, int height) {
        if (checkImageDimension(width, height)) {
            Point point = new Point(width, height);
            // The cached URL is looked up by item id, so a previously fetched cover can show at
            // once.
            String cacheURL = CoverManager.getInstance(getContext()).getImageURLFromCache(point, _dto.getId(), null);

            // A Title carrying only the id is built just to request the cover URL at the measured
            // size.
            Title title = new Title();
            title.setId(_dto.getId());
            String coverURL = CoverManager.getInstance(getContext()).getCoverURL(title, point, _dto.getId());
            _coverAsyncImageView.setImageUrl(cacheURL, coverURL);
        }
    }

    @Override
    protected void initTextViewProperties() {
        // Replaces StoreKitCellView's resource-driven setup, so _titleType and _subscriptionType
        // stay null. Each view uses alignment 1 and stays visible unless its preference says
        // otherwise.
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKTitleCellViewTitleAlignement", 1));
        setTextViewHidden(_titleTextView, StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKTitleCellViewTitleHidden", false));

        setTextViewAlignment(_subtitleTextView, StoreKitSharedPreferences.getIntPref(getContext(), "AFKKTitleCellViewSubtitleAlignement", 1));
        setTextViewHidden(_subtitleTextView, StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKTitleCellViewSubtitleHidden", false));
    }

    @Override
    public void onClick(View v) {
        // Without a bound model a tap does nothing.
        if (_dto != null) {
            if (getContext() instanceof BaseStoreKitDetailActivity) {
                Fragment detailFragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailTitleFragment(_dto.getId());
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
                Intent titleDetailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                // Id and the Title class tell the detail activity what to load.
                titleDetailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
                titleDetailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);
                getContext().startActivity(titleDetailIntent);
                ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }
}
