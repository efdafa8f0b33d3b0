/*
 * Shows a title name and its issue count as a sub header of the results; buildUI inflates the
 * layout and finds both text views once, and updateModel writes each Pair into them.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * Sub header of a section of the result page. It displays the name of a title and its number of issues.
 */
public class SectionSubHeaderItemView extends FrameLayout implements StoreKitGenericItemInterface<Pair<String, Integer>> {

    private TextView _titleName;
    private TextView _issuesNumber;

    public SectionSubHeaderItemView(Context context) {
        super(context);
        buildUI();
    }

    public SectionSubHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SectionSubHeaderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated and attached before the lookups, which search this view's new children.
        inflater.inflate(R.layout.section_sub_header_item_view, this, true);
        _titleName = (TextView) findViewById(R.id.issues_title);
        _issuesNumber = (TextView) findViewById(R.id.issues_number);
    }

    @Override
    public void updateModel(Pair<String, Integer> item) {
        String titleName = item.first;
        // Unboxing item.second throws NullPointerException for a null count; a count of 12 is
        // shown as "12".
        int issuesNumber = item.second;

        _titleName.setText(titleName);
        _issuesNumber.setText(Integer.toString(issuesNumber));
    }
}
