/*
 * Adds a licences row to settings that, when tapped, pops up a fixed-size dialog holding the
 * licences content layout. Each constructor sets a vertical layout, padding and layout
 * transitions, then init inflates the row and registers the view as its own click listener. The
 * class also offers getAppVersionString, which formats the app name and package version into a
 * display string.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.framework.utils.view.Pixels;

public class LicencesView extends LinearLayout implements View.OnClickListener {

    /**
     * Constructor
     *
     * @param context the context
     */
    public LicencesView(Context context) {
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
    public LicencesView(Context context, AttributeSet attrs) {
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
    public LicencesView(Context context, AttributeSet attrs, int defStyle) {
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

        // The resource dimension comes back in pixels and is truncated to an int before being used
        // for all four paddings.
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

        View view = inflater.inflate(
            R.layout.licences_view, this, true);

        // inflate with attachToRoot true returns this view, so a tap anywhere on the row reaches
        // onClick.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showLicencesPopup();
    }

    /**
     * Show popup licences
     */
    private void showLicencesPopup(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The layout is inflated with a null parent because the dialog supplies its own container
        // through setView.
        View container = mInflater.inflate(R.layout.licences_content_view, null);

        dialogBuilder.setView(container);
        // show() creates and displays the dialog. The window size is set afterwards so that it
        // applies to the displayed window: 400 by 400 dips, converted to pixels through Pixels.
        AlertDialog dialog = dialogBuilder.show();

        int popupHeight = Pixels
                .convertDipsToPixels(400);
        int popupWidth = Pixels
                .convertDipsToPixels(400);
        dialog.getWindow().setLayout(popupWidth, popupHeight);
    }

    /**
     * @return the app version
     */
    public String getAppVersionString() {
        String aboutVersion;
        try {
            // Reads this package's own info with no flags. Its versionName fills the
            // about_app_version format after the app name.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            aboutVersion = getResources().getString(R.string.about_app_version,
                    getResources().getString(R.string.about_app_name), version);
        } catch (PackageManager.NameNotFoundException e1) {
            // If the package lookup fails, the string is built with "1.0" as the version and the
            // exception is not passed on.
            aboutVersion = getResources().getString(R.string.about_app_version,
                    getResources().getString(R.string.about_app_name), "1.0");
        }

        return aboutVersion;
    }
}
