/*
 * A settings entry that inflates settings_push_by_title_view into itself and registers itself as
 * its own click listener. A tap anywhere on it starts NextGenPushSettingsActivity from the view's
 * context.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;

public class NextGenPushByTitleSettingsView extends PushSettingsView implements View.OnClickListener {

    public NextGenPushByTitleSettingsView(Context context) {
        this(context, null);
    }

    public NextGenPushByTitleSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The two shorter constructors both end here, so buildUI runs exactly once, whichever
     * constructor code or a layout inflater uses.
     */
    public NextGenPushByTitleSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    private void buildUI() {
        final LayoutInflater from = LayoutInflater.from(getContext());
        from.inflate(R.layout.settings_push_by_title_view, this, true);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), NextGenPushSettingsActivity.class));
    }
}
