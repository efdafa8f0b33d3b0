/*
 * Generic store cell that chooses what its title and subtitle show from integer resources, fills
 * them from the data object, and loads the cover from its cover parameters. DescriptionType maps
 * resource ids to kinds of text and can derive that text from an Issue. initTextViewProperties
 * runs after inflation and fixes both types plus the text views' visibility and line mode.
 * updateModel then sets the text and the transition name before the base sizing, so sizing
 * measures the text just set. A tap starts the detail activity, with a shared cover transition for
 * issues on Lollipop and later.
 */
package com.ralvavan.storekit.view.cellview;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class StoreKitCellView<DTO extends StoreKitCellViewDTO> extends BaseCellView<DTO> implements View.OnClickListener {

    /**
     * The ids match the values stored in the title and subtitle type integer resources.
     */
    public static enum DescriptionType {
        none(-1), name(0), subtitle(1), date(2), price(3), state(4);

        int id;

        DescriptionType(int id) {
            this.id = id;
        }

        /**
         * Linear search over the values; an id outside -1..4 throws IllegalArgumentException.
         */
        public static DescriptionType fromId(int id) {
            for (DescriptionType f : values()) {
                if (f.id == id) return f;
            }
            throw new IllegalArgumentException();
        }

        public String getDescriptionText(Context context, Issue issue) {
            String descriptionText;
            // Switches on the numeric id, so case 1 reads the "subtitle" metadata entry as a
            // String and case 2 formats the publication date with the shared BaseCellView format.
            switch (id) {
                case 0:
                    descriptionText = issue.getName();
                    break;
                case 1:
                    descriptionText = (String) issue.getMetaDatas().get("subtitle");
                    break;
                case 2:
                    descriptionText = getDateFormat(context).format(issue.getPublicationDate());
                    break;
                case 3:
                    descriptionText = issue.getPrice();
                    break;
                case 4:
                    // A plain Issue is wrapped so its best content source can be looked up; with
                    // no such source the state text stays empty.
                    IssueKiosk issueKiosk = issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue);
                    SourceKiosk bestSourceKiosk = IssueKioskUtils.getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT);
                    descriptionText = "";
                    if (bestSourceKiosk != null) {
                        descriptionText = IssueKioskUtils.getIssueState(context, issue, bestSourceKiosk);
                    }
                    break;
                case -1:
                default:
                    descriptionText = "";
                    break;
            }
            return descriptionText;
        }
    }

    /**
     * Both are set in initTextViewProperties; subclasses that override that method leave them
     * null.
     */
    protected DescriptionType _titleType;
    protected DescriptionType _subscriptionType;

    public StoreKitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    public void updateModel(DTO dto) {
        // Text and visibility are set before the base sizing so it measures the current text
        // views.
        setTitle(dto.getTitle());
        setSubtitle(dto.getSubtitle());
        setupTransitions(dto.getId());
        super.updateModel(dto);
    }

    public void setupTransitions(String transitionName) {
        // Transition names exist from API 21. The item id is used so it matches the name onClick
        // passes to the transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _coverAsyncImageView.setTransitionName(transitionName);
        }
    }

    /**
     * Null or empty text hides the title. Otherwise the text is shown unless the type is none, in
     * which case the GONE state from initTextViewProperties stays.
     */
    void setTitle(String title) {
        if (!TextUtils.isEmpty(title) ) {
            if (_titleType != DescriptionType.none) {
                _titleTextView.setVisibility(VISIBLE);
                _titleTextView.setText(title);
            }
        }
        else {
            _titleTextView.setVisibility(GONE);
        }
    }

    void setSubtitle(String subtitle) {

        // When both types are name, the subtitle stays hidden because the title already spans two
        // lines.
        boolean titleAndSubTitleIsName = (_titleType == StoreKitCellView.DescriptionType.name && _titleType == _subscriptionType);

        if (!TextUtils.isEmpty(subtitle)) {
            if (_subscriptionType != DescriptionType.none && !titleAndSubTitleIsName) {
                _subtitleTextView.setVisibility(VISIBLE);
                _subtitleTextView.setText(subtitle);
            }
        }
        else {
            _subtitleTextView.setVisibility(GONE);
        }
    }

    @Override
    protected void updateImage(int width, int height) {
        // Skips only when both sizes are Integer.MAX_VALUE; unlike checkImageDimension, a single
        // unset dimension still loads.
        if (width == Integer.MAX_VALUE && height == Integer.MAX_VALUE) {
            return;
        }

        CoverURL coverURL = CoverManager.getInstance(getContext()).getCoverURLWithDimensions(_dto.getCoverParams(), width, height, _dto.getItemClass());
        _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

    @Override
    protected void initTextViewProperties() {
        DescriptionType titleType = DescriptionType.fromId(getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
        titleType = (titleType == null ? DescriptionType.name : titleType);
        _titleType = titleType;

        DescriptionType subtitleType = DescriptionType.fromId(getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
        subtitleType = (subtitleType == null ? DescriptionType.date : subtitleType);
        _subscriptionType = subtitleType;

        boolean titleAndSubTitleIsName = (_titleType == DescriptionType.name && _titleType == _subscriptionType);

        // A none type hides its view. The subtitle is also hidden when both types are name.
        setTextViewHidden(_titleTextView, _titleType == DescriptionType.none);
        setTextViewHidden(_subtitleTextView, _subscriptionType == DescriptionType.none || titleAndSubTitleIsName);

        // The title takes two lines when it also stands in for the subtitle, and one line
        // otherwise.
        if (titleAndSubTitleIsName) {
            _titleTextView.setSingleLine(false);
            _titleTextView.setLines(2);
        } else {
            _titleTextView.setSingleLine(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (_dto != null) {
            String id = _dto.getId();

            Intent startIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            startIntent.putExtra("EXTRA_ITEM_ID", id);
            startIntent.putExtra("EXTRA_ITEM_CLASS", _dto.getItemClass());

            // The cast requires the cell to live in an AppCompatActivity.
            AppCompatActivity activity = (AppCompatActivity) getContext();

            // The shared-element transition is used only for Issue items on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && _dto.getItemClass() == Issue.class) {
                _coverAsyncImageView.setTag(id);
                ActivityOptions options = TransitionUtils.makeTransitionWithDecor(activity, _coverAsyncImageView, id);
                // With no options an empty bundle is passed, so the activity still starts.
                Bundle bundle = options != null ? options.toBundle() : new Bundle();
                getContext().startActivity(startIntent, bundle);
            }
            else {
                getContext().startActivity(startIntent);
            }
        }
    }
}
