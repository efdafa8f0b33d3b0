/*
 * Settings screen built on the base SettingsFragment: the factory stores the given string list in
 * the argument bundle under a fixed key, and the push-by-title settings view is replaced with the
 * NextGen variant.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import android.os.Bundle;

import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushByTitleSettingsView;

import java.util.ArrayList;

/**
 * Fragment that handles the design of a settings menu
 */
public class NextGenSettingsFragment extends SettingsFragment {

    public static NextGenSettingsFragment newInstance(ArrayList<String> views) {
        NextGenSettingsFragment fragment = new NextGenSettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("settingsArgumentName", views);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected PushSettingsView getPushByTitleSettingsView() {
        // getContext() returns null while the fragment is not attached, so this should only be
        // reached once it is.
        return new NextGenPushByTitleSettingsView(getContext());
    }
}
