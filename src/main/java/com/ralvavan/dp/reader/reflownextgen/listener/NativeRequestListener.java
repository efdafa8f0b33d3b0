package com.ralvavan.dp.reader.reflownextgen.listener;

public interface NativeRequestListener {
    /**
     * Each request arrives with its name, a data string and a callback identifier.
     */
    void onNativeRequest(String requestName, String data, String callbackId);
}
