/*
 * Shows one category search result as a card: buildUI inflates the layout once per construction,
 * and updateModel, called for each bound Category, sets the name, resizes the cover and loads its
 * image. setMultiSectionView must run before updateModel, which dereferences _multiSectionView. A
 * click opens the detail screen with the Category as the "EXTRA_ITEM" extra, and does so only once
 * a model is bound.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class CategoryItemView extends GlobalSearchItemView<Category> implements View.OnClickListener {

    private TextView _title;
    private TextView _occurrence;                   // Occurrence of the query in the results.
    private Category _data;

    public CategoryItemView(Context context) {
        super(context);
        buildUI();
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {
        setOnClickListener(this);

        // Inflation must come before the findViewById calls below; attaching to this view makes
        // the layout's views its children.
        LayoutInflater.from(getContext()).inflate(R.layout.category_item_view, this, true);

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(),
                ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.category_name);
        _occurrence = (TextView) findViewById(R.id.category_occurence);

        // Integer division of two resources: for example, spans 6 and 2 give 3, and loadPicture
        // then passes 100 / 3 = 33. A category span above the search span gives 0 here, and
        // loadPicture then throws ArithmeticException.
        _nbSpan = this.getResources().getInteger(R.integer.search_grid_span)
                / this.getResources().getInteger(R.integer.category_grid_span);
    }

    private void loadPicture() {
        Point coverSize = new Point(Pixels.convertDipsToPixels(StoreKitViewUtil.getPercentScreen(getContext(), 10, 100 / _nbSpan, Pixels.convertDipsToPixels(MARGIN))), 0);
        CoverManager.getInstance(getContext()).getImageURLFromCache(coverSize, _data.getHeaderImagesIds(), null);
        // The width comes from the screen helper and the height is left at 0; the URL is built
        // from the category's header image ids with the FILL operation.
        String coverURL = CoverManager.getInstance(getContext()).getImageURL(coverSize, _data.getHeaderImagesIds(), null, ConnectionHelper.KyashuOperation.FILL);
        _cover.setImageURI(Uri.parse(coverURL));
    }

    @Override
    protected void updateCoverHeight() {
        // Unlike the base version, which uses WRAP_CONTENT, the cover fills the parent's width
        // while keeping the shared COVER_HEIGHT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MultiSectionView.COVER_HEIGHT);
        _cover.setLayoutParams(params);
    }

    @Override
    public void updateModel(Category item) {
        _data = item;
        _multiSectionView.getQuery();

        String categoryLabel = _data.getName();
        // An empty name clears the TextView, so a reused view does not keep the previous label.
        if (!TextUtils.isEmpty(categoryLabel)) {
            _title.setText(categoryLabel);
        } else {
            _title.setText("");
        }

        updateCoverHeight();
        loadPicture();
    }

    @Override
    public void onClick(View v) {
        // _data is null until updateModel has run, so an early click does nothing.
        if (_data != null) {
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            intent.putExtra("EXTRA_ITEM", _data);
            getContext().startActivity(intent);
        }
    }
}
