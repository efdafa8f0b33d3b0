/*
 * Callback interface with one method, which receives an article identifier as a string.
 */
package com.ralvavan.dp.reader.reflownextgen.listener;

public interface OnNativeRequestListener {

    void onGoToPdf(String article);

}
