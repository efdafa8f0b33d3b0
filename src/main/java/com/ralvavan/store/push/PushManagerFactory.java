package com.ralvavan.store.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the PushManager of the first allowed push service, in the order the profiles were added,
 * that has one.
 */
public class PushManagerFactory {

    public enum PushStoreProfile {
        UNDEFINED("Undefined"), NONE("None"), GOOGLE("Google");

        private final String _displayName;

        PushStoreProfile(String displayName) {
            _displayName = displayName;
        }

        public String getDisplayName() {
            return _displayName;
        }
    }

    public interface OnPushManagerInitializedListener {
        void onPushManagerInitialized(PushManager pushManager);
    }

    private final List<PushStoreProfile> _allowedStoreProfiles = new ArrayList<PushStoreProfile>();

    public void addAllowedStoreProfile(PushStoreProfile storeProfile) {
        if (!_allowedStoreProfiles.contains(storeProfile)) {
            _allowedStoreProfiles.add(storeProfile);
        }
    }

    /**
     * The listener gets null when no allowed profile has a manager (NONE has none).
     */
    public void createPushManager(Context context, OnPushManagerInitializedListener listener) {
        PushManager pushManager = null;
        for (PushStoreProfile storeProfile : _allowedStoreProfiles) {
            if (storeProfile == PushStoreProfile.GOOGLE) {
                pushManager = new GooglePushManager(context);
                break;
            }
        }
        listener.onPushManagerInitialized(pushManager);
    }
}
