/*
 * Shows an issue's summary text, or a no-content view labeled from a string resource when the
 * summary is null or empty. Non-empty text is rendered as HTML after its line breaks are turned
 * into break tags.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

public class IssueDetailSummaryView extends FrameLayout implements StoreKitGenericItemInterface<String> {

    protected TextView _issueSummaryText;
    protected BaseListNoContentItemView _noContentItemView;
    protected String _data;

    public IssueDetailSummaryView(Context context) {
        this(context, null);
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    @Override
    public void updateModel(String item) {
        _data = item;

        // On null or empty input only the no-content view's visibility changes; the TextView keeps
        // whatever text it already had.
        if (TextUtils.isEmpty(item)) {
            _noContentItemView.setVisibility(View.VISIBLE);
        } else {
            _noContentItemView.setVisibility(View.GONE);

            // Html.fromHtml treats raw newlines as whitespace. Turning "Line one\nLine two" into
            // "Line one<br />Line two" keeps the line break.
            String htmlDesc = _data.replace("\n", "<br />");
            _issueSummaryText.setText(Html.fromHtml(htmlDesc));
        }
    }

    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_summary_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _issueSummaryText = (TextView) findViewById(R.id.issue_description);
        _noContentItemView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
        // The no-content label comes from a string resource, so it is localized with the app's
        // resources.
        _noContentItemView.setNoContentText(getResources().getString(R.string.issue_detail_view_no_info_label));
        _noContentItemView.setNoContentIcon(-1);
    }

}
