/*
 * Settings row that opens an "About" dialog when tapped. The constructors set vertical padded
 * layout and inflate the row, with the whole view as its click target. Each tap reports a
 * "MoreInfo" view and builds a new dialog showing version lines with a fixed suffix. The
 * powered-by image is hidden when no-branding is set; a long press on it fades the versions block
 * in or out.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.framework.utils.view.Pixels;

public class AboutView extends LinearLayout implements View.OnClickListener {

    /**
     * Points to the versions block of the most recent dialog, which is the one the long-click
     * listener toggles.
     */
    private LinearLayout _versions;

    public AboutView(Context context) {
        // The shorter constructors chain to the three-argument one, so layout setup and inflation
        // run exactly once.
        this(context, null);
    }

    public AboutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams();
        init();
    }

    /**
     * Four-argument super constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AboutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutParams();
        init();
    }

    private void setLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int padding = (int)getResources().getDimension(R.dimen.settings_layout_padding);

        this.setPadding(padding, padding, padding, padding);
        // Animates changes to child views, such as visibility changes.
        this.setLayoutTransition(new LayoutTransition());

        this.setLayoutParams(layoutParams);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the listener covers the
        // whole row.
        View rootView = inflater.inflate(R.layout.about_view, this, true);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showAboutPopup();
    }

    public void showAboutPopup() {
        
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("MoreInfo", null);
        
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        // Inflated with no parent because the dialog supplies the container.
        View aboutContentView = mInflater.inflate(R.layout.about_content_view, null);

        _versions = (LinearLayout) aboutContentView.findViewById(R.id.versions);
        ImageView poweredBy = (ImageView) aboutContentView.findViewById(R.id.poweredBy);

        TextView appFactoryVersion = (TextView) aboutContentView.findViewById(R.id.app_factory_version);
        TextView kioskTemplateVersion = (TextView) aboutContentView.findViewById(R.id.kiosk_template_version);
        TextView readerVersion = (TextView) aboutContentView.findViewById(R.id.reader_version);

        // The image's long-press listener toggles _versions, which was set just above for this
        // dialog.
        poweredBy.setOnLongClickListener(_versionsLongClickListener);

        ConnectionHelper connectionHelper = ConnectionHelper.getInstance(getContext());
        boolean isNoBrandingPowerBy = connectionHelper.noBrandingPoweredBy();

        // Change powered by visibility if no branding is set
        if (isNoBrandingPowerBy) {
            poweredBy.setVisibility(GONE);
        }

        // Appends the same fixed version suffix to each label's existing text from the layout,
        // such as "Reader" becoming "Reader (4.5.4)".
        appFactoryVersion.setText(appFactoryVersion.getText() + " (4.5.4)");
        kioskTemplateVersion.setText(kioskTemplateVersion.getText() + " (4.5.4)");
        readerVersion.setText(readerVersion.getText() + " (4.5.4)");

        dialogBuilder.setView(aboutContentView);

        // The dialog is shown first, then its window is resized to 400dp wide with content height.
        AlertDialog dialogAbout = dialogBuilder.show();
        int width = Pixels.convertDipsToPixels(400);
        dialogAbout.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private View.OnLongClickListener _versionsLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Fades in with VISIBLE when hidden, otherwise fades out and sets GONE, so each long
            // press flips the state.
            if (_versions.getVisibility() == View.GONE) {
                _versions.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.af_fade_in));
                _versions.setVisibility(VISIBLE);
            } else {
                _versions.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out));
                _versions.setVisibility(GONE);
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    };
}
