/*
 * Shows a section header of the search results: the result count and a sentence chosen by section
 * type and count, with the type name colored and bold. updateModel takes a Pair of count and
 * section type; it sets the container's margin and hides or shows the count. updateResultsSentence
 * then picks a string resource, and putTitleTypeInBold turns it into styled HTML. buildUI keeps
 * the container's inflated layout params so later binds can restore them.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * Item of a section of the result page. It displays the number of results for this category and a small sentence.
 */
public class SectionHeaderItemView extends FrameLayout implements StoreKitGenericItemInterface<Pair<Integer, String>> {

    private TextView _resultsNumber;
    private TextView _resultsSentence;
    private RelativeLayout _headerContainer;
    private ViewGroup.LayoutParams _defaultHeaderParams;

    public SectionHeaderItemView(Context context) {
        super(context);
        buildUI();
    }

    public SectionHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SectionHeaderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateModel(Pair<Integer, String> item) {
        // item.first is unboxed here, so a null count throws NullPointerException; a null section
        // type throws at the equals call below.
        int numberOfResults = item.first;
        String sectionType = item.second;

        // Only "Categories" and "Titles" get the 20dp bottom margin. Other sections get the
        // inflated layout params back.
        if(sectionType.equals("Categories") || sectionType.equals("Titles")) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Pixels.convertDipsToPixels(20);
            _headerContainer.setLayoutParams(params);
        }
        else {
            _headerContainer.setLayoutParams(_defaultHeaderParams);
        }

        // Only exactly 0 hides the number; a negative count such as -1 stays visible as "-1" but
        // still gets the "no results" sentence, since updateResultsSentence tests <= 0.
        if(numberOfResults == 0) {
            _resultsNumber.setVisibility(GONE);
            updateResultsSentence(sectionType, numberOfResults);
        }
        else {
            _resultsNumber.setText(String.valueOf(item.first));
            _resultsNumber.setVisibility(VISIBLE);
            updateResultsSentence(sectionType, numberOfResults);
        }
    }

    private void buildUI() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_header_item_view, this, true);
        _headerContainer = (RelativeLayout) findViewById(R.id.header_container);
        // Captured right after inflation, before any bind replaces them, so the else branch in
        // updateModel can restore the layout's own params.
        _defaultHeaderParams = _headerContainer.getLayoutParams();
        _resultsNumber = (TextView) findViewById(R.id.results_number);
        _resultsSentence = (TextView) findViewById(R.id.results_sentence);
    }

    /**
     * @param sectionType The section type;
     * @param numberOfResults The number of results.
     */
    private void updateResultsSentence(String sectionType, int numberOfResults) {
        Resources resources = getContext().getResources();
        // Kept when sectionType is none of "Categories", "Titles" or "Issues".
        String headerText = "Header section error";

        if(sectionType.equals("Categories")) {
            if(numberOfResults <= 0) {
                headerText = resources.getString(R.string.no_category_found);
            }
            else if(numberOfResults == 1) {
                // Only the category sentences for one or more results get an extra leading space,
                // added before the &nbsp; from putTitleTypeInBold.
                headerText = " " + resources.getString(R.string.result_in_category);
            }
            else {
                headerText = " " + resources.getString(R.string.results_in_category);
            }
        }
        else if(sectionType.equals("Titles")) {
            if(numberOfResults <= 0) {
                headerText = resources.getString(R.string.no_title_found);
            }
            else if(numberOfResults == 1) {
                headerText = resources.getString(R.string.result_in_title);
            }
            else {
                headerText = resources.getString(R.string.results_in_title);
            }
        }
        else if(sectionType.equals("Issues")) {
            if(numberOfResults <= 0) {
                headerText = resources.getString(R.string.no_issue_found);
            }
            else if(numberOfResults == 1) {
                headerText = resources.getString(R.string.result_in_issue);
            }
            else {
                headerText = resources.getString(R.string.results_in_issue);
            }
        }

        // The sentence is set only through putTitleTypeInBold, which styles the section type name
        // within it.
        putTitleTypeInBold(sectionType, headerText);
    }

    /**
     * Put some text in the header title in bold.
     */
    private void putTitleTypeInBold(String selectedType, String headerTitle) {
        int colorFromId = getResources().getColor(R.color.app_solid_primary_dark_color);
        // The mask drops the alpha byte: a color of 0xFF1A2B3C becomes "#1A2B3C".
        String hexColor = String.format("#%06X", (0xFFFFFF & colorFromId));
        // A literal replace of every occurrence of the type name, such as "Titles", with colored
        // bold markup; a sentence that does not contain the name is left unchanged.
        String newTitle = headerTitle.replace(selectedType, "<font color='"+hexColor+"'><b>"+selectedType+"</b></font>");
        // The leading &nbsp; keeps a space between the count and the sentence, because
        // Html.fromHtml would drop a plain leading space.
        _resultsSentence.setText(Html.fromHtml("&nbsp;"+newTitle), TextView.BufferType.SPANNABLE);
    }
}
