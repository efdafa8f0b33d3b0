/*
 * Shows one title search result: buildUI inflates the layout once, and updateModel, run for each
 * bound Title, fills the name and description, sets the cover height and loads the cover by the
 * title's id. setMultiSectionView must run before updateModel, which dereferences
 * _multiSectionView. A click opens the detail screen with the Title as "EXTRA_ITEM" once a model
 * is bound.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleItemView extends GlobalSearchItemView<Title> implements View.OnClickListener {

    private TextView _title;
    private TextView _description;
    private Title _data;

    public TitleItemView(Context context) {
        super(context);
        buildUI();
    }

    public TitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public TitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {
        setOnClickListener(this);
        LayoutInflater.from(getContext()).inflate(R.layout.title_item_view, this, true);

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(),
                ScalingUtils.ScaleType.CENTER_CROP));

        _title = (TextView) findViewById(R.id.title_name);
        _description = (TextView) findViewById(R.id.title_description);

        // Integer division: spans 6 and 3 give 2, so loadPicture passes 100 / 2 = 50. A title span
        // above the search span gives 0, and loadPicture then throws ArithmeticException.
        _nbSpan = this.getResources().getInteger(R.integer.search_grid_span)
                / this.getResources().getInteger(R.integer.title_grid_span);
    }

    private void loadPicture() {
        List<String> ids = new ArrayList<>();
        Point coverSize = new Point(Pixels.convertDipsToPixels(StoreKitViewUtil.getPercentScreen(getContext(), 11, 100 / _nbSpan, Pixels.convertDipsToPixels(MARGIN))), 0);
        ids.add(_data.getId());
        // The cover URL is looked up from a one-element list holding only this title's id.
        String coverURL = CoverManager.getInstance(getContext()).getImageURLForTitle(coverSize, ids);

        // An empty URL leaves the drawee's current image in place, whether that is the placeholder
        // or an image set earlier.
        if(!TextUtils.isEmpty(coverURL))
            _cover.setImageURI(Uri.parse(coverURL));
    }

    @Override
    public void updateModel(Title item) {
        _data = item;
        _multiSectionView.getQuery();

        String titleLabel = _data.getName();
        String description = _data.getDescription();

        // Empty name or description clears the earlier text.
        if (!TextUtils.isEmpty(titleLabel)) {
            _title.setText(titleLabel);
        } else {
            _title.setText("");
        }

        if (!TextUtils.isEmpty(description)) {
            _description.setText(description);
        } else {
            _description.setText("");
        }

        // Uses the inherited updateCoverHeight, with WRAP_CONTENT width and COVER_HEIGHT, unlike
        // the category card's full width.
        updateCoverHeight();
        loadPicture();
    }

    @Override
    public void onClick(View v) {
        // _data stays null until updateModel runs, so a click before binding does nothing.
        if (_data != null) {
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            intent.putExtra("EXTRA_ITEM", _data);
            getContext().startActivity(intent);
        }
    }
}
