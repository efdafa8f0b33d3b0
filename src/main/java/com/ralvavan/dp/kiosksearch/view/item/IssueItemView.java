/*
 * Shows one issue search result: buildUI inflates the layout and finds its views, and updateModel,
 * run for each bound IssueKiosk, loads the cover, fills the title, date and description, and
 * chooses between a price label and an action icon from the issue's ownership and download state.
 * setMultiSectionView must be called before updateModel, which dereferences _multiSectionView. A
 * click opens the detail screen with the issue's id and the Issue class, and relies on updateModel
 * having set _issueKiosk.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IssueItemView extends GlobalSearchItemView<IssueKiosk> implements View.OnClickListener {

    private TextView _title;
    private TextView _date;
    private TextView _description;
    private TextView _occurrence;                   // Occurrence of the query in the results.
    private TextView _price;
    private ImageButton _icon;
    private ImageView _action;
    private IssueKiosk _issueKiosk;

    public IssueItemView(Context context) {
        super(context);
        buildUI();
    }

    public IssueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public IssueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    protected void buildUI() {
        // The whole card is the click target, handled by onClick below.
        setOnClickListener(this);

        // Inflation precedes the lookups below, which search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.issue_item_view, this, true);

        _cover = (CacheSimpleDraweeView) findViewById(R.id.picture);
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(),
                ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.issue_title);
        _date = (TextView) findViewById(R.id.issue_date);
        _description = (TextView) findViewById(R.id.issue_description);
        _occurrence = (TextView) findViewById(R.id.issue_occurence);
        _price = (TextView) findViewById(R.id.issue_price);
        _action = (ImageView) findViewById(R.id.issue_action);

        // Integer division: spans 4 and 2 give 2, so loadCover passes 100 / 2 = 50. An issue span
        // larger than the search span makes this 0, and loadCover then throws ArithmeticException.
        _nbSpan = this.getResources().getInteger(R.integer.search_grid_span)
                / this.getResources().getInteger(R.integer.issue_grid_span);
    }

    private void loadCover() {
        // Load the cover, using the cached URL as the low resolution image.

        Point coverSize = new Point(Pixels.convertDipsToPixels(StoreKitViewUtil.getPercentScreen(getContext(), 10, 100 / _nbSpan, Pixels.convertDipsToPixels(MARGIN))), 0);

        // The best source yields two URLs: a cached one shown first as the low-resolution image,
        // and the requested one that replaces it once loaded.
        CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, coverSize);
        // Passing the current controller lets Fresco reuse it when the view is bound again,
        // instead of building a fresh one each time.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(url.getCachedURL()))
                .setImageRequest(ImageRequest.fromUri(url.getRequestedURL()))
                .setOldController(_cover.getController())
                .build();

        _cover.setController(controller);
    }

    @Override
    public void updateModel(IssueKiosk item) {

        // _issueKiosk, not the inherited _data, holds the bound model; onClick and loadCover read
        // it.
        _issueKiosk = item;
        _multiSectionView.getQuery();

        updateCoverHeight();
        loadCover();

        String title = _issueKiosk.getName();
        Date date = _issueKiosk.getPublicationDate();
        String description = _issueKiosk.getDescription();
        String price = _issueKiosk.getPrice();
        // Both flags come from the per-source state of the source that getBestSource picks for
        // CONTENT, looked up by its id.
        boolean isDownloading = _issueKiosk.getSourceKiosk(IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT).getId()).isDownloading();
        boolean isDownloaded = _issueKiosk.getSourceKiosk(IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT).getId()).isDownloaded();

        if (!TextUtils.isEmpty(title)) {
           // An empty title or description, or a null date, sets the text to "" so none of the
           // previous issue's text stays.
           _title.setText(title);
        } else {
            _title.setText("");
        }

        if (date != null) {

            // Full month name and four-digit year in the default locale. A null date clears the
            // text.
            DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
            String formattedDate = dateFormat.format(date);
            _date.setText(formattedDate);
        } else {
            _date.setText("");
        }

        if (!TextUtils.isEmpty(description)) {
            _description.setText(description);
        } else {
            _description.setText("");
        }

        // Branch order sets priority: an unowned issue with a price string shows the price even if
        // isFree is true. If no branch matches, as while downloading, both views are hidden.
        if (!TextUtils.isEmpty(price) && !_issueKiosk.isAcquired() && !_issueKiosk.isInLibrary()) {
            _action.setVisibility(View.GONE);
            _price.setVisibility(View.VISIBLE);
            // The buy string is a format resource filled with the issue's price string.
            _price.setText(String.format(this.getResources().getString(R.string.issue_detail_buy_text), _issueKiosk.getPrice()));
        } else if (_issueKiosk.isFree() && !_issueKiosk.isAcquired() && !_issueKiosk.isInLibrary()) {
            _action.setVisibility(View.GONE);
            _price.setVisibility(View.VISIBLE);
            _price.setText(getResources().getString(R.string.free));
        } else if (_issueKiosk.isAcquired() && !isDownloading && !isDownloaded) {
            // If the issue is acquired but not downloaded
            _price.setVisibility(View.GONE);
            // Reached only when the first two branches fail; for an acquired issue neither of them
            // can match, since both require !isAcquired().
            _action.setVisibility(View.VISIBLE);
            _action.setImageResource(R.drawable.ic_file_download_white_24dp);
        } else if (_issueKiosk.isAcquired() && _issueKiosk.isInLibrary() && isDownloaded) {
            // If the magazine is downloaded
            _price.setVisibility(View.GONE);
            // Needs all three conditions: an acquired, downloaded issue for which isInLibrary()
            // reports false falls through to the last branch and shows neither view.
            _action.setVisibility(View.VISIBLE);
            _action.setImageResource(R.drawable.ic_visibility_white_24dp);
        } else {
            _price.setVisibility(View.GONE);
            _action.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        // The detail screen receives the id and Issue.class rather than the IssueKiosk itself.
        intent.putExtra("EXTRA_ITEM_ID", _issueKiosk.getId());
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        getContext().startActivity(intent);
    }
}
