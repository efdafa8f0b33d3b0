package com.ralvavan.framework.utils.deeplink;

import android.content.Intent;

/**
 * Receives the intent a handled deep link leads to.
 */
public interface OnDeepLinkHandledListener {

    void onDeepLinkHandled(Intent intentToStart);
}
