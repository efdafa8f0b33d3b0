package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitResumeListener {

    /** @return true to unlink the device from the remotely disconnected account */
    boolean onAccountRemotelyDisconnected();
}
