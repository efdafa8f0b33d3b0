package com.ralvavan.store.inapp;

import android.content.Context;

import com.ralvavan.store.inapp.google.GoogleInAppBillManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the InAppManager of the first allowed store, in the order the profiles were added, whose
 * billing is supported on this device.
 */
public class InAppManagerFactory {

    public enum InAppStoreProfile {
        UNDEFINED("Undefined"), GOOGLE("Google"), AMAZON("Amazon");

        private final String _displayName;

        InAppStoreProfile(String displayName) {
            _displayName = displayName;
        }

        public String getDisplayName() {
            return _displayName;
        }
    }

    public interface OnInAppManagerInitializedListener {
        void onInAppManagerInitialized(InAppManager inAppManager, boolean isSandboxMode);
    }

    private final List<InAppStoreProfile> _allowedStoreProfiles = new ArrayList<InAppStoreProfile>();

    public void addAllowedStoreProfile(InAppStoreProfile storeProfile) {
        if (!_allowedStoreProfiles.contains(storeProfile)) {
            _allowedStoreProfiles.add(storeProfile);
        }
    }

    /**
     * The listener gets null when no allowed store has a manager supporting in-app billing.
     */
    public void createInAppManager(Context context, OnInAppManagerInitializedListener listener) {
        createInAppManager(context, 0, listener);
    }

    private void createInAppManager(final Context context, final int profileIndex, final OnInAppManagerInitializedListener listener) {
        if (profileIndex >= _allowedStoreProfiles.size()) {
            listener.onInAppManagerInitialized(null, false);
            return;
        }
        // Only the Google store has a manager.
        if (_allowedStoreProfiles.get(profileIndex) != InAppStoreProfile.GOOGLE) {
            createInAppManager(context, profileIndex + 1, listener);
            return;
        }
        new GoogleInAppBillManager(context).requestInAppBillingSupported(new InAppManager.InAppBillingSupportedListener() {
            @Override
            public void onInAppBillingSupported(InAppManager inAppManager, boolean inAppSupported, boolean subscriptionSupported) {
                if (inAppSupported) {
                    // Google billing tells no sandbox mode.
                    listener.onInAppManagerInitialized(inAppManager, false);
                } else {
                    createInAppManager(context, profileIndex + 1, listener);
                }
            }
        });
    }
}
