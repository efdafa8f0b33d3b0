/*
 * Settings row with a checkbox that turns analytics tracking on or off, plus a description that
 * can contain a clickable URL. On construction it inflates the layout, fills the description from
 * string resources and syncs the checkbox with the stored preference. When the user changes the
 * checkbox, the preference and two static tracking flags are updated. The checked state is written
 * again when the view is detached. clickify and ClickSpan attach a click callback to the first
 * occurrence of a string inside a TextView.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.dp.reader.stats.StatsController;

/**
 * @brief Analytics Settings  View
 */
public class AnalyticsSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Preference manager from the global controller; holds the stored analytics on/off value that
     * the checkbox mirrors.
     */
    protected ModuleSharedPrefManager _kioskModuleSharePreference;
    protected CheckBox _analyticsCheckView;
    protected TextView _analyticsText;
    protected TextView _analyticsDescriptionText;
    protected View _separator;

    public AnalyticsSettingsView(Context context) {
        super(context);
        setLayoutParams();
        init();
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams();
        init();
    }

    public AnalyticsSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams();
        init();
    }

    private void setLayoutParams() {
        this.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int padding = (int)getResources().getDimension(R.dimen.settings_layout_padding);

        // Bottom padding is half the other sides, for example 16px gives 16, 16, 16, 8.
        this.setPadding(padding, padding, padding, padding / 2);
        this.setLayoutTransition(new LayoutTransition());

        this.setLayoutParams(layoutParams);
    }

    private void init() {

        final String stringUrl = getResources().getString(R.string.analytics_description_url);
        final CharSequence formattedText;
        // Without a URL, an empty string fills the description's placeholder, so no link text is
        // produced.
        if (TextUtils.isEmpty(stringUrl)) {
            formattedText = "";
        } else {
            // The URL is passed twice to the format resource, for the link target and its visible
            // text.
            formattedText = Html.fromHtml(getResources().getString(R.string.analytics_description_formated_url, stringUrl, stringUrl));
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_analytics_view, this, true);

        _kioskModuleSharePreference = ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController().getModuleSharedPrefManager();

        _analyticsCheckView = (CheckBox) findViewById(R.id.checkBoxAnalytics);
        _analyticsText = (TextView) findViewById(R.id.checkBoxTextAnalytics);
        // Tapping the label toggles the checkbox, which goes through onCheckedChanged like a
        // direct tap.
        _analyticsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _analyticsCheckView.toggle();
            }
        });

        _analyticsDescriptionText = (TextView) findViewById(R.id.analyticsDescription);
        _analyticsDescriptionText.setText(Html.fromHtml(getResources().getString(R.string.analytics_description_text, formattedText)));
        _analyticsDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Marks the first place the raw URL appears in the rendered description; a click opens it
        // in a browser through KioskUtils.goToWeb.
        clickify(_analyticsDescriptionText, stringUrl, new OnSpanClickListener() {
            @Override
            public void onClick() {
                KioskUtils.goToWeb(getContext(), Uri.parse(stringUrl));
            }
        });

        // Must run after _kioskModuleSharePreference and _analyticsCheckView are assigned above.
        initCheckedView();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton == _analyticsCheckView) {
            // If analytics prefs has been modified
              if (checked != _kioskModuleSharePreference.isAnalyticsEnable()) {
                _kioskModuleSharePreference.enableAnalytics(checked);
                enableAppTracking(checked);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saves the checkbox state and tracking flags again whenever the view leaves the window,
        // even if nothing changed.
        _kioskModuleSharePreference.enableAnalytics(_analyticsCheckView.isChecked());
        enableAppTracking(_analyticsCheckView.isChecked());
        super.onDetachedFromWindow();
    }

    public void initCheckedView() {
        boolean enableTrackingChecked = _kioskModuleSharePreference.isAnalyticsEnable();
        // Detaching the listener first stops this programmatic setChecked from writing back to
        // preferences.
        _analyticsCheckView.setOnCheckedChangeListener(null);
        _analyticsCheckView.setChecked(enableTrackingChecked);
        _analyticsCheckView.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the static tracking flags in both the analytics dispatcher and the reader stats
     * controller, so both follow the same choice.
     */
    public static void enableAppTracking(boolean activateAppTracking) {

        AnalyticsDispatcherImpl.sAppTrackingEnable = activateAppTracking;
        StatsController.sAppTrackingEnable = activateAppTracking;
    }

    public interface OnSpanClickListener {
        public void onClick();
    }

    public static void clickify(TextView textView, final String clickableString, final OnSpanClickListener listener) {
        CharSequence text = textView.getText();
        String string = text.toString();
        ClickSpan span = new ClickSpan(listener);

        // Works on the plain text. For "read abc now" and "abc", start is 5 and end is 8. If the
        // string is missing, start is -1 and nothing changes. An empty string matches at 0 and
        // gives a zero-length span.
        int start = string.indexOf(clickableString);
        int end = start + clickableString.length();
        if (start == -1) return;

        // Spannable text gets the span in place; other text is copied into a SpannableString and
        // set back on the view.
        if (text instanceof Spannable) {
            ((Spannable)text).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(s);
        }

        MovementMethod m = textView.getMovementMethod();
        // A ClickableSpan responds only with LinkMovementMethod, so any other movement method or
        // none is replaced.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * ClickableSpan that forwards taps to an OnSpanClickListener, ignoring the widget that was
     * clicked.
     */
    public static class ClickSpan extends ClickableSpan {

        private OnSpanClickListener mListener;

        public ClickSpan(OnSpanClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes the span do nothing when tapped.
            if (mListener != null) mListener.onClick();
        }
    }
}
