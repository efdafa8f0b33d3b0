/*
 * Spotlights one issue chosen by a card store element inside an issue highlight view.
 * updateStoreElement clears the no-content flag and goes through updateContent to requestIssue.
 * For an ISSUE element it fetches the issue by reference; for a CATEGORY element it fetches the
 * category, then the issues for that reference. Every other type goes straight to the no-content
 * container. Each issue-manager callback ends in onRequestIssueGot, which fills the detail
 * container or shows the no-content one. Taps on the button, name or cover open the detail
 * activity for the shown issue.
 */
package com.ralvavan.storekit.view.cardview;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.listener.CategoryManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;

import java.util.List;
import java.util.Map;

public class StoreElementSpotlightView extends StoreKitHighlightIssueView implements IssueManagerRequestListener {

    /**
     * Set by updateStoreElement; its type chooses the request, its reference is the id requested,
     * and its label overrides the label text.
     */
    private StoreElementCardInterface _storeElement;
    private View _issueDetailContainer;
    private View _noContentContainer;
    private Button _moreInformationControl;
    protected TextView _issueSummaryText;

    private CategoryManagerInterface _categoryController;
    private IssueManagerInterface _issueController;
    /**
     * True when the element type is unsupported or no issue came back; it decides which of the two
     * containers is visible.
     */
    private boolean _isNoContentAvailable = false;

    public StoreElementSpotlightView(Context context) {
        super(context);
    }

    public void updateStoreElement(StoreElementCardInterface storeElementCardInterface) {
        // Clearing the flag first keeps the previous element's no-content state from blocking the
        // request for the new one.
        _isNoContentAvailable = false;
        _storeElement = storeElementCardInterface;
        updateContent();
    }

    private void updateContent() {
        if (_isNoContentAvailable) {
            _issueDetailContainer.setVisibility(GONE);
            _noContentContainer.setVisibility(VISIBLE);
        } else {
            requestIssue();
        }
    }

    /**
     * requestIssue dereferences both managers, so this must have run before the first
     * updateStoreElement.
     */
    @Override
    protected void initializeController() {
        super.initializeController();
        _issueController = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _categoryController = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();
    }

    @Override
    protected void inflateCustomView() {
        // The layout is attached to this view, so the findViewById calls in initializeAndBuildUI
        // resolve inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.storekit_spotlight_view, this, true);
    }

    @Override
    protected void initializeAndBuildUI() {
        super.initializeAndBuildUI();
        _noContentContainer = findViewById(R.id.no_content_container);
        _issueDetailContainer = findViewById(R.id.issue_detail_container);
        _moreInformationControl = (Button) findViewById(R.id.more_information_control);
        _issueSummaryText = (TextView) findViewById(R.id.issue_summary_text);
        // The name may wrap to three right-aligned lines; the button background is tinted with the
        // app text colour via SRC_ATOP.
        _issueNameText.setSingleLine(false);
        _issueNameText.setMaxLines(3);
        _issueNameText.setGravity(Gravity.RIGHT);
        int mainColor = getResources().getColor(R.color.app_solid_text_light_color);
        _moreInformationControl.getBackground().setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
        _moreInformationControl.setVisibility(VISIBLE);
        // The button, name and cover each get their own listener instance, and all three open the
        // same detail screen.
        _moreInformationControl.setOnClickListener(clickForMoreInformation());
        _issueNameText.setOnClickListener(clickForMoreInformation());
        _issueCoverImage.setOnClickListener(clickForMoreInformation());
    }

    private void requestIssue() {
        if (!_isNoContentAvailable) {
            if (StoreElementType.CATEGORY.equals(_storeElement.getType())) {
                // The category result and its error are ignored; whenever this callback fires,
                // issues for the same reference are requested with the argument 1 and arrive in
                // onRequestIssueKiosksForCategoryGot.
                _categoryController.retrieveCategoryWithId(_storeElement.getReference(), new CategoryManagerRequestListener() {
                    @Override
                    public void onRequestCategoryGot(@Nullable Category categoryKiosk, @Nullable ConnectionError error) {
                        _issueController.retrieveIssuesForCategoryId(_storeElement.getReference(), 1, StoreElementSpotlightView.this);
                    }

                    @Override
                    public void onRequestCategoriesGot(@NonNull List<Category> categories, @Nullable ConnectionError error) {

                    }

                    @Override
                    public void onRequestSubCategoriesForCategoryGot(@NonNull String categoryId, @NonNull List<Category> subcategories, @Nullable ConnectionError error) {

                    }
                });
            } else if (StoreElementType.ISSUE.equals(_storeElement.getType())) {
                // The result comes back to this view through its IssueManagerRequestListener
                // callbacks.
                _issueController.retrieveIssueById(_storeElement.getReference(), this, false, true, true);
            } else {
                // Any other element type marks no content and shows the empty container without
                // making a request.
                _isNoContentAvailable = true;
                updateNoContentVisibility(_isNoContentAvailable);

            }
        }
    }

    private void updateNoContentVisibility(boolean isNoContentAvailable) {
        if (isNoContentAvailable) {
            _issueDetailContainer.setVisibility(GONE);
            _noContentContainer.setVisibility(VISIBLE);
        } else {
            _issueDetailContainer.setVisibility(VISIBLE);
            _noContentContainer.setVisibility(GONE);
        }
    }

    private OnClickListener clickForMoreInformation() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from _issueKiosk, which the base class holds after updateModel; the
                // intent carries it and the Issue class as extras.
                String itemId = _issueKiosk.getId();
                Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                detailIntent.putExtra("EXTRA_ITEM_ID", itemId);
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                // Requires the view's context to be an AppCompatActivity; any other context makes
                // this cast throw.
                AppCompatActivity activity = (AppCompatActivity) getContext();
                // On API 21 and above the cover is a shared element named by the item id; a null
                // options result falls back to an empty Bundle. The fade override applies at every
                // API level.
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityOptions transitionActivityOptions = TransitionUtils.makeTransitionWithDecor(activity, _issueCoverImage, itemId);
                    Bundle transitionBundle = (transitionActivityOptions != null) ? transitionActivityOptions.toBundle() : new Bundle();
                    getContext().startActivity(detailIntent, transitionBundle);
                } else {
                    getContext().startActivity(detailIntent);
                }
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
    }

    private void updateIssueContentView(IssueKiosk issueKiosk) {
        _isNoContentAvailable = false;
        // The base class fills the view from the issue first; the element's label and the issue
        // name then replace the texts only when non-empty.
        updateModel(issueKiosk);

        if (!TextUtils.isEmpty(_storeElement.getLabel())) {
            _issueLabelText.setVisibility(VISIBLE);
            _issueLabelText.setText(_storeElement.getLabel());
        }

        String issueName = issueKiosk.getName();
        if (!TextUtils.isEmpty(issueName)) {
            _issueNameText.setVisibility(VISIBLE);
            _issueNameText.setText(issueName);
        }

        updateNoContentVisibility(_isNoContentAvailable);
    }

    /**
     * A null issue marks no content; otherwise updateIssueContentView clears the flag. Either way
     * the containers are then switched to match.
     */
    public void onRequestIssueGot(@Nullable IssueKiosk issue) {
        if (issue == null) {
            _isNoContentAvailable = true;
        } else {
            updateIssueContentView(issue);
        }
        updateNoContentVisibility(_isNoContentAvailable);
    }

    /*
       Implementation of IssueManagerRequestListener
   */

    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> info, @Nullable ConnectionError error) {
        // Info and error are ignored; only whether an issue arrived decides the outcome.
        onRequestIssueGot(issueKiosk);
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issues, @Nullable Map<String, Object> info, @Nullable ConnectionError error) {
        // Only the first issue is shown: a result of [A, B] shows A, and a null or empty list
        // shows the no-content container.
        if (issues != null && !issues.isEmpty()) {
            onRequestIssueGot(issues.get(0));
        } else {
            onRequestIssueGot(null);
        }
    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String _categoryId, @NonNull List<IssueKiosk> issues, @Nullable Map<String, Object> info, @Nullable ConnectionError error) {
        if (issues != null && !issues.isEmpty()) {
            onRequestIssueGot(issues.get(0));
        } else {
            onRequestIssueGot(null);
        }
    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String _titleId, @NonNull List<IssueKiosk> issues, @Nullable Map<String, Object> info, @Nullable ConnectionError error) {
        if (issues != null && !issues.isEmpty()) {
            onRequestIssueGot(issues.get(0));
        } else {
            onRequestIssueGot(null);
        }
    }

    @Override
    public void onTitleGot(Title title, @Nullable ConnectionError connectionError) {
        super.onTitleGot(title, connectionError);
        // Reapplies the element's non-empty label after the base class handles the title, so it
        // stays as the label text.
        if (title != null && !TextUtils.isEmpty(_storeElement.getLabel())) {
            _issueLabelText.setText(_storeElement.getLabel());
        }
    }

    /**
     * Source results are not used by this view.
     */
    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> info, @Nullable ConnectionError connectionError) {
    }

}
