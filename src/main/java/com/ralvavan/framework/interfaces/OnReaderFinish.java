package com.ralvavan.framework.interfaces;

import android.content.Intent;

/**
 * Told through DispatchListenersManager when the reader closes.
 */
public interface OnReaderFinish {

    void onReaderFinish(Intent intent);
}
