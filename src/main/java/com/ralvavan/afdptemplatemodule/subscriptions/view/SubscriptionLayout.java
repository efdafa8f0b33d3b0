/*
 * Holds one list whose sectioned adapter shows a text header per subscription family followed by
 * that family's offer rows. The constructor inflates the layout and installs the adapter once.
 * After that, updateList replaces all sections from the fragment's two maps, and refreshUI and
 * setOnItemClickListener forward to the list.
 */
package com.ralvavan.afdptemplatemodule.subscriptions.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.SectionedAdapter;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class SubscriptionLayout extends LinearLayout
{
    private ListView contentListView;

    private SectionedAdapter mySectionedAdapter;

    public SubscriptionLayout(Context context)
    {
        super(context);

        buildUI();
    }

    private void buildUI()
    {
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.settings_subscription, this, true);

        contentListView = (ListView)findViewById(R.id.settings_subscription_content_listview);
        contentListView.setDivider(null);

        // Header views are reused only when the recycled view is a TextView; otherwise a new
        // header is built 46 dp tall, bold at 14 sp, with 25 dp horizontal padding.
        mySectionedAdapter = new SectionedAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
            {
                if (convertView == null || !(convertView instanceof TextView))
                {
                    final int horizPadding = Pixels.convertDipsToPixels(25);
                    convertView = new TextView(SubscriptionLayout.this.getContext());
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(46)));
                    convertView.setBackgroundResource(R.drawable.subscription_section_background);
                    // Background drawable alpha 100 of 255 leaves the section background mostly
                    // transparent.
                    convertView.getBackground().setAlpha(100);
                    convertView.setPadding(horizPadding, 0, horizPadding, 0);
                    ((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
                    ((TextView)convertView).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView)convertView).setTextSize(14);
                }

                ((TextView)convertView).setText(caption);

                return convertView;
            }
        };
        contentListView.setAdapter(mySectionedAdapter);
    }

    /**
     * A disabled list ignores item clicks, which is how the fragment blocks taps during a
     * purchase.
     */
    public void refreshUI(boolean isInterfaceEnable)
    {
        contentListView.setEnabled(isInterfaceEnable);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        contentListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Sections follow the iteration order of contentProducts, which is TreeMap key order, each
     * captioned with the family label; only its keys are read here, since rows come from the
     * adapter found under the same key in productAdapters.
     */
    public void updateList(TreeMap<Product, Collection<Product>> contentProducts, TreeMap<Product, AFGenAdapter<Product>> productAdapters)
    {
        mySectionedAdapter.clearSections();
        for (Map.Entry<Product, Collection<Product>> entry : contentProducts.entrySet())
        {
            mySectionedAdapter.addSection(entry.getKey().getLabel(), productAdapters.get(entry.getKey()));
        }
        // Tells the list its data changed, then invalidate asks for a redraw.
        mySectionedAdapter.notifyDataSetChanged();

        contentListView.invalidate();
    }
}
