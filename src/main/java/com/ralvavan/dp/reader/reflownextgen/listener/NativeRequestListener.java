package com.ralvavan.dp.reader.reflownextgen.listener;

public interface NativeRequestListener {
    /**
     * Each request arrives with its URI, its content type and its data string.
     */
    void onNativeRequest(String uri, String contentType, String data);
}
