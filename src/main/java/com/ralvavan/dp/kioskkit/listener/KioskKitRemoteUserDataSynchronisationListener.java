/*
 * Callback for remote user data of one type being synchronised, with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;

public interface KioskKitRemoteUserDataSynchronisationListener {

    void onRemoteUserDataSynchronized(RemoteUserDataInfo.Types type, ConnectionError error);
}
