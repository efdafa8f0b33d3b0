/*
 * Fragment that turns a list of section keys into stacked settings views, with a thin divider
 * between them. The list comes in through the arguments bundle built by newInstance and is read in
 * onCreate. onCreateView inflates the container and fills it in list order, skipping sections
 * whose feature or URL is off. While the fragment is resumed, it is the TouchLocker listener and
 * shows or hides an overlay that blocks touches.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.view.AboutView;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.DownloadSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.settings.view.LicencesView;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.RestoreView;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;

/**
 * @brief The main container view of the settings
 *        This view compile the different view and add the touch locker to prevent the click
 *        on the view when the drawer menu is open in phone
 */
public class SettingsFragment extends Fragment implements TouchLocker.TouchLockListener {

    /**
     * Bundle key for the ordered list of section keys.
     */
    public static final String SETTINGS_ARGS_NAME = "settingsArgumentName";
    /**
     * The key values below are matched in displaySettingsViews; any string not listed there is
     * ignored.
     */
    public static final String SETTINGS_ANALYTICS = "analytics";
    public static final String SETTINGS_PUSH = "settingsPush";
    public static final String SETTINGS_RESTORE = "settingsRestore";
    public static final String SETTINGS_ABOUT = "settingsAbout";
    public static final String SETTINGS_LICENCES = "settingsLicences";
    public static final String SETTINGS_LEGAL = "settingsLegal";
    public static final String SETTINGS_DOWNLOAD = "settingsDownload";

    protected View _inflatedView;
    protected LinearLayout _settingsContainer;
    protected View _touchLockerView;
    /**
     * Null when the fragment has no arguments; then no sections are built.
     */
    protected ArrayList<String> _settingsViews;

    /**
     * Use this factory instead of the constructor, so the list lives in the arguments bundle and
     * is still there when the system recreates the fragment.
     */
    public static SettingsFragment newInstance(ArrayList<String> settingsViews) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(SETTINGS_ARGS_NAME, settingsViews);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _settingsViews = getArguments().getStringArrayList(SETTINGS_ARGS_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        _inflatedView = inflater.inflate(R.layout.settings_layout, container, false);

        _touchLockerView = _inflatedView.findViewById(R.id.touch_locker_view);
        _settingsContainer = (LinearLayout) _inflatedView.findViewById(R.id.settings_container);

        // Null or empty lists leave the container empty, so only the inflated layout is returned.
        if(_settingsViews != null && _settingsViews.size() > 0) {
            displaySettingsViews();
        }
        return _inflatedView;
    }

    private void displaySettingsViews() {
        for (String settingsView : _settingsViews) {
            View addedView = null;
            switch (settingsView) {
                case SETTINGS_ANALYTICS:
                    addedView = new AnalyticsSettingsView(getActivity());
                    break;
                case SETTINGS_DOWNLOAD:
                    addedView = new DownloadSettingsView(getActivity());
                    break;
                case SETTINGS_PUSH:
                    // Push and restore flags are checked again here, so a key passed in while its
                    // feature is off adds no view.
                    if (KioskParams.isPushEnabled(getContext())) {
                        if (KioskParams.isPushSettingsByTitleEnabled(getContext())) {
                            // Both branches currently build the same view unless a subclass
                            // overrides getPushByTitleSettingsView.
                            addedView = getPushByTitleSettingsView();
                        } else {
                            addedView = getPushSettingsView();
                        }
                    }
                    break;
                case SETTINGS_RESTORE:
                    if (KioskParams.isRestoreEnable(getContext())) {
                        addedView = new RestoreView(getActivity());
                    }
                    break;
                case SETTINGS_ABOUT:
                    addedView = new AboutView(getActivity());
                    break;
                case SETTINGS_LICENCES:
                    addedView = new LicencesView(getActivity());
                    break;
                case SETTINGS_LEGAL:
                    // The legal section is shown only when the legals URL string resource is not
                    // empty.
                    if (!TextUtils.isEmpty(getResources().getString(R.string.afsmt_legals_url))) {
                        addedView = new LegalView(getActivity());
                    }
                    break;
                default:
                    break;
            }
            if (addedView != null) {
                _settingsContainer.addView(addedView);
            }
            // A separator follows an added view unless its key is the list's last entry. For
            // [about, licences, legal] the result is About, separator, Licences, separator, Legal.
            // indexOf finds the first match, so a repeated key counts as its first position.
            if (_settingsViews.indexOf(settingsView) != _settingsViews.size() - 1 && addedView != null) {
                _settingsContainer.addView(createSeparator());
            }
        }
    }

    /**
     * Protected hook that subclasses can override; the default view has automatic download turned
     * on.
     */
    protected PushSettingsView getPushSettingsView() {
        PushSettingsView pushSettingsView = new PushSettingsView(getActivity());
        pushSettingsView.setIsAutomaticDownloadEnabled(true);
        return pushSettingsView;
    }

    /**
     * Protected hook for the by-title push mode; by default it returns the standard push view.
     */
    protected PushSettingsView getPushByTitleSettingsView() {
        return getPushSettingsView();
    }

    /**
     * @return A view to be used as a separator
     */
    private View createSeparator() {
        View separator = new View(getActivity());
        // Divider is 1dp tall, converted to pixels, and spans the full width.
        int separatorHeight = Pixels.convertDipsToPixels(1);
        ViewGroup.MarginLayoutParams separatorLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight);
        separator.setLayoutParams(separatorLayoutParams);
        separator.setBackgroundColor(this.getResources().getColor(R.color.drawer_menu_divider_color));
        return separator;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TouchLocker is a shared singleton, so this fragment takes the listener slot only while
        // resumed.
        TouchLocker.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the listener on pause so the singleton stops calling this fragment once it is off
        // screen.
        TouchLocker.getInstance().setListener(null);
    }
    
    /**
     * Used to lock the UI when the drawer menu is open
     */
    @Override
    public void onTouchLockStateChanged(boolean lock) {
        // lock true shows the overlay view that covers the settings; false removes it from layout
        // with GONE.
        if (!lock) {
            _touchLockerView.setVisibility(View.GONE);
        } else {
            _touchLockerView.setVisibility(View.VISIBLE);
        }
    }
}
