/*
 * Displays a tappable legal notice row in settings that opens a web page. Construction sets a
 * vertical layout and padding. init then inflates the layout, optionally replaces its text with a
 * string resource, and makes the whole row clickable. A click goes through onClick to
 * openLegalWebview, which records an analytics view and starts WebViewActivity with the configured
 * URL if one is set.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

public class LegalView extends LinearLayout implements View.OnClickListener {


    /**
     * Constructor
     *
     * @param context the context
     */
    public LegalView(Context context) {
        super(context);
        setLayoutParams();
        init();
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attrs
     */
    public LegalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams();
        init();
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the deStyle
     */
    public LegalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams();
        init();
    }

    /**
     * Set the layout params for the view
     */
    private void setLayoutParams(){
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int paddingInDP = (int) getResources().
                getDimension(R.dimen.settings_layout_padding);

        setPadding(paddingInDP,paddingInDP,paddingInDP,paddingInDP);

        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    /**
     * Init view
     */
    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns this view itself, so the click listener set
        // below covers the entire row and not just the text.
        View view = inflater.inflate(
            R.layout.legal_view, this, true);

        String legalText = getContext().getString(R.string.afsmt_legals_text);

        // An empty string resource leaves whatever text the legal_view layout defines.
        if (!TextUtils.isEmpty(legalText)) {
            ((TextView) view.findViewById(R.id.legal_text)).setText(legalText);
        }

        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        openLegalWebview();
    }

    /**
     * Open the legal webview
     */
    public void openLegalWebview(){
        // The analytics event is sent before the URL check, so it is recorded even when no URL is
        // configured and nothing opens.
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("MoreInfo", null);

        String url = getContext().getResources().getString(R.string.afsmt_legals_url);

        // With an empty URL the tap does nothing beyond the analytics call. Otherwise the URL is
        // passed to WebViewActivity as the "ARG_URL" extra.
        if (!TextUtils.isEmpty(url)) {

            Intent integrator = new Intent(getContext(), WebViewActivity.class);
            integrator.putExtra("ARG_URL", url);
            getContext().startActivity(integrator);
        }
    }
}
